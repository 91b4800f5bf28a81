/*
 * Computes an MD5 digest of a byte array and returns it as a hex string in lower or upper case.
 */
package com.baidu.pass.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Hasher {

    public String digest(byte[] body, boolean encodeToUpperCase) {

        String content;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.reset();
            digester.update(body);
            byte[] hash = digester.digest();
            content = toHex(hash, "", encodeToUpperCase);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as unchecked, so callers need no checked handling.
            throw new RuntimeException(e);
        }
        return content;
    }

    private String toHex(byte[] bytes, String separator, boolean encodeToUpperCase) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : bytes) {
                // Masking with 0xFF makes the byte unsigned: -1 becomes 255, which prints as "ff".
                String hex = Integer.toHexString(b & 0xFF);
                if (encodeToUpperCase) {
                    hex = hex.toUpperCase();
                }

                // Pads single digits, so 0x0A gives "a" and then "0a"; with the empty separator, a
                // 16-byte digest always yields 32 characters.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex).append(separator);
            }
        } catch (Exception e) {
            LogUtil.error("Security", "toHexString is error");
        }

        return sb.toString();
    }
}

/*
 * Seals and opens payload text for the server. encrypt picks a fresh IV, puts it before the CBC
 * ciphertext and Base64-encodes the whole, and decrypt splits that same layout back apart. Both
 * read the key setting on every call through cipher, so a changed setting applies to the next
 * message.
 */
package com.lannevel.adx.sdk.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payload encoding of the ad exchange server's protocol: AES-256-CBC under the SHA-256 of the
 * key setting, a random IV before the ciphertext, all in Base64.
 */
public final class AesParser {

    /** Setting that holds the key shared with the server. */
    public static final String KEY_SETTING = "adx.aes.key";
    private static final String DEFAULT_KEY = "lannevel-adx";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String text) {
        try {
            // 16 bytes is the AES block size, the IV length CBC requires; a new IV per message
            // keeps equal texts from sealing alike.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf pads the IV with zeros up to the full length, and arraycopy then fills that
            // tail, giving IV followed by ciphertext.
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String data) throws GeneralSecurityException {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        // The first 16 bytes are the IV and the rest is ciphertext; input under 16 bytes gives a
        // negative length, which doFinal rejects.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // SHA-256 turns a key string of any length into the 32 bytes AES-256 needs.
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest(System.getProperty(KEY_SETTING, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

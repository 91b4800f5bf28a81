/*
 * Static entry point that hashes a byte array through a new Md5Hasher.
 */
package com.baidu.pass.util;

public class Md5Utils {

    public static String md5(byte[] byteArray, boolean upperCase) {
        return new Md5Hasher().digest(byteArray, upperCase);
    }
}

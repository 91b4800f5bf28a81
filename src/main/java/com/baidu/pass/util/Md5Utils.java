package com.baidu.pass.util;

/**
 * Static shortcut that builds a new Md5Hasher for each call.
 */
public class Md5Utils {

    public static String md5(byte[] byteArray, boolean upperCase) {
        Md5Hasher hasher = new Md5Hasher();
        return hasher.digest(byteArray, upperCase);
    }
}

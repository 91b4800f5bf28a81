package org.cocos2dx.javascript.box.boxtracker.config;

/**
 * mWXFrom starts as "", so a read before any flow begins never sees null.
 */
public class Constants {

    /** Origin of the running WeChat login or share flow, set by whoever starts it. */
    public static String mWXFrom = "";
}

package com.lannevel.adx.sdk.base;

/** Layout switches of express ads, set by the host app. */
public final class AdConstant {

    /** Express ads take their container's full width instead of the slot's width. */
    public static boolean isAdFullWidth = false;
    /** Express ads wrap their content's height instead of taking the slot's height. */
    public static boolean isAdAutoHeight = false;
}

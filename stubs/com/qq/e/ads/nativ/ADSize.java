/*
 * Stand-in for the GDT SDK's ad size, which can't be had: width and height asked for an express ad.
 */
package com.qq.e.ads.nativ;

public class ADSize {

    public final int width;
    public final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

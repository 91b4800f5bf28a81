/*
 * Stand-in for the NOAH SDK's AdError, which can't be had: a load's error code and message.
 */
package com.noah.api;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}

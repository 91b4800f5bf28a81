package com.heytap.mspsdk.exception;

/**
 * An SDK call used wrongly; the code tells which rule it broke (e.g. 2007, 2008).
 */
public class MspSdkException extends RuntimeException {

    /**
     * Public and final, so handlers read the code directly.
     */
    public final int code;

    public MspSdkException(int code, String message) {
        super(message);
        this.code = code;
    }
}

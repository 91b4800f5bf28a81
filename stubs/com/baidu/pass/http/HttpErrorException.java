/*
 * Stand-in for the pass HTTP library's HttpErrorException (an outside library, which can't be had):
 * an answer whose status is not 2xx.
 */
package com.baidu.pass.http;

public class HttpErrorException extends Exception {
    public final int statusCode;

    public HttpErrorException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}

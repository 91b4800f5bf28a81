/*
 * Stand-in for the pass HTTP library's BaseRequest (an outside library, which can't be had): a
 * request that carries the config it was given.
 */
package com.baidu.pass.http;

public class BaseRequest {
    protected Object config;

    public void setConfig(Object config) {
        this.config = config;
    }
}

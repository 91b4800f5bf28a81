/*
 * Stand-in for the NOAH SDK's global settings, which can't be had (the project sets none).
 */
package com.noah.api;

public class GlobalConfig {

    public static class Builder {

        public GlobalConfig build() {
            return new GlobalConfig();
        }
    }
}

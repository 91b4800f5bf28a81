/*
 * Returns the usertrace base URL from a system property, falling back to a default.
 */
package com.oplus.log.usertrace;

public class UsertraceUrls {
 public static String baseUrl() {

         return System.getProperty("usertrace.url", "https://usertrace.example");

  }
}

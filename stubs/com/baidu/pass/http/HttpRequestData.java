/*
 * Stand-in for the pass HTTP library's HttpRequestData (an outside library, which can't be had):
 * what HttpClient sends. flags picks the method: 1 is POST, anything else GET.
 */
package com.baidu.pass.http;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;

public class HttpRequestData {
    public String url;
    public BaseRequest request;
    public HashMap<String, String> headers;
    public List<HttpCookie> cookies;
    public String domain;
    public int flags;
}

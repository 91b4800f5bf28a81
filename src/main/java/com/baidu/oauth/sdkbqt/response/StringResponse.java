/*
 * Response carrying its payload as a raw string body.
 */
package com.baidu.oauth.sdkbqt.response;

public class StringResponse extends BaseResponse {
    public String body;
}

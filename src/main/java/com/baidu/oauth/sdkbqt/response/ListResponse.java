package com.baidu.oauth.sdkbqt.response;

/**
 * Response handed to a ListCallback.
 */
public class ListResponse extends BaseResponse {
}

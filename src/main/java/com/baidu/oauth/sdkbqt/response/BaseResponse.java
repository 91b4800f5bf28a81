package com.baidu.oauth.sdkbqt.response;

/**
 * Base of the responses handed to a Callback.
 */
public class BaseResponse {
}

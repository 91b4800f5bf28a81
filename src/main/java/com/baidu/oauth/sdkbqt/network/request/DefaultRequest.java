/*
 * Request parameters preset with the shared RequestConfig instance at construction.
 */
package com.baidu.oauth.sdkbqt.network.request;

import com.baidu.pass.http.BaseRequest;

public class DefaultRequest extends BaseRequest {

    public DefaultRequest() {
        super();
        setConfig(RequestConfig.getInstance());
    }
}

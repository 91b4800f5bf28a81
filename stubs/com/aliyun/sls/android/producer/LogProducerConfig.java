/*
 * Stand-in for the Aliyun SLS Android log producer (not served on Maven Central): the producer's
 * settings, here only the STS credentials it signs its uploads with.
 */
package com.aliyun.sls.android.producer;

public class LogProducerConfig {

    private volatile String accessKeyId;
    private volatile String accessKeySecret;
    private volatile String securityToken;

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}

/*
 * Stand-in for the Aliyun SLS Android log producer (not served on Maven Central): the result of
 * sending a batch of logs, as the producer reports it to its send callback.
 */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    OK,
    NETWORK_ERROR,
    UNAUTHORIZED,
    SERVER_ERROR
}

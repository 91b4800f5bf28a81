package com.heytap.mspsdk.listener;

/**
 * The result of a request, as handed to a ResultListener.
 */
public class RequestResult {
}

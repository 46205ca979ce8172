/*
 * Maps any request failure to an ApiException. An ApiException passes through unchanged, the known
 * network exceptions get codes 1000 to 1004 with a user-facing message each, and anything else
 * gets code -1.
 */
package com.android.base.net.exception;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Turns any failure of a request into an ApiException with a code the app reports on.
 */
public class ExceptionConverter {
    public static ApiException convert(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof ConnectException) {
            return new ApiException(1000, "网络连接错误", e);
        }
        if (e instanceof UnknownHostException) {
            return new ApiException(1002, "当前网络不可用", e);
        }
        if (e instanceof SSLException) {
            return new ApiException(1003, "证书验证失败", e);
        }
        if (e instanceof SocketTimeoutException) {
            return new ApiException(1004, "请求超时", e);
        }
        // This must stay last among the network checks: ConnectException, UnknownHostException,
        // SSLException and SocketTimeoutException are all IOExceptions, and checked any earlier
        // this branch would give every one of them code 1001.
        if (e instanceof IOException) {
            return new ApiException(1001, "网络错误", e);
        }
        return new ApiException(-1, "未知错误", e);
    }
}

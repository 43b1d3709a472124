// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: the failure handed to
// RequestCallBack.onFailure, carrying the HTTP status or the server's result code (0 if none).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int exceptionCode) {
        // The code is kept only as the message text, unlike xUtils, which also returns it from
        // getExceptionCode().
        super(String.valueOf(exceptionCode));
    }
}

// Stand-in for xUtils 2's HttpException (com.lidroid.xutils), which no registry serves: the exception code is
// 0 when no answer came, else the HTTP status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}

/*
 * Keeps a numeric failure code beside the exception message; the code is fixed at construction and
 * read back through getCode.
 */
package com.zalbevia.network;

/**
 * A failed request: code is the HTTP status, or -1 when the backend could not be reached.
 */
public class BaseException extends Exception {
    private final int code;

    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

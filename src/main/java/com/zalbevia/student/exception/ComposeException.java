/*
 * A checked failure of dubbing composition that carries only a message; mergeDubbing throws it.
 */
package com.zalbevia.student.exception;

public class ComposeException extends Exception {
    public ComposeException(String message) {
        super(message);
    }
}

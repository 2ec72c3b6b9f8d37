/*
 * Unchecked exception for a failed request; its cause is null for an error status and holds the
 * Throwable when the server could not be reached.
 */
package com.normerix.app.network.error;

/**
 * A failed request: either the server answered with an error status or it could not be reached.
 * getMessage() is the text the screens show to the user.
 */
public class RetrofitException extends RuntimeException {

    public RetrofitException(String message, Throwable cause) {
        super(message, cause);
    }
}

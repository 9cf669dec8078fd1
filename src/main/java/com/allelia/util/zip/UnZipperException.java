package com.allelia.util.zip;

/**
 * Represents an exception experienced during an archive file unpacking operation.
 */
public class UnZipperException extends RuntimeException {
    public UnZipperException(String message) {
        super(message);
    }

    public UnZipperException(String message, Throwable cause) {
        super(message, cause);
    }
}

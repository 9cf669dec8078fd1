package com.allelia.util.zip;

/**
 * Represents exception experienced during a zip archive file packing operation.
 */
public class ZipperException extends RuntimeException {
    /**
     * Unchecked exception covering all message and cause combinations.
     */
    public ZipperException() {
        super();
    }

    public ZipperException(String message) {
        super(message);
    }

    public ZipperException(Throwable cause) {
        super(cause);
    }

    public ZipperException(String message, Throwable cause) {
        super(message, cause);
    }
}

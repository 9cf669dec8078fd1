/*
 * Unchecked exception whose four constructors (none, message, cause, or message and cause) simply
 * pass through to RuntimeException.
 */
package com.allelia.util.zip;

public class ZipFileClosedException extends RuntimeException {

    public ZipFileClosedException() {
        super();
    }

    public ZipFileClosedException(String msg) {
        super(msg);
    }

    public ZipFileClosedException(Throwable t) {
        super(t);
    }

    public ZipFileClosedException(String msg, Throwable t) {
        super(msg, t);
    }
}

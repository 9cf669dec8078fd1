/*
 * Checked exception carrying a message and the exception that caused it.
 */
package com.allelia.util;

public class NoSuchResourceException extends Exception {

    private static final long serialVersionUID = 7561423853842800353L;

    public NoSuchResourceException(String message, Exception e) {
        super(message, e);
    }
}

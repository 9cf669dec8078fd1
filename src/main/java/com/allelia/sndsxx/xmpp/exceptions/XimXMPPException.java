/*
 * A checked exception that passes a message, and optionally an underlying cause, straight to
 * Exception.
 */
package com.allelia.sndsxx.xmpp.exceptions;

public class XimXMPPException extends Exception {
	private static final long serialVersionUID = 1L;

	public XimXMPPException(String message) {
		super(message);
	}

	public XimXMPPException(String message, Throwable cause) {
		super(message, cause);
	}

}

package com.portal.amt;

/**
 *  The <code>ConnectionException</code> is thrown when a database
 *	connection cannot be established.
 */

public class ConnectionException extends Exception {

	/**
	 *  Constructs an <code>ConnectionException</code> with no
	 *  specified detail message.
	 */

	public ConnectionException() {
	    super();
	}

	/**
	 *  Constructs an <code>ConnectionException</code> with the
	 *  specified detail message.
	 *
	 *  @param  s   The detail message.
	 */

	public ConnectionException(String s) {
	    super(s);
	}
}

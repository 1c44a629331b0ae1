package com.portal.amt;

/**
 *  The <code>EmptyResultSetException</code> is thrown when 
 *  a select statement generates an empty result set.
 */

public class EmptyResultSetException extends Exception {

	/**
	 *  Constructs an <code>EmptyResultSetException</code> with no
	 *  specified detail message.
	 */

	public EmptyResultSetException() {
	    super();
	}

	/**
	 *  Constructs an <code>EmptyResultSetException</code> with the
	 *  specified detail message.
	 *
	 *  @param  s   The detail message.
	 */

	public EmptyResultSetException(String s) {
	    super(s);
	}

}

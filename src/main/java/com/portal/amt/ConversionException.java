package com.portal.amt;

/**
 *  The <code>ConversionException</code> is thrown when a field mapping
 *	conversion fails.
 */

public class ConversionException extends Exception {

	/**
	 *  Constructs an <code>ConversionException</code> with no
	 *  specified detail message.
	 */

	public ConversionException() {
	    super();
	}

	/**
	 *  Constructs an <code>ConversionException</code> with the
	 *  specified detail message.
	 *
	 *  @param  s   The detail message.
	 */

	public ConversionException(String s) {
	    super(s);
	}
}

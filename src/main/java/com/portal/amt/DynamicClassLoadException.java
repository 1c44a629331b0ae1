package com.portal.amt;

/**
 *  The <code>DynamicClassLoadException</code> is thrown when a 
 *  dynamic class cannot be loaded.
 */

public class DynamicClassLoadException extends Exception {

	/**
	 *  Constructs an <code>DynamicClassLoadException</code> with no
	 *  specified detail message.
	 */

	public DynamicClassLoadException() {
	    super();
	}

	/**
	 *  Constructs an <code>DynamicClassLoadException</code> with the
	 *  specified detail message.
	 *
	 *  @param  s   The detail message.
	 */

	public DynamicClassLoadException(String s) {
	    super(s);
	}

}

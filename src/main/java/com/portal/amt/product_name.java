package com.portal.amt;

/*
 * 
 * @see Conversion
 */

public class product_name implements Conversion {
	/*
	 * Return the value with embedded single quotes doubled so that it stays
	 * a single SQL string literal
	 */

	@Override
	public String convert(String value) throws ConversionException {
		return value.replace("'", "''");
	}
}

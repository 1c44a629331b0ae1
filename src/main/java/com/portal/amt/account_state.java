package com.portal.amt;

/**
 *******************************************************************************
 *
 * Account state
 *
 *****************************************************************************
 *
 */

public class account_state implements Conversion {
	/*
	 * Convert the account_state value into a string suitable for the SQL
	 * downselect statement
	 */
	@Override
	public String convert(String value) throws ConversionException {
		String newValue = null;
		if (value.equals("California"))
			newValue = "CA";
		else if (value.equals("Oregon"))
			newValue = "OR";
		else
			throw new ConversionException("Error: account_state " + value
					+ " unknown.");
		return newValue;
	}
}

package com.portal.amt;

/**
 * *
 * <p>
 * Convert the src_database entry into a string suitable for the SQL downselect
 * statement.
 *
 *            the src database value (which is in the form 0.0.0.N, where N is a
 *            number).
 * @see Conversion
 */
class src_database implements Conversion {
	/*
	 * Strip the leading "0.0.0." from the src_database value
	 */
	@Override
	public String convert(String value) throws ConversionException {
		String number = value.startsWith("0.0.0.") ? value.substring("0.0.0.".length()) : "";
		try {
			Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			throw new ConversionException("Error: src_database value " + value
					+ " is not of the form 0.0.0.N.");
		}
		return number;
	}
}

package com.portal.amt;

/**
 * *
 * <p>
 * This class processes the end-user-defined limit on how may accounts the job
 * is we will collect metrics on.
 *<p>
 * Convert the max_accounts fields value into a string suitable for the SQL
 * update
 *
 * @see Conversion
 *
 */
class max_accounts implements Conversion {
	/*
	 * Ensure that the max_accounts value is greater than 0. Throw an Exception
	 * if the number of accounts is not a positive integer
	 */

	@Override
	public String convert(String value) throws ConversionException {
		try {
			int num = Integer.parseInt(value);

			if (num <= 0)
				throw new ConversionException(
						"Error: max_accounts value " + value + " is not a positive integer.");
		} catch (NumberFormatException e) {
			throw new ConversionException(
					"Error:  max_accounts value " + value + " is not a positive integer.");
		}

		return value;
	}
}

package com.portal.amt;

import java.util.StringTokenizer;

/**
 * *
 * <p>
 * Class to ensure that the POID list is valid.
 * <p>
 * Convert the end-user-generated poid_list into a string suitable for the SQL
 * downselect statement. At most 1000 entries are permitted.
 *
 * @see Conversion
 *
 */

class poid_list implements Conversion {
	/*
	 * Ensure that Account numbers are numeric
	 */
	@Override
	public String convert(String value) throws ConversionException {
		String accountnumbers = null;
		StringTokenizer account_poids = null;
		long number = 0;
		int poids = 0;
		int count = 0;

		// Exception if limit of 1000 account reference is exceeded
		account_poids = new StringTokenizer(value, ",");
		poids = account_poids.countTokens();
		if (poids > 1000)
			throw new ConversionException(
					"Error: limit of 1000 account reference exceeded (" + poids + ").");

		// Check details of each poid, do minimal validation (parsable number)
		try {
			while (account_poids.hasMoreTokens()) {
				accountnumbers = account_poids.nextToken();
				number = Long.parseLong(accountnumbers.trim());
				count++;
			}
		} catch (NumberFormatException e) {
			throw new ConversionException("Error:  poid_list element " + count
					+ " is not a positive integer.");
		}

		return value;
	}

}

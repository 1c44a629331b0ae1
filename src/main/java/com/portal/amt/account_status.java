package com.portal.amt;

/**
*******************************************************************************
*
* Account status
*<p>
* Convert the account status enumeration from the GUI string to the
* value used in the DB.
*<p>
* Permitted values are:
* <ul>
* <li> "Active" ==  10100
* <li> "Inactive"== 10102
* <li> "Closed" == 10103
* </ul>
*<p>
*******************************************************************************
*
* @see Conversion
*/
class account_status implements Conversion {
	/*
	 * Convert the account status string to its SQL compatible equivalent.
	 * Throw an exception if the account status enumeration is not found.
	 */
	@Override
	public String convert(String value) throws ConversionException {
		String newValue = null;
		if (value.equalsIgnoreCase("ACTIVE"))
			newValue = "10100";
		else if (value.equalsIgnoreCase("INACTIVE"))
			newValue = "10102";
		else if (value.equalsIgnoreCase("CLOSED"))
			newValue = "10103";
		else
			throw new ConversionException(
					"mapping of account_status field value " + value
							+ " failed");

		return newValue;
	}
}

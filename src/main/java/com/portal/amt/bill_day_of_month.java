package com.portal.amt;

/**
*******************************************************************************
*
* Bill day Of month
*<p>
* Read the value from the GUI, checking that it is within the range [1,31], and
* return the raw value to the caller. Throw an exception otherwise.
*<p>
*******************************************************************************
*
* @see Conversion
*/
class bill_day_of_month implements Conversion {
	/*
	 * Convert the bill day of month to its SQL compatible equivalent. Throw an
	 * exception if the bill day of month is outside the [1,31] range
	 */
	@Override
	public String convert(String value) throws ConversionException {
		try {
			int BillDayOfMonth = Integer.parseInt(value);
			if (BillDayOfMonth < 1 || BillDayOfMonth > 31)
				throw new ConversionException(
						"Error: bill_day_of_month value " + value
								+ " outside of [1-31] range");
		} catch (NumberFormatException e) {
			throw new ConversionException("Error: bill_day_of_month value "
					+ value + " outside of [1-31] range");
		}
		return value;
	}
}

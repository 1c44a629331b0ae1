package com.portal.amt;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * *
 * <p>
 * Convert the end_creation Date into its corresponding seconds value, taking
 * into account the fact that user wants to specify days, not seconds. Hence we
 * add 23:59:59 hours to the user-specified date to map accordingly seconds
 * computation.
 *
 */
class end_creation_date implements Conversion {
	/**
	 * Convert the end creation date to its number of seconds equivalent,
	 * covering the whole given day.
	 */
	@Override
	public String convert(String value) throws ConversionException {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Long endDate = new Long((sdf.parse(value).getTime() + 60 * 60 * 23 * 1000 + 59 * 60 * 1000 + 59 * 1000) / 1000);

            return endDate.toString();
        } catch (ParseException e) {
            throw new ConversionException(e.getMessage());
        }
    }
}

package com.portal.amt;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
*
*  <p>
*  Convert the start creation date into its number of seconds equivalent.
*
*  @see Conversion
*/
class start_creation_date implements Conversion {
	/**
	 * Convert the start creation date to its number of seconds equivalent.
	 */
	@Override
	public String convert(String value) throws ConversionException {
		 try {
	          SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	          Long startDate = new Long((sdf.parse(value).getTime() ) / 1000);

	          return startDate.toString();
	      } catch (ParseException e) {
	          throw new ConversionException(e.getMessage());
	      }
	}
}

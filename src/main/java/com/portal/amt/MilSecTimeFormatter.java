package com.portal.amt;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class does conversion from milliseconds to date according
 * to the following format:
 * Thu, 21 Feb 2002, 04:15 pm
 */
public class MilSecTimeFormatter {

    /**
     * The length check also counts a minus sign. SimpleDateFormat is not thread-safe, so a new one
     * is built on every call.
     */
    public static String formatTime(long milSecTime) {

	// A 16 digit value is taken as microseconds
	if(String.valueOf(milSecTime).length() == 16 )
	    milSecTime = milSecTime/1000;
        // Create a Date object
        Date currentDate = new Date ( milSecTime );

        // Instantiate the formatter in the default time zone
        SimpleDateFormat dateFormat = new SimpleDateFormat ("EEE, d MMM yyyy, hh:mm aaa");

        // Format the date
        return dateFormat.format(currentDate);
    }
}

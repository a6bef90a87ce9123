/*
 * Gets the four-digit year by formatting with "yyyy" in the default time zone; null throws
 * IllegalArgumentException.
 */
package eelk.koguja.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    public static int getYear(Date date)
    {
    	if (date == null)
    		throw new IllegalArgumentException("date");
    	
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy");

        return Integer.valueOf(dateFormatter.format(date));
    }
}

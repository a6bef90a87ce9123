package eelk.koguja.lib.util;

import java.util.Date;

/**
 * Lets callers take the current time from a chosen source, e.g. the database server.
 */
public interface DateProvider
{
	/**
	 * Tagastab süsteemi ajahetke.
	 */
	public Date getDate();
}

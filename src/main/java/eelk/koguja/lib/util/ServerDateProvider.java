/*
 * Reads the current time from the database server by running "SELECT NOW()" over a connection from
 * Session. It returns null if the statement could not be prepared, or if an SQL error occurs; in
 * that case the error is passed to the exception handler with the "Err.Load" message.
 */
package eelk.koguja.lib.util;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerDateProvider implements DateProvider
{
	static private final Logger logger = LogManager.getLogger(ServerDateProvider.class);
	
	/**
	 * Tagastab andmebaasiserverist kuupäeva.
	 */
	@Override
	public Date getDate()
	{
        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider()); 
        	 PreparedStatement ps = Session.prepareStatement(connection, "SELECT NOW()"))
        {
        	// Session.prepareStatement can yield null here; that case returns null rather than
        	// throwing.
        	if (ps != null)
        	{
            ResultSet rs = ps.executeQuery();
			rs.next();
			 
			// Reads the first column of the first row as a java.sql.Date.
			return rs.getDate(1);
        	}
        	else
        		return null;
        }
		catch (SQLException e)
		{
            iExceptionHandler.handleException(e, logger, null, Resources.getErrString("Load")); 
			return null;
		}		
	}	
}

/*
 * Keeps a database connection alive by sending a trivial query whenever the program has been idle
 * too long. The constructor starts a background thread on this object. That thread wakes every
 * second and compares the time since the last recorded query with maxIdleSeconds. If the limit has
 * been exceeded, it opens a connection through Session and runs "SELECT 1". Other code reports its
 * own queries through queryExecuted, which resets the idle clock. Interruptions and SQL errors are
 * only reported, so the loop keeps running until terminate is called.
 */
package eelk.koguja.lib.sql;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.iExceptionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Klass, mis üsna regulaarselt teeb mingi pärringu andmebaasile, mille eesmärgiks on
 * hoida MySQL ühendus elus.</p>
 * 
 */
public class ConnectionRefresher implements Runnable
{
	static private final Logger logger = LogManager.getLogger(ConnectionRefresher.class);
	
	/**
	 * Starts at construction time, so the first refresh comes one full idle interval after the
	 * object is created unless queryExecuted is called sooner.
	 */
	private Date lastQueryTime = Calendar.getInstance().getTime();

	// Sekundite arv, mille möödumisel viimasest päringust tehakse värskenduspäring.
	private long maxIdleSeconds = 5 * 60;
	private boolean terminated = false;

    public ConnectionRefresher()
    {
        // Lubatud jõudeaja võib määrata süsteemi parameetriga.
        String maxIdleSeconds = System.getProperty("db.maxIdleSeconds");
        
        // A non-numeric property value makes parseLong throw here, so the constructor fails before
        // any thread is started.
        if (maxIdleSeconds != null)
        	this.maxIdleSeconds = Long.parseLong(maxIdleSeconds);

        Thread thread = new Thread(this);
        thread.start();
    }

    public synchronized void queryExecuted()
    {
        this.lastQueryTime = Calendar.getInstance().getTime();
    }

    @Override
    public void run()
    {
        while (!terminated)
            try
            {
                Thread.sleep(1000);
                
                // Whole seconds are compared with a strict greater-than. With the default of 300,
                // a gap of 300999 ms gives 300, which is not over the limit. The refresh therefore
                // fires only once 301 full seconds have passed.
                if (millisFromLastQuery() / 1000 > maxIdleSeconds)
                {
                    try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider()))
                    {
	                    Session.prepareCall(connection, "SELECT 1").execute();
                    }

                    // Resetting the clock here makes the next refresh wait a whole interval again
                    // instead of firing on every one-second tick.
                    queryExecuted();
                }
            }
            catch (InterruptedException ex)
            {
            	logger.debug("Exception in ConnectionRefresher: " + ex);
            }
            catch (SQLException ex)
            {
        		iExceptionHandler.handleException(ex, logger, null, Resources.getErrString("Err")); 
            }
    }

    public void terminate()
    {
        // The loop reads this flag only after finishing its current sleep and check, so the thread
        // can take about a second to stop.
        this.terminated = true;
    }

    private long millisFromLastQuery()
    {
        return Calendar.getInstance().getTime().getTime() - lastQueryTime.getTime();
    }
}

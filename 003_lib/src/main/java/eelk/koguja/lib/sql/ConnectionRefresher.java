package eelk.koguja.lib.sql;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.iExceptionHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ova klasa služi za periodičko osvježavanje <code>konekcije</code> s bazom.
 * Pokreće periodičku provjeru i izvršava prazan query ukoliko je vrijeme
 * praznog hoda preveliko.
 */

public class ConnectionRefresher implements Runnable {
	private static final Logger logger = LogManager.getLogger(ConnectionRefresher.class);
	/** Vrijeme zadnjeg query - upita		 */
	private Date lastQueryTime = Calendar.getInstance().getTime();
	/** Maksimalno vrijeme praznog hoda u sekundi	 */
	private long maxIdleSeconds = 300;
	private boolean terminated = false;
	
	public ConnectionRefresher() {
		String maxIdleSeconds = System.getProperty("db.maxIdleSeconds");
		if(maxIdleSeconds != null)
			this.maxIdleSeconds = Long.parseLong(maxIdleSeconds);
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Poziva se radi informisanja o tome da je neki query upravo izvršen.
	 */
	public synchronized void queryExecuted() {
		lastQueryTime = Calendar.getInstance().getTime();
	}


	@Override
	public void run() {
		while(!terminated) {
			try {
				Thread.sleep(1000);
				if(millisFromLastQuery() / 1000 > maxIdleSeconds) {
					try (Connection con = Session.sconnection()) {
						Session.prepareCall(con, "SELECT 1").execute();
					}
					queryExecuted();
				}
			}
			catch(InterruptedException ex) {
				logger.debug("Exception in ConnectionRefresher: " + ex);
			}
			catch(SQLException ex) {
				iExceptionHandler.handleException(ex, logger, 
						null, Resources.getErrString("Err"));
			}
		}
	}

	public void terminate() {
		this.terminated = true;
	}

	/**
	 * @return	Broj milisekundi od zadnje izvršenog upita
	 */
	private long millisFromLastQuery() {
		return Calendar.getInstance().getTime().getTime() - lastQueryTime.getTime();
	}



}

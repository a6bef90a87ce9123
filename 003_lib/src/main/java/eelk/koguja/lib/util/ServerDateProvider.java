package eelk.koguja.lib.util;

import eelk.koguja.lib.Session;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ova klasa datum dobija pozivom funkcije NOW() izvučenom iz baze.
 */

public class ServerDateProvider implements DateProvider {
	private static final Logger logger = LogManager.getLogger(ServerDateProvider.class);

	/**
	 * Vraća trenutni datum na serveru
	 * @return trenutni datum na serveru, ili null u slučaju greške
	 */
	@Override
	public Date getDate() {
		try(Connection con = Session.sconnection();
			PreparedStatement ps = Session.prepareStatement(con,
			"SELECT NOW()")) {
			if(ps != null) {
				ResultSet rs = ps.executeQuery();
				rs.next();
				return rs.getDate(1);
			}
		}
		catch(SQLException e) {
			iExceptionHandler.handleException(e, logger, null, Resources.getErrString("Load"));
		}
		return null;
	}

}

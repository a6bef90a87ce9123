/*
 * Holds process-wide static session state (selected congregation, user, profile, run environment
 * and database settings), which Session writes on login, congregation selection and close.
 * requireCongregationId guards code that needs a selected congregation, and isLoggedIn asks a
 * fresh session provider whether a session context exists.
 */
package eelk.koguja.lib;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;

import java.sql.SQLException;
import java.util.List;

public class Configuration 
{
	public static String mainVersion = null;
	
	public static String buildTime = null;
	
	/**
	 * Starts null; Session.prepareStatement reads its id, so it must be set before statements are
	 * prepared.
	 */
	public static Session.RunEnv env = null;
		
	public static DomCongregation congregation = null;

	/** congregations the user administers, loaded at login */
	public static List<DomCongregation> congregations = null;

	/** token of the current session */
	public static String sessionToken = null;
	
	public static DomUser user = null;
	
	public static DomPerson profile = null;
	
	public static DomConnectionConfiguration  connectionConfiguration = new DomConnectionConfiguration();
	
	public static DbConfiguration dbConfiguration = new DbConfiguration();

	public static int requireCongregationId() throws SQLException
	{
		// Raises SQLException instead of returning a default id when nothing is selected.
		if (congregation == null)
			throw new SQLException("No congregation selected.");
		return congregation.getId();
	}

	public static boolean isLoggedIn()
	{
		return new DefaultServiceSessionProvider().getSessionContext().isPresent();
	}

	public static void setEnvStr(String value)
	{
		// "dev" maps to DEBUG; any other string, such as "debug", leaves env unchanged, and a null
		// value throws NullPointerException from the string switch.
		switch(value)
		{
			case "prod" :
				env = Session.RunEnv.PROD;
				break;
			case "test" :
				env = Session.RunEnv.TEST;
				break;
			case "dev" :
				env = Session.RunEnv.DEBUG;
				break;
		}
	}
}

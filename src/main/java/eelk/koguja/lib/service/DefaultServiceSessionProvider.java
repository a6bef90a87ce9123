/*
 * Supplies the session token held in the static Configuration.sessionToken field.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Configuration;

public class DefaultServiceSessionProvider implements ServiceSessionProvider {

	@Override
	public String getSessionToken() {
		return Configuration.sessionToken;
	}
}

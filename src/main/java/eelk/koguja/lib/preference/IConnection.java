/*
 * Declares loading, saving and initialising of a DomConnectionConfiguration, with the db.* keys
 * naming the driver, host, port, database name, user and SSL settings. Interface fields are
 * implicitly public static final.
 */
package eelk.koguja.lib.preference;

import eelk.koguja.lib.model.DomConnectionConfiguration;

public interface IConnection {
	static final String KEY_DB_DRIVER = "db.driver";
	static final String KEY_DB_HOST = "db.host";
	static final String KEY_DB_PORT = "db.port";
	static final String KEY_DB_NAME = "db.name";
	static final String KEY_DB_USER = "db.user";
	static final String KEY_DB_SSL = "db.ssl";
	
	public void load(DomConnectionConfiguration c);
	public void save(DomConnectionConfiguration c);
	void init(DomConnectionConfiguration connectionConfiguration);
}

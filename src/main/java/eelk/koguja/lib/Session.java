package eelk.koguja.lib;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.ServiceSessionProvider;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.service.SessionManager;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.iExceptionHandler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton class that handles user session with current server.
 * 	Contains current server settings.
 *
 */
public class Session {
	/**
	 * Initialize logging engine
	 */
	private final static Logger logger = LogManager.getLogger(Session.class);

	/** Connection pool DataSource*/
	private static BasicDataSource dataSource = null;
	
	/**
	 * dumping last performed statement to this we can track error reason
	 */
	private static Statement lastStatement;
	
	/**
	 * Current connected congregation domain object
	 */
	private DomCongregation congregation;

	public Configuration configuration = null;

	/** Current session */
	private static Session current = null;

	/** Current search mode session */
	private SearchMode mode;

	private List<DomCongregation> congs;
	
	/**
	 * The ids are ordered by verbosity. prepareStatement and prepareCall log SQL only when the id
	 * is above PROD.
	 */
	public enum RunEnv {
		PROD (0, "prod"),

		TEST (1, "test"),

		DEBUG (2, "debug");

		private int id = 0;
		private String name = null;
		private RunEnv(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public int getId() { return id; }
		public String getName() { return name; }

	}
	
	/**
	 * Instances come only from createSession.
	 */
	private Session() {};

	/**
	 * Static method for retrieveing current <c>DomCongregation</c>
	 * @return current <c>DomCongregation</c> set
	 */
	public static DomCongregation congregation() {
		Session session = current();
		if (session == null)
			return null;
		return session.getCongregation();
	}

	/**
	 * Static method for retrieving current <c>Configuration</c> object
	 * @return current <c>Configuration</c> object
	 */
	public static Configuration configuration() {
		Session session = current();
		if (session == null)
			return null;
		return session.configuration;
	}

	/**
	 * The pool is built first, because createDbConfiguration opens a connection from it. A bad URL
	 * or password throws there, after current has already been replaced.
	 */
	public static Session createSession(DomConnectionConfiguration rdbmsConfiguration,
										Properties prop) throws SQLException {

		dataSource = createDataSource(rdbmsConfiguration, prop.getProperty("password"));

		current = new Session();
		current.configuration = new Configuration();
		Configuration.dbConfiguration = createDbConfiguration(dataSource);

		// A fresh session has no mode, so this always sets PERSON.
		Session.current().setMode(SearchMode.PERSON);

		// In case of Production environment setup properties from properties file
		String runEnv = prop.getProperty("koguja.env");
		// Only "prod" sets env here. Other values leave whatever was set before.
		if(runEnv != null && runEnv.equals("prod"))
			Configuration.env = RunEnv.PROD;

		return current;
	}
	
	/**
	 * Creates the connection pool of the given connection configuration
	 * @param rdbmsConfiguration connection configuration
	 * @param password user password
	 * @return configured data source
	 */
	public static BasicDataSource createDataSource(DomConnectionConfiguration rdbmsConfiguration, String password) {

		String url = rdbmsConfiguration.toString();

		// Configure data source
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setUrl(url);
		dataSource.setPassword(password);

		// Keeps at least 5 idle connections, at most 10 idle, and 25 open in total.
		dataSource.setMinIdle(5);
		dataSource.setMaxIdle(10);
		dataSource.setMaxTotal(25);
		// Validate connections when borrowed from the pool
		dataSource.setTestOnBorrow(true);

		// Set the default auto-commit state
		String autoCommit = System.getProperty("import.autocommit");
		// Auto-commit is on only when the system property is exactly "true". Otherwise callers
		// must commit.
		dataSource.setDefaultAutoCommit((autoCommit == null ? false : autoCommit.equals("true")));

		logger.info("Connection string: [" + url + "]");
		return dataSource;
	}

	/**
	 * Reads the database product and driver of the given data source
	 * @param dataSource connection pool
	 * @return database configuration
	 * @throws SQLException in case of sql error
	 */
	public static DbConfiguration createDbConfiguration(BasicDataSource dataSource) throws SQLException {
		DbConfiguration dbConfiguration = new DbConfiguration();
		try (Connection connection = dataSource.getConnection()) {
			DatabaseMetaData dbMeta = connection.getMetaData();
			
			dbConfiguration.setDbProductVersion(dbMeta.getDatabaseProductVersion());
			dbConfiguration.setDbProductName(dbMeta.getDatabaseProductName());
			// The parse below needs a version that starts with digits and a dot. Text that does
			// not match reaches parseInt unchanged, which throws NumberFormatException.
			dbConfiguration.setDbDriverVersion(dbMeta.getDriverVersion());
			
			// Parse driver major version into an integer
			dbConfiguration.setDbDriverVersionMain(Integer.parseInt(dbConfiguration.getDbDriverVersion().replaceFirst("^(\\d+)\\..*", "$1")));
			
			dbConfiguration.setDbDriverName(dbMeta.getDriverName());
			
			logger.debug(dbConfiguration);

			// SHOW client_encoding is PostgreSQL syntax. Its result is only logged.
			try (Statement statement = connection.createStatement(); 
					ResultSet rs =  statement.executeQuery("SHOW client_encoding")) {
				if (rs.next())
					logger.debug("Connection client encoding: " + rs.getObject(1));
			}
		} catch (SQLException e) {
			// Rethrown so createSession fails instead of running without a database configuration.
			logger.error("Failed to read the database configuration", e);
			throw e;
		}
		return dbConfiguration;
	}

	/**
	 * Session class static method for creating DB connection with given credentials.
	 * @param user  database username
	 * @param password user password
	 * @return created session
	 * @throws SQLException in case of sql error
	 */
	public static Session createSession(DomConnectionConfiguration rdbmsConfiguration, String user, String password) 
			throws SQLException  {
		// Set username and password to Connection class
		Properties props = new Properties();
		// An empty user keeps the configured one. Properties rejects a null value, so password
		// must not be null.
		if (user != null && !("".equals(user)))
		{
			rdbmsConfiguration.setDatabaseUser(user);
		}
		props.put("password",  password);

		return createSession(rdbmsConfiguration, props);
	}

	/**
	 * Session class static method for creating DB connection. Non-empty given values override
	 * 	the connection configuration settings.
	 * @param user  database username
	 * @param password user password
	 * @return created session
	 * @throws SQLException in case of sql error
	 */
	public static Session createSession(DomConnectionConfiguration rdbmsConfiguration, String user, String password,
										String host, String port, String db, String hasSsl) throws SQLException {
		// Set username and password to Connection class
		Properties props = new Properties();
		// Each non-empty value that differs is written into the given configuration object, so the
		// caller's object is changed.
		if (user != null && !("".equals(user)) && !user.equals(rdbmsConfiguration.getDatabaseUser()))
		{
			rdbmsConfiguration.setDatabaseUser(user);
		}
		props.put("password",  password);

		if (host != null && !("".equals(host)) && !host.equals(rdbmsConfiguration.getHost()))
		{
			rdbmsConfiguration.setHost(host);
		}

		if (port != null && !("".equals(port)) && !port.equals(rdbmsConfiguration.getPort()))
		{
			rdbmsConfiguration.setPort(port);
		}

		if (db != null && !("".equals(db)) && !db.equals(rdbmsConfiguration.getDatabaseName()))
		{
			rdbmsConfiguration.setDatabaseName(db);
		}

		// Any value other than "no" or "false" turns SSL on, e.g. "yes" or "1".
		if (hasSsl != null && !("".equals(hasSsl)) && !hasSsl.equals(rdbmsConfiguration.getHasSsl() == true ? "true" : "false"))
		{
			rdbmsConfiguration.setHasSsl((("no".equals(hasSsl) || "false".equals(hasSsl)) ? false : true));
		}

		return createSession(rdbmsConfiguration, props);
	}
	
	/**
	 * Close current session
	 * @throws SQLException in case of sql error
	 */
	public static void closeCurrent() throws SQLException {
		// Does nothing without a session. current is cleared only after close returns.
		Session session = current(); 
		if (session == null)
			return;
		session.close();
		current = null;
	}

	/**
	 * Retrieving current session
	 * @return current session
	 */
	public static Session current() {
		return current;
	}


	/**
	 * Getting current database connection
	 * @return
	 */
	public static Connection sconnection() throws SQLException {
		// Uses the default provider's session context, not this class's static dataSource.
		return sconnection(new DefaultServiceSessionProvider());
	}

	/**
	 * Getting a new pooled connection of the provider's session, auto-commit off
	 * @param provider gives the session token
	 * @return database connection or null when there is no session
	 * @throws SQLException in case of sql error
	 */
	public static Connection sconnection(ServiceSessionProvider provider) throws SQLException {
		Optional<SessionContext> context = provider.getSessionContext();
		// Returns null when there is no session or data source, so callers must check.
		if (context.isEmpty() || context.get().getDataSource() == null) return null;
		Connection connection = context.get().getDataSource().getConnection();
		// Auto-commit is off whatever the pool default is. The caller must commit or call
		// rollback.
		connection.setAutoCommit(false);
		return connection;
	}

	/**
	 * Rollback given transaction
	 * @param conn
	 */
	public static void rollback(Connection conn) {
		// Accepts null. A failure goes to the exception handler and is not thrown.
		if (conn == null) return;
		try {
			conn.rollback();
		} catch (SQLException e) {
			iExceptionHandler.handleException(e, logger, null, Resources.getErrString("Rollback"));
		}
	}


	/**
	 * Creates PreparedStatement with QueryTimeout=596
	 * @see Connection#prepareStatement(String)
	 */
	public static PreparedStatement prepareStatement(Connection connection, String sql) throws SQLException {
		if (connection == null) return null;
		// Configuration.env must be set first, or this throws NullPointerException. SQL is logged
		// only in TEST and DEBUG.
		if (Configuration.env.getId() > RunEnv.PROD.getId()) {
			logger.debug("prepareStatement: "+sql);
		}
		// lastStatement is static and overwritten by every call, so it holds the most recently
		// prepared statement.
		Session.lastStatement = connection.prepareStatement(sql);
		// JDBC query timeouts are in seconds.
		Session.lastStatement.setQueryTimeout(DomConnectionConfiguration.DB_QUERY_TIMEOUT_DEFAULT);
		return (PreparedStatement) Session.lastStatement;
	}

	/**
	 * Creates CallableStatement with QueryTimeout=596
	 * @see Connection#prepareCall(String)
	 */
	public static CallableStatement prepareCall(Connection connection, String sql) throws SQLException {
		if (connection == null) return null;
		// Same env rule as prepareStatement: env must be set, and SQL is logged only above PROD.
		if (Configuration.env.getId() > RunEnv.PROD.getId()) {
			logger.debug("prepareCall: "+sql);
		}
		Session.lastStatement = connection.prepareCall(sql);
		Session.lastStatement.setQueryTimeout(DomConnectionConfiguration.DB_QUERY_TIMEOUT_DEFAULT);
		return (CallableStatement) Session.lastStatement;
	}


	/**
	 * Get the last statement executed
	 * @return Statement the last statement executed
	 */
	public static Statement getLastStatement(){
		return Session.lastStatement;
	}

	/**
	 * Registers the JDBC driver class named in the connection configuration
	 * @param rdbmsConfiguration connection configuration
	 * @return TRUE if all operations succeeded
	 */
	public static boolean loadDriver(DomConnectionConfiguration rdbmsConfiguration) {

		String driver = rdbmsConfiguration.getDriver();
		// Null becomes "", so Class.forName throws ClassNotFoundException and this returns false.
		if (driver == null)
			driver = "";
		try {
			logger.info("Register db driver: "+driver);
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			iExceptionHandler.handleException(e, logger, null, Resources.getErrString("JDBC.Load"), driver);
			return false;
		}
		return true;	
	}

	/**
	 * Getting new connection from connection pool
	 * @return database connection or null if connection can not be established
	 */
	public Connection getConnection() {
		// Tries up to three times, 100 ms apart, and returns null if all fail. An interrupt stops
		// the retries. dataSource is null until createSession runs.
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
		} catch (SQLException e) {
			try {
				Thread.sleep(100);
				connection = dataSource.getConnection();
			} catch (SQLException ex) {
				try {
					Thread.sleep(100);
					connection = dataSource.getConnection();
				} catch (SQLException exx) {
					exx.printStackTrace();
				} catch (InterruptedException exx) {
					exx.printStackTrace();
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		return connection;
	}

	/**
	 * Close any active connections
	 * @throws SQLException in case of sql error
	 */
	public void close() throws SQLException {
		// Closes the shared static pool. The Configuration fields are cleared only when the close
		// succeeds. Exceptions are printed, not thrown.
		try {
			dataSource.close();

			Configuration.congregation = null;
			Configuration.user = null;
			Configuration.profile = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DomCongregation getCongregation() {
		return this.congregation;
	}

	/**
	 * Keeps Configuration.congregation in step with this session.
	 */
	public void setCongregation(DomCongregation congregation) {
		this.congregation = congregation;
		Configuration.congregation = congregation;
	}

	public SearchMode getMode() {
		return mode;
	}

	public void setMode(SearchMode mode) {
		// Compares mode values, so an equal mode is ignored. A null argument throws
		// NullPointerException once a mode is set.
		if (this.getMode() != null && this.getMode().getMode() == mode.getMode()) {
			return;
		}

		this.mode = mode;
	}

	public List<DomCongregation> getCongs() {
		return congs;
	}

	public void setCongs(List<DomCongregation> congs) {
		this.congs = congs;
	}
}

/*
 * Opens a database session from a connection configuration and credentials, registers it with
 * SessionManager and returns its token; the other methods look up, query or close a session by
 * token. A token is given directly or read from a ServiceSessionProvider, and the no-argument
 * forms use DefaultServiceSessionProvider. Every method reports problems as a ServiceResult
 * failure instead of throwing.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import org.apache.commons.dbcp2.BasicDataSource;

public class ConnectionService {

	/**
	 * The order matters: the driver must load before the pooled data source is built. A non-empty
	 * username overwrites the user in the caller's connConfig object. The registered session holds
	 * both a live connection and the data source, and the new token becomes the current session.
	 * An SQLException from any of these steps becomes an infrastructure failure.
	 */
	public ServiceResult<String> openSession(DomConnectionConfiguration connConfig, String username, String password) {
		try {
			if (!Session.loadDriver(connConfig)) {
				return ServiceResult.failure(
						ServiceError.infrastructure("Failed to load DB driver: " + connConfig.getDriver(), null));
			}
			if (username != null && !username.isEmpty()) {
				connConfig.setDatabaseUser(username);
			}
			BasicDataSource dataSource = Session.createDataSource(connConfig, password);
			DbConfiguration dbConfig = Session.createDbConfiguration(dataSource);
			DomUser currentUser = new DomUser();
			currentUser.setUsername(username);
			Connection connection = dataSource.getConnection();
			String token = SessionManager.instance().createSession(connection, currentUser, dbConfig, connConfig,
					password, dataSource);
			SessionManager.instance().setCurrentSession(token);
			return ServiceResult.success(token);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create DB session.", e));
		}
	}

	/**
	 * Never fails: an unknown token just gives success(false).
	 */
	public ServiceResult<Boolean> isSessionActive(String token) {
		Optional<SessionContext> context = SessionManager.instance().getSession(token);
		return ServiceResult.success(context.isPresent());
	}

	public ServiceResult<Void> setCongregation(String token, DomCongregation congregation) {
		return new SessionService().setCongregation(token, congregation);
	}

	public ServiceResult<Void> setUser(String token, DomUser user) {
		return new SessionService().setUser(token, user);
	}

	/**
	 * Fails only when SessionManager reports that it had no session for this token.
	 */
	public ServiceResult<Void> closeSession(String token) {
		if (SessionManager.instance().closeSession(token)) {
			return ServiceResult.success(null);
		}
		return ServiceResult.failure(ServiceError.infrastructure("No such session to close", null));
	}

	public ServiceResult<DbConfiguration> getConnectionConfiguration(String token) {
		Optional<SessionContext> context = SessionManager.instance().getSession(token);
		if (context.isEmpty()) {
			return ServiceResult.failure(ServiceError.infrastructure("No active session.", null));
		}
		return ServiceResult.success(context.get().getDbConfiguration());
	}

	/**
	 * A null or empty token fails at once, without asking SessionManager.
	 */
	public ServiceResult<Void> closeSession() {
		String token = new DefaultServiceSessionProvider().getSessionToken();
		if (token == null || token.isEmpty()) {
			return ServiceResult.failure(ServiceError.infrastructure("No active session.", null));
		}
		return closeSession(token);
	}

	/**
	 * Only a null token short-cuts to false; an empty token is still looked up.
	 */
	public ServiceResult<Boolean> isSessionActive(ServiceSessionProvider sessionProvider) {
		String token = sessionProvider.getSessionToken();
		if (token == null) {
			return ServiceResult.success(Boolean.FALSE);
		}
		return ServiceResult.success(SessionManager.instance().getSession(token).isPresent());
	}

	/**
	 * A null token and an unknown token give the same "No active session." failure.
	 */
	public ServiceResult<DbConfiguration> getConnectionConfiguration(ServiceSessionProvider sessionProvider) {
		String token = sessionProvider.getSessionToken();
		if (token == null) {
			return ServiceResult.failure(ServiceError.infrastructure("No active session.", null));
		}
		Optional<SessionContext> context = SessionManager.instance().getSession(token);
		if (context.isEmpty()) {
			return ServiceResult.failure(ServiceError.infrastructure("No active session.", null));
		}
		return ServiceResult.success(context.get().getDbConfiguration());
	}

	public ServiceResult<Boolean> isSessionActive() {
		return isSessionActive(new DefaultServiceSessionProvider());
	}

	public ServiceResult<DbConfiguration> getConnectionConfiguration() {
		return getConnectionConfiguration(new DefaultServiceSessionProvider());
	}
}

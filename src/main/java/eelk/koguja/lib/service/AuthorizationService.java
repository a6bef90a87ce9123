/*
 * Asks the database whether the session user may act on a record by calling stored functions that
 * return a boolean. Each public check supplies a binder that fills in the permission code, a
 * record id and a false flag. executeBooleanCall resolves the session token to a SessionContext,
 * borrows a connection from that session's datasource, prepares the call, registers the boolean
 * result at position 1 and lets the binder fill the rest. Every check has an overload that uses a
 * DefaultServiceSessionProvider, and failures at any step come back as infrastructure errors
 * instead of exceptions.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Optional;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application-facing service for authorization checks.
 */
public class AuthorizationService {
	/**
	 * Used only to record SQL failures from executeBooleanCall, with their stack traces.
	 */
	private static final Logger logger = LogManager.getLogger(AuthorizationService.class);

	/**
	 * The binder receives index 1 and pre-increments it, so the permission code lands at position
	 * 2, the baptism id at 3 and the false flag at 4; the other record checks follow the same
	 * layout.
	 */
	public ServiceResult<Boolean> checkUserBaptism(
		ServiceSessionProvider sessionProvider,
		IDbUtil.Permission permission,
		int baptismId
	) {
		return executeBooleanCall(
			sessionProvider,
			"Checking baptism access",
			"{? = call check_user_baptism(?, ?, ?)}",
			(statement, parameterIndex) -> {
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, baptismId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	/**
	 * Convenience overload that reads the session from a new DefaultServiceSessionProvider; each
	 * check below has a matching overload.
	 */
	public ServiceResult<Boolean> checkUserBaptism(IDbUtil.Permission permission, int baptismId) {
		return checkUserBaptism(new DefaultServiceSessionProvider(), permission, baptismId);
	}

	public ServiceResult<Boolean> checkUserCong(ServiceSessionProvider sessionProvider, IDbUtil.Permission permission) {
		return executeBooleanCall(
			sessionProvider,
			"Checking congregation access",
			"{? = call check_user_cong(?, ?, ?)}",
			(statement, parameterIndex) -> {
				// The congregation id comes from the session provider, not from an argument, and
				// it is read only when the statement is being bound, after the connection and call
				// are prepared.
				int congId = sessionProvider.requireCongregationId();
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, congId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	public ServiceResult<Boolean> checkUserCong(IDbUtil.Permission permission) {
		return checkUserCong(new DefaultServiceSessionProvider(), permission);
	}

	public ServiceResult<Boolean> checkUserConfirmation(
		ServiceSessionProvider sessionProvider,
		IDbUtil.Permission permission,
		int confirmationId
	) {
		return executeBooleanCall(
			sessionProvider,
			"Checking confirmation access",
			"{? = call check_user_confirmation(?, ?, ?)}",
			(statement, parameterIndex) -> {
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, confirmationId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	public ServiceResult<Boolean> checkUserConfirmation(IDbUtil.Permission permission, int confirmationId) {
		return checkUserConfirmation(new DefaultServiceSessionProvider(), permission, confirmationId);
	}

	public ServiceResult<Boolean> checkUserDonation(
		ServiceSessionProvider sessionProvider,
		IDbUtil.Permission permission,
		int donationId
	) {
		return executeBooleanCall(
			sessionProvider,
			"Checking donation access",
			"{? = call check_user_donation(?, ?, ?)}",
			(statement, parameterIndex) -> {
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, donationId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	public ServiceResult<Boolean> checkUserDonation(IDbUtil.Permission permission, int donationId) {
		return checkUserDonation(new DefaultServiceSessionProvider(), permission, donationId);
	}

	public ServiceResult<Boolean> checkUserFuneral(
		ServiceSessionProvider sessionProvider,
		IDbUtil.Permission permission,
		int funeralId
	) {
		return executeBooleanCall(
			sessionProvider,
			"Checking funeral access",
			"{? = call check_user_funeral(?, ?, ?)}",
			(statement, parameterIndex) -> {
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, funeralId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	public ServiceResult<Boolean> checkUserFuneral(IDbUtil.Permission permission, int funeralId) {
		return checkUserFuneral(new DefaultServiceSessionProvider(), permission, funeralId);
	}

	public ServiceResult<Boolean> checkUserPerson(
		ServiceSessionProvider sessionProvider,
		IDbUtil.Permission permission,
		int personId
	) {
		return executeBooleanCall(
			sessionProvider,
			"Checking person access",
			"{? = call check_user_person(?, ?, ?)}",
			(statement, parameterIndex) -> {
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, personId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	public ServiceResult<Boolean> checkUserPerson(IDbUtil.Permission permission, int personId) {
		return checkUserPerson(new DefaultServiceSessionProvider(), permission, personId);
	}

	public ServiceResult<Boolean> checkUserWedding(
		ServiceSessionProvider sessionProvider,
		IDbUtil.Permission permission,
		int weddingId
	) {
		return executeBooleanCall(
			sessionProvider,
			"Checking wedding access",
			"{? = call check_user_wedding(?, ?, ?)}",
			(statement, parameterIndex) -> {
				statement.setInt(++parameterIndex, permission.getCode());
				statement.setInt(++parameterIndex, weddingId);
				statement.setBoolean(++parameterIndex, false);
				return parameterIndex;
			}
		);
	}

	public ServiceResult<Boolean> checkUserWedding(IDbUtil.Permission permission, int weddingId) {
		return checkUserWedding(new DefaultServiceSessionProvider(), permission, weddingId);
	}

	/**
	 * A null binder means only the result parameter is registered, matching a function that takes
	 * no arguments.
	 */
	public ServiceResult<Boolean> isSuperuser(ServiceSessionProvider sessionProvider) {
		return executeBooleanCall(
			sessionProvider,
			"Checking superuser access",
			"{? = call is_superuser()}",
			null
		);
	}

	public ServiceResult<Boolean> isSuperuser() {
		return isSuperuser(new DefaultServiceSessionProvider());
	}

	private ServiceResult<Boolean> executeBooleanCall(
		ServiceSessionProvider sessionProvider,
		String operation,
		String callableSql,
		StatementBinder statementBinder
	) {
		// A missing token and an unknown session produce the same no-active-session message, so
		// callers cannot tell the two cases apart.
		String token = sessionProvider.getSessionToken();
		if (token == null) {
			return ServiceResult.failure(ServiceError.infrastructure(operation + " failed: no active session."));
		}

		Optional<SessionContext> ctxOpt = SessionManager.instance().getSession(token);
		if (ctxOpt.isEmpty()) {
			return ServiceResult.failure(ServiceError.infrastructure(operation + " failed: no active session."));
		}

		SessionContext ctx = ctxOpt.get();
		// Connections are drawn from the datasource held by this session's context.
		BasicDataSource dataSource = ctx.getDataSource();
		if (dataSource == null) {
			return ServiceResult.failure(
				ServiceError.infrastructure(operation + " failed: no datasource for session.")
			);
		}

		// Try-with-resources closes the statement and returns the connection to the pool on every
		// path, including the early failure return below.
		try (Connection connection = dataSource.getConnection()) {
			try (CallableStatement statement = Session.prepareCall(connection, callableSql)) {
				// Session.prepareCall may yield null, and that case is reported before anything is
				// bound.
				if (statement == null) {
					return ServiceResult.failure(
						ServiceError.infrastructure(operation + " failed: could not prepare database call.")
					);
				}

				// In the {? = call ...} syntax, position 1 is the function's return value, so
				// binders start filling from position 2.
				int parameterIndex = 1;
				statement.registerOutParameter(parameterIndex, Types.BOOLEAN);

				if (statementBinder != null) {
					// The index returned by the binder is ignored, because the result is always
					// read from position 1.
					statementBinder.bind(statement, parameterIndex);
				}

				statement.execute();
				// If the function returns SQL NULL, JDBC getBoolean yields false, so a null answer
				// reads as false.
				return ServiceResult.success(statement.getBoolean(1));
			}
		} catch (SQLException e) {
			logger.error(operation + " failed", e);
			return ServiceResult.failure(ServiceError.infrastructure(operation + " failed.", e));
		}
	}

	/**
	 * Receives the index of the last parameter already set and returns the last index it filled;
	 * it may throw SQLException, which executeBooleanCall catches.
	 */
	@FunctionalInterface
	private interface StatementBinder {
		int bind(CallableStatement statement, int index) throws SQLException;
	}
}

/*
 * Fetches the next document number for a given docNr from the database function get_next_doc_nr.
 * It uses the data source of the session whose token the provider supplies. The checks run in
 * order: token, session, data source, prepared call. Each one that fails returns an infrastructure
 * failure before any database work is done.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Session;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Optional;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentNumberService {
	private static final Logger logger = LogManager.getLogger(DocumentNumberService.class);

	public ServiceResult<String> getNextDocNr(String docNr, ServiceSessionProvider sessionProvider) {
		String token = sessionProvider.getSessionToken();
		if (token == null) {
			return ServiceResult.failure(ServiceError.infrastructure("Loading next document number failed: no active session."));
		}
		Optional<SessionContext> ctxOpt = SessionManager.instance().getSession(token);
		if (ctxOpt.isEmpty()) {
			return ServiceResult.failure(ServiceError.infrastructure("Loading next document number failed: no active session."));
		}
		SessionContext ctx = ctxOpt.get();
		BasicDataSource dataSource = ctx.getDataSource();
		if (dataSource == null) {
			return ServiceResult.failure(ServiceError.infrastructure("Loading next document number failed: no datasource for session."));
		}
		String sql = "{? = call get_next_doc_nr(?)}";
		// try-with-resources closes the statement and hands the connection back to the pool on
		// every path, including the early return.
		try (Connection connection = dataSource.getConnection();
				CallableStatement statement = Session.prepareCall(connection, sql)) {
			// Session.prepareCall can return null, so this check is needed before the statement is
			// used.
			if (statement == null) {
				return ServiceResult.failure(ServiceError.infrastructure("Loading next document number failed: could not prepare database call."));
			}
			// The pre-increment makes the out value parameter 1 and docNr parameter 2, matching
			// the "? = call f(?)" order; getString(1) then reads the result.
			int id = 0;
			statement.registerOutParameter(++id, Types.VARCHAR);
			statement.setString(++id, docNr);
			statement.execute();
			return ServiceResult.success(statement.getString(1));
		} catch (SQLException e) {
			logger.error("Loading next document number failed", e);
			return ServiceResult.failure(ServiceError.infrastructure("Loading next document number failed.", e));
		}
	}

	public ServiceResult<String> getNextDocNr(String docNr) {
		return getNextDocNr(docNr, new DefaultServiceSessionProvider());
	}
}

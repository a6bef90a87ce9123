/*
 * Implementations give only the session token. The default methods look it up in SessionManager
 * and reach the session's congregation id, yielding empty or null when the token, session or
 * congregation is missing. requireCongregationId turns that null into an SQLException.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomCongregation;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Gives the services the token of the session they work in.
 */
public interface ServiceSessionProvider {

	String getSessionToken();

	default Optional<SessionContext> getSessionContext() {
		String token = getSessionToken();
		if (token == null)
			return Optional.empty();
		return SessionManager.instance().getSession(token);
	}

	default Integer getCongregationId() {
		return getSessionContext().map(SessionContext::getCongregation).map(DomCongregation::getId).orElse(null);
	}

	default int requireCongregationId() throws SQLException {
		Integer id = getCongregationId();
		if (id == null)
			throw new SQLException("No congregation selected.");
		return id;
	}
}

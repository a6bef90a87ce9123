/*
 * Wraps SessionManager operations in ServiceResult values, so callers get a success or a failure
 * instead of booleans and Optionals. Each method first rejects a null or empty token, then
 * delegates by token.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomUser;

import java.util.Optional;

public class SessionService {
    private final SessionManager sessionManager;

    public SessionService() {
        this(SessionManager.instance());
    }

    /**
     * This package-private constructor lets code in the same package supply a SessionManager other
     * than the singleton.
     */
    SessionService(SessionManager manager) {
        this.sessionManager = manager;
    }

    public ServiceResult<Void> setCongregation(String token, DomCongregation congregation) {
        if (token == null || token.isEmpty()) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session token."));
        }
        if (!sessionManager.setCongregation(token, congregation)) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session to set congregation."));
        }
        return ServiceResult.success(null);
    }

    public ServiceResult<Void> setUser(String token, DomUser user) {
        if (token == null || token.isEmpty()) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session token."));
        }
        if (!sessionManager.setUser(token, user)) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session to set user."));
        }
        return ServiceResult.success(null);
    }

    public ServiceResult<Boolean> isSessionActive(String token) {
        if (token == null || token.isEmpty()) {
            // Unlike the other methods, a missing token here is an ordinary "no" rather than a
            // failure.
            return ServiceResult.success(false);
        }
        // Goes through getSession, so this call can itself close an idle session or reconnect a
        // dead connection, and it refreshes the session's access time.
        return ServiceResult.success(sessionManager.getSession(token).isPresent());
    }

    public ServiceResult<Void> closeSession(String token) {
        if (token == null || token.isEmpty()) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session token."));
        }
        // False from the manager means the token was never registered or has already been closed.
        if (!sessionManager.closeSession(token)) {
            return ServiceResult.failure(ServiceError.infrastructure("No such session to close", null));
        }
        return ServiceResult.success(null);
    }

    public ServiceResult<DbConfiguration> getConnectionConfiguration(String token) {
        if (token == null || token.isEmpty()) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session token."));
        }
        Optional<SessionContext> context = sessionManager.getSession(token);
        if (context.isEmpty()) {
            return ServiceResult.failure(ServiceError.infrastructure("No active session.", null));
        }
        // Returns the DbConfiguration given when the session was created, not the stored
        // DomConnectionConfiguration.
        return ServiceResult.success(context.get().getDbConfiguration());
    }
}

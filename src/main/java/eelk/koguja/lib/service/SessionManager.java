/*
 * Keeps each open session in a process-wide map keyed by a random UUID token and hands sessions
 * out by that token. createSession registers a context. getSession is the main entry: it drops
 * idle sessions, replaces dead connections from the session's pool and refreshes the access time.
 * A thread-local slot lets a thread bind one session as current. closeSession and
 * cleanupExpiredSessions remove entries and close their connection and pool.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.dbcp2.BasicDataSource;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /**
     * The synchronized wrapper makes single get, put and remove calls thread-safe, but iterating
     * over the keys is not, which is why cleanupExpiredSessions copies them first.
     */
    private final Map<String, SessionContext> sessions = Collections.synchronizedMap(new HashMap<>());
    /**
     * Stays bound to the thread until clearCurrentSession removes it.
     */
    private final ThreadLocal<SessionContext> currentSession = new ThreadLocal<>();
    /**
     * A session counts as expired only when more than 30 minutes have passed since lastAccessed;
     * at exactly 30 minutes it is still live, because the comparison is strictly greater.
     */
    private final Duration idleTimeout = Duration.ofMinutes(30);

    private SessionManager() {
    }

    public static SessionManager instance() {
        return INSTANCE;
    }

    public String createSession(Connection connection, DomUser user, DbConfiguration dbConfig,
                                DomConnectionConfiguration cfg, String password,
                                BasicDataSource dataSource) {
        String token = UUID.randomUUID().toString();
        SessionContext ctx = new SessionContext(token, connection, user, dbConfig, dataSource);
        ctx.setConnectionConfiguration(cfg);
        ctx.setPassword(password);
        sessions.put(token, ctx);
        return token;
    }

    public Optional<SessionContext> getSession(String token) {
        SessionContext context = sessions.get(token);
        if (context == null) {
            return Optional.empty();
        }
        // Checked before getConnection(), which updates the last access time
        if (isExpired(context)) {
            closeSession(token);
            return Optional.empty();
        }
        // Check if connection is still alive, reconnect if needed
        Connection connection = context.getConnection();
        // A null connection skips the liveness check, and the session is returned as it is.
        if (connection != null) {
            boolean needsReconnect = false;
            try {
                // isValid(2) waits up to two seconds for the driver to confirm the connection. An
                // SQLException from either check is treated the same as a dead connection.
                if (connection.isClosed() || !connection.isValid(2)) {
                    needsReconnect = true;
                }
            } catch (java.sql.SQLException ignored) {
                needsReconnect = true;
            }
            if (needsReconnect) {
                org.apache.commons.dbcp2.BasicDataSource ds = context.getDataSource();
                // Without a pool there is no way to reconnect, so the whole session is closed and
                // reported as absent.
                if (ds == null) {
                    closeSession(token);
                    return Optional.empty();
                }
                try {
                    Connection newConn = ds.getConnection();
                    context.setConnection(newConn);
                } catch (java.sql.SQLException e) {
                    closeSession(token);
                    return Optional.empty();
                }
            }
        }
        context.refresh();
        return Optional.of(context);
    }

    public Optional<Connection> getConnection(String token) {
        // Goes through getSession, so expiry and reconnect are applied before the connection is
        // returned. The result is empty for unknown or expired tokens.
        return getSession(token).map(SessionContext::getConnection);
    }

    public Optional<SessionContext> getCurrentSession() {
        return Optional.ofNullable(currentSession.get());
    }

    public void setCurrentSession(String token) {
        // An unknown or expired token leaves the thread's current binding unchanged rather than
        // clearing it.
        getSession(token).ifPresent(currentSession::set);
    }

    public void clearCurrentSession() {
        currentSession.remove();
    }

    public boolean closeSession(String token) {
        // The entry is removed before its resources are closed, so later lookups no longer find
        // it. False means the token was not registered.
        SessionContext context = sessions.remove(token);
        if (context == null) {
            return false;
        }
        try {
            Connection conn = context.getConnection();
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
        } catch (java.lang.Exception ignored) {
        }
        // This runs even if closing the connection threw, because both kinds of failure are
        // swallowed and the method still returns true.
        try {
            org.apache.commons.dbcp2.BasicDataSource ds = context.getDataSource();
            if (ds != null) {
                ds.close();
            }
        } catch (java.lang.Exception ignored) {
        }
        return true;
    }

    public boolean setCongregation(String token, DomCongregation congregation) {
        // Reads the map directly, so unlike getSession this neither checks expiry nor refreshes
        // the access time.
        SessionContext context = sessions.get(token);
        if (context == null) {
            return false;
        }
        context.setCongregation(congregation);
        return true;
    }

    public boolean setUser(String token, DomUser user) {
        SessionContext context = sessions.get(token);
        if (context == null) {
            return false;
        }
        context.setUser(user);
        return true;
    }

    public void cleanupExpiredSessions() {
        Instant now = Instant.now();
        // Iterate over a copy, since closeSession removes entries from the map
        for (String token : new ArrayList<>(sessions.keySet())) {
            SessionContext context = sessions.get(token);
            if (context == null) {
                continue;
            }
            // Uses getLastAccessed rather than getConnection, so checking a session does not
            // itself reset its idle clock. Example: a last access 31 minutes before now gives a
            // 31-minute duration, which is greater than 30, so the session is closed.
            if (Duration.between(context.getLastAccessed(), now).compareTo(idleTimeout) > 0) {
                closeSession(token);
            }
        }
    }

    private boolean isExpired(SessionContext context) {
        return Duration.between(context.getLastAccessed(), Instant.now()).compareTo(idleTimeout) > 0;
    }
}

/*
 * Holds the state of one logged-in session: its id, JDBC connection, user, congregation,
 * connection settings, password, database configuration, connection pool and last access time.
 * Lombok generates the remaining getters and setters. The hand-written getConnection replaces the
 * generated one, so each connection fetch also counts as activity.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomUser;

import java.sql.Connection;
import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.dbcp2.BasicDataSource;

@Getter
@Setter
public class SessionContext {
    private final String sessionId;
    private Connection connection;
    private DomUser user;
    private DomCongregation congregation;
    private DomConnectionConfiguration connectionConfiguration;
    private String password;
    private final DbConfiguration dbConfiguration;
    private BasicDataSource dataSource;
    /**
     * Volatile so that a write made on one thread is seen by the idle checks in SessionManager
     * when they run on another.
     */
    private volatile Instant lastAccessed;

    public SessionContext(String sessionId, Connection connection, DomUser user,
                          DbConfiguration dbConfiguration, BasicDataSource dataSource) {
        this.sessionId = sessionId;
        this.connection = connection;
        this.user = user;
        this.dbConfiguration = dbConfiguration;
        this.dataSource = dataSource;
        this.lastAccessed = Instant.now();
    }

    /**
     * Updates lastAccessed as a side effect, so reading the connection alone keeps a session from
     * expiring.
     */
    public Connection getConnection() {
        lastAccessed = Instant.now();
        return connection;
    }

    public DbConfiguration getDbConfiguration() {
        return dbConfiguration;
    }

    public BasicDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(BasicDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void refresh() {
        this.lastAccessed = Instant.now();
    }
}

/*
 * Holds the settings for one database connection and renders them as a JDBC URL through toString.
 * The copy constructor takes each nullable field from the source only when it is set, so unset
 * values keep the defaults declared here, while tcpKeepAlive and socketTimeout are always copied.
 * equals and hashCode look only at host, port, database name, user and the SSL flag, so driver,
 * keep-alive and timeout do not affect identity.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomConnectionConfiguration {

    /**
     * 10 * 60 = 600, the value toString appends as the socketTimeout URL parameter unless changed.
     */
    public static final int DB_SOCKET_TIMEOUT_DEFAULT = 10 * 60;

    /**
     * Derived from the socket default: 600 - 4 = 596, just below it.
     */
    public static final int DB_QUERY_TIMEOUT_DEFAULT = DB_SOCKET_TIMEOUT_DEFAULT - 4;

    public static final String KEY_DB_DRIVER = "db.driver";
    public static final String KEY_DB_HOST = "db.host";
    public static final String KEY_DB_PORT = "db.port";
    public static final String KEY_DB_NAME = "db.name";

    private String driver = "org.postgresql.Driver"; //NOI18N

    private String host = "db.church-registry.example"; //NOI18N

    private String port = "54321"; //NOI18N

    private String databaseName = "eelkprod"; //NOI18N

    /**
     * An empty user makes toString skip the user= parameter, so the URL then carries no user name.
     */
    private String databaseUser = ""; //NOI18N

    /**
     * Boxed but unboxed by toString and hashCode without a null check, so it must not be null when
     * either runs.
     */
    private Boolean hasSsl = true;

    /**
     * Unboxed by toString without a null check, so it must not be null when a URL is built.
     */
    private Boolean tcpKeepAlive = true;

    private int socketTimeout = DB_SOCKET_TIMEOUT_DEFAULT;

    public DomConnectionConfiguration() {
    }

    /**
     * The source must not be null; any null field on it is skipped, so this object keeps its own
     * default for that field instead of taking null.
     */
    public DomConnectionConfiguration(DomConnectionConfiguration connection) {
        if (connection.getHost() != null) {
            setHost(connection.getHost());
        }
        if (connection.getPort() != null) {
            setPort(connection.getPort());
        }
        if (connection.getDatabaseName() != null) {
            setDatabaseName(connection.getDatabaseName());
        }
        if (connection.getDatabaseUser() != null) {
            setDatabaseUser(connection.getDatabaseUser());
        }
        if (connection.getHasSsl() != null) {
            setHasSsl(connection.getHasSsl());
        }
        if (connection.getDriver() != null) {
            setDriver(connection.getDriver());
        }
        // Copied directly, null included, unlike the guarded fields above.
        tcpKeepAlive = connection.tcpKeepAlive;
        socketTimeout = connection.socketTimeout;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Any driver name containing "mysql" picks the MySQL scheme; a null or any other driver
        // falls back to PostgreSQL.
        if (driver != null && driver.contains("mysql")) { //NOI18N
            buf.append("jdbc:mysql://"); //NOI18N
        } else {
            buf.append("jdbc:postgresql://"); //NOI18N
        }
        buf.append(host);
        buf.append(":").append(port); //NOI18N
        buf.append("/").append(databaseName).append("?"); //NOI18N
        // Used as a flag, 0 or 1, recording whether a parameter is already in the query string so
        // each later one is preceded by "&".
        int hasQueryString = 0;
        if (databaseUser != null && !databaseUser.isEmpty()) {
            buf.append("user=").append(databaseUser);
            hasQueryString = 1;
        }
        if (hasSsl) {
            if (hasQueryString > 0) {
                buf.append("&"); //NOI18N
            }
            buf.append("sslmode=require"); //NOI18N
            hasQueryString = 1;
        }
        if (tcpKeepAlive) {
            if (hasQueryString > 0) {
                buf.append("&"); //NOI18N
            }
            buf.append("tcpKeepAlive=true"); //NOI18N
            hasQueryString = 1;
        }
        if (hasQueryString > 0) {
            buf.append("&"); //NOI18N
        }
        buf.append("socketTimeout=").append(socketTimeout); //NOI18N;
        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof DomConnectionConfiguration)) {
            return false;
        }
        DomConnectionConfiguration other = (DomConnectionConfiguration) o;
        // Compares five fields; two configurations differing only in driver, keep-alive or timeout
        // count as equal.
        return Util.equals(this.getHost(), other.getHost()) && Util.equals(this.getPort(), other.getPort()) && Util.equals(this.getDatabaseName(), other.getDatabaseName()) && Util.equals(this.getDatabaseUser(), other.getDatabaseUser()) && Util.equals(this.getHasSsl(), other.getHasSsl());
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields equals compares, multiplying by 37 before adding each, so
        // objects equal by those fields get the same hash.
        int hash = 5;
        hash = 37 * hash + (this.host != null ? this.host.hashCode() : 0);
        hash = 37 * hash + (this.port != null ? this.port.hashCode() : 0);
        hash = 37 * hash + (this.databaseName != null ? this.databaseName.hashCode() : 0);
        hash = 37 * hash + (this.databaseUser != null ? this.databaseUser.hashCode() : 0);
        hash = 37 * hash + (this.hasSsl ? 1 : 0);
        return hash;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}

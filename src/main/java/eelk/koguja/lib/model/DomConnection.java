/*
 * Holds database connection settings, each starting from a default, and renders them as a JDBC URL
 * through toString. The copy constructor overlays another instance's non-null values onto those
 * defaults. equals and hashCode both work over host, port, database name, user and the SSL flag,
 * leaving the driver out.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

/**
 * Database connection properties used to build a JDBC connection URL.
 */
public class DomConnection {

    /**
     * Key names for the driver, host, port and database name settings.
     */
    public static final String KEY_DB_DRIVER = "db.driver";

    public static final String KEY_DB_HOST = "db.host";

    public static final String KEY_DB_PORT = "db.port";

    public static final String KEY_DB_NAME = "db.name";

    private String driver = "org.postgresql.Driver";
    private String host = "pg.db.example";
    private String port = "54321";
    private String databaseName = "eelkprod";
    private String databaseUser = "";
    private Boolean hasSsl = true;

    public DomConnection() {
    }

    /**
     * Copies each non-null property of the given connection. A null property keeps this object's
     * default instead of overwriting it with null. Passing a null connection throws
     * NullPointerException.
     */
    public DomConnection(DomConnection connection) {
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
    }
    /**
     * Generates the JDBC connection URL from the connection properties, adding
     * the user and sslmode options as query-string parameters when set.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // The driver is expected to be a class name like com.mysql.jdbc.Driver;
        // map it to the jdbc:mysql:// url part
        if (driver != null && driver.contains("mysql")) {
            buf.append("jdbc:mysql://");
        } else {
            // Any other driver, including a null one, falls back to the PostgreSQL scheme.
            buf.append("jdbc:postgresql://");
        }

        buf.append(host);
        buf.append(":").append(port);

        // The question mark is always appended, so with no user and SSL off the URL ends in a bare
        // "?".
        buf.append("/").append(databaseName).append("?");

        int hasQueryString = 0;
        if (databaseUser != null && !databaseUser.isEmpty()) {
            buf.append("user=").append(databaseUser);
            hasQueryString = 1;
        }
        if (hasSsl) {
            if (hasQueryString > 0) {
                buf.append("&");
            }
            buf.append("sslmode=require");

        }

        return buf.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof DomConnection)) {
            return false;
        }
        DomConnection other = (DomConnection) o;
        // The driver is not compared, so two connections that differ only in driver are equal.
        // hashCode also leaves the driver out, which keeps the two consistent.
        return Util.equals(getHost(), other.getHost())
            && Util.equals(getPort(), other.getPort())
            && Util.equals(getDatabaseName(), other.getDatabaseName())
            && Util.equals(getDatabaseUser(), other.getDatabaseUser())
            && Util.equals(getHasSsl(), other.getHasSsl());
    }

    @Override
    public int hashCode() {
        // Folds in the same five properties that equals compares, with each null string
        // contributing 0.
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

    public String getDriver() {
        return driver;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
    public String getDatabaseName() {
        return databaseName;
    }

    public String getDatabaseUser() {
        return databaseUser;
    }

    public Boolean getHasSsl() {
        return hasSsl;
    }
    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * A null or empty user is left out of the URL entirely.
     */
    public void setDatabaseUser(String databaseUser) {
        this.databaseUser = databaseUser;
    }

    public void setHasSsl(Boolean hasSsl) {
        this.hasSsl = hasSsl;
    }

}

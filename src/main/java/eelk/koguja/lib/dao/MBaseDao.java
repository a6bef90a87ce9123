/*
 * Provides the shared connection, statement and transaction handling for data-access classes,
 * leaving the binding and row mapping for each entity to subclasses through abstract methods that
 * receive an already prepared statement. Each operation comes in layers. A convenience overload
 * opens a connection from a DefaultServiceSessionProvider session. A middle overload resets the
 * error state, picks the SQL, prepares the statement and handles commit or rollback. The abstract
 * method does the actual work. lastError and lastErrorCode are per-instance state shared by all
 * operations: each call clears them at its start, and they then hold the first SQLException
 * recorded during that call.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * T is the stored entity, E the search criteria and R the search result row; search relies on R
 * being the third type argument of the concrete DAO's direct generic superclass.
 */
public abstract class MBaseDao <T, E extends Expression, R extends Result> implements IDao<T, E, R> {
    private static final Logger logger = LogManager.getLogger(MBaseDao.class);
    /**
     * Default SQL for each operation, fixed by the subclass constructor. A null entry makes
     * create, modify and delete throw, while get and search fall back to theirs only when the
     * caller passes no SQL.
     */
    protected final String createSql;
    protected final String modifySql;
    protected final String deleteSql;
    protected final String getSql;
    protected final String searchSql;
    /**
     * An empty message and a code of 0 mean no error has been recorded since the last reset.
     */
    protected String lastError;
    protected int lastErrorCode;

    MBaseDao(String createSql, String modifySql, String deleteSql, String getSql, String searchSql) {
        this.createSql = createSql;
        this.modifySql = modifySql;
        this.deleteSql = deleteSql;
        this.getSql = getSql;
        this.searchSql = searchSql;
        this.lastError = "";
        this.lastErrorCode = 0;
    }

    /**
     * Logs every exception but keeps only the first one's message and code until the next reset,
     * so when an inner overload records an error and rethrows it, the outer catch does not
     * overwrite the stored values.
     */
    private void raiseError(SQLException e) {
        logger.error("DAO operation failed", e);
        if (this.lastError.isEmpty()) {
            this.lastError = e.getMessage();
            this.lastErrorCode = e.getErrorCode();
        }
    }

    /**
     * When popException is false, the caller falls through to its own failure return value
     * instead.
     */
    private void raiseError(SQLException e, boolean popException) throws SQLException {
        this.raiseError(e);
        if (popException)
            throw e;
    }

    @Override
    public abstract int create(Connection connection, PreparedStatement ps, T object) throws SQLException;

    /**
     * Runs createSql as a callable statement and lets the subclass bind and execute it. It returns
     * the subclass's result, 0 for a null connection, or -1 after a failure that was not rethrown;
     * the connection is rolled back before the error is recorded. With commit false, committing is
     * left to the caller, so several calls can share one transaction.
     */
    public int create(Connection connection, T object, boolean commit, boolean popException) throws SQLException {
        int res = 0;

        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;
            // Thrown before the try, so this case is neither rolled back nor recorded in lastError
            // by this overload.
            if (this.createSql == null)
                throw new SQLException("No SQL query set...");

            try (CallableStatement cs = Session.prepareCall(connection, this.createSql)) {
                res = this.create(connection, cs, object);
                if (commit)
                    connection.commit();
            } catch (SQLException e) {
                connection.rollback();
                this.raiseError(e, popException);
                return -1;
            }
        }
        return res;
    }

    @Override
    public int create(T object, boolean popException) throws SQLException {
        int res = 0;

        this.lastError = "";
        this.lastErrorCode = 0;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            res = this.create(connection, object, true, popException);
        } catch (SQLException e) {
            this.raiseError(e, popException);
        }

        return res;
    }

    /**
     * Like create(object, false) but never throws: every SQLException is only recorded, giving -1
     * from the statement path or 0 when the connection could not be obtained.
     */
    public int create(T object) {
        int res = 0;

        this.lastError = "";
        this.lastErrorCode = 0;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            res = this.create(connection, object, true, false);
        } catch (SQLException e) {
            this.raiseError(e);
        }

        return res;
    }

    @Override
    public abstract T modify(Connection connection, PreparedStatement ps, T object) throws SQLException;

    /**
     * Mirrors the create overload but returns the subclass's modified object, or null for a null
     * connection or a failure that was not rethrown.
     */
    public T modify(Connection connection, T object, boolean commit, boolean popException) throws SQLException {
        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;
            if (this.modifySql == null) {
                throw new SQLException("No SQL query set...");
            }

            try (CallableStatement cs = Session.prepareCall(connection, this.modifySql)) {
                T r = this.modify(connection, cs, object);
                if (commit)
                    connection.commit();
                return r;
            } catch (SQLException e) {
                connection.rollback();
                this.raiseError(e, popException);
            }
        }
        return null;
    }

    @Override
    public T modify(T object, boolean popException) throws SQLException {
        this.lastError = "";
        this.lastErrorCode = 0;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            return this.modify(connection, object, true, popException);
        } catch (SQLException e) {
            this.raiseError(e, popException);
        }

        return null;
    }

    @Override
    public abstract int delete(Connection connection, PreparedStatement ps, Object object) throws SQLException;

    /**
     * Statement errors are never rethrown here: they are rolled back, recorded and reported as -1,
     * and a null connection also yields -1.
     */
    public int delete(Connection connection, Object object, boolean commit) throws SQLException, ObjectNotFound {
        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;
            if (this.deleteSql == null) {
                throw new SQLException("No SQL query set...");
            }

            try (CallableStatement cs = Session.prepareCall(connection, this.deleteSql)) {
                int ret = this.delete(connection, cs, object);
                if (commit)
                    connection.commit();
                return ret;
            } catch (SQLException e) {
                connection.rollback();
                this.raiseError(e);
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int delete(Object object) throws ObjectNotFound {
        this.lastError = "";
        this.lastErrorCode = 0;
        int ret;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            ret = this.delete(connection, object, true);
        } catch (SQLException e) {
            ret = -1;
            this.raiseError(e);
        }

        return ret;
    }

    @Override
    public abstract T get(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException;

    /**
     * Falls back to getSql when sql is null. The text picks the statement kind: SQL containing
     * "call " becomes a CallableStatement and anything else a PreparedStatement; e.g. "SELECT *
     * FROM v_citizenships WHERE id = ?" takes the PreparedStatement branch. Reads need no commit
     * or rollback; failures are recorded and give null.
     */
    private T get(Connection connection, Object object, String sql, String ... fields) throws SQLException {
        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;
            if (sql == null)
                sql = this.getSql;
            if (sql == null)
                throw new SQLException("No SQL query set...");
            if (sql.contains("call ")) {
                try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                    return this.get(connection, cs, object, fields);
                } catch (SQLException e) {
                    this.raiseError(e);
                    return null;
                }
            } else {
                try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                    return this.get(connection, ps, object, fields);
                } catch (SQLException e) {
                    this.raiseError(e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * A null result becomes ObjectNotFound only when the key is an Integer; other key types get
     * null back. Because the inner get also returns null after a recorded SQL error, a failed
     * query with an Integer key ends in ObjectNotFound too, and lastError tells the two cases
     * apart.
     */
    public T get(Object object, String sql, String ... fields) throws ObjectNotFound {
        this.lastError = "";
        this.lastErrorCode = 0;
        try {
            try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
                T o = this.get(connection, object, sql, fields);
                if  (o == null && object instanceof Integer)
                    throw new ObjectNotFound((Integer) object);
                return o;
            }
        } catch (SQLException e) {
            this.raiseError(e);
        }
        return null;
    }


    @Override
    public T get(Object object) throws ObjectNotFound {
        // Uses the default getSql with no field list; e.g. get(5) with no matching row throws
        // ObjectNotFound for 5.
        return this.get(object, null);
    }

    public abstract List<T> find(Connection connection, PreparedStatement ps, Object object, String ... fields) throws SQLException;

    /**
     * Unlike get, there is no default query, so the caller must supply the SQL; the "call " check
     * again picks the statement kind.
     */
    public List<T> find(Connection connection, Object object, String sql, String ... fields) throws SQLException {
        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;
            if (sql.contains("call ")) {
                try (CallableStatement s = Session.prepareCall(connection, sql)) {
                    return this.find(connection, s, object, fields);
                } catch (SQLException e) {
                    this.raiseError(e);
                    return null;
                }
            } else {
                try (PreparedStatement s = Session.prepareStatement(connection, sql)) {
                    return this.find(connection, s, object, fields);
                } catch (SQLException e) {
                    this.raiseError(e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Opens its own connection; it only reads, so nothing is committed.
     */
    public List<T> find(Object object, String sql, String ... fields) {
        this.lastError = "";
        this.lastErrorCode = 0;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            return this.find(connection, object, sql, fields);
        } catch (SQLException e) {
            this.raiseError(e);
        }

        return null;
    }

    @Override
    public abstract List<R> search(Connection connection, PreparedStatement ps, E criterias, String ... fields) throws SQLException;

    public List<R> search(Connection connection, E criterias, String sql, String ... fields) throws SQLException {
        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;
            // With no SQL given, searchSql is a MessageFormat pattern whose {0} receives the
            // result type's column list. MessageFormat treats single quotes as escapes, so quoted
            // literals in that pattern must be doubled.
            if (sql == null) {
                sql = this.searchSql;
                if (sql == null)
                    throw new SQLException("ERROR: No SQL Query set ...");
                // Fill the field list from the concrete result type, falling back to the base result fields
                try {
                    // For MCitizenship, this resolves CitizenshipResult and calls its static
                    // no-argument fieldList(). If the DAO is not a direct generic subclass or R
                    // lacks that method, the exception drops to the catch, which uses the base
                    // Result.fieldList().
                    Type superclass = this.getClass().getGenericSuperclass();
                    Type typeArgument = ((java.lang.reflect.ParameterizedType)superclass).getActualTypeArguments()[2];
                    Class<?> clazz = Class.forName(typeArgument.getTypeName());
                    Method method = clazz.getMethod("fieldList");
                    String list = (String) method.invoke(null);
                    sql = MessageFormat.format(sql, list);
                } catch (Exception e) {
                    sql = MessageFormat.format(sql, Result.fieldList());
                }
            }
            // Search always uses a plain PreparedStatement, even for "call " SQL. Caller-supplied
            // SQL is used unformatted.
            try (PreparedStatement ps = Session.prepareStatement(connection, sql)) {
                return this.search(connection, ps, criterias, fields);
            } catch (SQLException e) {
                this.raiseError(e);
            }
        }
        return null;
    }

    public List<R> search(E criterias, String sql, String ... fields) {
        this.lastError = "";
        this.lastErrorCode = 0;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            return search(connection, criterias, sql, fields);
        } catch (SQLException e) {
            this.raiseError(e);
        }

        return null;
    }

    @Override
    public List<R> search(E criterias) {
        return search(criterias, null);
    }

    /**
     * Hook for subclasses that run ad hoc calls; the base version binds nothing and returns 0.
     */
    public int set(Connection connection, PreparedStatement output, Object input) throws SQLException {
        return 0;
    }

    /**
     * Runs caller-given SQL as a callable statement with the same commit and rollback handling as
     * create. It returns -1 for a null connection or a recorded failure; a null sql throws before
     * the try.
     */
    public int set(Connection connection, String sql, Object input, boolean commit) throws SQLException {
        int r = 0;

        if (connection != null) {
            this.lastError = "";
            this.lastErrorCode = 0;

            if (sql == null)
                throw new SQLException("No SQL query set...");

            try (CallableStatement cs = Session.prepareCall(connection, sql)) {
                r = this.set(connection, cs, input);
                if (commit)
                    connection.commit();
                return r;
            } catch (SQLException e) {
                connection.rollback();
                this.raiseError(e);
                return -1;
            }
        }

        return -1;
    }

    /**
     * Starts at -1 so that a failure to open the connection is reported as -1; it always commits.
     */
    public int set(String sql, Object input) {
        int r = -1;
        this.lastError = "";
        this.lastErrorCode = 0;

        try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider())) {
            r = this.set(connection, sql, input, true);
        } catch (SQLException e) {
            this.raiseError(e);
        }

        return r;
    }
}

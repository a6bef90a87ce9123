/*
 * Applies lists of access and membership changes by calling one stored procedure per list element,
 * with each batch on a single connection from the current session's pooled data source. The three
 * public methods share the private execute helper, which resolves the session, opens the
 * connection, turns off auto-commit and rolls back on SQLException. The lambdas it runs bind
 * parameters, report one unit of progress per row and commit after the last row.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomCongregationPerson;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.model.DomUserCongregation;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Optional;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchUpdateService {

    private static final Logger logger = LogManager.getLogger(BatchUpdateService.class);

    /**
     * Work that execute runs on its connection; it builds its own ServiceResult, and any
     * SQLException it throws becomes a rollback and an infrastructure failure in execute.
     */
    @FunctionalInterface
    private interface SqlWork<T> {
        ServiceResult<T> execute(Connection connection) throws SQLException;
    }

    public ServiceResult<Void> setCongPersonAccess(List<DomCongregationPerson> personAccess, OperationProgress progress) {
        // A null list returns success without touching a session or connection; an empty list
        // still goes through execute and commits an empty transaction.
        if (personAccess == null) {
            return ServiceResult.success(null);
        }

        return execute(new DefaultServiceSessionProvider(), "Updating person congregation access", connection -> {
            try (CallableStatement stmt = Session.prepareCall(connection, "{call set_cong_person(?, ?, ?)}")) {
                // Session.prepareCall may return null; that is reported as a failure before any
                // row is sent.
                if (stmt == null) {
                    return ServiceResult.failure(ServiceError.infrastructure("Updating person congregation access failed: could not prepare database call."));
                }

                for (DomCongregationPerson object : personAccess) {
                    // Canceling mid-batch rolls back the rows already executed in this transaction
                    // when auto-commit is off, yet returns success, so callers must ask progress
                    // whether the work was applied.
                    if (progress.isCanceled()) {
                        connection.rollback();
                        return ServiceResult.success(null);
                    }
                    // Parameter order is congregation id, person id, permission; setObject with
                    // Types.INTEGER sends SQL NULL when resolvePermission returns null.
                    int index = 0;
                    stmt.setObject(++index, object.getCongregationId(), Types.INTEGER);
                    stmt.setObject(++index, object.getPersonId(), Types.INTEGER);
                    stmt.setObject(++index, resolvePermission(object.isReadAccess(), object.isWriteAccess(), object.isAdminAccess()), Types.INTEGER);
                    stmt.execute();
                    progress.worked(1);
                }

                // Committing only after the loop makes the list all-or-nothing: an SQLException on
                // any row propagates to execute, which rolls back the earlier rows.
                connection.commit();
                return ServiceResult.success(null);
            }
        });
    }

    public ServiceResult<Void> setGroupMembership(List<DomGroupMember> memberships, OperationProgress progress) {
        if (memberships == null) {
            return ServiceResult.success(null);
        }

        return execute(new DefaultServiceSessionProvider(), "Updating group membership", connection -> {
            try (CallableStatement groupManager = Session.prepareCall(connection, "{call set_person_group(?, ?, ?, ?)}")) {
                if (groupManager == null) {
                    return ServiceResult.failure(ServiceError.infrastructure("Updating group membership failed: could not prepare database call."));
                }

                for (DomGroupMember member : memberships) {
                    if (progress.isCanceled()) {
                        connection.rollback();
                        return ServiceResult.success(null);
                    }

                    int index = 0;
                    groupManager.setBoolean(++index, member.isMember());
                    groupManager.setInt(++index, member.getPersonId());
                    groupManager.setInt(++index, member.getGroupId());
                    // Only the role id goes through setObject, so a null role can be sent as SQL
                    // NULL; the other three parameters use primitive setters.
                    groupManager.setObject(++index, member.getRoleId(), Types.INTEGER);
                    groupManager.execute();
                    progress.worked(1);
                }

                connection.commit();
                return ServiceResult.success(null);
            }
        });
    }

    public ServiceResult<Integer> setUserCong(List<DomUserCongregation> statusList, OperationProgress progress) {
        // Unlike the other two methods, an empty list also returns early here, with 0.
        if (statusList == null || statusList.isEmpty()) {
            return ServiceResult.success(0);
        }

        return execute(new DefaultServiceSessionProvider(), "Updating user congregation access", connection -> {
            try (CallableStatement stmt = Session.prepareCall(connection, "{call set_user_cong(?,?,?)}")) {
                if (stmt == null) {
                    return ServiceResult.failure(ServiceError.infrastructure("Updating user congregation access failed: could not prepare database call."));
                }

                for (DomUserCongregation object : statusList) {
                    // Cancel returns -1 instead of the 0 used for a completed batch, which lets
                    // callers tell the two apart.
                    if (progress.isCanceled()) {
                        connection.rollback();
                        return ServiceResult.success(-1);
                    }
                    int index = 0;
                    // Here the user id comes first and the congregation id second, whereas
                    // set_cong_person takes the congregation id first.
                    stmt.setObject(++index, object.getUserId(), Types.INTEGER);
                    stmt.setObject(++index, object.getCongregationId(), Types.INTEGER);
                    stmt.setObject(++index, resolvePermission(object.isReadAccess(), object.isWriteAccess(), object.isAdminAccess()), Types.INTEGER);
                    stmt.execute();
                    progress.worked(1);
                }

                connection.commit();
                return ServiceResult.success(0);
            }
        });
    }

    private <T> ServiceResult<T> execute(ServiceSessionProvider sessionProvider, String operation, SqlWork<T> work) {
        // A fresh DefaultServiceSessionProvider is passed on each call, so the token is looked up
        // every time; a missing token and an unknown session give the same no-active-session
        // failure.
        String token = sessionProvider.getSessionToken();
        if (token == null) {
            return ServiceResult.failure(ServiceError.infrastructure(operation + " failed: no active session."));
        }
        Optional<SessionContext> ctxOpt = SessionManager.instance().getSession(token);
        if (ctxOpt.isEmpty()) {
            return ServiceResult.failure(ServiceError.infrastructure(operation + " failed: no active session."));
        }
        SessionContext ctx = ctxOpt.get();
        BasicDataSource dataSource = ctx.getDataSource();
        if (dataSource == null) {
            return ServiceResult.failure(ServiceError.infrastructure(operation + " failed: no datasource for session."));
        }
        try (Connection connection = dataSource.getConnection()) {
            try {
                connection.setAutoCommit(false);
            } catch (SQLException ignore) {
                // Ignored; the work runs with the connection's current auto-commit setting.
            }
            try {
                return work.execute(connection);
            } catch (SQLException e) {
                try {
                    // A failed rollback is only logged, so the original SQLException still decides
                    // the returned error.
                    connection.rollback();
                } catch (SQLException ex) {
                    logger.error("Failed to rollback transaction for {}", operation, ex);
                }
                logger.error(operation + " failed", e);
                return ServiceResult.failure(ServiceError.infrastructure(operation + " failed.", e));
            }
        } catch (SQLException e) {
            logger.error(operation + " failed to obtain connection", e);
            return ServiceResult.failure(ServiceError.infrastructure(operation + " failed.", e));
        }
    }

    // Highest granted access wins: 0 = read, 1 = write, 2 = admin; null when none.
    private Integer resolvePermission(boolean read, boolean write, boolean admin) {
        Integer permission = null;
        // With read and admin set and write not, permission becomes 0, then 2, and 2 is returned;
        // all three false leaves null.
        if (read) {
            permission = 0;
        }
        if (write) {
            permission = 1;
        }
        if (admin) {
            permission = 2;
        }
        return permission;
    }
}

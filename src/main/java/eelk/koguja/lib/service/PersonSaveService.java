/*
 * Saves a person and its related data in one database transaction on a connection taken from the
 * session's data source. saveCorePerson first checks the request and the session. It then writes
 * the person row (create or modify), citizenship, congregation, addresses and attributes in that
 * order, reporting one progress unit after each of the five steps. A negative DAO result or a
 * SQLException rolls back everything, and the connection is always closed. The person's id is
 * updated only after a successful commit.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.model.DomPerson;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersonSaveService {
    private static final Logger logger = LogManager.getLogger(PersonSaveService.class);

    public ServiceResult<Integer> saveCorePerson(PersonSaveRequest request, OperationProgress progress,
            ServiceSessionProvider sessionProvider) {
        // A missing request or person is the only case reported as a VALIDATION error; session and
        // database problems are infrastructure errors.
        if (request == null || request.getPerson() == null) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.VALIDATION,
                    "Saving person failed: person data is missing.", null));
        }
        // A null progress is replaced by NO_OP, so the worked calls below need no null checks.
        OperationProgress safeProgress = progress != null ? progress : OperationProgress.NO_OP;
        BasicDataSource dataSource = null;
        Connection connection = null;
        // The token must map to a live SessionContext with a data source, because the connection
        // comes from the session and not from a global pool. The checks return before any
        // connection is opened, so nothing needs closing.
        String token = sessionProvider.getSessionToken();
        if (token == null) {
            return ServiceResult.failure(
                    ServiceError.infrastructure("Saving person failed: no active session."));
        }
        Optional<SessionContext> ctxOpt = SessionManager.instance().getSession(token);
        if (ctxOpt.isEmpty()) {
            return ServiceResult.failure(
                    ServiceError.infrastructure("Saving person failed: no active session."));
        }
        SessionContext ctx = ctxOpt.get();
        dataSource = ctx.getDataSource();
        if (dataSource == null) {
            return ServiceResult.failure(
                    ServiceError.infrastructure("Saving person failed: no datasource for session."));
        }
        try {
            connection = dataSource.getConnection();
            // Autocommit is turned off so that all five writes commit or roll back together.
            connection.setAutoCommit(false);
            MPerson personDao = MPerson.instance();
            DomPerson p = request.getPerson();
            // When neither flag is set, the existing id is used as it is and the person row is not
            // touched.
            int personID = p.getId();
            if (request.isCreateMode()) {
                personID = personDao.create(connection, p, false, true);
            } else if (request.isUpdatePersonData()) {
                personDao.modify(connection, p, false, true);
                // The id is read again after modify, in case the DAO changed the object.
                personID = p.getId();
            }
            safeProgress.worked(1);
            // A negative id means the row was not written, either from create or from an existing
            // unsaved person; the transaction is rolled back before anything depends on it.
            if (personID < 0) {
                connection.rollback();
                return ServiceResult.failure(
                        ServiceError.infrastructure("Saving person failed: person record was not persisted."));
            }

            // Each later step follows the same pattern: a negative result rolls back and returns a
            // failure naming the step, so earlier writes in this call are undone too.
            int result = personDao.setCitizenship(connection, personID, request.getCitizenshipId(), false);
            if (result < 0) {
                connection.rollback();
                return ServiceResult.failure(
                        ServiceError.infrastructure("Saving person failed while updating citizenship."));
            }
            safeProgress.worked(1);

            result = personDao.setCongregation(connection, personID, request.getCongregationId(), null, false);
            if (result < 0) {
                connection.rollback();
                return ServiceResult.failure(
                        ServiceError.infrastructure("Saving person failed while updating congregation."));
            }
            safeProgress.worked(1);

            result = personDao.setPersonAddresses(connection, personID, request.getAddresses(), false);
            if (result < 0) {
                connection.rollback();
                return ServiceResult.failure(
                        ServiceError.infrastructure("Saving person failed while updating addresses."));
            }
            safeProgress.worked(1);

            result = personDao.setAttributes(connection, personID, request.getAttributes(), false);
            if (result < 0) {
                connection.rollback();
                return ServiceResult.failure(
                        ServiceError.infrastructure("Saving person failed while updating attributes."));
            }
            safeProgress.worked(1);

            // The id is copied into the person only after commit, so after a failed save the
            // object keeps its old id.
            connection.commit();
            p.setId(personID);
            return ServiceResult.success(personID);
        } catch (SQLException e) {
            if (connection != null) {
                try {
                    // If rollback itself fails, Session.rollback is tried as a second attempt on
                    // the same connection.
                    connection.rollback();
                } catch (SQLException e1) {
                    Session.rollback(connection);
                }
            }
            logger.error("Saving core person data failed", e);
            return ServiceResult.failure(ServiceError.infrastructure("Saving person failed.", e));
        } finally {
            // The connection is closed on every path that opened one, and a failure to close is
            // only logged, so it does not change the result returned.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.error("Closing connection failed", e);
                }
            }
        }
    }

    /**
     * Uses a DefaultServiceSessionProvider for the token.
     */
    public ServiceResult<Integer> saveCorePerson(PersonSaveRequest request, OperationProgress progress) {
        return saveCorePerson(request, progress, new DefaultServiceSessionProvider());
    }
}

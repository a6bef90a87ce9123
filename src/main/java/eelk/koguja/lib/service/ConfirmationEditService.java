/*
 * Loads, saves, deletes and checks confirmation records through MConfirmation, wrapping each DAO
 * exception in a ServiceResult. Saving is a two-step sequence: the confirmation row is created or
 * modified first, then its participant list is written under the resulting id. Document numbers,
 * dirty checks and lookups by person go through MConfirmation's static methods rather than its
 * singleton.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ConfirmationEditService {

    public ServiceResult<DomConfirmation> loadConfirmation(Integer confirmationId) {
        try {
            // A null id means a new record: the caller gets an empty DomConfirmation instead of a
            // lookup.
            if (confirmationId == null) {
                return ServiceResult.success(new DomConfirmation());
            }
            return ServiceResult.success(MConfirmation.instance().get(confirmationId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
                    "Loading confirmation failed: object was not found.", e));
        }
    }

    public ServiceResult<Integer> deleteConfirmation(int confirmationId) {
        try {
            // ObjectNotFound is caught before the general Exception, so a missing id maps to
            // NOT_FOUND and every other failure to an infrastructure error.
            return ServiceResult.success(MConfirmation.instance().delete(confirmationId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
                    "Deleting confirmation failed: object was not found.", e));
        } catch (Exception e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to delete confirmation.", e));
        }
    }

    public ServiceResult<List<DomParticipant>> listParticipants(Integer confirmationId) {
        try {
            return ServiceResult.success(MConfirmation.instance().getParticipants(confirmationId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load confirmation participants.", e));
        }
    }

    public ServiceResult<String> getNextDocumentNumber(int congregationId) {
        try {
            return ServiceResult.success(MConfirmation.getNextDocNr(congregationId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load confirmation document number.", e));
        }
    }

    public ServiceResult<Integer> save(DomConfirmation confirmation, List<DomParticipant> participants, boolean createMode) {
        try {
            int confirmationId;
            // In create mode the id comes from create; otherwise the object's own id is reused, so
            // modify needs an object that already carries its id.
            if (createMode) {
                confirmationId = MConfirmation.instance().create(confirmation, true);
            } else {
                MConfirmation.instance().modify(confirmation, true);
                confirmationId = confirmation.getId();
            }
            // Participants are written after the confirmation so that in create mode they can be
            // attached under the newly returned id.
            MConfirmation.instance().setParticipants(confirmationId, participants);
            return ServiceResult.success(confirmationId);
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to save confirmation data.", e));
        }
    }

    public ServiceResult<Boolean> isDirty(DomConfirmation confirmation) {
        try {
            return ServiceResult.success(MConfirmation.isDirty(confirmation));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to check confirmation changes.", e));
        }
    }

    public ServiceResult<DomConfirmation> loadConfirmationForPerson(Date eventDate, DomPerson person) {
        try {
            // The java.util.Date is converted to java.sql.Date through its millisecond time before
            // it is handed to the DAO.
            return ServiceResult.success(MConfirmation.getConfirmationForPerson(new java.sql.Date(eventDate.getTime()), person));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load confirmation for person.", e));
        }
    }
}

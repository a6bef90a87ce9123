/*
 * Reads one confirmation record and its history through the MConfirmation singleton, returning
 * ServiceResult values instead of throwing DAO exceptions.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomConfirmationHistory;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class ConfirmationPreviewService {

    public ServiceResult<DomConfirmation> loadConfirmation(int confirmationId) {
        // A missing id gives a NOT_FOUND error; history failures below are reported as
        // infrastructure errors instead.
        try {
            return ServiceResult.success(MConfirmation.instance().get(confirmationId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
                    "Loading confirmation failed: object was not found.", e));
        }
    }

    public ServiceResult<List<DomConfirmationHistory>> loadHistory(int confirmationId) {
        try {
            // A SQLException from the history query is the only failure converted here.
            return ServiceResult.success(MConfirmation.instance().getConfirmationHistory(confirmationId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load confirmation history.", e));
        }
    }
}

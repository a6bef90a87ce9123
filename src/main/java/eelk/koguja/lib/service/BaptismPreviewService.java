/*
 * Reads one baptism record and its history through the MBaptism singleton, and turns each DAO
 * exception into a failed ServiceResult instead of throwing, so callers branch on the result.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomBaptismHistory;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class BaptismPreviewService {

    public ServiceResult<DomBaptism> loadBaptism(int baptismId) {
        try {
            return ServiceResult.success(MBaptism.instance().get(baptismId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
                    "Loading baptism failed: object was not found.", e));
        }
    }

    public ServiceResult<List<DomBaptismHistory>> loadHistory(int baptismId) {
        try {
            return ServiceResult.success(MBaptism.instance().getBaptismHistory(baptismId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load baptism history.", e));
        }
    }
}

/*
 * Reads one wedding and its change history through the MWedding singleton.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.DomWeddingHistory;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class WeddingPreviewService {
    public ServiceResult<DomWedding> loadWedding(int weddingId) {
        try {
            return ServiceResult.success(MWedding.instance().get(weddingId));
        } catch (ObjectNotFound e) {
            // A missing wedding is reported as NOT_FOUND rather than as an infrastructure error,
            // so callers can tell absence apart from a database failure.
            return ServiceResult.failure(new ServiceError(
                    ServiceErrorType.NOT_FOUND,
                    "Loading wedding failed: object was not found.",
                    e));
        }
    }

    public ServiceResult<List<DomWeddingHistory>> loadHistory(int weddingId) {
        try {
            return ServiceResult.success(MWedding.instance().getWeddingHistory(weddingId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to load wedding history.", e));
        }
    }
}

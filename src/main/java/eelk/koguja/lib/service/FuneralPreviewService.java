/*
 * Read-only access for a funeral preview: one funeral by id plus its change history. A missing
 * funeral is reported as NOT_FOUND and a history query failure as an infrastructure error.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomFuneralHistory;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class FuneralPreviewService {

	/**
	 * Unlike the edit service, the id is a primitive int, so there is no empty-funeral path.
	 */
	public ServiceResult<DomFuneral> loadFuneral(int funeralId) {
		try {
			return ServiceResult.success(MFuneral.instance().get(funeralId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Loading funeral failed: object was not found.", e));
		}
	}

	public ServiceResult<List<DomFuneralHistory>> loadHistory(int funeralId) {
		try {
			return ServiceResult.success(MFuneral.instance().getFuneralHistory(funeralId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load funeral history.", e));
		}
	}
}

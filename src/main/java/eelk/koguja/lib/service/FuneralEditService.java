/*
 * Backs a funeral edit screen. It loads a funeral, or a fresh empty one, together with its
 * participants and the next document number, and can check for unsaved changes. save writes the
 * funeral and then its participant list under the returned id, so participants always follow the
 * funeral row. Every data call is wrapped so that errors come back as a failed ServiceResult:
 * NOT_FOUND for a missing object and an infrastructure error for SQL failures.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class FuneralEditService {

	public ServiceResult<DomFuneral> loadFuneral(Integer funeralId) {
		try {
			// A null id is the create path and returns an empty DomFuneral without touching the
			// database. It does not fail as NOT_FOUND.
			if (funeralId == null) {
				return ServiceResult.success(new DomFuneral());
			}
			return ServiceResult.success(MFuneral.instance().get(funeralId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Loading funeral failed: object was not found.", e));
		}
	}

	public ServiceResult<List<DomParticipant>> listParticipants(Integer funeralId) {
		try {
			return ServiceResult.success(MFuneral.instance().getParticipants(funeralId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load funeral participants.", e));
		}
	}

	public ServiceResult<String> getNextDocumentNumber(int congregationId) {
		try {
			// getNextDocNr is called statically, not through instance(), and is keyed only by
			// congregation.
			return ServiceResult.success(MFuneral.getNextDocNr(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load funeral document number.", e));
		}
	}

	public ServiceResult<Boolean> hasFuneralForPerson(int personId) {
		try {
			// Any non-null funeral counts as existing, so the result is true or false and never
			// the funeral itself.
			return ServiceResult.success(MFuneral.instance().getFuneralForPerson(personId) != null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to check funeral existence.", e));
		}
	}

	public ServiceResult<Integer> save(DomFuneral funeral, List<DomParticipant> participants, boolean createMode) {
		try {
			int funeralId;
			// In create mode the id comes from create. In modify mode it is read back from the
			// object, so the funeral must already carry its id.
			if (createMode) {
				funeralId = MFuneral.instance().create(funeral, true);
			} else {
				MFuneral.instance().modify(funeral, true);
				funeralId = funeral.getId();
			}

			// This runs only after create or modify has returned. An SQLException here is reported
			// as a failure of the whole save, even though the funeral write has already been
			// called.
			MFuneral.instance().setParticipants(funeralId, participants);
			return ServiceResult.success(funeralId);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to save funeral data.", e));
		}
	}

	public ServiceResult<Boolean> isDirty(DomFuneral funeral) {
		try {
			return ServiceResult.success(MFuneral.isDirty(funeral));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to check funeral changes.", e));
		}
	}

	public ServiceResult<DomFuneral> loadFuneralForPerson(Date eventDate, DomPerson person) {
		try {
			// The java.util.Date is turned into a java.sql.Date through its millisecond value. A
			// null eventDate throws NullPointerException instead of returning a failure.
			return ServiceResult.success(MFuneral.getFuneralForPerson(new java.sql.Date(eventDate.getTime()), person));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load funeral for person.", e));
		}
	}

	public ServiceResult<Integer> deleteFuneral(int funeralId) {
		try {
			return ServiceResult.success(MFuneral.instance().delete(funeralId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Deleting funeral failed: object was not found.", e));
		} catch (Exception e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete funeral.", e));
		}
	}
}

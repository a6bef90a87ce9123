/*
 * Writes the event records of a PersonEventSaveRequest for its person in a fixed order: baptism,
 * confirmation, funeral, wedding. Each event goes through its own DAO. Every step reports one unit
 * of progress whether or not it wrote anything, so a successful call always reports four units.
 * The first SQLException stops the remaining steps and is returned as an infrastructure failure,
 * after being logged.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomPerson;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersonEventSaveService {
	private static final Logger logger = LogManager.getLogger(PersonEventSaveService.class);

	public ServiceResult<Void> savePersonEvents(PersonEventSaveRequest request,
			OperationProgress progress) {
		// Without a person there is no id to link events to, so the request is rejected as a
		// validation error before any write.
		if (request == null || request.getPerson() == null) {
			return ServiceResult.failure(new ServiceError(
					ServiceErrorType.VALIDATION, "Saving person events failed: person data is missing.", null));
		}

		// A null progress is replaced by the no-op sink, so the worked calls below need no null
		// checks.
		OperationProgress safeProgress = progress == null ? OperationProgress.NO_OP : progress;
		DomPerson person = request.getPerson();

		try {
			if (request.isSaveBaptism() && request.getBaptism() != null) {
				// Overwrites whatever person id the baptism carried, so it always points at the
				// request's person; confirmation and funeral do the same.
				request.getBaptism().setPersonId(person.getId());
				if (request.isCreateBaptism()) {
					MBaptism.instance().create(request.getBaptism(), true);
				} else {
					MBaptism.instance().modify(request.getBaptism(), true);
				}
			}
			// Counted even when the step was skipped, keeping the total at four.
			safeProgress.worked(1);

			if (request.isSaveConfirmation() && request.getConfirmation() != null) {
				request.getConfirmation().setPersonId(person.getId());
				if (request.isCreateConfirmation()) {
					MConfirmation.instance().create(request.getConfirmation(), true);
				} else {
					MConfirmation.instance().modify(request.getConfirmation(), true);
				}
			}
			safeProgress.worked(1);

			if (request.isSaveFuneral() && request.getFuneral() != null) {
				request.getFuneral().setPersonId(person.getId());
				if (request.isCreateFuneral()) {
					MFuneral.instance().create(request.getFuneral(), true);
				} else {
					MFuneral.instance().modify(request.getFuneral(), true);
				}
			}
			safeProgress.worked(1);

			if (request.isSaveWedding() && request.getWedding() != null) {
				// A sex value of 0 puts the person on the groom side; any other value puts them on
				// the bride side. The person's birth date is copied alongside, so the wedding
				// record carries it for that side.
				if (person.getSex().intValue() == 0) {
					request.getWedding().setGroomId(person.getId());
					request.getWedding().setGroomBirthdate(person.getBirthDate());
				} else {
					request.getWedding().setBrideId(person.getId());
					request.getWedding().setBrideBirthdate(person.getBirthDate());
				}
				if (request.isCreateWedding()) {
					// Weddings go through createForPerson and modifyForPerson, unlike the instance
					// create/modify calls used for the other events.
					MWedding.createForPerson(request.getWedding());
				} else {
					MWedding.modifyForPerson(request.getWedding());
				}
			}
			safeProgress.worked(1);

			return ServiceResult.success(null);
		} catch (SQLException e) {
			logger.error("Saving person events failed", e);
			return ServiceResult.failure(ServiceError.infrastructure(
					"Saving person events failed.", e));
		}
	}
}

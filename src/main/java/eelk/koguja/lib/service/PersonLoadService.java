/*
 * Collects everything the person edit view needs in one call: the person, citizenship and
 * congregation ids, attributes, and the four event records, all read by person id. An
 * ObjectNotFound becomes a NOT_FOUND error and an SQLException becomes an infrastructure error. In
 * both cases the error is logged and no partial result is returned.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBaptism;
import eelk.koguja.lib.dao.MConfirmation;
import eelk.koguja.lib.dao.MFuneral;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MWedding;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersonLoadService {
	private static final Logger logger = LogManager.getLogger(PersonLoadService.class);

	public ServiceResult<PersonEditLoadResult> loadPersonEditData(int personId) {
		try {
			MPerson personDao = MPerson.instance();
			DomPerson person = personDao.get(personId);

			PersonEditLoadResult result = new PersonEditLoadResult();
			result.setPerson(person);
			result.setCitizenshipId(personDao.getCitizenshipId(personId));
			result.setCongregationId(personDao.getCongregation(personId));

			List<DomAttribute> attributes = MPerson.getAttributes(personId);
			// Null attributes become an empty list, so callers can iterate without a null check.
			result.setAttributes(attributes == null ? new ArrayList<DomAttribute>() : attributes);

			// Event lookups are stored exactly as the DAO returns them, with no substitution for a
			// person lacking that event.
			result.setBaptism(MBaptism.getBaptismForPerson(personId));
			result.setConfirmation(MConfirmation.getConfirmationForPerson(personId));
			result.setWedding(MWedding.getWeddingForPerson(personId));
			result.setFuneral(MFuneral.instance().getFuneralForPerson(personId));
			return ServiceResult.success(result);
		} catch (ObjectNotFound e) {
			logger.error("Loading person edit data failed: object not found", e);
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Loading person failed: object was not found.", e));
		} catch (SQLException e) {
			logger.error("Loading person edit data failed", e);
			return ServiceResult.failure(ServiceError.infrastructure(
					"Loading person edit data failed.", e));
		}
	}
}

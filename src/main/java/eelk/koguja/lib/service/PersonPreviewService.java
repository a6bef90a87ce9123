/*
 * Assembles a PersonPreviewLoadResult for one person from a series of MPerson, MGroup, MDonation
 * and CongregationAdminService lookups. An ObjectNotFound from any lookup becomes a NOT_FOUND
 * error, and an SQLException becomes an infrastructure error. Both are logged, and no partial
 * result is returned.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MDonation;
import eelk.koguja.lib.dao.MGroup;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersonPreviewService {
	private static final Logger logger = LogManager.getLogger(PersonPreviewService.class);

	public ServiceResult<PersonPreviewLoadResult> loadPreview(int personId) {
		try {
			MPerson personDao = MPerson.instance();
			PersonPreviewLoadResult result = new PersonPreviewLoadResult();

			// The person is read first, so an ObjectNotFound here stops the load before any other
			// query runs.
			result.setSelectedPerson(personDao.get(personId));
			result.setAddress(personDao.getPersonsActiveAddress(personId));

			Integer congregationId = personDao.getCongregation(personId);
			DomCongregation congregation = null;
			// The congregation is looked up only for a non-null id. The service result's value is
			// taken as it is, without checking whether that lookup failed.
			if (congregationId != null) {
				congregation = new CongregationAdminService()
						.getCongregation(congregationId).getValue();
			}
			result.setCongregation(congregation);

			// The null second argument is passed to listGroupsRoles unchanged.
			result.setGroupMemberships(MGroup.listGroupsRoles(personId, null));
			result.setEvents(MPerson.listEvents(personId));
			result.setHistory(MPerson.listEventHistory(personId));
			result.setPersonHistory(MPerson.getPersonHistory(personId));

			result.setSpouse(personDao.getSpouse(personId));
			result.setFather(personDao.getFather(personId));
			result.setMother(personDao.getMother(personId));
			result.setChildren(personDao.getChildren(personId));
			result.setRelatives(personDao.getOtherRelatives(personId));
			result.setDonations(MDonation.listMyDonationsSumByYear(personId));
			// Attributes are stored as returned, with no null-to-empty substitution.
			result.setAttributes(MPerson.getAttributes(personId));
			return ServiceResult.success(result);
		} catch (ObjectNotFound e) {
			logger.error("Loading person preview failed: object not found", e);
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Loading person preview failed: object was not found.", e));
		} catch (SQLException e) {
			logger.error("Loading person preview failed", e);
			return ServiceResult.failure(ServiceError.infrastructure(
					"Loading person preview failed.", e));
		}
	}
}

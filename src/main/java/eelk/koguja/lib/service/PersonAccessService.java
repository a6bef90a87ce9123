/*
 * Loads and saves which congregations a person can access. load builds a PersonAccessLoadResult
 * from two MPerson list queries and one person lookup. save hands the edited list to a
 * BatchUpdateService.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.model.DomCongregationPerson;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class PersonAccessService {

	private final BatchUpdateService batchUpdateService = new BatchUpdateService();

	public ServiceResult<PersonAccessLoadResult> load(int personId) {
		try {
			PersonAccessLoadResult result = new PersonAccessLoadResult();
			// The boolean selects the list: false fills the inaccessible congregations and true
			// fills the accessible ones.
			result.setInaccessibleCongregations(MPerson.listCongregationPersons(personId, false));
			result.setAccessibleCongregations(MPerson.listCongregationPersons(personId, true));
			result.setPerson(MPerson.instance().getFromAll(personId));
			return ServiceResult.success(result);
		} catch (SQLException | ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load person access data.", e));
		}
	}

	public ServiceResult<Void> save(List<DomCongregationPerson> accessList, OperationProgress progress) {
		return batchUpdateService.setCongPersonAccess(accessList, progress);
	}
}

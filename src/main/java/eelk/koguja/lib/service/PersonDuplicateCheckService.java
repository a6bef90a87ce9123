/*
 * Finds congregations that may hold a duplicate of a person. The names, birth date and id go
 * unchanged to MPerson, and an SQL error comes back as an infrastructure failure.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MPerson;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public class PersonDuplicateCheckService {

	public ServiceResult<List<String>> findDuplicateCongregations(String firstName, String lastName,
			Date birthDate, int personId) {
		try {
			return ServiceResult.success(
					MPerson.instance().getDuplicatePersonsCongregations(firstName, lastName, birthDate, personId));
		} catch (SQLException e) {
			return ServiceResult.failure(
					ServiceError.infrastructure("Failed to load duplicate persons.", e));
		}
	}
}

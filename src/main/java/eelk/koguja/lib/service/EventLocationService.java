/*
 * Wraps event location data calls so that callers get a ServiceResult instead of an SQLException.
 * createLocation builds a location for one congregation and stores it. The other two methods pass
 * the congregation id straight to MEventLocation.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MEventLocation;
import eelk.koguja.lib.dao.MLocation;
import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.model.DomLocation;

import java.sql.SQLException;
import java.util.List;

public class EventLocationService {

	/**
	 * A null or blank name, or a null congregation, is not an error: the call returns success with
	 * a null id and stores nothing. Callers must check the value as well as isSuccess.
	 */
	public ServiceResult<Integer> createLocation(String locationName, Integer congregationId) {
		if (locationName == null || locationName.isBlank() || congregationId == null) {
			return ServiceResult.success(null);
		}

		DomLocation location = new DomLocation();
		location.setName(locationName);
		location.setCongregationId(congregationId);

		try {
			// The false flag goes to MLocation.create unchanged, while other services here pass
			// true.
			return ServiceResult.success(MLocation.instance().create(location, false));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create event location.", e));
		}
	}

	public ServiceResult<List<DomEventLocation>> listEventLocations(Integer congregationId) {
		try {
			return ServiceResult.success(MEventLocation.instance().listEventLocations(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load event locations.", e));
		}
	}

	public ServiceResult<Void> populateCashedLocations(Integer congregationId) {
		try {
			MEventLocation.instance().populateCashedLocations(congregationId);
			return ServiceResult.success(null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to populate event location cache.", e));
		}
	}
}

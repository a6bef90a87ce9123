/*
 * Gathers an event form's shared lookup data into one EventCommonLoadResult. It loads locations,
 * the current congregation's users as officiants, all congregations, participant roles and, when
 * the event names one, the chosen officiant.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MLocation;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MRole;
import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;

public class EventCommonLoadService {

	public ServiceResult<EventCommonLoadResult> load(DomEvent event, ServiceSessionProvider sessionProvider) {
		try {
			EventCommonLoadResult result = new EventCommonLoadResult();
			result.setLocations(MLocation.instance().listCurrentCongLocations());
			// The congregation id is required only from here on; locations have already been
			// loaded.
			int congId = sessionProvider.requireCongregationId();
			result.setOfficiants(MUser.congregationUsers(congId, "%", "%"));
			result.setCongregations(MCongregation.instance().listCongregations());
			result.setParticipantRoles(MRole.instance().listRoles());
			DomPerson selectedOfficiant = null;
			// The officiant is only looked up for a non-null id of zero or more. Null events and
			// negative ids skip the query.
			if (event != null && event.getOffciantId() != null && event.getOffciantId() >= 0) {
				try {
					// A missing officiant is not an error here. The load still succeeds, with
					// selectedOfficiant left null.
					selectedOfficiant = MPerson.instance().getFromAll(event.getOffciantId());
				} catch (ObjectNotFound ignored) {
					// Officiant not found; leave it unset.
					selectedOfficiant = null;
				}
			}
			result.setSelectedOfficiant(selectedOfficiant);
			return ServiceResult.success(result);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load common event data.", e));
		}
	}

	public ServiceResult<EventCommonLoadResult> load(DomEvent event) {
		return load(event, new DefaultServiceSessionProvider());
	}
}

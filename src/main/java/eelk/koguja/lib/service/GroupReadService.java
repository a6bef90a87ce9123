/*
 * Read-only queries about groups: the groups of a congregation, and one person's memberships and
 * roles. Each data call becomes a ServiceResult, with SQL errors turned into infrastructure
 * failures. populateCashedCongs returns no data; it only reports whether MGroup's call succeeded.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MGroup;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupMember;

import java.sql.SQLException;
import java.util.List;

public class GroupReadService {

	public ServiceResult<List<DomGroup>> listGroups(int congregationId) {
		try {
			return ServiceResult.success(MGroup.instance().listGroups(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list groups.", e));
		}
	}

	public ServiceResult<List<DomGroupMember>> listMembership(int personId, Integer congregationId) {
		try {
			// listMembership and listGroupsRoles are static MGroup calls. congregationId is a
			// nullable Integer and is passed through even when null.
			return ServiceResult.success(MGroup.listMembership(personId, congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list group membership.", e));
		}
	}

	public ServiceResult<List<DomGroupMember>> listGroupsRoles(int personId, Integer congregationId) {
		try {
			return ServiceResult.success(MGroup.listGroupsRoles(personId, congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list group roles.", e));
		}
	}

	public ServiceResult<Void> populateCashedCongs(int congregationId) {
		try {
			// Only success or failure comes back; whatever this call fills in stays inside MGroup.
			MGroup.instance().populateCashedCongs(congregationId);
			return ServiceResult.success(null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to populate cached groups.", e));
		}
	}
}

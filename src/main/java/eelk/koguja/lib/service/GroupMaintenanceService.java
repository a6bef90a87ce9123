/*
 * Manages groups and their members. Create, modify and delete go to MGroup and are wrapped as
 * ServiceResults, while membership changes are handed to a BatchUpdateService held for the life of
 * the service.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MGroup;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class GroupMaintenanceService {

	private final BatchUpdateService batchUpdateService = new BatchUpdateService();

	public ServiceResult<Integer> createGroup(DomGroup group) {
		try {
			// The true popException flag is passed to MGroup, as in modifyGroup.
			return ServiceResult.success(MGroup.instance().create(group, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create group.", e));
		}
	}

	public ServiceResult<DomGroup> modifyGroup(DomGroup group) {
		try {
			return ServiceResult.success(MGroup.instance().modify(group, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify group.", e));
		}
	}

	public ServiceResult<Integer> deleteGroup(int groupId) {
		try {
			return ServiceResult.success(MGroup.instance().delete(groupId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete group.", e));
		}
	}

	public ServiceResult<Void> setMemberShip(List<DomGroupMember> members, OperationProgress progress) {
		// Progress reporting and cancellation are left to BatchUpdateService.
		// OperationProgress.NO_OP can be passed when no feedback is needed.
		return batchUpdateService.setGroupMembership(members, progress);
	}
}

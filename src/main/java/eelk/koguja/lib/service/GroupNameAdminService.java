/*
 * Administers group names: it lists all names or those usable by one congregation, and creates,
 * modifies or deletes a name. Each method makes one MGroupName call and turns its checked
 * exception into an infrastructure-error ServiceResult.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MGroupName;
import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class GroupNameAdminService {

	public ServiceResult<List<DomGroupName>> listGroupNames() {
		try {
			// Lists every group name with no congregation filter. Use listCongUsableGroupNames for
			// one congregation.
			return ServiceResult.success(MGroupName.instance().listGroupNames());
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list group names.", e));
		}
	}

	public ServiceResult<List<DomGroupName>> listCongUsableGroupNames(int congregationId) {
		try {
			return ServiceResult.success(MGroupName.instance().getCongUsableGroupNames(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list usable group names.", e));
		}
	}

	public ServiceResult<Integer> createGroupName(DomGroupName groupName) {
		try {
			// popException is passed as true, here and in modifyGroupName.
			return ServiceResult.success(MGroupName.instance().create(groupName, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create group name.", e));
		}
	}

	public ServiceResult<DomGroupName> modifyGroupName(DomGroupName groupName) {
		try {
			return ServiceResult.success(MGroupName.instance().modify(groupName, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify group name.", e));
		}
	}

	public ServiceResult<Integer> deleteGroupName(int groupNameId) {
		try {
			return ServiceResult.success(MGroupName.instance().delete(groupNameId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete group name.", e));
		}
	}
}

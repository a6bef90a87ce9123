/*
 * Turns the role calls of MRole into ServiceResult values. Each method returns success with
 * MRole's result, or, when the call throws, a failure holding an infrastructure ServiceError with
 * the exception as cause. Callers therefore test isSuccess instead of catching.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MRole;
import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class RoleAdminService {

	public ServiceResult<List<DomRole>> listRoles() {
		try {
			return ServiceResult.success(MRole.instance().listRoles());
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list roles.", e));
		}
	}

	public ServiceResult<Integer> createRole(DomRole role) {
		try {
			return ServiceResult.success(MRole.instance().create(role, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create role.", e));
		}
	}

	public ServiceResult<DomRole> modifyRole(DomRole role) {
		try {
			return ServiceResult.success(MRole.instance().modify(role, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify role.", e));
		}
	}

	public ServiceResult<Integer> deleteRole(int roleId) {
		try {
			// Only ObjectNotFound becomes a failure here, where the other methods convert
			// SQLException.
			return ServiceResult.success(MRole.instance().delete(Integer.valueOf(roleId)));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete role.", e));
		}
	}
}

/*
 * Creates, modifies and deletes users through the MUser data-access singleton, and forwards batch
 * user-congregation assignment to BatchUpdateService. Data-layer exceptions become infrastructure
 * ServiceResult failures.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomUserCongregation;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class UserMaintenanceService {
    private final BatchUpdateService batchUpdateService = new BatchUpdateService();

    public ServiceResult<Integer> createUser(DomUser user) {
        try {
            // Passes true as the second argument of create, as modify does below, and returns
            // create's int result unchanged.
            return ServiceResult.success(MUser.instance().create(user, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to create user.", e));
        }
    }

    public ServiceResult<DomUser> modifyUser(DomUser user) {
        try {
            return ServiceResult.success(MUser.instance().modify(user, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to modify user.", e));
        }
    }

    public ServiceResult<Integer> deleteUser(int userId) {
        try {
            // delete reports failure through ObjectNotFound rather than SQLException, so only that
            // exception is mapped.
            return ServiceResult.success(MUser.instance().delete(userId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to delete user.", e));
        }
    }

    public ServiceResult<Integer> setUserCong(List<DomUserCongregation> list, OperationProgress progress) {
        return batchUpdateService.setUserCong(list, progress);
    }
}

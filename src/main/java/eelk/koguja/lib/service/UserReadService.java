/*
 * Runs read-only user queries through MUser: the user list, one user's congregation links, and the
 * persons found by congregation id, first name and last name. Each turns an SQLException into an
 * infrastructure failure.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomUserCongregation;

import java.sql.SQLException;
import java.util.List;

public class UserReadService {
    public ServiceResult<List<DomUser>> listMyUsers() {
        try {
            // listMyUsers goes through the MUser singleton, while the other two queries are static
            // MUser methods.
            return ServiceResult.success(MUser.instance().listMyUsers());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list users.", e));
        }
    }

    public ServiceResult<List<DomUserCongregation>> listUserCongregations(int userId) {
        try {
            return ServiceResult.success(MUser.listUserCongregations(userId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list user congregations.", e));
        }
    }

    public ServiceResult<List<DomPerson>> congregationUsers(Integer congregationId, String firstName, String lastName) {
        try {
            // The arguments are passed through unchanged, so how null congregationId or names are
            // handled is decided entirely by MUser.
            return ServiceResult.success(MUser.congregationUsers(congregationId, firstName, lastName));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list congregation users.", e));
        }
    }
}

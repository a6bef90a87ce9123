/*
 * Lists, creates, modifies and deletes deaneries and congregations through the MDeanery and
 * MCongregation singletons, each method converting the DAO's checked exception into a failed
 * ServiceResult with a fixed message. Congregation listing can be filtered by deanery, by a
 * Permission value, or left unfiltered. getCongregation is the only method here that answers a
 * null id without calling the DAO.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MDeanery;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.SQLException;
import java.util.List;

public class CongregationAdminService {

    public ServiceResult<List<DomDeanery>> listDeaneries() {
        try {
            return ServiceResult.success(MDeanery.instance().listDeaneries());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list deaneries.", e));
        }
    }

    /**
     * The deanery id is passed straight through; the DAO decides what an unknown id yields.
     */
    public ServiceResult<List<DomCongregation>> listCongregations(int deaneryId) {
        try {
            return ServiceResult.success(MCongregation.instance().listCongregations(deaneryId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list congregations.", e));
        }
    }

    /**
     * Same as listMyCongregations with IDbUtil.Permission.Admin fixed; both reach the same DAO
     * method.
     */
    public ServiceResult<List<DomCongregation>> listAdminCongregations() {
        try {
            return ServiceResult.success(MCongregation.instance().listMyCongregations(IDbUtil.Permission.Admin));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list admin congregations.", e));
        }
    }

    public ServiceResult<List<DomCongregation>> listMyCongregations(IDbUtil.Permission permission) {
        try {
            return ServiceResult.success(MCongregation.instance().listMyCongregations(permission));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list congregations.", e));
        }
    }

    /**
     * This no-argument overload lists congregations without a deanery filter.
     */
    public ServiceResult<List<DomCongregation>> listCongregations() {
        try {
            return ServiceResult.success(MCongregation.instance().listCongregations());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list congregations.", e));
        }
    }

    public ServiceResult<Integer> createDeanery(DomDeanery deanery) {
        try {
            // Passes true for popException and returns the id that create gives back.
            return ServiceResult.success(MDeanery.instance().create(deanery, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to create deanery.", e));
        }
    }

    public ServiceResult<DomDeanery> modifyDeanery(DomDeanery deanery) {
        try {
            // Returns the object that modify gives back rather than the argument itself.
            return ServiceResult.success(MDeanery.instance().modify(deanery, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to modify deanery.", e));
        }
    }

    public ServiceResult<Integer> deleteDeanery(int deaneryId) {
        // Only ObjectNotFound is caught; its failure carries the infrastructure error type with
        // the generic message.
        try {
            return ServiceResult.success(MDeanery.instance().delete(deaneryId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to delete deanery.", e));
        }
    }

    public ServiceResult<Integer> createCongregation(DomCongregation congregation) {
        try {
            return ServiceResult.success(MCongregation.instance().create(congregation, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to create congregation.", e));
        }
    }

    public ServiceResult<DomCongregation> modifyCongregation(DomCongregation congregation) {
        try {
            return ServiceResult.success(MCongregation.instance().modify(congregation, true));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to modify congregation.", e));
        }
    }

    public ServiceResult<Integer> deleteCongregation(int congregationId) {
        // Follows the same pattern as deleting a deanery, with the int that delete returns as the
        // success value.
        try {
            return ServiceResult.success(MCongregation.instance().delete(congregationId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to delete congregation.", e));
        }
    }

    public ServiceResult<Void> populateCongregationCache() {
        try {
            // Delegates to populateCashedCongs; the success result carries null, since the call
            // returns nothing.
            MCongregation.instance().populateCashedCongs();
            return ServiceResult.success(null);
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to populate congregation cache.", e));
        }
    }

    public ServiceResult<DomCongregation> getCongregation(Integer congregationId) {
        // A null id is answered with success and a null value, not NOT_FOUND, so callers must
        // handle a null congregation on a successful result.
        if (congregationId == null) {
            return ServiceResult.success(null);
        }
        try {
            // An unknown id, by contrast, becomes a NOT_FOUND failure.
            return ServiceResult.success(MCongregation.instance().get(congregationId));
        } catch (ObjectNotFound e) {
            return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND, "Congregation not found.", e));
        }
    }
}

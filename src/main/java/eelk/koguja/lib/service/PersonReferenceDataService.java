/*
 * Wraps the lookup lists that person forms use (nationalities, citizenships, religions,
 * congregations and attributes) in ServiceResult values. Each method calls a data-access singleton
 * or a static method and turns a SQLException into an infrastructure failure. Listing
 * congregations needs a session provider for the current congregation id. The no-argument form
 * uses the default provider.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MAttribute;
import eelk.koguja.lib.dao.MCitizenship;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MNationality;
import eelk.koguja.lib.dao.MReligion;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.model.DomCitizenship;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomNationality;
import eelk.koguja.lib.model.DomReligion;

import java.sql.SQLException;
import java.util.List;

public class PersonReferenceDataService {

    public ServiceResult<List<DomNationality>> listNationalities() {
        try {
            return ServiceResult.success(MNationality.instance().listNationalities());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list nationalities.", e));
        }
    }

    public ServiceResult<List<DomCitizenship>> listCitizenships() {
        try {
            return ServiceResult.success(MCitizenship.instance().listCitizenships());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list citizenships.", e));
        }
    }

    public ServiceResult<List<DomReligion>> listReligions() {
        try {
            return ServiceResult.success(MReligion.instance().listNamesOfReligions());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list religions.", e));
        }
    }

    /**
     * The congregation id comes from the session, and 0 is passed as the first argument together
     * with it. Whatever requireCongregationId does when there is no id happens before the DAO
     * call; only a SQLException is caught here.
     */
    public ServiceResult<List<DomCongregation>> listCongregations(ServiceSessionProvider sessionProvider) {
        try {
            int congId = sessionProvider.requireCongregationId();
            return ServiceResult.success(MCongregation.instance().listCongregations(0, congId));
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list congregations.", e));
        }
    }

    public ServiceResult<List<DomAttribute>> listAttributes() {
        try {
            return ServiceResult.success(MAttribute.listAttributes());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list attributes.", e));
        }
    }

    /**
     * The cache is filled first, on every call, and then read. Reading without filling it first
     * would return whatever the cache held before.
     */
    public ServiceResult<List<DomAttributeSearch>> listAttributesForSearch() {
        try {
            MAttribute.instance().populateCashedSearchAttributes();
            return ServiceResult.success(MAttribute.instance().getCashedSearchAttributes());
        } catch (SQLException e) {
            return ServiceResult.failure(ServiceError.infrastructure("Failed to list attributes for search.", e));
        }
    }

    /**
     * This form uses a DefaultServiceSessionProvider, so it depends on the default session having
     * a congregation id.
     */
    public ServiceResult<List<DomCongregation>> listCongregations() {
        return listCongregations(new DefaultServiceSessionProvider());
    }
}

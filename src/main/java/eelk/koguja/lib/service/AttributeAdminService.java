/*
 * Wraps attribute administration on MAttribute: listing, create, modify, delete, listing for
 * search and filling the search cache. Listing goes through static methods, while the other
 * operations use the singleton instance. Each checked failure is returned as a ServiceResult
 * holding an infrastructure error and the caught exception.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MAttribute;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

/**
 * Application-facing service for attribute administration use-cases.
 */
public class AttributeAdminService {
	public ServiceResult<List<DomAttribute>> listAttributes() {
		try {
			return ServiceResult.success(MAttribute.listAttributes());
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list attributes.", e));
		}
	}

	public ServiceResult<Integer> createAttribute(DomAttribute attribute) {
		try {
			// The Integer returned by create is passed through unchanged as the success value.
			return ServiceResult.success(MAttribute.instance().create(attribute, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create attribute.", e));
		}
	}

	public ServiceResult<DomAttribute> modifyAttribute(DomAttribute attribute) {
		try {
			return ServiceResult.success(MAttribute.instance().modify(attribute, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify attribute.", e));
		}
	}

	/**
	 * Only ObjectNotFound is caught, and a missing attribute is reported as an infrastructure
	 * failure rather than NOT_FOUND as address deletion does.
	 */
	public ServiceResult<Integer> deleteAttribute(int attributeId) {
		try {
			return ServiceResult.success(MAttribute.instance().delete(attributeId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete attribute.", e));
		}
	}

	public ServiceResult<List<DomAttributeSearch>> listAttributesForSearch() {
		try {
			return ServiceResult.success(MAttribute.listAttributesForSearch());
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list attributes for search.", e));
		}
	}

	/**
	 * Fills the search attribute cache kept by MAttribute; callers receive an empty success once
	 * the call completes.
	 */
	public ServiceResult<Void> populateAttributeCache() {
		try {
			MAttribute.instance().populateCashedSearchAttributes();
			return ServiceResult.success(null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to populate attribute cache.", e));
		}
	}
}

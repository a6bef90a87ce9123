/*
 * Lists, creates, modifies and deletes donation types through the MDonationType singleton. Each
 * outcome comes back as a ServiceResult, so callers get no checked exceptions.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MDonationType;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class DonationTypeAdminService {

	/**
	 * The flag is passed through unchanged. DonationEditService always uses true.
	 */
	public ServiceResult<List<DomDonationType>> listDonationTypes(boolean orderByMbs) {
		try {
			return ServiceResult.success(MDonationType.instance().listDonationTypes(orderByMbs));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list donation types.", e));
		}
	}

	public ServiceResult<Integer> createDonationType(DomDonationType donationType) {
		try {
			return ServiceResult.success(MDonationType.instance().create(donationType, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create donation type.", e));
		}
	}

	public ServiceResult<DomDonationType> modifyDonationType(DomDonationType donationType) {
		try {
			return ServiceResult.success(MDonationType.instance().modify(donationType, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify donation type.", e));
		}
	}

	/**
	 * A missing type is reported as an infrastructure failure, not as NOT_FOUND.
	 */
	public ServiceResult<Integer> deleteDonationType(int donationTypeId) {
		try {
			return ServiceResult.success(MDonationType.instance().delete(Integer.valueOf(donationTypeId)));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete donation type.", e));
		}
	}
}

/*
 * Lists, creates, modifies and deletes donation uses through MDonationUse. Each outcome comes back
 * as a ServiceResult, so callers get no checked exceptions.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MDonationUse;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class DonationUseAdminService {

	public ServiceResult<List<DomDonationUse>> listDonationUses(int congregationId) {
		try {
			// Listing uses a static DAO method, while create, modify and delete go through the
			// singleton.
			return ServiceResult.success(MDonationUse.listDonationUses(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list donation uses.", e));
		}
	}

	public ServiceResult<Integer> createDonationUse(DomDonationUse donationUse) {
		try {
			return ServiceResult.success(MDonationUse.instance().create(donationUse, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create donation use.", e));
		}
	}

	public ServiceResult<DomDonationUse> modifyDonationUse(DomDonationUse donationUse) {
		try {
			return ServiceResult.success(MDonationUse.instance().modify(donationUse, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify donation use.", e));
		}
	}

	public ServiceResult<Integer> deleteDonationUse(int donationUseId) {
		try {
			// A missing use is reported as an infrastructure failure, not as NOT_FOUND.
			return ServiceResult.success(MDonationUse.instance().delete(Integer.valueOf(donationUseId)));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete donation use.", e));
		}
	}
}

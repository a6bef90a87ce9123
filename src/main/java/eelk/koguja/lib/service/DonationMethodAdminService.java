/*
 * Administers banks and donation methods for the admin screens. Each method forwards to the MBank
 * or MDonationMethod singleton and wraps the outcome in a ServiceResult.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBank;
import eelk.koguja.lib.dao.MDonationMethod;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class DonationMethodAdminService {

	public ServiceResult<List<DomBank>> listBanks() {
		// Not wrapped in try, because this MBank call declares no checked exception.
		return ServiceResult.success(MBank.instance().listBanks());
	}

	public ServiceResult<List<DomDonationMethod>> listDonationMethods(int congregationId) {
		try {
			return ServiceResult.success(MDonationMethod.instance().listDonationMethods(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list donation methods.", e));
		}
	}

	public ServiceResult<Integer> createDonationMethod(DomDonationMethod donationMethod) {
		try {
			return ServiceResult.success(MDonationMethod.instance().create(donationMethod, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create donation method.", e));
		}
	}

	public ServiceResult<DomDonationMethod> modifyDonationMethod(DomDonationMethod donationMethod) {
		try {
			return ServiceResult.success(MDonationMethod.instance().modify(donationMethod, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify donation method.", e));
		}
	}

	/**
	 * The DAO deletes by the method's id, boxed to Integer. A missing row is reported as an
	 * infrastructure failure, not as NOT_FOUND.
	 */
	public ServiceResult<Integer> deleteDonationMethod(DomDonationMethod donationMethod) {
		try {
			return ServiceResult.success(MDonationMethod.instance().delete(Integer.valueOf(donationMethod.getId())));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete donation method.", e));
		}
	}
}

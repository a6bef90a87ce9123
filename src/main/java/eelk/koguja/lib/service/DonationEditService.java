/*
 * Backs a donation edit form: loading a donation, its next document number, lookup lists, the
 * congregation, saving, change detection and deletion. Each method makes one DAO call and turns
 * that call's checked exceptions into a ServiceResult failure. A missing object is reported as
 * NOT_FOUND and every other failure as infrastructure.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MDonation;
import eelk.koguja.lib.dao.MDonationMethod;
import eelk.koguja.lib.dao.MDonationType;
import eelk.koguja.lib.dao.MDonationUse;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationMethod;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class DonationEditService {

	public ServiceResult<DomDonation> loadDonation(Integer donationId) {
		try {
			// A null id means a new donation, so an empty DomDonation is returned without
			// querying.
			if (donationId == null)
				return ServiceResult.success(new DomDonation());
			return ServiceResult.success(MDonation.instance().get(donationId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Loading donation failed: object was not found.", e));
		}
	}

	public ServiceResult<String> getNextDocumentNumber(int congregationId) {
		try {
			return ServiceResult.success(MDonation.getNextDocNr(Integer.valueOf(congregationId)));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load donation document number.", e));
		}
	}

	public ServiceResult<List<DomDonationType>> listDonationTypes() {
		try {
			// Always passes true, the flag that DonationTypeAdminService exposes as orderByMbs.
			return ServiceResult.success(MDonationType.instance().listDonationTypes(true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load donation types.", e));
		}
	}

	public ServiceResult<List<DomDonationMethod>> listDonationMethods(int congregationId) {
		try {
			return ServiceResult.success(MDonationMethod.instance().listDonationMethods(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load donation methods.", e));
		}
	}

	public ServiceResult<List<DomDonationUse>> listIntendedUses(int congregationId) {
		try {
			return ServiceResult.success(MDonationUse.listDonationUses(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load donation intended uses.", e));
		}
	}

	/**
	 * One shared instance serves every DonationEditService object.
	 */
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();

	public ServiceResult<DomCongregation> getCongregation(Integer congregationId) {
		return congregationAdminService.getCongregation(congregationId);
	}

	/**
	 * In create mode the id comes from the insert. Otherwise it is read back from the donation, so
	 * it must already carry its id. Both calls pass popException as true.
	 */
	public ServiceResult<Integer> save(DomDonation donation, boolean createMode) {
		try {
			int donationId;
			if (createMode) {
				donationId = MDonation.instance().create(donation, true);
			} else {
				MDonation.instance().modify(donation, true);
				donationId = donation.getId();
			}
			return ServiceResult.success(donationId);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to save donation data.", e));
		}
	}

	public ServiceResult<Boolean> isDirty(DomDonation donation) {
		try {
			return ServiceResult.success(MDonation.isDirty(donation));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to check donation changes.", e));
		}
	}

	/**
	 * ObjectNotFound is caught first so it maps to NOT_FOUND. The general Exception handler then
	 * turns any other error, unchecked ones included, into an infrastructure failure.
	 */
	public ServiceResult<Integer> deleteDonation(int donationId) {
		try {
			return ServiceResult.success(MDonation.instance().delete(Integer.valueOf(donationId)));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Deleting donation failed: object was not found.", e));
		} catch (Exception e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete donation.", e));
		}
	}
}

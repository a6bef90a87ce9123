/*
 * Supplies read-only data for showing donations. This covers a single donation, its congregation
 * and change history, the INF4 report list, the latest donation year and one person's donations.
 * Every method makes one MDonation or congregation call and wraps the result or error in a
 * ServiceResult.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MDonation;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomDonationHistory;
import eelk.koguja.lib.model.DomDonationWithTypeName;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

public class DonationPreviewService {

	/**
	 * Unlike DonationEditService.loadDonation, this takes a primitive id, so there is no
	 * blank-donation case. A missing row maps to NOT_FOUND.
	 */
	public ServiceResult<DomDonation> loadDonation(int donationId) {
		try {
			return ServiceResult.success(MDonation.instance().get(Integer.valueOf(donationId)));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(ServiceErrorType.NOT_FOUND,
					"Loading donation failed: object was not found.", e));
		}
	}

	/**
	 * One shared instance serves every DonationPreviewService object.
	 */
	private static final CongregationAdminService congregationAdminService = new CongregationAdminService();

	public ServiceResult<DomCongregation> loadCongregation(Integer congregationId) {
		return congregationAdminService.getCongregation(congregationId);
	}

	public ServiceResult<List<DomDonationHistory>> loadHistory(int donationId) {
		try {
			return ServiceResult.success(MDonation.getDonationHistory(donationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load donation history.", e));
		}
	}

	public ServiceResult<List<DomDonation>> listINF4ReportDonations(int congregationId) {
		try {
			return ServiceResult.success(MDonation.instance().listINF4ReportDonations(congregationId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list INF4 report donations.", e));
		}
	}

	/**
	 * Catches Exception, so runtime errors from MDonation.getLastYear also come back as an
	 * infrastructure failure.
	 */
	public ServiceResult<Integer> getLastDonationYear() {
		try {
			return ServiceResult.success(MDonation.getLastYear());
		} catch (Exception e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to retrieve latest donation year.", e));
		}
	}

	/**
	 * The personId is passed on unchanged; MDonation.listMyDonations decides how a null is
	 * handled.
	 */
	public ServiceResult<List<DomDonationWithTypeName>> listMyDonations(Integer personId) {
		try {
			return ServiceResult.success(MDonation.listMyDonations(personId));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to list person donations.", e));
		}
	}
}

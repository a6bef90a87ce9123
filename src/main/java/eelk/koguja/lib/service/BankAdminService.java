/*
 * Wraps bank administration on the MBank singleton: listing, create, modify, delete and cache
 * filling. Checked database errors are reported as infrastructure failures inside a ServiceResult.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MBank;
import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

/**
 * Application-facing service for bank administration use-cases.
 */
public class BankAdminService {
	/**
	 * There is no try block here, so any unchecked exception from the DAO reaches the caller
	 * instead of becoming a failure result.
	 */
	public ServiceResult<List<DomBank>> listBanks() {
		return ServiceResult.success(MBank.instance().listBanks());
	}

	public ServiceResult<Integer> createBank(DomBank bank) {
		try {
			return ServiceResult.success(MBank.instance().create(bank, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to create bank.", e));
		}
	}

	public ServiceResult<DomBank> modifyBank(DomBank bank) {
		try {
			return ServiceResult.success(MBank.instance().modify(bank, true));
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify bank.", e));
		}
	}

	/**
	 * A missing bank (ObjectNotFound) is reported as an infrastructure failure rather than as
	 * NOT_FOUND.
	 */
	public ServiceResult<Integer> deleteBank(int bankId) {
		try {
			return ServiceResult.success(MBank.instance().delete(bankId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete bank.", e));
		}
	}

	public ServiceResult<Void> populateBankCache() {
		try {
			// Completes with an empty success once MBank has filled its cached data.
			MBank.instance().populateCashedSearchAttributes();
			return ServiceResult.success(null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to populate bank cache.", e));
		}
	}
}

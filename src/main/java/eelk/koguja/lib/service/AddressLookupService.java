/*
 * Exposes address reads, deletion and a bulk validity change through the MAddress and
 * MPersonAddress singletons. Each caught exception becomes a failed ServiceResult, either an
 * infrastructure error or a NOT_FOUND error.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MAddress;
import eelk.koguja.lib.dao.MPersonAddress;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

/**
 * Application-facing service for address lookups and cleanup operations.
 */
public class AddressLookupService {
	public ServiceResult<DomAddress> getAddress(int addressId) {
		try {
			return ServiceResult.success(MAddress.instance().get(addressId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load address.", e));
		}
	}

	/**
	 * Only runtime exceptions are caught here, so an unchecked DAO error comes back as an
	 * infrastructure failure instead of propagating.
	 */
	public ServiceResult<List<DomAddress>> listRelativesAddresses(int personId) {
		try {
			return ServiceResult.success(MAddress.instance().listRelativesAddresses(personId));
		} catch (RuntimeException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load relatives addresses.", e));
		}
	}

	/**
	 * A missing address is reported as NOT_FOUND, and any other exception, checked or not, becomes
	 * an infrastructure error; the ObjectNotFound clause must come before the general Exception
	 * clause or it could never be reached.
	 */
	public ServiceResult<Integer> deleteAddress(int addressId) {
		try {
			return ServiceResult.success(MAddress.instance().delete(addressId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(new ServiceError(
				ServiceErrorType.NOT_FOUND,
				"Deleting address failed: object was not found.",
				e
			));
		} catch (Exception e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to delete address.", e));
		}
	}

	public ServiceResult<Void> modifyAllAddressValidity(int addressId, Date validFrom, Date validTo) {
		try {
			// Applies both validity dates through modifyAll for the given address id, and success
			// carries no value.
			MPersonAddress.instance().modifyAll(addressId, validFrom, validTo);
			return ServiceResult.success(null);
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to modify address validity.", e));
		}
	}
}

/*
 * Wraps the MAddress singleton for loading and saving one address, turning its checked exceptions
 * into failed ServiceResult values instead of throwing.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.dao.MAddress;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;

/**
 * Application-facing service for loading and saving address details.
 */
public class AddressEditService {
	public ServiceResult<DomAddress> loadAddress(int addressId) {
		try {
			return ServiceResult.success(MAddress.instance().get(addressId));
		} catch (ObjectNotFound e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to load address.", e));
		}
	}

	/**
	 * In create mode the Integer from create is the result; otherwise the id is taken from the
	 * object that modify returns.
	 */
	public ServiceResult<Integer> saveAddress(DomAddress address, boolean createMode) {
		try {
			if (createMode) {
				return ServiceResult.success(MAddress.instance().create(address, true));
			}
			return ServiceResult.success(MAddress.instance().modify(address, true).getId());
		} catch (SQLException e) {
			return ServiceResult.failure(ServiceError.infrastructure("Failed to save address.", e));
		}
	}
}

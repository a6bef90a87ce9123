/*
 * Declares the address data-access contract. It covers the generic DAO operations typed for
 * addresses, listing a person's relatives' addresses, mapping result-set rows to addresses, and a
 * deprecated usage count.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.search.AddressExpression;
import eelk.koguja.lib.search.AddressResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface IAddressDAO
		extends IDao<DomAddress, AddressExpression, AddressResult> {

	List<DomAddress> listRelativesAddresses(int personId);

	List<DomAddress> fromResultSet(ResultSet rs, Set<String> fields)
			throws SQLException;

	@Deprecated
	int getAddressUsedCount(int addressId) throws SQLException;

}

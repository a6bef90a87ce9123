/*
 * Declares the attribute data-access contract: the generic DAO operations for attributes, plus a
 * cache of search attributes keyed by id that populateCashedSearchAttributes fills and the two
 * getters read.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomAttributeSearch;
import eelk.koguja.lib.search.AttributeExpression;
import eelk.koguja.lib.search.AttributeResult;

import java.sql.SQLException;
import java.util.List;

public interface IAttributeDAO
		extends IDao<DomAttribute, AttributeExpression, AttributeResult> {

	DomAttributeSearch getCashed(int objectId);

	void populateCashedSearchAttributes() throws SQLException;

	List<DomAttributeSearch> getCashedSearchAttributes();

}

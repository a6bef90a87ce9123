/*
 * Types the generic DAO contract for banks and adds no methods of its own.
 */
package eelk.koguja.lib.dao;

import eelk.koguja.lib.model.DomBank;
import eelk.koguja.lib.search.BankExpression;
import eelk.koguja.lib.search.BankResult;

public interface IBankDao
		extends IDao<DomBank, BankExpression, BankResult> {

}

/*
 * Both constructors here do nothing, so each subclass must read the row itself. The static
 * fieldList defaults to every column, and subclasses hide it with their own list.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.BusinessObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for all result types.
 */
@SuppressWarnings("serial")
public abstract class Result extends BusinessObject implements IResult {

	public Result() {
	}

	public Result(ResultSet rs) throws SQLException {
	}

	public static String fieldList() {
		return "*";
	}
}

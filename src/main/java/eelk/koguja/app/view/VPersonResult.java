/*
 * Shows person search hits in a six-column result table, turning each PersonResult into per-column
 * text and reporting itself as the person search mode.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VPersonResult extends VResult
{
	public VPersonResult(Composite parent)
	{
		this(parent, SWT.NONE);
	}

	public VPersonResult(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	protected String[] getColumns()
	{
		return new String[] {Resources.getString("VPersonResult.colName"),
							 Resources.getString("VPersonResult.colFirstName"),
							 Resources.getString("VPersonResult.colStreet"),
							 Resources.getString("VPersonResult.colPostcode"),
							 Resources.getString("VPersonResult.colCity"),
							 Resources.getString("VPersonResult.colAge") };
	}

	@Override
	public String getColumnLabel(Object o, int column)
	{
		String res = "";
		
		if(o == null) return res;

		final PersonResult result = (PersonResult)o;
		// An unknown column index falls through and yields the empty string.
		switch (column)
		{
			case 0: res = result.lastName; break;
			case 1: res = result.firstName; break;
			// Street and house number are joined with a single space.
			case 2: res = Util.d(result.street) + " " + Util.d(result.house); break;
			case 3: res = result.postCode; break;
			// City and county are joined with ", " only when Util.c accepts both. If it accepts
			// one, that one is shown alone; if it accepts neither, the cell stays empty.
			case 4:
				if (Util.c(result.city)!=null) res = result.city;
				if (Util.c(result.city)!=null && Util.c(result.county)!=null) res += ", ";
				if (Util.c(result.county)!=null) res += result.county;
				break;
			case 5: res = Util.d(result.age); break;
		}
		
		return res;
	}

	@Override
	public SearchMode getMode()
	{
		return SearchMode.PERSON;
	}
}

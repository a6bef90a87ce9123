/*
 * Base for search views built on VSearch, with a text size constant of 40. Its fillStandardList
 * override has an empty body.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.Expression;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class VSimpleSearch<S extends Expression> extends VSearch<S>
{
	public static final Integer MAX_TEXT_SIZE = 40;

	public VSimpleSearch(Composite parent)
	{
		this(parent, SWT.NONE);
	}

	public VSimpleSearch(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	protected void fillStandardList()
	{
	}
}

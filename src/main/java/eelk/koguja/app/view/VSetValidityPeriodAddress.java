/*
 * Edits a validity period as two date text fields, from and to, converting with Util.strToDate and
 * Util.dateToStr. setValidFrom and setValidTo only store values, and refresh copies them into the
 * fields. collect parses and checks the fields back into those values. Once the fields are
 * disposed, the getters return the values last stored.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VSetValidityPeriodAddress extends View
{
	private Date validFrom;
	private Date validTo;

	private Text txtValidFrom;
	private Text txtValidTo;

	public VSetValidityPeriodAddress(Composite parent)
	{
		this(parent, SWT.NONE);
	}

	public VSetValidityPeriodAddress(Composite parent, int style)
	{
		super(parent, style);
	}

	public Date getValidFrom()
	{
		return txtValidFrom.isDisposed()? validFrom : Util.strToDate(txtValidFrom.getText());
	}

	public void setValidFrom(Date value)
	{
		validFrom = value;
	}

	public Date getValidTo()
	{
		return txtValidTo.isDisposed()? validTo : Util.strToDate(txtValidTo.getText());
	}

	public void setValidTo(Date value)
	{
		validTo = value;
	}

	public void refresh()
	{
		txtValidFrom.setText(Util.dateToStr(validFrom));
		txtValidTo.setText(Util.dateToStr(validTo));
	}

	/**
	 * Returns false and focuses the field at fault when a non-blank entry does not parse, or when
	 * from is later than to. For example, a from date one day after the to date fails the order
	 * check and focuses the from field.
	 */
	public boolean collect()
	{
		// Text for which Util.c gives null means no date, so that end of the period is left open
		// as null.
		if(Util.c(txtValidFrom.getText()) == null)
		{
			validFrom = null;
		} else
		{
			validFrom = Util.strToDate(txtValidFrom.getText());
			if(validFrom == null)
			{
				txtValidFrom.setFocus();
				return false;
			}
		}
		if(Util.c(txtValidTo.getText()) == null)
		{
			validTo = null;
		} else
		{
			validTo = Util.strToDate(txtValidTo.getText());
			if(validTo == null)
			{
				txtValidTo.setFocus();
				return false;
			}
		}
		// Equal dates pass, because only a positive compareTo rejects the period.
		if(validFrom != null && validTo != null)
		{
			if(validFrom.compareTo(validTo) > 0)
			{
				txtValidFrom.setFocus();
				return false;
			}
		}

		return true;
	}

	@Override
	protected void initControls()
	{
		setLayout(new GridLayout(3, true));

		Label lblValidity = new Label(this, SWT.NONE);
		lblValidity.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lblValidity.setText(Resources.getString("VSetValidityPeriodAddress.lblValidity"));
		txtValidFrom = new Text(this, SWT.BORDER);
		txtValidFrom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtValidTo = new Text(this, SWT.BORDER);
		txtValidTo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
}

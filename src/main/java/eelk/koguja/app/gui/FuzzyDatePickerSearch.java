package eelk.koguja.app.gui;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Date range of a search: a from field and a to field, each taking a date,
 * a month (MM.yyyy) or a year (yyyy). getSqlDate() is the start of the from
 * period, getSqlFuzzyDate() the end of the to period. The caller sets the layout.
 * Focus events of the fields are passed on with this composite as their source.
 */
public class FuzzyDatePickerSearch extends Composite implements FillDateOnFocus {

	private final FuzzyDatePickerCombo dpcFrom;
	private final FuzzyDatePickerCombo dpcTo;

	public FuzzyDatePickerSearch(Composite parent, int style) {
		// style goes to the two fields; the composite itself takes none.
		super(parent, SWT.NONE);
		dpcFrom = new FuzzyDatePickerCombo(this, style);
		new Label(this, SWT.NONE).setText("-");
		dpcTo = new FuzzyDatePickerCombo(this, style);
		// Moving from one field to the other also fires FocusOut and then FocusIn on this
		// composite.
		Listener forward = e -> notifyListeners(e.type, new Event());
		for (FuzzyDatePickerCombo dpc : new FuzzyDatePickerCombo[] {dpcFrom, dpcTo}) {
			dpc.addListener(SWT.FocusIn, forward);
			dpc.addListener(SWT.FocusOut, forward);
		}
	}

	/** @return Start of the from field; null if empty or not a date */
	public java.sql.Date getSqlDate() {
		return dpcFrom.getSqlDate();
	}

	/** @return End of the to field (its date if exact); null if empty or not a date */
	public java.sql.Date getSqlFuzzyDate() {
		java.sql.Date end = dpcTo.getSqlFuzzyDate();
		// An exact date in the to field is its own end.
		return end != null ? end : dpcTo.getSqlDate();
	}

	@Override
	public void setDate(Date date) {
		dpcFrom.setDate(date);
	}

	public void setFuzzyDate(Date date) {
		// Sets the to field as an exact date, not a period.
		dpcTo.setDate(date);
	}

	@Override
	public String getText() {
		// Text of the from field only.
		return dpcFrom.getText();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dpcFrom.setEnabled(enabled);
		dpcTo.setEnabled(enabled);
	}
}

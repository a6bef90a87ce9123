package eelk.koguja.app.gui;

import eelk.koguja.lib.util.Util;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Date field (dd.MM.yyyy) with a drop-down calendar. Focus events of the
 * text field are passed on with this composite as their source; modify
 * events come from the text field, whose parent is this composite.
 */
public class DatePickerCombo extends Composite {

	private final Text txtDate;
	private final Button btnCalendar;
	/** Last valid date of the text (today at first): getDate() of a text that is not a date */
	private Date lastDate = new Date();

	/**
	 * Text and arrow button in two columns with no margins or gap, so the pair looks like one
	 * field.
	 */
	public DatePickerCombo(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		txtDate = new Text(this, SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		GC gc = new GC(txtDate);
		// Width of a date with one spare digit, measured in the text's own font.
		gd.widthHint = gc.textExtent("00.00.00000").x;
		// A GC holds a native resource and must be disposed once measured.
		gc.dispose();
		txtDate.setLayoutData(gd);
		// Only valid texts update lastDate, so getDate() can fall back to it while a date is half
		// typed. In FuzzyDatePickerCombo, getSqlDate() gives the start of the period.
		txtDate.addModifyListener(e -> {
			Date d = getSqlDate();
			if (d != null) lastDate = d;
		});
		// Re-sent with this composite as source, so listeners of the composite see focus of the
		// text.
		txtDate.addListener(SWT.FocusIn, e -> notifyListeners(SWT.FocusIn, new Event()));
		txtDate.addListener(SWT.FocusOut, e -> notifyListeners(SWT.FocusOut, new Event()));

		btnCalendar = new Button(this, SWT.ARROW | SWT.DOWN);
		btnCalendar.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		btnCalendar.addListener(SWT.Selection, e -> openCalendar());
	}

	/** Shows the calendar below the text; a picked day goes to the text */
	private void openCalendar() {
		// Borderless shell owned by this window, sized to the calendar by pack().
		final Shell popup = new Shell(getShell(), SWT.NO_TRIM);
		popup.setLayout(new FillLayout());
		final DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		Calendar c = Calendar.getInstance();
		Date d = getDate();
		// An empty text opens on today; a text that is no date opens on the last valid date.
		if (d != null) c.setTimeInMillis(d.getTime());
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		final Runnable pick = () -> {
			Calendar picked = Calendar.getInstance();
			// clear() drops today's time of day, so the picked date is at midnight.
			picked.clear();
			picked.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
			setDate(picked.getTime());
		};
		final Runnable close = () -> {
			popup.close();
			txtDate.setFocus();
		};
		// Moving in the calendar writes each day at once and leaves the popup open; double click
		// or Enter also closes it.
		calendar.addListener(SWT.Selection, e -> pick.run());
		calendar.addListener(SWT.DefaultSelection, e -> {
			pick.run();
			close.run();
		});
		calendar.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
				// Cancels the traversal, so the key only ends the popup and is not also handled as
				// traversal.
				e.doit = false;
				if (e.detail == SWT.TRAVERSE_RETURN) pick.run();
				close.run();
			}
		});
		// Clicking elsewhere closes the popup. The close waits until the event is over, and the
		// check covers a popup already closed by Escape, Return or a double click.
		popup.addListener(SWT.Deactivate, e -> popup.getDisplay().asyncExec(() -> {
			if (!popup.isDisposed()) popup.close();
		}));
		popup.pack();
		// Directly below this composite, in display coordinates.
		popup.setLocation(toDisplay(0, getSize().y));
		popup.open();
	}

	/** @return The date of the text; null if the text is empty; the last valid date if the text is not a date */
	public Date getDate() {
		if (Util.c(txtDate.getText()) == null) return null;
		Date d = getSqlDate();
		// lastDate is never null, so non-empty text always gives a date here.
		return d != null ? d : lastDate;
	}

	/** @return The date of the text; null if the text is empty or not a date */
	public java.sql.Date getSqlDate() {
		return Util.strToSqlDate(Util.c(txtDate.getText()));
	}

	/** Shows the date; null clears the text */
	public void setDate(Date date) {
		txtDate.setText(Util.dateToStr(date));
	}

	public String getText() {
		return txtDate.getText();
	}

	public void setText(String text) {
		// null shows as empty text.
		txtDate.setText(text == null ? "" : text);
	}

	public void addModifyListener(ModifyListener listener) {
		txtDate.addModifyListener(listener);
	}

	/**
	 * The text and button are set too, so each shows its own enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		txtDate.setEnabled(enabled);
		btnCalendar.setEnabled(enabled);
	}
}

/*
 * Report sequence that shows the default setup dialog, built from this report's fields, and saves
 * the chosen field order together with the base class preferences. The dialog's return code
 * decides whether the sequence proceeds or is cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDefaultReportSetup;
import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqDefaultReport extends SeqReport {
	public SeqDefaultReport(Shell parent, String title, List<Result> results) {
		super(parent, title, results);
	}
	public SeqDefaultReport(Shell parent, String title, List<Result> results, boolean configure) {
		super(parent, title, results, configure);
	}
	
	@Override
	protected SeqResult configureAndShowDlgSetup() {
		// loadPreferences runs only after dlgSetup holds the new dialog, and before open() is
		// called.
		dlgSetup = new DlgDefaultReportSetup(parent, title, getReportFields());
		loadPreferences();
		((DlgDefaultReportSetup)dlgSetup).open();
		// Any return code other than OK, for example closing the window, ends the sequence as
		// cancelled.
		if (((DlgDefaultReportSetup)dlgSetup).getReturnCode() != Window.OK) { return SeqResult.SeqCancelled; }
		return SeqResult.SeqProceeded;
	}
	
	protected void loadPreferences() {
		loadReporOrderFields();
	}
	
	@Override
	protected void savePreferences() {
		super.savePreferences();
		saveReportOrderFields();
	}
}

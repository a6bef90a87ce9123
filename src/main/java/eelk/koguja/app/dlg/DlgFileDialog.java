package eelk.koguja.app.dlg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * File selection dialog; a save dialog asks before overwriting an existing file.
 */
public class DlgFileDialog {

	private final FileDialog dialog;

	public DlgFileDialog(Shell parent, int style) {
		dialog = new FileDialog(parent, style);
		// Overwrite confirmation is switched on only for save dialogs. Open dialogs keep the
		// default.
		if ((style & SWT.SAVE) != 0) dialog.setOverwrite(true);
	}

	public void setFilterNames(String[] names) {
		dialog.setFilterNames(names);
	}

	public void setFilterExtensions(String[] extensions) {
		dialog.setFilterExtensions(extensions);
	}

	public void setFileName(String fileName) {
		dialog.setFileName(fileName);
	}

	/** @return The chosen path, or null when cancelled */
	public String open() {
		return dialog.open();
	}
}

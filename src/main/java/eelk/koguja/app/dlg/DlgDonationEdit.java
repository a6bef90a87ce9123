/*
 * Edits one donation in a dialog: open() builds the view, loads the donation under a progress
 * monitor and shows the dialog only when that load succeeds. Saving runs through okPressed: it
 * collects the form, may ask for a change comment, runs a can-save check for updates, then writes
 * under a progress monitor. The extra order button saves the same way and, when the save succeeds,
 * runs the donation details report for that donation. Window size and position are kept in the
 * preference store and restored when the contents are built.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveDonation;
import eelk.koguja.app.seq.SeqReportDonationDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VDonationEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.DonationResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Donation edit dialog.
 *
 */
public class DlgDonationEdit extends DlgEdit {
	private static final Logger logger = LogManager.getLogger(DlgDonationEdit.class);

	private static final int MIN_WIDTH = 730;
	private static final int MIN_HEIGHT = 555;
	
	private static final String DONATION_EDIT_WIDTH	= "donation_edit.width"; //$NON-NLS-1$
	private static final String DONATION_EDIT_HEIGHT	= "donation_edit.height"; //$NON-NLS-1$
	private static final String DONATION_EDIT_X	= "donation_edit.x"; //$NON-NLS-1$
	private static final String DONATION_EDIT_Y	= "donation_edit.y"; //$NON-NLS-1$
	
	/**
	 * Set inside the load runnable and read by load() once Operation.run returns.
	 */
	private boolean loadSucceeded;

	/**
	 * Set inside the save runnable; buttonPressed reads it after okPressed to decide whether to
	 * run the details report.
	 */
	private boolean saveSucceeded;
	/**
	 * Created on the first update save and reused for later saves from this dialog.
	 */
	private SeqCanSaveDonation seqCanSaveDonation;

	private VDonationEdit vwDonationEdit;
	
	public DlgDonationEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgDonationEdit(IShellProvider modalParent) {
		super(modalParent);
	}

	public VDonationEdit getView() {
		return vwDonationEdit;
	}

	@Override
	public int open() {
		// After a close the widgets are disposed, so a reopen rebuilds the contents before
		// loading; the view is null only before the first create().
		if (getView() == null || getView().isDisposed())
			create();

		// A failed load returns CANCEL without showing the dialog; the load runnable has already
		// reported the error.
		if (load())
			return super.open();
		else
			return Window.CANCEL;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite) super.createContents(parent);
		getShell().setText(Resources.getString("DlgDonationEdit")); //$NON-NLS-1$
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		
		IPreferenceStore store = Preferences.getStore();
		// use Preferences.contains to check existing user values
		if (store.contains(DONATION_EDIT_WIDTH) && store.contains(DONATION_EDIT_HEIGHT))
			getShell().setSize(store.getInt(DONATION_EDIT_WIDTH), store.getInt(DONATION_EDIT_HEIGHT));
		if (store.contains(DONATION_EDIT_X) && store.contains(DONATION_EDIT_Y))
			getShell().setLocation(store.getInt(DONATION_EDIT_X), store.getInt(DONATION_EDIT_Y));
		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		vwDonationEdit = new VDonationEdit(panel);
		vwDonationEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}

    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false); //$NON-NLS-1$
        // Id 2 lies outside OK_ID (0) and CANCEL_ID (1) and must match the literal checked in
        // buttonPressed.
        createButton(parent, 2, Resources.getString("DlgDonationEdit.btnOrder"), false); // order button id //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false); //$NON-NLS-1$
	}	

	@Override
	protected void savePreferences() {
		super.savePreferences();

		IPreferenceStore store = Preferences.getStore();
		store.setValue(DONATION_EDIT_WIDTH , (getShell().getSize().x));
		store.setValue(DONATION_EDIT_HEIGHT , (getShell().getSize().y));
		store.setValue(DONATION_EDIT_X, (getShell().getLocation().x));
		store.setValue(DONATION_EDIT_Y, (getShell().getLocation().y));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// The inherited handler acts only on the OK and Cancel ids, so the order button's work is
		// done below.
		super.buttonPressed(buttonId);
		if (buttonId == 2) { // order button
			// okPressed closes the dialog only after a successful save; if collecting, the comment
			// or the save is refused, the dialog stays open.
			okPressed(); // saves donation
			if (saveSucceeded) {
				List<Result> results = new ArrayList<Result>();
				results.add(new DonationResult( getView().getDonation(), null, null));
				Sequence.execSequence(new SeqReportDonationDetails(DlgMain.instance().getShell(), results, false));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// collect() returning false leaves the dialog open with nothing saved.
		if (getView().collect()) {
			DlgComment dlg = new DlgComment(this);
			boolean save = false;
			if (getView().askCommentOnSave()) {
				int resp = dlg.open();
				// Cancelling the comment dialog aborts the save; an accepted comment is stored on
				// the donation before writing.
				if (resp == Window.OK) {
					getView().getDonation().setModifiedComment(dlg.getCommentText());
					save = true;
				}
			} else {
				save = true;
			}
			if (save && save())
				super.okPressed();
		}
	}


	private boolean load() {
		IRunnableWithProgress loadDonation = new IRunnableWithProgress() {
			public void run(IProgressMonitor p)
					throws InvocationTargetException, InterruptedException {
				try {
					getView().load(p);
					loadSucceeded = true;
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load")); //$NON-NLS-1$
					loadSucceeded = false;
				} catch (ObjectNotFound e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("ObjectNotFound")); //$NON-NLS-1$
					loadSucceeded = false;
				}
			}
		};
		Operation.run( getShell(), true, loadDonation);
		// The view is refreshed whether or not the load succeeded.
		getView().refresh();
		return loadSucceeded;
	}

	private boolean save() {
		// Only updates go through the can-save check; other modes write straight away.
		if (getView().getMode() == ISave.SaveMode.SaveUpdate) {
			if (seqCanSaveDonation == null)
				seqCanSaveDonation = new SeqCanSaveDonation(getShell());
			seqCanSaveDonation.setObject(getView().getDonation());
			Sequence.execSequence(seqCanSaveDonation);
			// Skip counts as success, so the dialog closes without writing; any other non-Save
			// answer returns false and keeps it open.
			if (seqCanSaveDonation.getSaveAction() != SeqCanSave.SaveAction.Save)
				return (seqCanSaveDonation.getSaveAction() == SeqCanSave.SaveAction.Skip);
		}
		IRunnableWithProgress saveDonation = new IRunnableWithProgress() {
			public void run(IProgressMonitor p)
					throws InvocationTargetException, InterruptedException {
				try {
					saveSucceeded = getView().save(p);
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Save")); //$NON-NLS-1$
					saveSucceeded = false;
				}
			}
		};
		Operation.run( getShell(), true, saveDonation);
		return saveSucceeded;
	}
	
	
}

/*
 * Lets the user pick an officiant in a dialog. exec creates the dialog, loads its officiant view
 * under a progress operation, refreshes the view and opens it. On OK it stores the selected
 * DomPerson, which getPerson then returns.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectOfficiant;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqSelectOfficiant extends Sequence {
	
	public static final Logger logger = LogManager.getLogger(SeqSelectOfficiant.class);

	/**
	 * person stays null until a dialog is closed with OK, and it keeps its last value after a
	 * cancel.
	 */
	private DomPerson person = null;
	private DlgSelectOfficiant dlgSelectOfficiant;

	public SeqSelectOfficiant(Shell parent) {
		super(parent);
	}

	public DomPerson getPerson() {
		return person;
	}

	@Override
	protected SeqResult exec() {

		// The dialog object is reused across exec calls, but create() still runs on every call.
		if (dlgSelectOfficiant == null) {
			dlgSelectOfficiant = new DlgSelectOfficiant(modalParent);
		}
		dlgSelectOfficiant.create();

		Operation.run(parent, 
				true, 
				new IRunnableWithProgress(){
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try{
					dlgSelectOfficiant.getSelectOfficiantsView().load(p);
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}
		});

		dlgSelectOfficiant.getSelectOfficiantsView().refresh();
		if (dlgSelectOfficiant.open() == Dialog.OK) {
			person = dlgSelectOfficiant.getSelectOfficiantsView().getPerson();
			
			return SeqResult.SeqCompleted;

		}

		// On cancel, person is not cleared.
		return SeqResult.SeqCancelled;
	}
}

/*
 * Lets the user pick a person from a search dialog. setSearchCond stores the name, date, code and
 * all flags. exec passes these flags to the dialog's view before loading it under a progress
 * operation, then opens the dialog. On OK it records the chosen object id, which getPersonId
 * returns.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectPerson;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqSelectPerson extends Sequence {

	public static final Logger logger = LogManager.getLogger(SeqSelectPerson.class);
		
	private String firstName;
	private String lastName;
	private Date date;
	private String code;
	private boolean all;
	private Integer personId;
	private DlgSelectPerson dlgSelectPerson;

	public SeqSelectPerson(Shell parent) {
		super(parent);
	}

	/**
	 * The conditions are only stored here; they take effect on the next exec, so they must be set
	 * before it. Unset conditions stay null, or false for all.
	 */
	public void setSearchCond(String firstName, String lastName, Date date, String code, boolean all){
		
		this.firstName = firstName;
		this.lastName = lastName;
		this.date = date;
		this.code = code;
		this.all = all;
	}

	public Integer getPersonId() {
		return personId;
	}

	@Override
	protected SeqResult exec() {

		if (dlgSelectPerson == null) {
			dlgSelectPerson = new DlgSelectPerson(modalParent);
		}
		dlgSelectPerson.create();

		// The conditions are applied before load, so the loaded list reflects them.
		dlgSelectPerson.getSelectPersonsView().setSearchCond(firstName, lastName, date, code, all);
		// load data
		Operation.run(parent,
				true,
				new IRunnableWithProgress(){
			@Override
			public void run(IProgressMonitor p)
			throws InvocationTargetException, InterruptedException {
				try{
					dlgSelectPerson.getSelectPersonsView().load(p);
				} catch (SQLException ex) {
					p.done();
					// Load failures are reported without rethrowing, and the dialog then opens
					// with whatever the view holds.
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}
		});

		dlgSelectPerson.getSelectPersonsView().refresh();
		if (dlgSelectPerson.open() == Dialog.OK) {
			// personId keeps its previous value, null if never set, when the dialog is cancelled.
			personId = dlgSelectPerson.getSelectPersonsView().getObjectID();

			return SeqResult.SeqCompleted;

		}

		return SeqResult.SeqCancelled;
	}

}

/*
 * Removes an address after checking who lives there: the address text and the list of persons
 * using it go into a reusable dialog, which is shown only when more than one person shares the
 * address. The answer is passed to setGlobal, and a progress operation then deletes the address
 * through the lookup service when the dialog's removeAll flag is set. The seqResult field is set
 * to completed before the operation, and the runnable switches it to failed if the delete does not
 * succeed.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgRemoveAddress;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.AddressLookupService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqRemoveAddress extends SeqManageAddress {

	public static final Logger logger = LogManager.getLogger(SeqRemoveAddress.class);
	private final static AddressLookupService addressLookupService = new AddressLookupService();
	/**
	 * Kept as a field so the anonymous runnable can overwrite the outcome; exec returns whatever
	 * value it holds after Operation.run.
	 */
	private Sequence.SeqResult seqResult;
	private DlgRemoveAddress dlgRemAddress;
	
	public SeqRemoveAddress(Shell parent) {
		super(parent);
	}

	protected Sequence.SeqResult exec() {
		// Created once and reused on later exec calls, so its text and person list are set again
		// on each run.
		if (dlgRemAddress == null)
			dlgRemAddress = new DlgRemoveAddress(modalParent.getShell());
		dlgRemAddress.setAddressText(getAddress().toString());
		List<DomPerson> lstPersonsOnAddress = getPersonsUsingAddress();
		// A null list means the lookup failed and stops the sequence. An empty list goes on like
		// the single-person case.
		if (lstPersonsOnAddress == null)
			return SeqResult.SeqFailed;
		dlgRemAddress.setPersons(lstPersonsOnAddress);
		// With zero or one person there is nothing to decide, so no dialog opens and setGlobal
		// gets false.
		if (lstPersonsOnAddress.size() > 1) {
			// more than one person using the address - so ask what to do
			if (dlgRemAddress.open() != Window.OK)
				return SeqResult.SeqCancelled;
			setGlobal(dlgRemAddress.removeAll());
		} else {
			// single person is using the address
			setGlobal(false);
		}
		seqResult = SeqResult.SeqCompleted;
		Operation.run(
				parent,
				true,
				new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor p)
							throws InvocationTargetException, InterruptedException {
						// store modified data
						try {
							// report operation beginning
							p.beginTask(Resources.getMsgString("Save"),
									IProgressMonitor.UNKNOWN);
							// remove address
							if (dlgRemAddress.removeAll()) {
								ServiceResult<Integer> deleteResult = addressLookupService.deleteAddress(getAddress().getId());
								// A failed result, a missing count or a count below 1 (no row
								// deleted) is raised as ObjectNotFound, so one catch block reports
								// every kind of failure.
								if (deleteResult.isFailure() || deleteResult.getValue() == null || deleteResult.getValue() < 1)
									throw new ObjectNotFound(getAddress().getId());
							}
							p.done();
						} catch (ObjectNotFound ex) {
							p.done();
							SwtExceptionHandler.instance().Ex(ex,
									logger, Resources
											.getErrString("Save"));
							seqResult = SeqResult.SeqFailed;
						}
					}
				});
		return seqResult;
	}
}

/*
 * Deletes the selected persons: it checks delete permission for each id, asks once for
 * confirmation, then calls the person service for each id. One delete event per id is sent only
 * after all the deletes succeed. setObjects must be called before running.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.PersonMaintenanceService;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class SeqDeletePerson extends SeqDelete {
	
	public static final Logger logger = LogManager.getLogger(SeqDeletePerson.class);
	
	/**
	 * A single service instance is shared by all instances of this sequence.
	 */
	private static final PersonMaintenanceService personMaintenanceService = new PersonMaintenanceService();
	
	public SeqDeletePerson(Shell parent) {
		super(parent);
	}
	
	@Override
	protected SeqResult exec() {
		// check permission to delete each person
		
		for(Result r : getObjects())
			if (!DbUtil.checkUserPerson(IDbUtil.Permission.Delete, r.getId(),
					GuiUtil.activeShell())) {
				// The if is the whole body of the braceless for loop above, so the first id
				// without permission ends the sequence before the prompt.
				return SeqResult.SeqFailed; }
		
		// confirmation dialog prompting the user to delete
		if (!GuiUtil.confirmationDialog(parent, "Msg.Delete.Person"))
			return SeqResult.SeqCancelled;

		// perform the delete
		try {
			for (Result r : getObjects()) {
				// Success here depends only on isFailure. The result's value is not inspected.
				if (personMaintenanceService.deletePerson(r.getId()).isFailure()) {
					// The failed result carries no exception, so a new one is built to pass to the
					// handler along with the Delete error text.
					SwtExceptionHandler.instance().Ex(new Exception("failed"), logger, Resources.getErrString("Delete"));
					return SeqResult.SeqFailed;
				}
			}

		} catch (RuntimeException ex) {
			// A runtime exception from the service is reported with the same Delete text and also
			// ends the sequence as failed, without sending events.
			SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Delete"));
			return SeqResult.SeqFailed;
		}
		// notify those who care about the change of data in the db
		notifyDeletedListeners();
		
		return SeqResult.SeqCompleted;
	}
	
	@Override
	protected void notifyDeletedListeners() {
		for (Result r : getObjects()) {
			// Listeners receive a new person object that carries only the deleted id.
			DomPerson p = new DomPerson();
			p.setId(r.getId());
			BusinessObjectEventFactory.notifyDeleteListeners(p); }
	}
}

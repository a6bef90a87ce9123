/*
 * Merges two selected persons through PersonMaintenanceService, using the selection held by the
 * delete sequence base. exec checks delete permission on each selected person, requires exactly
 * two, asks for confirmation, runs the merge and then fires delete events.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.PersonMaintenanceService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.util.IDbUtil;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class SeqMergePersons  extends SeqDelete 
{
	public static final Logger logger = LogManager.getLogger(SeqMergePersons.class);
	private static final PersonReadService personReadService = new PersonReadService();
	private static final PersonMaintenanceService personMaintenanceService = new PersonMaintenanceService();

	public SeqMergePersons(Shell parent)
	{
		super(parent);
	}
	
	@Override
	protected SeqResult exec()
	{
		List<Result> results = getObjects();
		// Permissions are checked before the count, so with three selected persons a missing
		// permission on any of them fails before the two-selection message appears.
		for (Result r : results) 
		{
			if (!DbUtil.checkUserPerson(IDbUtil.Permission.Delete, r.getId(), GuiUtil.activeShell()))
				return SeqResult.SeqFailed;
		}
		if(results.size() != 2)
		{
			GuiUtil.informationDialog(parent, "Msg.PersonResult.NonDualSel");
			return SeqResult.SeqFailed;
		}
		
		if (!GuiUtil.confirmationDialog(parent, "Msg.PersonResult.MergeSelected"))
			return SeqResult.SeqCancelled;
		
		// The ids are passed in selection order, so the first selected person is always the
		// merge's first argument.
		int personId1 = results.get(0).getId(); 
		int personId2 = results.get(1).getId();
		
		var mergeResult = personMaintenanceService.mergePersons(personId1, personId2);
		if (mergeResult.isFailure()) {
			ServiceErrorPresenter.show(mergeResult.getError(), logger, "Delete");
			return SeqResult.SeqFailed;
		}
		notifyDeletedListeners();
		return SeqResult.SeqCompleted;
	}

	/**
	 * Fires a delete event for every selected id, both merged persons included, using a DomPerson
	 * that carries only the id. Example: merging 12 and 34 sends one event for 12 and one for 34.
	 */
	@Override
	protected void notifyDeletedListeners()
	{
		for(Result r :getObjects())
		{
			DomPerson p = new DomPerson();
			p.setId(r.getId());
			BusinessObjectEventFactory.notifyDeleteListeners(p);
		}
	}
}

/*
 * Runs a relatives search for one person as a sequence. exec wraps the service call in a progress
 * runnable that it hands to Operation.run, then pushes the collected list into the result pane,
 * replacing what the pane showed. The runnable writes the shared result field. setPersonResult may
 * supply the anchor person beforehand so it can be placed first in the list.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VResult;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqFindRelatives extends Sequence
{
	/**
	 * One service instance is shared by every search sequence.
	 */
	private static final PersonReadService personReadService = new PersonReadService();
	private final int personId;
	private final int levelOfRelationship;
	private List<PersonResult> result;
	private final VResult vResult;
	private PersonResult personResult;
	private static final Logger logger = LogManager.getLogger(SeqFindRelatives.class);
	
	public SeqFindRelatives(Shell parent, VResult resultPane, int personId, int level) 
	{
		super(parent);
		this.personId = personId;
		levelOfRelationship = level;
		vResult = resultPane;
	}
	
	/**
	 * Accepts only a result whose id matches the person the search is built on; any other value is
	 * ignored, and the anchor keeps its earlier value, null if none was set.
	 */
	public void setPersonResult(final PersonResult value)
	{
		if(value.getId() != personId)
			return;
		personResult = value;
	}

	@Override
	protected SeqResult exec() 
	{
		IRunnableWithProgress r;
		r = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask(Resources.getString("Msg.SeqSearch.performingSearch"), IProgressMonitor.UNKNOWN);
				var relativesResult = personReadService.findRelatives(personId, levelOfRelationship);
				// On failure the handler reports the cause and the runnable returns early, so
				// result keeps whatever it held before.
				if (relativesResult.isFailure()) {
					monitor.done();
					SwtExceptionHandler.instance().Ex(relativesResult.getError().getCause(), logger, Resources.getErrString("Search"));
					return;
				}
				result = relativesResult.getValue();
				
				//make sure that the person that these relationships are based on is at the top of the list:
				if(personResult != null && ! result.contains(personResult))
				{
					// Index 0 puts the anchor first. If it is already anywhere in the list, judged
					// by PersonResult equality, it is left where the service put it.
					result.add(0, personResult);
				}
				
				monitor.done();
			}
		};
		Operation.run(parent, true, r);
		// Runs after Operation.run returns and reads the result field that the runnable filled in.
		vResult.setResults(result, VResult.ResultMode.ClearExisting);
		return SeqResult.SeqCompleted;
	}
}

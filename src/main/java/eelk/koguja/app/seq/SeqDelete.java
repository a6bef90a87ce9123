/*
 * Base for delete sequences: it holds the results to delete, which must be set with setObjects
 * before running, and lets each subclass send its own delete events.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public abstract class SeqDelete extends Sequence {
	private List<Result> lstObjects;
	
	public SeqDelete(Shell parent) {
		super(parent);
	}
	
	public List<Result> getObjects() { return lstObjects; }
	public void setObjects(List<Result> value) { lstObjects = value; }

	protected abstract void notifyDeletedListeners();
}

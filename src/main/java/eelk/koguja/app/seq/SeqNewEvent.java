/*
 * Provides the shared first step of the new-event sequences. It checks congregation write
 * permission, then keeps the search results selected in the main view when that view is in person
 * mode. It returns SeqProceeded so each subclass continues with its own dialog.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.IDbUtil;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public abstract class SeqNewEvent extends Sequence
{
	/**
	 * This is null unless the main view was in person mode during the last exec; the accessors
	 * then report zero persons.
	 */
	private List<Result> results = null;

	public SeqNewEvent(Shell parent)
	{
		super(parent);
	}

	protected Integer getSelectedPersonId(int index)
	{
		if (results == null) return null;
		// An index past the selection gives null instead of an exception; with two persons
		// selected, index 2 returns null.
		return index < getSelectedPersonsCount() ? Integer.valueOf(results.get(index).getId()) : null;
	}

	protected int getSelectedPersonsCount()
	{
		return results == null ? 0 : results.size();
	}

	@Override
	protected SeqResult exec()
	{
		// Make sure user has permission to create the event
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, GuiUtil.activeShell()))
			return SeqResult.SeqFailed;

		// Remember the selected persons when the person view is active
		if (DlgMain.instance().getVMain().getMode() == SearchMode.PERSON)
			results = DlgMain.instance().getVMain().getSelectedResults(SearchMode.PERSON);
		else
			results = null;

		return SeqResult.SeqProceeded;
	}
}

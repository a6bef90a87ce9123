/*
 * Abstract base for preview views that keeps the previewed object's id and a history id.
 * Subclasses must supply loading, refreshing, the history entry list and history loading.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class VPreview extends View implements ILoad
{
	protected Integer objectID;
	/**
	 * Only stored by setHistoryID; how it is used is left to subclasses.
	 */
	protected Integer historyID;

	public VPreview(final Composite parent)
	{
		this(parent, SWT.NONE);
	}
	
	public VPreview(final Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	public abstract void refresh();

	@Override
	public abstract void load(IProgressMonitor p) throws SQLException, ObjectNotFound;
	
	public abstract List<String> getHistory();
	
	public abstract void loadHistory();
	
	@Override
	public Integer getObjectID()
	{
		return objectID;
	}

	@Override
	public void setObjectID(final Integer id)
	{
		this.objectID = id;
	}
	
	public void setHistoryID(final Integer id)
	{
		this.historyID = id;
	}
}

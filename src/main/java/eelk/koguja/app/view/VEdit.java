/*
 * Base class for edit views that holds the edited object's id and save mode. getMode reports
 * SaveAdd until a subclass sets another mode with setMode.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class VEdit extends View implements ILoad, ISave {
	protected Integer objectID;
	private ISave.SaveMode saveMode;

	public VEdit(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VEdit(Composite parent, int style) {
		super(parent, style);
	}

    public Integer getObjectID() {
		return objectID;
	}

	public void setObjectID(Integer objectID) {
		this.objectID = objectID;
	}

	public SaveMode getMode() {
		return saveMode == null ? ISave.SaveMode.SaveAdd : saveMode;
	}

    protected void setMode(ISave.SaveMode value) {
		this.saveMode = value;
	}
}

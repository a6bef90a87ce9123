/*
 * Base for edit sequences that hold the id of the object to modify, with -1 meaning no id is set.
 */
package eelk.koguja.app.seq;

import org.eclipse.swt.widgets.Shell;

public abstract class SeqModify extends Sequence
{
	private int objectId = -1;

	public SeqModify(Shell parent) 
	{
		super(parent);
	}

	public int getObjectId() 
	{
		return objectId;
	}

	public void setObjectId(int value) 
	{
		objectId = value;
	}
}

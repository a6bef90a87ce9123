/*
 * Opens the connection edit dialog. An existing configuration is loaded only when the object id is
 * zero or greater; otherwise the dialog starts empty. The caller reads the result through
 * getConnection.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgConnectionEdit;
import eelk.koguja.lib.model.DomConnectionConfiguration;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyConnection extends SeqModify
{
	private DlgConnectionEdit dlgConnectionEdit;

    public SeqModifyConnection(Shell parent)
	{
        super(parent);
    }

    public DomConnectionConfiguration getConnection()
	{
        // This returns null until exec has created the dialog and its view.
        if (dlgConnectionEdit != null)
			if (dlgConnectionEdit.getView() != null)
				return dlgConnectionEdit.getView().getConnection();
        return null;
    }

    public void setConnection(DomConnectionConfiguration conn)
	{
        // The argument is not used; the object id is set to -1, so the next exec loads no existing
        // entry.
        this.setObjectId(-1);
    }

	@Override
	protected SeqResult exec()
	{
		if (dlgConnectionEdit == null)
			dlgConnectionEdit = new DlgConnectionEdit(modalParent);
		dlgConnectionEdit.create();
		// A negative id, as set by setConnection, leaves the view without an object id.
		if (getObjectId() >= 0)
			dlgConnectionEdit.getView().setObjectID(getObjectId());

		if (dlgConnectionEdit.open() != Window.OK)
			return SeqResult.SeqCancelled;
		return SeqResult.SeqCompleted;
	}
}

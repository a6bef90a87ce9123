/*
 * Opens the address edit dialog, either for an existing address id or for an address object handed
 * in, and reports completion only when the dialog closes with OK.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.lib.model.DomAddress;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyAddress extends SeqModify {
    private DomAddress address = null;
    private boolean isCongregationAddress = false;
    private DlgAddressEdit dlgAddress;

    public SeqModifyAddress(Shell parent) {super(parent);}

    /**
     * Returns the address from the dialog's view, not the field passed to setAddress; it is null
     * until exec has created the dialog.
     */
    public DomAddress getAddress() {
        if (dlgAddress != null)
            if (dlgAddress.getView() != null)
                return dlgAddress.getView().getAddress();

        return null;
    }

    public void setAddress(DomAddress address) {
        // Resets the id to -1 so that exec edits this object instead of loading an earlier id.
        super .setObjectId(-1);
        this.address = address;
    }

    public boolean isCongregationAddress() {return isCongregationAddress;}

    public void setCongregationAddress(boolean value)
    {
        isCongregationAddress = value;
    }

    @Override
    protected SeqResult exec() {
        if (dlgAddress == null) {
            dlgAddress = new DlgAddressEdit(modalParent);
        }
        dlgAddress.create();
        dlgAddress.getView().setCongregationAddress(isCongregationAddress());
        // An id of 0 or more makes the view load by id and ignores the address field; -1 falls
        // back to the address object.
        if (super .getObjectId() >= 0)
            dlgAddress.getView().setObjectID(super .getObjectId());
        else
            dlgAddress.getView().setAddress(address);
        if (dlgAddress.open() != Window.OK)
            return SeqResult.SeqCancelled;
        return SeqResult.SeqCompleted;
    }
}

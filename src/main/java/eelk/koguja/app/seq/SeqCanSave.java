/*
 * Base for sequences that decide whether an edited record may be saved. A subclass asks the user
 * through warn and stores the answer with setSaveAction, and callers read it back through
 * getSaveAction. setObject must be called before warn, which reads the record's modifier fields.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.util.MessageResult;

import org.eclipse.swt.widgets.Shell;

/** For use only with classes that have modified-by and modified-on fields and implement BusinessObject.
 */
public abstract class SeqCanSave<D extends BusinessObject> extends Sequence {

    protected static final SaveAction DEFAULT_SAVE_ACTION = SaveAction.Save;
    private D object;
    private SeqCanSave.SaveAction saveAction;

    public SeqCanSave(Shell parent) {
        super(parent);
    }

    public D getObject() {
        return object;
    }

    public void setObject(D value) {
        object = value;
    }

    /**
     * This answers Save until a non-null action has been stored.
     */
    public SaveAction getSaveAction() {
        return saveAction == null ? DEFAULT_SAVE_ACTION : saveAction;
    }

    protected void setSaveAction(SaveAction value) {
        // A null value is ignored, so whatever action was stored before is kept.
        if(value == null) {
            return;
        }
        saveAction = value;
    }

    /**
     * The message key gets the "Msg." prefix; Yes maps to Save, No to Skip, and any other answer
     * to Cancel.
     */
    protected SaveAction warn(String msgkey) {
        MessageResult mr =
            GuiUtil.warningDialog(
                parent,
                "Msg." + msgkey,
                object.getModified_by(),
                object.getModified_on());

        if(mr == MessageResult.Yes) {
            return SaveAction.Save;
        }
        if(mr == MessageResult.No) {
            return SaveAction.Skip;
        }
        return SaveAction.Cancel;
    }

    public static enum SaveAction {Save, Skip, Cancel}
}

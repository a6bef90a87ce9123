/*
 * Lets the user edit one funeral record shown in a VFuneralEdit view, then save it or print a
 * report on it. open() builds the widgets when needed and runs load() under a progress operation,
 * and shows the dialog only when loading succeeded. okPressed() collects the input, may ask for a
 * modification comment through DlgComment, and calls save(). For updates, save() first runs a
 * SeqCanSaveFuneral check sequence, then writes through the view under a progress operation. The
 * report button reuses this save path and then runs SeqReportFuneralDetails on the funeral. Shell
 * size and position are read from preferences on creation and written back in savePreferences().
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveFuneral;
import eelk.koguja.app.seq.SeqReportFuneralDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VFuneralEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.FuneralResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Funeral Edit Dialog (Maintain Funeral of a Deceased)
 */
public class DlgFuneralEdit extends DlgEdit {
    private static final Logger logger = LogManager.getLogger(DlgFuneralEdit.class);

    /**
     * Minimum shell size in pixels, applied in createContents before any stored size is restored.
     */
    private static final int MIN_WIDTH = 650;
    private static final int MIN_HEIGHT = 760;

    /**
     * Preference keys for the stored shell width, height and position; createContents restores a
     * pair only when both of its keys are present.
     */
    private static final String FUNERAL_EDIT_WIDTH = "funeral_edit.width";
    private static final String FUNERAL_EDIT_HEIGHT = "funeral_edit.height";
    private static final String FUNERAL_EDIT_X = "funeral_edit.x";
    private static final String FUNERAL_EDIT_Y = "funeral_edit.y";

    /**
     * These are set inside anonymous progress runnables and read after Operation.run returns; the
     * runnables cannot assign a local variable, so fields carry the results out.
     */
    private boolean loadSucceeded;
    /**
     * Set only by save(); buttonPressed also reads it to decide whether the report may run after a
     * save.
     */
    private boolean saveSucceeded;

    /**
     * Created on the first update save and reused, with a new target object set, for later saves.
     */
    private SeqCanSaveFuneral seqCanSaveFuneral;

    private VFuneralEdit vwFuneralEdit;

    /**
     * Constructor using shell parent.
     *
     * @param parent
     *            shell
     */
    public DlgFuneralEdit(final Shell parent) {
        super(parent);
    }

    /**
     * Constructor using ShellProvider parent.
     *
     * @param parent
     *            shell provider
     */
    public DlgFuneralEdit(final IShellProvider parent) {
        super(parent);
    }

    /**
     * Get view.
     * 
     * @return VFuneralEdit view
     */
    public VFuneralEdit getView() {
        return vwFuneralEdit;
    }

    @Override
    public int open() {
        // The view is null before the first create() and disposed after an earlier close, so the
        // widgets are rebuilt before load() uses the view.
        if (getView() == null || getView().isDisposed()) {
            create();
        }

        // A failed load never shows the dialog; the caller gets CANCEL as the return code.
        if (load()) {
            return super.open();
        } else {
            return Window.CANCEL;
        }
    }

    @Override
    public Control createContents(Composite parent) {
        final Composite panel = (Composite) super.createContents(parent);

        getShell().setText(Resources.getString("DlgFuneralEdit"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // restore dialog dimensions from preferences
        IPreferenceStore store = Preferences.getStore();

        // A stored width without a height, or the reverse, is ignored and the default size is
        // kept.
        if (store.contains(FUNERAL_EDIT_WIDTH) && store.contains(FUNERAL_EDIT_HEIGHT)) {
            getShell().setSize(store.getInt(FUNERAL_EDIT_WIDTH), store.getInt(FUNERAL_EDIT_HEIGHT));
        }

        if (store.contains(FUNERAL_EDIT_X) && store.contains(FUNERAL_EDIT_Y)) {
            getShell().setLocation(store.getInt(FUNERAL_EDIT_X), store.getInt(FUNERAL_EDIT_Y));
        }

        return panel;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite panel = (Composite) super.createDialogArea(parent);

        vwFuneralEdit = new VFuneralEdit(panel);
        vwFuneralEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK_ID saves, YES_ID is the report button handled in buttonPressed, and CANCEL_ID closes
        // the dialog without saving.
        createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
        createButton(parent, IDialogConstants.YES_ID, Resources.getString("DlgFuneralEdit.btnReport"), false);
        createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
    }

    @Override
    protected void savePreferences() {
        super.savePreferences();

        IPreferenceStore store = Preferences.getStore();

        // save dialog location and dimensions to preferences
        store.setValue(FUNERAL_EDIT_WIDTH, getShell().getSize().x);
        store.setValue(FUNERAL_EDIT_HEIGHT, getShell().getSize().y);

        store.setValue(FUNERAL_EDIT_X, getShell().getLocation().x);
        store.setValue(FUNERAL_EDIT_Y, getShell().getLocation().y);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The report branch runs only when the view can collect valid input; if it cannot, the
        // report button does nothing.
        super.buttonPressed(buttonId);

        // report button: save first when needed, then show the funeral report
        if (buttonId == IDialogConstants.YES_ID && vwFuneralEdit.collect()) {
            boolean nochanges = false;

            // A new funeral, or an update that asks for a comment, must be saved before the report
            // and needs the user's confirmation. If the user declines, nothing is saved and the
            // report then depends on saveSucceeded.
            if (vwFuneralEdit.getMode().equals(ISave.SaveMode.SaveAdd) ||
                (vwFuneralEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwFuneralEdit.askCommentOnSave())) {
                if (GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save")) {
                    okPressed();
                }
            } else {
                // No save is needed, so the dialog closes through the superclass's okPressed and
                // the report uses the funeral as it is in the view.
                super.okPressed();

                nochanges = true;
            }

            // The report gets a one-element result list that wraps the view's current funeral,
            // with the main window's shell as parent.
            if (saveSucceeded || nochanges) {
                List<Result> results = new ArrayList<Result>();
                results.add(new FuneralResult(getView().getFuneral()));
                Sequence.execSequence(new SeqReportFuneralDetails(DlgMain.instance().getShell(), results, false));
            }
        }
    }

    @Override
    protected void okPressed() {
        // If collect() returns false, the dialog stays open and nothing is saved.
        if (getView().collect()) {
            DlgComment dlg = new DlgComment(this);

            boolean save = false;

            // if update with comment in effect, ask for comment
            if (getView().askCommentOnSave()) {
                // If the comment dialog is cancelled, save stays false and the edit dialog stays
                // open.
                if (dlg.open() == IDialogConstants.OK_ID) {
                    // set modified comment
                    getView().getFuneral().setModifiedComment(dlg.getCommentText());

                    save = true;
                }
            } else {
                // save
                save = true;
            }

            // The dialog closes only when save() returns true, which includes the case where the
            // check sequence chose Skip.
            if (save && save()) {
                super.okPressed();
            }
        }
    }

    /**
     * Load funeral.
     * 
     * @return true if success
     */
    private boolean load() {
        // Reset first so that a true value from an earlier open cannot hide a failed load.
        loadSucceeded = false;

        IRunnableWithProgress loadFuneral = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    getView().load(monitor);

                    loadSucceeded = true;

                } catch (SQLException e) {
                    // Both the SQLException and ObjectNotFound handlers end the monitor before the
                    // error is reported, and leave loadSucceeded false.
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));

                    loadSucceeded = false;
                } catch (ObjectNotFound e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("ObjectNotFound"));

                    loadSucceeded = false;
                }
            }
        };

        Operation.run(getShell(), true, loadFuneral);

        // The view is refreshed on failure as well as on success, before the result is returned.
        getView().refresh();

        return loadSucceeded;
    }

    /**
     * Save funeral.
     * 
     * @return true if success
     */
    private boolean save() {
        // The check sequence runs only for updates; new funerals go straight to the write.
        if (getView().getMode() == ISave.SaveMode.SaveUpdate) {
            // precondition checks before save of the funeral
            if (seqCanSaveFuneral == null) {
                seqCanSaveFuneral = new SeqCanSaveFuneral(getShell());
            }
            seqCanSaveFuneral.setObject(getView().getFuneral());
            Sequence.execSequence(seqCanSaveFuneral);

            // Any action other than Save stops here without writing: Skip returns true so the
            // dialog closes, and any other action returns false so it stays open.
            if (seqCanSaveFuneral.getSaveAction() != SeqCanSave.SaveAction.Save) {
                return seqCanSaveFuneral.getSaveAction() == SeqCanSave.SaveAction.Skip;
            }
        }

        // Preset to true; the runnable replaces it with the view's save result, or with false on
        // an SQLException.
        saveSucceeded = true;

        IRunnableWithProgress saveFuneral = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    saveSucceeded = getView().save(monitor);

                } catch (SQLException e) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Save"));

                    saveSucceeded = false;
                }
            }
        };

        Operation.run(getShell(), true, saveFuneral);

        return saveSucceeded;
    }

}

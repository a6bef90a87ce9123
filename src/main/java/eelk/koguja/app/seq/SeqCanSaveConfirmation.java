/*
 * Decides whether an edited confirmation may be saved. exec asks the confirmation edit service
 * whether the record is dirty; when it is, exec shows the warning and keeps the user's choice, and
 * otherwise it keeps Save. The check runs through Operation.run on the parent shell, and its
 * answer comes back through a field read after the call.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.service.ConfirmationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqCanSaveConfirmation extends SeqCanSave<DomConfirmation> {

    public static final Logger logger = LogManager.getLogger(SeqCanSaveConfirmation.class);

    private static final ConfirmationEditService confirmationEditService = new ConfirmationEditService();

    private boolean isDirty;

    public SeqCanSaveConfirmation(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec () {
        // The result is always SeqCompleted, and callers read the decision from getSaveAction: a
        // dirty record answered with Yes gives Save, and with Cancel gives Cancel.
        setSaveAction(isDirty() ? warn("Dirty.Confirmation") : SaveAction.Save);
        return SeqResult.SeqCompleted;
    }

    private boolean isDirty() {
        // The flag is cleared for every check, because the anonymous runnable below can only
        // report through a field, not a local variable.
        isDirty = false;

        Operation.run(parent, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
                try {
                    p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
                    ServiceResult<Boolean> dirtyResult = confirmationEditService.isDirty(getObject());
                    if(dirtyResult.isFailure()) {
                        // A failed service result is turned into an SQLException so the catch
                        // below logs and reports it under the "Load" key; the flag stays false,
                        // and exec then stores Save.
                        throw new SQLException(dirtyResult.getError().getMessage(), dirtyResult.getError().getCause());
                    }
                    // A null value is treated as not dirty.
                    isDirty = Boolean.TRUE.equals(dirtyResult.getValue());
                    p.done();
                } catch(SQLException ex) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(
                            ex,
                            logger,
                            Resources.getErrString("Load"));
                }
            }
        });
        return isDirty;
    }
}

/*
 * Decides whether an edited donation may be saved. exec runs the donation edit service's dirty
 * check, then either warns the user and stores their choice or stores Save directly. The check
 * runs through Operation.run on the parent shell, and the runnable writes its answer into a field
 * that isDirty returns afterwards.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.service.DonationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqCanSaveDonation extends SeqCanSave<DomDonation> {

    public static final Logger logger = LogManager.getLogger(SeqCanSaveDonation.class);

    private static final DonationEditService donationEditService = new DonationEditService();

    private boolean isDirty;

    public SeqCanSaveDonation(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec () {
        // SeqCompleted is returned in every case; the decision lives in the save action, so a
        // dirty record answered with No ends as Skip.
        setSaveAction(isDirty() ? warn("Dirty.Donation") : SaveAction.Save);
        return SeqResult.SeqCompleted;
    }

    private boolean isDirty() {
        // The flag is reset before the run; the runnable writes here because an anonymous class
        // cannot assign an enclosing local variable.
        isDirty = false;

        Operation.run(parent, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
                try {
                    p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
                    ServiceResult<Boolean> dirtyResult = donationEditService.isDirty(getObject());
                    if(dirtyResult.isFailure()) {
                        // A failure from the service is converted to an SQLException and handed to
                        // the exception handler below with the "Load" key; the flag remains false,
                        // so no warning appears and Save is stored.
                        throw new SQLException(dirtyResult.getError().getMessage(), dirtyResult.getError().getCause());
                    }
                    // A null value yields not dirty.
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

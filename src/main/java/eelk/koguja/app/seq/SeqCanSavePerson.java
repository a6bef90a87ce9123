/*
 * exec runs the person read service's dirty check inside Operation.run on the parent shell, then
 * stores either the user's answer to the warning or Save. A failed check is not reported anywhere;
 * it simply counts as not dirty.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/** Check if a record has been modified after it was loaded into the application.
 *  If so issue a warning and let the user put it into the state he wants.
 */
public class SeqCanSavePerson extends SeqCanSave<DomPerson> {

    public static final Logger logger = LogManager.getLogger(SeqCanSavePerson.class);

    private static final PersonReadService personReadService = new PersonReadService();

    private boolean isDirty;

    public SeqCanSavePerson(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec () {
        setSaveAction(isDirty() ? warn("Dirty.Person") : SaveAction.Save);
        return SeqResult.SeqCompleted;
    }

    private boolean isDirty() {
        // The flag is reset each run; the anonymous runnable cannot write a local variable, so
        // this field holds its result.
        isDirty = false;

        Operation.run(parent, true, new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
                // The task label is a fixed string rather than a resource lookup.
                p.beginTask("Loading", IProgressMonitor.UNKNOWN);

                ServiceResult<Boolean> result = personReadService.isDirty(getObject());
                // Both a failed result and a null value count as not dirty, so exec then stores
                // Save without a warning.
                isDirty = result.isSuccess() && Boolean.TRUE.equals(result.getValue());

                p.done();
            }
        });
        return isDirty;
    }
}

/*
 * Chooses the funeral record for a person. After a write-permission check, it loads any funeral
 * already stored for that person and event date, then asks the user, through the selection dialog,
 * to reuse that record or start a new default one. The person and event date have to be set on the
 * base class before exec runs, because findFuneral and createFuneral both use them. When exec
 * completes, getEvent returns the chosen funeral and isNewEvent reports whether it was built here.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.service.FuneralEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * When person has been selected, then check for an already
 * existing funeral for person.
 *
 */
public class SeqPersonFuneralSearch extends SeqPersonEventSearch<DomFuneral> {
    private static final Logger logger = LogManager.getLogger(SeqPersonFuneralSearch.class);
    private static final FuneralEditService funeralEditService = new FuneralEditService();

    private DlgSelectEvent dlgSelectEvent;

    public SeqPersonFuneralSearch(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) {
            return SeqResult.SeqFailed;
        }

        // initialize funeral (search funeral for same data)
        findFuneral();

        // now show dialog
        if (dlgSelectEvent == null) {
            dlgSelectEvent = new DlgSelectEvent(modalParent);
        }

        // The found funeral can be chosen only if the lookup returned one; on failure or no match,
        // the event remains null.
        dlgSelectEvent.setCanUseFound(getEvent() != null);

        if (dlgSelectEvent.open() != Window.OK) {
            return SeqResult.SeqCancelled;
        }

        // CREATE_NEW swaps in a default funeral; otherwise the loaded funeral is kept and given
        // this person's id.
        if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
            setEvent(createFuneral());
            setIsNewEvent(true);
        } else {
            setIsNewEvent(false);
            getEvent().setPersonId(getPerson().getId());
        }

        return SeqResult.SeqCompleted;
    }

    /**
     * Create default funeral from matching person.
     * @return Funeral object
     */
    private DomFuneral createFuneral() {

        DomFuneral result = new DomFuneral();

        result.setState(DEFAULT_STATE);

        result.setCongregationName(Resources.getGenString("Unknown"));
        // The base class's java.util.Date is copied into a new java.sql.Date for the record.
        result.setEventDate(new Date(getEventDate().getTime()));

        result.setPersonId(getPerson().getId());
        // The death date is taken from the person record. Death place and certificate number get
        // the localized Unknown text, and both the permission flag and the reburial flag start
        // false.
        result.setDeathDate(getPerson().getDeathDate());

        result.setDeathPlace(Resources.getGenString("Unknown"));
        result.setDeathCertNo(Resources.getGenString("Unknown"));
        result.setBurialPermission(false);
        result.setIsReburial(false);

        return result;
    }

    /**
     * Find funeral for same date and person.
     */
    private void findFuneral() {
        // Cleared up front so that a failed lookup cannot leave an earlier funeral in place.
        setEvent(null);

        Operation.run(parent, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
                try {
                    p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
                    ServiceResult<DomFuneral> funeralResult = funeralEditService.loadFuneralForPerson(getEventDate(), getPerson());
                    if (funeralResult.isFailure()) {
                        // Rethrown as SQLException so that the single catch block ends the monitor
                        // and reports the load error; the event is then still null.
                        throw new SQLException(funeralResult.getError().getMessage(), funeralResult.getError().getCause());
                    }
                    setEvent(funeralResult.getValue());

                    p.done();
                } catch (SQLException ex) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(ex,logger, Resources.getErrString("Load"));
                }
            }
        });
    }
}

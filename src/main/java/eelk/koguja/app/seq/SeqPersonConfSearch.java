/*
 * Picks the confirmation record to link to a person. After a write-permission check, it searches
 * for an existing confirmation matching the person and event date. The selection dialog then
 * offers to reuse that record or to build a new default one. The caller must set the person and
 * event date beforehand, since the lookup and the default builder both depend on them. The outcome
 * is left in the base class: getEvent holds the confirmation and isNewEvent tells whether it was
 * newly built.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.service.ConfirmationEditService;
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
 * When person is selected then check if there is an confirmation
 * already for person.
 * Use returned confirmation as default.
 */
public class SeqPersonConfSearch extends SeqPersonEventSearch<DomConfirmation> {

    private static final Logger logger = LogManager.getLogger(SeqPersonConfSearch.class);
    private static final ConfirmationEditService confirmationEditService = new ConfirmationEditService();

    private DlgSelectEvent dlgSelectEvent;

    public SeqPersonConfSearch(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) {
            return SeqResult.SeqFailed;
        }

        // initialize confirmation (search confirmation for same data)
        findConfirmation();

        // now show dialog
        if (dlgSelectEvent == null) {
            dlgSelectEvent = new DlgSelectEvent(modalParent);
        }

        // Reusing is enabled only when a confirmation was found; if the lookup failed or matched
        // nothing, the event is still null.
        dlgSelectEvent.setCanUseFound(getEvent() != null);

        if (dlgSelectEvent.open() != Window.OK) {
            return SeqResult.SeqCancelled;
        }

        // CREATE_NEW discards any found record in favour of a default one; any other result keeps
        // the loaded confirmation and links it to this person.
        if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
            setEvent(createConfirmation());
            setIsNewEvent(true);
        } else {
            setIsNewEvent(false);
            getEvent().setPersonId(getPerson().getId());
        }

        return SeqResult.SeqCompleted;
    }

    /**
     * Create default confirmation from matching person.
     * @return Confirmation object
     */
    private DomConfirmation createConfirmation() {

        // Congregation name gets the localized Unknown text, the state gets DEFAULT_STATE, and the
        // event date is copied into a java.sql.Date.
        DomConfirmation result = new DomConfirmation();

        result.setState(DEFAULT_STATE);

        result.setCongregationName(Resources.getGenString("Unknown"));
        result.setEventDate(new Date(getEventDate().getTime()));

        result.setPersonId(getPerson().getId());

        return result;
    }

    private void findConfirmation() {
        // Reset before loading, so that a failure here cannot leave a stale confirmation from a
        // previous run.
        setEvent(null);

        Operation.run(parent, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
                try {
                    p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);

                    // The base class stores a java.util.Date, so the date is converted to
                    // java.sql.Date before it is passed to the service.
                    ServiceResult<DomConfirmation> confirmationResult = confirmationEditService.loadConfirmationForPerson(
                            new Date(getEventDate().getTime()), getPerson());
                    if (confirmationResult.isFailure()) {
                        // Turning the failed result into SQLException routes it into the catch
                        // below, which closes the monitor and shows the load error.
                        throw new SQLException(confirmationResult.getError().getMessage(), confirmationResult.getError().getCause());
                    }
                    setEvent(confirmationResult.getValue());

                    p.done();
                } catch (SQLException ex) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
                }
            }
        });

    }
}

/*
 * Decides which baptism record a person should be linked to. After a write-permission check, it
 * looks for an existing baptism for the person and event date, then lets the user either reuse
 * that record or create a new default one. The person and event date must be set on the base class
 * before exec, because both the lookup and the default builder read them. Afterwards, callers read
 * the chosen baptism from getEvent and whether it is new from isNewEvent.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.service.BaptismEditService;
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
 * When person is selected then check if there is an baptism
 * already for person.
 * Use returned baptism as default.
 */
public class SeqPersonBaptismSearch extends SeqPersonEventSearch<DomBaptism> {
    private static final Logger logger = LogManager.getLogger(SeqPersonBaptismSearch.class);
    private static final BaptismEditService baptismEditService = new BaptismEditService();

    private DlgSelectEvent dlgSelectEvent;

    public SeqPersonBaptismSearch(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) {
            return SeqResult.SeqFailed;
        }

        // initialize baptism (search baptism for same data)
        findBaptism();

        // now show dialog
        if (dlgSelectEvent == null) {
            dlgSelectEvent = new DlgSelectEvent(modalParent);
        }

        // The option to reuse the found record is enabled only when the lookup returned a baptism;
        // a failed or empty lookup leaves the event null.
        dlgSelectEvent.setCanUseFound(getEvent() != null);

        if (dlgSelectEvent.open() != Window.OK) {
            return SeqResult.SeqCancelled;
        }

        // Choosing CREATE_NEW replaces any found baptism with a fresh default one; otherwise the
        // loaded baptism is kept and tied to this person's id.
        if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
            setEvent(createBaptism());
            setIsNewEvent(true);
        } else {
            setIsNewEvent(false);
            getEvent().setPersonId(getPerson().getId());
        }

        return SeqResult.SeqCompleted;
    }

    /**
     * Create default baptism from matching person.
     * @return Baptism object
     */
    private DomBaptism createBaptism() {

        // Fields with no known value get placeholders: the congregation name is the localized
        // Unknown text and the god-father flag is false. The event date is copied into a new
        // java.sql.Date.
        DomBaptism result = new DomBaptism();

        result.setState(DEFAULT_STATE);

        result.setCongregationName(Resources.getGenString("Unknown"));
        result.setEventDate(new Date(getEventDate().getTime()));

        result.setPersonId(getPerson().getId());

        result.setIsGodFather(false);

        return result;
    }

    private void findBaptism() {
        // Cleared first, so that an event from an earlier run cannot survive a failed lookup.
        setEvent(null);

        Operation.run(parent, true, new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
                try {
                    p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
                    ServiceResult<DomBaptism> baptismResult = baptismEditService.loadBaptismForPerson(getEventDate(), getPerson());
                    if (baptismResult.isFailure()) {
                        // A failed service result is rethrown as SQLException so that one catch
                        // block ends the monitor and reports the error; the event then stays null.
                        throw new SQLException(baptismResult.getError().getMessage(), baptismResult.getError().getCause());
                    }
                    setEvent(baptismResult.getValue());

                    p.done();
                } catch (SQLException ex) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
                }
            }
        });

    }
}

/*
 * Deletes the selected funeral records in three steps: a delete permission check for every id, one
 * confirmation prompt, then one service delete per id. Delete events are sent only after every
 * delete has succeeded, one event per id. setObjects must be called first, because every loop here
 * reads getObjects().
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.FuneralEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class SeqDeleteFuneral extends SeqDelete {
    public static final Logger logger = LogManager.getLogger(SeqDeleteFuneral.class);

    /**
     * A single service instance is shared by all instances of this sequence.
     */
    private static final FuneralEditService funeralEditService = new FuneralEditService();

    public SeqDeleteFuneral(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        // check permission to delete each funeral record
        for (Result r : getObjects()) {
            // The first id without delete permission ends the sequence before the prompt is shown,
            // so nothing is deleted.
            if (!DbUtil.checkUserFuneral(IDbUtil.Permission.Delete, r.getId(),
                    GuiUtil.activeShell())) {
                return SeqResult.SeqFailed;
            }
        }

        // confirmation dialog prompting the user to delete
        if (!GuiUtil.confirmationDialog(parent, "Msg.Delete.Funeral")) {
            return SeqResult.SeqCancelled;
        }

        // perform the delete
        try {
            for (Result r : getObjects()) {
                ServiceResult<Integer> deleteResult = funeralEditService.deleteFuneral(r.getId());
                // A delete counts only when the call did not fail and reported at least one row.
                // For example, a value of 0 throws ObjectNotFound. The null test must come before
                // the < 1 test, because unboxing null throws NullPointerException.
                if (deleteResult.isFailure() ||
                        deleteResult.getValue() == null ||
                        deleteResult.getValue() < 1) {
                    throw new ObjectNotFound(r.getId());
                }
            }

        } catch (ObjectNotFound ex) {
            // When this path is taken, the loop has stopped at the failing id and no delete events
            // are sent, including for ids already deleted in this loop.
            SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
            return SeqResult.SeqFailed;
        }
        // notify those who care about the change of data in the db
        notifyDeletedListeners();

        return SeqResult.SeqCompleted;
    }

    @Override
    protected void notifyDeletedListeners() {
        for (Result r : getObjects()) {
            // Listeners receive a new object that carries only the id of the deleted record.
            DomFuneral p = new DomFuneral();
            p.setId(r.getId());
            BusinessObjectEventFactory.notifyDeleteListeners(p);
        }
    }
}

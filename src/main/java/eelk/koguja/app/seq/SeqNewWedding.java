/*
 * Runs the new-wedding step after the shared new-event checks and opens a wedding edit dialog.
 * Before the dialog opens, it tries to fill in groom and bride from the current person selection.
 * On OK it announces the new wedding to create listeners, but only while the main view is in
 * wedding mode. setWedPersons loads each selected person by id through the read service and hands
 * it to setWedPerson, which puts the person on the groom or bride side by sex. The dialog is
 * created before this prefill so that its view can take the ids.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.dlg.DlgWeddingEdit;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Create new wedding with selected persons linked to this
 * wedding.
 */

public class SeqNewWedding extends SeqNewEvent {

    public static final Logger logger = LogManager.getLogger(SeqNewWedding.class);
    /**
     * Static and shared by all instances; here it is used only to load the selected persons by id.
     */
    private static final PersonReadService personReadService = new PersonReadService();


    private DlgWeddingEdit dlgWeddingEdit;

    public SeqNewWedding(Shell parent) {
        super(parent);
    }

    @Override
    protected SeqResult exec() {
        SeqResult result = super.exec();
        if (result != SeqResult.SeqProceeded) {
            return result;
        }

        // Create a new wedding
        if (dlgWeddingEdit == null) {
            dlgWeddingEdit = new DlgWeddingEdit(modalParent);
        }

        // Has to run before open because it writes into the dialog's view; when the prefill is
        // skipped or a load fails, the fields stay unset and the dialog still opens.
        setWedPersons();

        if (dlgWeddingEdit.open() == Window.OK) {
            if (DlgMain.instance().getVMain().getMode() == SearchMode.WEDDING) {
                DomWedding wedding = dlgWeddingEdit.getView().getWedding();
                BusinessObjectEventFactory.notifyCreateListeners(wedding);
            }
            return SeqResult.SeqCompleted;
        } else {
            return SeqResult.SeqCancelled;
        }
    }

    /**
     * Initialize dialog with selected person.
     * Sex 0 sets the person as groom, otherwise as bride.
     * @param person Person data
     */
    private void setWedPerson(DomPerson person) {
        if (person.getSex() == 0) { // groom
            dlgWeddingEdit.getView().setGroomId(person.getId());
        } else { // bride
            dlgWeddingEdit.getView().setBrideId(person.getId());
        }
    }

    /**
     * One selected person is prefilled by sex. Two persons of different sex are both prefilled;
     * for example, sexes 1 and 0 make the first the bride and the second the groom. No selection,
     * more than two, two of the same sex, or a failed load prefills nothing.
     */
    private void setWedPersons() {

        if (getSelectedPersonsCount() == 0) {
            return;
        } else if (getSelectedPersonsCount() > 2) {
            // Only 1 or 2 persons allowed
            // Else just skip.
            return;
        }

        dlgWeddingEdit.create();
        ServiceResult<DomPerson> person1Result = personReadService.getPerson(getSelectedPersonId(0));
        if (person1Result.isFailure()) {
            // The load error is shown to the user and nothing is prefilled, but exec still goes on
            // to open the dialog.
            ServiceErrorPresenter.show(person1Result.getError(), logger, "Load", "PersonNotFound");
            return;
        }

        DomPerson person1 = person1Result.getValue();
        if (getSelectedPersonsCount() == 1) {
            setWedPerson(person1);
            return;
        }

        // Get second person. When same sex then abort.
        // else set persons fields.
        ServiceResult<DomPerson> person2Result = personReadService.getPerson(getSelectedPersonId(1));
        if (person2Result.isFailure()) {
            ServiceErrorPresenter.show(person2Result.getError(), logger, "Load", "PersonNotFound");
            return;
        }

        DomPerson person2 = person2Result.getValue();
        if (person1.getSex().equals(person2.getSex())) {
            return;
        }
        setWedPerson(person1);
        setWedPerson(person2);
    }
}

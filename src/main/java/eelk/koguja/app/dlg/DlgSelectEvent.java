/*
 * Asks whether to use an event that was found or to create a new one, through a two-answer
 * question view, and keeps the choice as a SelectEventResult. setCanUseFound may be called before
 * or after the dialog area exists. The stored flag picks the question text and enables or disables
 * the first answer when the area is built, and it also updates a live view directly. okPressed
 * turns the selected answer index into the result, and cancelPressed resets the result to NONE.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VQuestionOption;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSelectEvent extends OKCancelDialog {

    // Size
    private static final int MIN_WIDTH = 360;
    private static final int MIN_HEIGHT = 180;

    /**
     * Each constant carries a fixed int, with NONE 0, USE_FOUND 1 and CREATE_NEW 2, which only
     * this package can read through getType.
     */
    public enum SelectEventResult {
        NONE(0),
        USE_FOUND(1),
        CREATE_NEW(2),
        ;

        private final int type;

        SelectEventResult(int value) {
            type = value;
        }

        int getType() {
            return type;
        }

    }

    // Result
    private SelectEventResult eventResult = SelectEventResult.NONE;
    /**
     * Defaults to true, so the "use found" answer stays enabled unless a caller turns it off.
     */
    private boolean canUseFound = true;

    // Views
    private VQuestionOption vwQuestionOptions;


    public DlgSelectEvent(Shell parentShell) {
        super(parentShell);
    }

    public DlgSelectEvent(IShellProvider provider) {
        super(provider);
    }


//------------------------------------------------


    public SelectEventResult getEventResult() { return eventResult; }

    public void setCanUseFound(boolean value) {
        canUseFound = value;
        // When the view is not built yet or is disposed, only the field changes, and
        // createDialogArea applies it later.
        if (vwQuestionOptions != null && ! vwQuestionOptions.isDisposed())
            vwQuestionOptions.setAnswerEnabled(0, value);
    }

//------------------------------------------------
// Overridden Methods
//------------------------------------------------

    @Override
    public Control createContents(final Composite parent) {
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgSelectEvent"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    @Override
    protected void okPressed() {
        // Index 0 maps to USE_FOUND and index 1 to CREATE_NEW; any other index leaves eventResult
        // as it was, which is NONE unless set before.
        switch (vwQuestionOptions.getSelectedAnswer()) {
            case 0: eventResult = SelectEventResult.USE_FOUND; break;
            case 1: eventResult = SelectEventResult.CREATE_NEW; break;
        }
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Cancel always clears the result, so a caller never sees an earlier choice after
        // cancelling.
        eventResult = SelectEventResult.NONE;
        super.cancelPressed();
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        final int options = 2;
        vwQuestionOptions = new VQuestionOption(panel, options);
        vwQuestionOptions.setLayoutData(new GridData(GridData.FILL_BOTH));
        // What is passed is a resource key, chosen by canUseFound, while the answer labels below
        // are resolved through Resources first.
        vwQuestionOptions.setQuestion((canUseFound ? "DlgSelectEvent.lblQuestion.Found" : "DlgSelectEvent.lblQuestion.NotFound"));

        vwQuestionOptions.setAnswer(0, Resources.getString("DlgSelectEvent.btnUseFound"));
        vwQuestionOptions.setAnswer(1, Resources.getString("DlgSelectEvent.btnCreateNew"));

        // With canUseFound false, only answer 1, "create new", can be chosen.
        vwQuestionOptions.setAnswerEnabled(0, canUseFound);

        return parent;
    }
}

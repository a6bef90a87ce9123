/*
 * Asks whether an address change should apply to all persons or only to the current ones. It shows
 * a question built from the address text and a person list in a two-answer view. The setters store
 * their value and rebuild the question when the view is live, and createDialogArea uses the stored
 * values when the view is built, so either order of calls works. validateAll reports whether the
 * first answer, all persons, is the one selected.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VQuestionOption;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgValidityAddress extends OKCancelIconDialog {

    // Size
    private static final int MIN_WIDTH = 360;
    private static final int MIN_HEIGHT = 180;

    // Fields
    private String addressText;
    private List<DomPerson> lstPersons;

    // Views
    private VQuestionOption vwQuestionOptions;


    public DlgValidityAddress(Shell parentShell) {
        super(parentShell);
    }

//------------------------------------------------

    private void setQuestion() {
        // The question is skipped until the view exists, and a null address is passed as an empty
        // string.
        if (vwQuestionOptions != null && !vwQuestionOptions.isDisposed())
            vwQuestionOptions.setQuestion("DlgModifyAddress.lblQuestion", (addressText == null ? "" : addressText), lstPersons);
    }

    public void setAddressText(final String value) {
        addressText = value;
        setQuestion();
    }

    public void setPersons(final List<DomPerson> persons) {
        lstPersons = persons;
        setQuestion();
    }

    /**
     * Returns false before the dialog area is built; after that it is true only when answer index
     * 0 is selected.
     */
    public boolean validateAll() {
        if (vwQuestionOptions == null)
            return false;

        return vwQuestionOptions.getSelectedAnswer() == 0;
    }

//------------------------------------------------
// Overridden Methods
//------------------------------------------------

    @Override
    public Control createContents(final Composite parent) {
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgValidityAddress"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        // This title is overwritten in createContents, which sets DlgValidityAddress after
        // super.createContents has called this method.
        getShell().setText(Resources.getString("DlgRemoveAddress"));

        final int options = 2;
        vwQuestionOptions = new VQuestionOption(panel, options);
        vwQuestionOptions.setLayoutData(new GridData(GridData.FILL_BOTH));
        // This applies any address text and persons set before the view existed.
        setQuestion();

        vwQuestionOptions.setAnswer(0, Resources.getString("DlgValidityAddress.btnAllPersons"));
        vwQuestionOptions.setAnswer(1, Resources.getString("DlgValidityAddress.btnCurrentPersons"));

        return parent;
    }
}

package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VQuestionOption;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks whether an address is removed from all listed persons or only from the current ones.
 * Address text and persons may be set before or after the dialog is created.
 */
public class DlgRemoveAddress extends OKCancelIconDialog {
	/** Minimum proportion for this shell. */
	private static final int MIN_WIDTH = 360, MIN_HEIGHT = 180;

	// modules and local members
	private String addressText;
	private List<DomPerson> lstPersons;
	private VQuestionOption vwQuestionOptions;

	/**
	 * Creates dialog for removing address details.
	 *
	 * @param parentShell Parent shell.
	 */
	public DlgRemoveAddress(Shell parentShell) {
        super(parentShell);
    }

    /**
     * Sets the address text and <code>lstPersons</code> into the question, if the view exists.
     */
    private void setQuestion() {
    	// set the address question label
    	if(vwQuestionOptions != null && !vwQuestionOptions.isDisposed())
    		vwQuestionOptions.setQuestion("DlgModifyAddress.lblQuestion", (addressText == null ? "" : addressText), lstPersons);
	}

    /**
     * Sets address value to displaying Object in question label. Used for displaying address details.
     *
     * @param value Address details as String to be displayed.
     */
    public void setAddressText(String value) {
    	// If the view does not exist yet, the value is only stored. createDialogArea applies it
    	// later through setQuestion().
    	this.addressText = value;
    	setQuestion();
    }

    /**
     * Sets address children Objects into question label.
     *
     * @param persons List of address children persons.
     */
    public void setPersons(List<DomPerson> persons) {
		// set persons to label
    	this.lstPersons = persons;
    	setQuestion();
    }
    
    /**
     * Returns true if user wishes to remove all persons from address, false otherwise.
     * 
     * @return True if the first answer is selected.
     */
    public boolean removeAll() {
    	// Returns false when the dialog area was never created.
    	if(vwQuestionOptions == null)
    		return false;
    	int answer = vwQuestionOptions.getSelectedAnswer();
    	// Index 0 is the "all persons" answer set in createDialogArea, so reordering the setAnswer
    	// calls changes what this method returns.
    	return answer == 0;
    }

    @Override
    public Control createContents(Composite parent) {
        Composite panel = (Composite) super.createContents(parent);
        getShell().setText(Resources.getString("DlgRemoveAddress"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        return panel;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
    	Composite panel = (Composite) super.createDialogArea(parent);
    	// Two answers, at indices 0 and 1, matching the setAnswer calls below.
    	int options = 2;

    	vwQuestionOptions = new VQuestionOption(panel, options);
    	vwQuestionOptions.setLayoutData(new GridData(GridData.FILL_BOTH));

		// set question only now, since vwQuestionOptions was not constructed before
		setQuestion();
		
		vwQuestionOptions.setAnswer(0, Resources.getString("DlgRemoveAddress.btnAllPersons"));
		vwQuestionOptions.setAnswer(1, Resources.getString("DlgRemoveAddress.btnCurrentPersons"));

    	return panel;
    }
}

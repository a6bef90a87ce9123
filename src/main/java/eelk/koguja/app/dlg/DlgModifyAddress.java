package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VQuestionOption;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to specify if Person Address should be modified for the whole Person Group as well.
 */

public class DlgModifyAddress extends OKCancelIconDialog {

  /**
   * Minimum width of the dialog.
   */
  private static final int MIN_WIDTH = 360;

  /**
   * Minimum height of the dialog.
   */
  private static final int MIN_HEIGHT = 180;

  /**
   * Displayed Address Text.
   */
  private String addressText;

  /**
   * Person List.
   */
  private List<DomPerson> lstPersons;

  /**
   * Select Options Panel.
   */
  private VQuestionOption vwQuestionOptions;

  /**
   * Standard Ctor with Parent Shell.
   *
   * @param parentShell Parent Shell
   */

  public DlgModifyAddress(Shell parentShell) {
    super(parentShell);
  }

  /**
   * Ctor used by Action.
   *
   * @param parent Parent Shell Provider
   */

  public DlgModifyAddress(IShellProvider parent) {
    this(parent.getShell());
  }

  /**
   * Set Select Options Question according to current Parameters.
   */

  private void setQuestion() {
    // The setters may run before the panel exists or after it is disposed. The values are kept and
    // applied when createDialogArea calls this.
    if (vwQuestionOptions == null || vwQuestionOptions.isDisposed()) return;
    // A null address is shown as an empty string, and the person list is passed on unchanged.
    vwQuestionOptions.setQuestion("DlgModifyAddress.lblQuestion", addressText == null ? "" : addressText, lstPersons);
  }

  /**
   * Set new Address Text. If composite is already created, question is set.
   *
   * @param value new Address Text
   */

  public void setAddressText(String value) {
    addressText = value;
    setQuestion();
  }

  /**
   * Set new Person List. If composite is already created, question is set.
   *
   * @param persons new Person List
   */

  public void setPersons(List<DomPerson> persons) {
    lstPersons = persons;
    setQuestion();
  }

  /**
   * Returns State of Select Options Control or false if not present.
   *
   * @return State of Select Options Control
   */

  public boolean modifyAll() {
    if (vwQuestionOptions == null) return false;
    // Answer 0 is the "all persons" option set in createDialogArea. Any other selection, or no
    // panel yet, gives false.
    return (vwQuestionOptions.getSelectedAnswer() == 0);
  }

  /**
   * Get Information Image Icon.
   * @return Information Image
   */

  @Override
  public Image getImage() {
    return getInfoImage();
  }

  /**
   * Create contents of the dialog.
   *
   * @param parent Parent Composite
   * @return Control (Parent Composite)
   */

  @Override
  public Control createContents(Composite parent) {
    Composite panel = (Composite)super.createContents(parent);
    getShell().setText(Resources.getString("DlgModifyAddress"));
    getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
    return panel;
  }

  /**
   * Create dialog area.
   *
   * @param parent Parent Composite
   * @return Control (Parent Composite)
   */

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite panel = (Composite)super.createDialogArea(parent);
    // number of answer options
    int options = 2;
    // question panel with the answer options
    vwQuestionOptions = new VQuestionOption(panel, options);
    vwQuestionOptions.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    // This must follow the panel's creation so that text and persons set earlier are shown.
    setQuestion();
    // The index order matters because modifyAll treats answer 0 as modifying all persons.
    vwQuestionOptions.setAnswer(0, Resources.getString("DlgModifyAddress.btnAllPersons"));
    vwQuestionOptions.setAnswer(1, Resources.getString("DlgModifyAddress.btnCurrentPersons"));
    // return parent composite
    return parent;
  }

}

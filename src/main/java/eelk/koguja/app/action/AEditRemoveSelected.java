package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

/**Remove the selected items from the current result list.
 */
public class AEditRemoveSelected extends AAbstractAction {

	public AEditRemoveSelected(DlgMain dlgMain,String text) {
		super(dlgMain,text);
	}

	/**Here is the actual code for the action. This is called when user invokes for remove selected.
	 */
	public void run(){
		// This action runs no delete sequence. It only removes the selection from the current
		// result list.
		getMainView().getResultComposite().
        getCurrent().
            removeSelectedResults();
	}
}

package eelk.koguja.app.action;

import eelk.koguja.app.util.util.GuiUtil;

import org.eclipse.jface.action.Action;

/**Select all action from edit menu. The action's asctual code is called only from Menu.
 */
public class AEditSelectAll extends Action {
	/**Instantiate the edit select all menu eleemnt.
	 */
	public AEditSelectAll(String text) {
		super(text);
	}

	/**Here is the actual code for the action. This is called when user invokes for Select All menu item.
	 */
	public void run(){
        // Same shared clipboard helper as Cut, Copy, Paste and Clear, with the SelectAll
        // operation.
        GuiUtil.doClipboardOp(GuiUtil.ClipboardOp.SelectAll);
	}
}

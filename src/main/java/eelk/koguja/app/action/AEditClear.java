package eelk.koguja.app.action;

import eelk.koguja.app.util.util.GuiUtil;

import org.eclipse.jface.action.Action;

/**Clear action from edit menu. The action's asctual code is called only from Menu.
 */
public class AEditClear extends Action {
	/**Instantiate the edit clear menu eleemnt.
	 */
	public AEditClear(String text) {
		super(text);
	}

	/**Here is the actual code for the action. This is called when user invokes for Clear menu item.
	 */
	public void run(){
		// Edit actions share GuiUtil.doClipboardOp and differ only in the ClipboardOp value.
		GuiUtil.doClipboardOp(GuiUtil.ClipboardOp.Clear);
	}
}

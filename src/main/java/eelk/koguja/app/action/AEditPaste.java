package eelk.koguja.app.action;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;

import org.eclipse.jface.action.Action;

/**Paste action from edit menu. The action's asctual code is called only from Menu.
 */
public class AEditPaste extends Action {
	/**Instantiate the edit paste menu eleemnt.
	 */
	public AEditPaste(String text) {
		super(text);
		// Icon comes from the shared ImageFactory collection. The action itself only picks the
		// Paste operation.
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.PASTE));
	
	}

	/**Here is the actual code for the action. This is called when user invokes for Paste menu item.
	 */
	public void run(){
		GuiUtil.doClipboardOp(GuiUtil.ClipboardOp.Paste);
	}
}

package eelk.koguja.app.action;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;

import org.eclipse.jface.action.Action;

/**Copy action from edit menu. The action's asctual code is called only from Menu.
 */
public class AEditCopy extends Action {
	/**Instantiate the edit copy menu eleemnt.
	 */
	public AEditCopy(String text) {
		super(text);
		// Icon comes from the shared ImageFactory collection. Clear and Select All are built
		// without an icon.
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.COPY));
	}

	/**Here is the actual code for the action. This is called when user invokes for Copy menu item.
	 */
	public void run(){
		GuiUtil.doClipboardOp(GuiUtil.ClipboardOp.Copy);
	}
}

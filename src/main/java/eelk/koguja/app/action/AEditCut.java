package eelk.koguja.app.action;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;

import org.eclipse.jface.action.Action;

/**Cut action from edit menu. The action's asctual code is called only from Menu.
 */
public class AEditCut extends Action {
	/**Instantiate the edit cut menu eleemnt.
	 */
	public AEditCut(String text) {
		super(text);
		// Icon comes from the shared ImageFactory collection. The action itself only picks the Cut
		// operation.
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.CUT));
	}

	/**Here is the actual code for the action. This is called when user invokes for Cut menu item.
	 */
	public void run(){
        GuiUtil.doClipboardOp(GuiUtil.ClipboardOp.Cut);
	}
}

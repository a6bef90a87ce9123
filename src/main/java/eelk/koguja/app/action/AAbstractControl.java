/*
 * Base for toolbar contributions that build their own control; it holds the main dialog, exposed
 * by a Lombok-generated getter, and fetches the view and shell from it on demand.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.view.VMain;

import lombok.Getter;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.widgets.Shell;

public abstract class AAbstractControl extends ControlContribution
{
	@Getter
	private final DlgMain dlgMain;

	protected AAbstractControl (DlgMain dlgMain, String id)
	{
		super(id);
		this.dlgMain = dlgMain;
	}

	protected VMain getMainView() {
		return dlgMain.getVMain();
	}

	protected Shell getShell() {
		return dlgMain.getShell();
	}

}

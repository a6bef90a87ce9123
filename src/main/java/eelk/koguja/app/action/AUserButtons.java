/*
 * Toolbar drop-down action for user-related controls. Construction creates the congregation and
 * user button controls and installs a menu creator that builds the drop-down on demand, with one
 * item that runs the congregation action when picked.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class AUserButtons extends AAbstractAction {
	private Menu miPopup;
	private ACongregationButton aCongregationButton;
	private AUserButton aUserButton;

	public AUserButtons(DlgMain rDlgMain, String sLabel) {
		super(rDlgMain, sLabel, IAction.AS_DROP_DOWN_MENU);
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.FINDRELATIVES));
		init();
	}

	private void init() {
		aCongregationButton = new ACongregationButton(getMainDlg(), Resources.getString("MainToolbar.User.Congregation"));
		aUserButton = new AUserButton(getMainDlg(), Resources.getString("MainToolbar.User.User"));
		setMenuCreator(new MenuCreator());
	}

	public void run() {
		System.out.println("valitud button.");
	}

	private class MenuCreator implements IMenuCreator, SelectionListener {
		public void dispose() {
			if (miPopup != null) {
				miPopup.dispose();
				miPopup = null;
			}
		}

		/**
		 * Each request disposes the previous popup before building a new one, so miPopup holds one
		 * menu at a time.
		 */
		public Menu getMenu(Control rParent) {
			dispose();

			miPopup = new Menu(rParent);
			MenuItem mi;
			mi = new MenuItem(miPopup, SWT.NONE);
			mi.setText(Resources.getString("MainToolbar.User.CongregationButton"));
			mi.setData(aCongregationButton);
			
			for (MenuItem mi2 : miPopup.getItems()) {
				mi2.addSelectionListener(this);
			}

			return miPopup;
		}

		/**
		 * No submenu is built for a parent menu; only the Control variant above supplies items.
		 */
		public Menu getMenu(Menu rParent) {
			return null;
		}

		public void widgetSelected(SelectionEvent rEvt) {
			// Each item's data holds the action to run, so anything stored with setData must be an
			// Action or the cast throws.
			if (rEvt.getSource() instanceof MenuItem) {
				Action a = (Action) ((MenuItem) rEvt.getSource()).getData();
				a.run();
			}
		}

		public void widgetDefaultSelected(SelectionEvent rEvt) {
			widgetSelected(rEvt);
		}
	}

}

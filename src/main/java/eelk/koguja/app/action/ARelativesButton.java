/*
 * Toolbar drop-down for finding relatives. Pressing the button searches at level 1, while the
 * arrow opens a popup offering levels 1 to 3. Three AFindRelatives actions are built once and
 * shared by both paths. The popup is rebuilt each time it opens, and the previous one held in
 * miPopup is disposed first.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ARelativesButton extends AAbstractAction {
	/**
	 * Live popup instance; null before the first open and after dispose.
	 */
	private Menu miPopup;
	
	private AFindRelatives actFindLevel1;
	private AFindRelatives actFindLevel2;
	private AFindRelatives actFindLevel3;
	
	public ARelativesButton(DlgMain dlgMain, String text) {
		super(dlgMain, text, SWT.DROP_DOWN);
		
		//*** IMAGE ****
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.FINDRELATIVES));
		
		init();
	}
	
	/**
	 * Must run before setMenuCreator and before any run call, since both use these three actions.
	 * Each action differs only in its label and its level.
	 */
	private void init() {
		
		actFindLevel1 = new AFindRelatives(getMainDlg(), Resources.getString("MainToolbar.RelativesButton.Level1"), 1);
		actFindLevel2 = new AFindRelatives(getMainDlg(), Resources.getString("MainToolbar.RelativesButton.Level2"), 2);
		actFindLevel3 = new AFindRelatives(getMainDlg(), Resources.getString("MainToolbar.RelativesButton.Level3"), 3);
		
		setMenuCreator(new MenuCreator());
	}

	/**
	 * The button face offers no level choice, so it uses the shallowest search.
	 */
	public void run() {
		//press on button itself. Not chevron.
		actFindLevel1.run();
	}
	
	private class MenuCreator implements IMenuCreator, SelectionListener {
		public MenuCreator() {
			
		}
		
		@Override
		public void dispose() {
			if(miPopup != null) {
				miPopup.dispose();
				miPopup = null;
			}
		}

		/**
		 * No cascading submenu is offered; this variant returns null.
		 */
		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}

		@Override
		public Menu getMenu(Control parent) {
			// Dropping the old menu first keeps at most one popup alive at a time.
			dispose();
			
			miPopup = new Menu(parent);
			
			MenuItem item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainToolbar.RelativesButton.Level1"));
			item.setData(actFindLevel1);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainToolbar.RelativesButton.Level2"));
			item.setData(actFindLevel2);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainToolbar.RelativesButton.Level3"));
			item.setData(actFindLevel3);
			
			// This creator is the single listener for all three items; which level runs depends
			// only on each item's data.
			for(MenuItem mi : miPopup.getItems()) {
				mi.addSelectionListener(this);
			}
			
			return miPopup;
		}

		/**
		 * A default selection, such as Enter, is handled the same as a click.
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		/**
		 * Runs the action stored in the clicked item's data. Items are created only with
		 * AFindRelatives data, so the cast to Action holds.
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			if(e.getSource() instanceof MenuItem) {
				((Action)((MenuItem)e.getSource()).getData()).run();
			}
		}
	}
}

/*
 * Toolbar drop-down action for creating records. Pressing the button runs the create action that
 * matches the current search mode, while the arrow opens a popup listing all six create actions.
 * The six child actions are built once in init and shared by both paths, so each keeps its own
 * cached sequence between uses. The popup is rebuilt every time it opens and the previous one is
 * disposed, with miPopup holding the only live instance.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class AFileNew extends AAbstractAction {
	/**
	 * Popup currently shown under the drop-down arrow; null before the first open and after
	 * dispose.
	 */
	private Menu miPopup;
	
	private ANewPerson actNewPerson;
	private ANewBaptism actNewBaptism;
	private ANewConfirmation actNewConf;
	private ANewWedding actNewWed;
	private ANewFuneral actNewFuneral;
	private ANewDonation actNewDonation;
	
	public AFileNew(DlgMain dlgMain, String text) {
		// SWT.DROP_DOWN makes JFace render a button with an arrow and ask the menu creator for the
		// arrow's menu.
		super(dlgMain, text, SWT.DROP_DOWN);
		
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.NEW));
		
		init();
	}

	/**
	 * Dispatches on the main view's mode; a mode outside the six listed ones does nothing.
	 */
	@Override
	public void run() {
		SearchMode mode = DlgMain.instance().getVMain().getMode();
		
		if(mode.equals(SearchMode.PERSON)) {
			actNewPerson.run();
		} else if(mode.equals(SearchMode.BAPTISM)) {
			actNewBaptism.run();
		} else if(mode.equals(SearchMode.CONFIRMATION)) {
			actNewConf.run();
		} else if(mode.equals(SearchMode.WEDDING)) {
			actNewWed.run();
		} else if(mode.equals(SearchMode.FUNERAL)) {
			actNewFuneral.run();
		} else if(mode.equals(SearchMode.DONATION)) {
			actNewDonation.run();
		}
	}
	
	/**
	 * Must run before the menu creator is set, since both run and the popup items use these action
	 * instances. The labels reuse the same resource keys as the menu items.
	 */
	private void init() {
		actNewPerson = new ANewPerson(getMainDlg(), Resources.getString("MainMenu.miFile.actFileNewPerson"));
		actNewBaptism= new ANewBaptism(getMainDlg(), Resources.getString("MainMenu.miFile.actFileNewBaptism"));
		actNewConf = new ANewConfirmation(getMainDlg(), Resources.getString("MainMenu.miFile.actFileNewConf"));
		actNewWed = new ANewWedding(getMainDlg(), Resources.getString("MainMenu.miFile.actFileNewWedding"));
		actNewFuneral = new ANewFuneral(getMainDlg(), Resources.getString("MainMenu.miFile.actFileNewFuneral"));
		actNewDonation = new ANewDonation(getMainDlg(), Resources.getString("MainMenu.miFile.actFileNewDonation"));
		
		setMenuCreator(new MenuCreator());
	}
	
	/**
	 * Supplies the drop-down popup and also listens to its items, running whichever action is
	 * stored as the item's data.
	 */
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
			// Disposes the previous popup first, so repeated opens do not pile up menus.
			dispose();
			
			miPopup = new Menu(parent);
			
			MenuItem item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainMenu.miFile.actFileNewPerson"));
			item.setData(actNewPerson);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainMenu.miFile.actFileNewBaptism"));
			item.setData(actNewBaptism);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainMenu.miFile.actFileNewConf"));
			item.setData(actNewConf);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainMenu.miFile.actFileNewWedding"));
			item.setData(actNewWed);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainMenu.miFile.actFileNewFuneral"));
			item.setData(actNewFuneral);
			
			item = new MenuItem(miPopup, SWT.NONE);
			item.setText(Resources.getString("MainMenu.miFile.actFileNewDonation"));
			item.setData(actNewDonation);
			
			// A single listener, this creator, serves every item; the action to run travels in
			// each item's data.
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

		@Override
		public void widgetSelected(SelectionEvent e) {
			if(e.getSource() instanceof MenuItem) {
				((Action)((MenuItem)e.getSource()).getData()).run();
			}
		}
	}
}

package eelk.koguja.app.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Composite of a text push button with an arrow button on its right that opens a popup menu.
 * Listeners receive SWT.Selection and read getSelectedIndex(): -1 for a text button click, or the
 * menu item's position.
 */
public class ArrowButton extends Composite implements SelectionListener {
	/**
	 * True if the popup menu with the list will be
	 * always shown on mouse click on the button, no matter if it has set
	 * the text. If false (the default) and the user has set the
	 * text, then the standard Button.click events are throw. Use it when you
	 * have for example the ArrowButton.setText("Export") and you add
	 * two or three items
	 * in popup menu.
	 */
	private boolean alwaysShowPopup = false;

	/** Holds the text button component */
	private Button btnText;
	/** Holds the arrow button component */
	private Button btnArrow;

	/** Holds the popup menu that contains the list of items */
	private Menu miPopupList;

	/** Index of the selected element (0-based) or -1 if nothing selected */
	private int selectedIndex = -1;

	/** Holds the internal listeners registered for each selection listener */
	private final Map<SelectionListener, Listener> selectionWrappers = new HashMap<SelectionListener, Listener>();

	/**
	 * Constructs a new instance of a ArrowButton with specified parent and style.
	 *
	 * @param parent The parent for the component. Cannot be null
	 * @param style The style for the component
	 */
	public ArrowButton(Composite parent, int style) {
		super(parent, style);

		// create all controls
		initControls();
	}

	public boolean getAlwaysShowPopup() {
		return this.alwaysShowPopup;
	}

	public void setAlwaysShowPopup(boolean value) {
		this.alwaysShowPopup = value;
	}

	public String getText() {
		return btnText.getText();
	}

	public void setText(String text) {
		btnText.setText(text);
	}

	/**
	 * Add a <code>String</code> menu item to this <code>ArrowButton</code>
	 *
	 * @param text The text of the item
	 */
	public void addPopupItem(String text) {
		// create this item
		MenuItem mi = new MenuItem(miPopupList, SWT.NONE);
		mi.setText(text);
		mi.addSelectionListener(this);

		// The item was just appended, so its index is the count minus one; the third item gets 2.
		// widgetSelected reads this Integer as the selected index.
		mi.setData(miPopupList.getItemCount() - 1); // the selection index
	}

	/**
	 * Gets the popup menu item with the specified index, that is linked to
	 * the arrow button on the right side
	 *
	 * @param index Index of the list
	 * @return The caption of the label
	 */
	public String getPopupItem(int index) {
		return miPopupList.getItem(index).getText();
	}

	/**
	 * Sets the text of the item indexed by index
	 *
	 * @param index Index of the list to be modified
	 * @param text Text of the new label
	 */
	public void setPopupItem(int index, String text) {
		miPopupList.getItem(index).setText(text);
	}

	/**
	 * Removes an item from the list
	 *
	 * @param index Index of the list
	 * @return The caption of the removed label
	 */
	public String removePopupItem(int index) {
		String result = miPopupList.getItem(index).getText();
		// remove this item
		miPopupList.getItem(index).dispose();
		// Items after the removed one move down by one position. They are renumbered so their data
		// matches: removing index 1 of four items gives the old items 2 and 3 the data 1 and 2.
		for (int i = index; i < miPopupList.getItemCount(); i++)
			miPopupList.getItem(i).setData(i);
		return result;
	}

	/**
	 * Removes all popup item listed
	 */
	public void removeAllPopupitems() {
		// Replaces the menu with an empty one. Items added later go into the new menu.
		miPopupList = new Menu(this);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when the selection changes, by sending it one of the messages
	 * defined in the SelectionListener interface.
	 *
	 * @param listener The listener who will be notified when the selection changes
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();

		// Each SelectionListener is wrapped in an SWT Listener for both event types. The map keeps
		// the wrapper so removeSelectionListener can unregister it.
		Listener swtListener = new Listener() {
			public void handleEvent(Event event) {
				SelectionEvent selectionEvent = new SelectionEvent(event);
				if (event.type == SWT.Selection) {
					listener.widgetSelected(selectionEvent);
				} else if (event.type == SWT.DefaultSelection) {
					listener.widgetDefaultSelected(selectionEvent);
				}
			}
		};
		// Adding the same listener twice registers two wrappers, but the map keeps only the last.
		// One removal then leaves the first one registered.
		selectionWrappers.put(listener, swtListener);
		addListener(SWT.Selection, swtListener);
		addListener(SWT.DefaultSelection, swtListener);
	}

	/**
	 * Removes the listener from the collection of listeners who will
	 * be notified when the selection changes.
	 *
	 * @param listener The listener who will be notified when the selection changes
	 */
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();

		Listener swtListener = selectionWrappers.remove(listener);
		if (swtListener != null) {
			removeListener(SWT.Selection, swtListener);
			removeListener(SWT.DefaultSelection, swtListener);
		}
	}

	public void widgetSelected(SelectionEvent e) {
		// Arrow clicks always open the menu. Text clicks open it only when alwaysShowPopup is set,
		// and otherwise fire Selection with index -1.
		if (btnArrow.equals(e.getSource()) ||
			(getAlwaysShowPopup() && btnText.equals(e.getSource())))
			miPopupList.setVisible(true);
		else if (btnText.equals(e.getSource()) && !getAlwaysShowPopup()) {
			// just fire the SWT.Selection event with selectedIndex = -1
			selectedIndex = -1;
			// The event carries no index. Listeners must read getSelectedIndex().
			notifyListeners(SWT.Selection, new Event());
		}
		else {
			if (e.getSource() instanceof MenuItem) {
				// a popup menu item caused the event:
				// the selected index is from 0 to Menu.getItemCount()-1
				// set the event data
				selectedIndex = ((Integer) ((MenuItem) e.getSource()).getData()).intValue();

				// fire the Selection event
				notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	protected void initControls() {
		setLayout(new FormLayout());

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		// The arrow is created first because the text button's right edge is attached to it.
		btnArrow = new Button(this, SWT.DOWN | SWT.ARROW);
		btnArrow.setLayoutData(formData);
		btnArrow.addSelectionListener(this);

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(btnArrow);
		formData.bottom = new FormAttachment(100, 0);
		btnText = new Button(this, SWT.PUSH);
		btnText.setLayoutData(formData);
		btnText.addSelectionListener(this);

		// Without a set location, the pop-up menu appears at the pointer when made visible.
		miPopupList = new Menu(this);
	}

	/**
	 * Only the two inner buttons change state. The composite's own enabled state is left as it
	 * was.
	 */
	public void setEnabled(boolean value) {
		btnText.setEnabled(value);
		btnArrow.setEnabled(value);
	}
}

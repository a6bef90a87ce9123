/*
 * Puts a default value into a text field when the field gains focus while empty. The constructor
 * registers this object as the field's focus listener, so no other setup call is needed.
 */
package eelk.koguja.app.gui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

public class FillControl implements FocusListener {
	private final Text textField;
	private String defaultValue;


	public FillControl(Text text, String value) {
		this.textField = text;
		this.defaultValue = value;

		initComponents();
	}

	public void initComponents() {
		textField.addFocusListener(this);
	}

	public void focusGained(FocusEvent e) {
		if (e.getSource().equals(textField))  {
			// A null default turns filling off, and typed text is never replaced because only an
			// empty field is filled.
			if (defaultValue != null && textField.getText().length() == 0) {
				textField.setText(defaultValue);
			}
		}
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}

package eelk.koguja.app.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Text;

/**
 * DiffText is a class that shows in different color a text field: if the modifyText changes
 * its content, a different background color is set.
 */
public class DiffText implements ModifyListener {
	/** A color to show a disabled text field */
	protected Color disabledBackGroundColor;

	/** The color to show a "changed" text field */
	protected Color changedBackGroundColor;

	/** This must be the same text field set in constructor */
	private final Text textField;

	/** The base text: if actual textField contents doesn't match baseText, then changedBackGroundColor color is shown */
	private String baseText;

	/**
	 * Constructor
	 *
	 * @param textField The text field to monitor
	 */
	public DiffText(Text textField) {
		this.textField = textField;
		initComponents();
	}

	/**
	 * Constructor
	 *
	 * @param txtBase The text field to monitor
	 * @param baseText base text
	 * @see #setBaseText(String)
	 * @see #getBaseText()
	 */
	public DiffText(Text txtBase, String baseText) {
		this.textField = txtBase;
		setBaseText(baseText);
		initComponents();
	}

	/** Creates the listeners and initializes */
	public void initComponents() {
		textField.addModifyListener(this);

		// System colors belong to the Display and must not be disposed by this class.
		disabledBackGroundColor = textField.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		changedBackGroundColor = textField.getDisplay().getSystemColor(SWT.COLOR_RED);
	}

	/** Set the colors: (baseText equals textField.getText()) => disabledBackGroundColor else changedBackGroundColor */
	public void modifyText(ModifyEvent e) {
		// Without a base text nothing is colored, as after the one-argument constructor.
		if (baseText == null)
			return;

		// Exact, case-sensitive match; typing the original text back restores the widget
		// background.
		if (textField.getText().equals(baseText))
			textField.setBackground(disabledBackGroundColor);
		else
			textField.setBackground(changedBackGroundColor);
	}

	/**
	 * Gets the base text
	 * @return Base text
	 * @see #setBaseText(String)
	 */
	public String getBaseText() {
		return baseText;
	}

	/**
	 * Sets base text
	 * @param baseText The base text
	 * @see #getBaseText()
	 */
	public void setBaseText(String baseText) {
		// The background is not recolored here; it changes only on the next modification of the
		// field.
		this.baseText = baseText;
	}

}

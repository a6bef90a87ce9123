/*
 * Fills a date control with a default date when the control gains focus. It works through
 * FillDateOnFocus, so any control implementing that interface can be used, and the constructor
 * registers the listener itself.
 */
package eelk.koguja.app.gui;

import eelk.koguja.lib.util.Util;

import java.util.Date;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

public class FillDtpc implements FocusListener {
    private final FillDateOnFocus dateField;
    private Date defaultValue;

    public FillDtpc(FillDateOnFocus control, Date value) {
        this.dateField = control;
        this.defaultValue = value;

        initComponents();
    }

    public void initComponents() {
        dateField.addFocusListener(this);
    }

    public void focusGained(FocusEvent e) {
        // Events whose source is not the wrapped control are ignored.
        if (e.getSource().equals(dateField)) {
            // Fills only with a non-null default and when Util.c returns null for the current
            // text; otherwise the shown date stays.
            if ((defaultValue != null) && (Util.c(dateField.getText()) == null)) {
                dateField.setDate(this.defaultValue);
            }
        }
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * @return Returns the defaultValue.
     */
    public Date getDefaultValue() {
        return defaultValue;
    }

    /**
     * @param defaultValue The defaultValue to set.
     */
    public void setDefaultValue(Date defaultValue) {
        // A new default is used from the next focus gain on.
        this.defaultValue = defaultValue;
    }

}

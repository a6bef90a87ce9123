/*
 * Date control contract that FillDtpc uses to read text, set a date and add focus listeners.
 */
package eelk.koguja.app.gui;

import java.util.Date;

import org.eclipse.swt.events.FocusListener;

public interface FillDateOnFocus {
    String getText();
    void setDate(Date date);
    void addFocusListener(FocusListener listener);

}

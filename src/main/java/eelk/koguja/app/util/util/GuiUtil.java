package eelk.koguja.app.util.util;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.util.MessageResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.iGuiUtil;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * GUI utilities, util class for application GUI layer.
 */
public class GuiUtil implements iGuiUtil
{

	// ----------------------------------------------------------------------------------------------------------------
	// Dialog utilities.

	private static boolean confirmationDialog(Shell shell, String questionKey, int selectedButtonIndex, Object... arguments)
	{
		int btnIndex;
		// Only 0 (Yes) and 1 (No) exist in this dialog. Any other index falls back to Yes.
		if(selectedButtonIndex == 0 || selectedButtonIndex == 1)
			btnIndex = selectedButtonIndex;
		else
			btnIndex = 0;

		String parsedInfo = MessageFormat.format(Resources.getString(questionKey), arguments);

		String[] buttonLabels = new String[] { Resources.getGenString("Yes"), Resources.getGenString("No") }; //$NON-NLS-1$ //$NON-NLS-2$
		MessageDialog dialog = new MessageDialog(shell, Resources.getQuestMsgTitle(), null, parsedInfo, MessageDialog.QUESTION, buttonLabels, btnIndex);
		int result = dialog.open();
		// Any other return, including closing the dialog without pressing a button, counts as No.
		return result == 0; // Yes button
	}

	/**
	 * Creates question dialog with custom buttons.
	 * 
	 * @param shell Dialog shell (parent).
	 * @param questionKey Dialog text message
	 * @param buttons Dialog buttons
	 * @param selectedButtonIndex Index of button to be selected by default.
	 * @return Index of selected button in buttons array.
	 */
	public static int confirmationDialog(Shell shell, String questionKey, String[] buttons, int selectedButtonIndex, Object... arguments)
	{
		int btnIndex;
		// An index past the end falls back to the first button.
		if(selectedButtonIndex >= buttons.length)
			btnIndex = 0;
		else
			btnIndex = selectedButtonIndex;

		String parsedInfo = MessageFormat.format(Resources.getString(questionKey), arguments);
		MessageDialog dialog = new MessageDialog(shell, Resources.getQuestMsgTitle(), null, parsedInfo,
				MessageDialog.QUESTION, buttons, btnIndex);
		// Returns the pressed button's index. Closing the dialog without a button gives a value
		// outside the buttons array.
		return dialog.open();
	}

	public static boolean confirmationDialog(Shell shell, String questionKey)
	{
		// Default button 1 is No, so pressing Enter declines.
		return confirmationDialog(shell, questionKey, 1);
	}

	public static boolean confirmationDialog(Shell shell, String questionKey, String s)
	{
		// s fills placeholder {0}.
		return confirmationDialog(shell, questionKey, 1, s);
	}

	public static boolean confirmationDialog(Shell shell, String questionKey, String s, Object... arguments)
	{
		// s is the first message argument, followed by the remaining arguments
		Object[] allArguments = new Object[arguments == null ? 1 : arguments.length + 1];
		// With s = "A" and arguments {"B", "C"}, the message gets {0}="A", {1}="B", {2}="C". With
		// null arguments only {0} is filled.
		allArguments[0] = s;
		if(arguments != null)
			System.arraycopy(arguments, 0, allArguments, 1, arguments.length);
		// The Object[] is passed as the varargs array itself, so its elements become separate
		// message arguments.
		return confirmationDialog(shell, questionKey, 1, allArguments);
	}

	public static void informationDialog(Shell shell, String messageKey, Object... arguments)
	{
		String parsedInfo = MessageFormat.format(Resources.getString(messageKey), arguments);
		String[] buttonLabels = new String[] { Resources.getGenString("OK") }; //$NON-NLS-1$
		MessageDialog dialog = new MessageDialog(shell, Resources.getInfoMsgTitle(), null, parsedInfo, MessageDialog.INFORMATION, buttonLabels, 0);
		dialog.open();
	}

	public static void errorDialog(Shell shell, String message)
	{
		String[] buttonLabels = new String[] { Resources.getGenString("OK") }; //$NON-NLS-1$
		MessageDialog dialog = new MessageDialog(shell, Resources.getErrMsgTitle(), null, message, MessageDialog.ERROR, buttonLabels, 0);
		dialog.open();
	}

	public static void errorDialog(final String msg)
	{
		// This method may be called from any thread. syncExec runs the dialog on the UI thread and
		// blocks the caller until it closes.
		final Display d = DlgMain.instance().getShell().getDisplay();
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// The active shell is looked up when the runnable runs on the UI thread, not when
				// errorDialog was called.
				GuiUtil.errorDialog(d.getActiveShell(), msg);
			}
		};
		d.syncExec(r);
	}

	/**
	 * Displays warning dialog with three buttons - Yes, No and Cancel.
	 * 
	 * @param messageKey Key to application resources text message.
	 * @param arguments Optional additional parameters if message contains place holders.
	 */
	public static MessageResult warningDialog(Shell shell, String messageKey, Object... arguments)
	{
		String parsedInfo = MessageFormat.format(Resources.getString(messageKey), arguments);
		String[] buttonLabels = new String[] { Resources.getGenString("Yes"), Resources.getGenString("No"), Resources.getGenString("Cancel") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		MessageDialog dialog = new MessageDialog(shell, Resources.getInfoMsgTitle(), null, parsedInfo, MessageDialog.WARNING,
				buttonLabels, 0);
		// The default branch covers closing the dialog without pressing a button.
		switch (dialog.open())
		{
		case 0:
		{ // Yes button
			return MessageResult.Yes;
		}
		case 1:
		{ // No button
			return MessageResult.No;
		}
		case 2:
		{ // Cancel button
			return MessageResult.Cancel;
		}
		default:
		{
			return MessageResult.None;
		}
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Shell, Display and Executor.

	/**
	 * Finds currently active application shell. If shell can't be found new empty shell is created and returned.
	 * 
	 * @return Currently active shell if found; new empty shell otherwise.
	 */
	public static Shell activeShell()
	{
		Display d = activeDisplay();
		// No shell is active when no application window has focus. A new top-level shell is then
		// returned.
		Shell s = d.getActiveShell();
		if(s == null)
			s = new Shell();
		return s;
	}

	/**
	 * Finds currently active application display. If display can't be found new empty display is created and returned.
	 * 
	 * @return Currently active display if found; new empty display otherwise.
	 */
	public static Display activeDisplay()
	{
		// getCurrent returns null on a thread that has no display. The Display created here
		// belongs to the calling thread.
		Display d = Display.getCurrent();
		if(d == null)
			d = new Display();
		return d;
	}

	/**
	 * Returns executor for running commands.
	 * <p>
	 * In case of Mac OSX operating system, method returns Cocoa main queue executor; otherwise, or if that executor
	 * can't be obtained, a new single thread executor is returned.
	 * 
	 * @return Executor for running commands.
	 */
	public static Executor SwtDisplayExecutor()
	{
		// Matches any os.name containing "Mac".
		boolean isAppleOSX = System.getProperty("os.name").contains("Mac"); //$NON-NLS-1$ //$NON-NLS-2$
		if(isAppleOSX)
		{
			try
			{
				// Reflection is used because com.apple.concurrent.Dispatch exists only on some
				// JVMs. A direct reference would fail to load on the others.
				Class<?> comAppleConcurrentDispatch = Class.forName("com.apple.concurrent.Dispatch"); //$NON-NLS-1$
				Method getInstance = comAppleConcurrentDispatch.getMethod("getInstance", (Class<?>[]) null); //$NON-NLS-1$
				Object dispatchInstance = getInstance.invoke(null, (Object[]) null);
				Method getNonBlockingMainQueueExecutor = dispatchInstance.getClass().getMethod("getNonBlockingMainQueueExecutor", (Class<?>[]) null); //$NON-NLS-1$
				return (Executor) getNonBlockingMainQueueExecutor.invoke(dispatchInstance, (Object[]) null);
			} catch (Exception ex)
			{
				// Any reflection failure falls back to a single-thread executor, as on other
				// systems.
				ex.printStackTrace();

				// fallback to default behaviour
				return Executors.newSingleThreadExecutor();
			}
		} else
			return Executors.newSingleThreadExecutor();
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Clipboard operations

	/**
	 * Finds SWT control that has currently focus and applies passed clipboard operation to it.
	 * 
	 * @param op Clipboard operation to apply.
	 * @return True if clipboard operation has been applied.
	 */
	public static boolean doClipboardOp(ClipboardOp op)
	{
		if(op == null)
			return false;

		Control c = findFocusControl();
		if(c == null)
			return false;
		// Text supports every operation, Table only SelectAll. Any other focused control,
		// including Combo, returns false.
		if(c instanceof Text)
		{
			doClipboardOp(op, (Text) c);
			return true;
		} else if(c instanceof Table && op == ClipboardOp.SelectAll)
		{
			((Table) c).selectAll();
			return true;
		} else
			return false;
	}

	/**
	 * Applies clipboard operation to specified text field.
	 * 
	 * @param op Clipboard operation to apply.
	 * @param t Target text field.
	 */
	public static void doClipboardOp(ClipboardOp op, Text t)
	{
		if(op == null || t == null)
			return;

		// Clear empties the field directly, without touching the clipboard.
		if(op == ClipboardOp.Cut)
			t.cut();
		else if(op == ClipboardOp.Copy)
			t.copy();
		else if(op == ClipboardOp.Paste)
			t.paste();
		else if(op == ClipboardOp.SelectAll)
			t.selectAll();
		else if(op == ClipboardOp.Clear)
			t.setText(""); //$NON-NLS-1$
	}

	/**
	 * Applies clipboard operation to specified combo box.
	 * 
	 * @param op Clipboard operation to apply.
	 * @param t Target combo box.
	 */
	public static void doClipboardOp(ClipboardOp op, Combo t)
	{
		if(op == null || t == null)
			return;

		// Combo has no SelectAll branch, so SelectAll does nothing here.
		if(op == ClipboardOp.Cut)
			t.cut();
		else if(op == ClipboardOp.Copy)
			t.copy();
		else if(op == ClipboardOp.Paste)
			t.paste();
		else if(op == ClipboardOp.Clear)
			t.setText(""); //$NON-NLS-1$
	}

	public enum ClipboardOp
	{
		Cut, Copy, Paste, SelectAll, Clear
	}

	/**
	 * Finds control that has focus in currently active shell.
	 */
	public static Control findFocusControl()
	{
		Shell s = activeShell();
		return findFocusControl(s);
	}

	/**
	 * Recursively finds control that has focus among children of passed composite.
	 */
	public static Control findFocusControl(Composite w)
	{
		if(w == null)
			return null;
		// Depth-first in child order. A child is checked before its own descendants, and the first
		// focused control found wins.
		Control[] s = w.getChildren();
		int j = s.length;
		for(int i = 0; i < j; i++)
		{
			if(s[i].isFocusControl())
				return s[i];
			if(s[i] instanceof Composite)
			{
				Control t = findFocusControl((Composite) s[i]);
				if(t != null)
					return t;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Focus

	/**
	 * Sets focus to the first child of passed SWT composite on tab order hierarchy.
	 * 
	 * @param c Composite for which focus to set.
	 * @return True if focus has been set; otherwise false.
	 */
	public static boolean focusFirst(Composite c)
	{
		if(c == null)
			return false;

		// Uses tab order, not child order. A composite with an empty tab list returns false.
		Control[] t = c.getTabList();
		if(t == null || t.length == 0)
			return false;
		t[0].setFocus();
		return true;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Mandatory field display

	/**
	 * Sets mandatory font to passed control - mandatory font is bold.
	 * <p>
	 * IMPORTANT: This method registers dispose listener for passed control and disposes control font instance when
	 * control itself is disposed. So, do not call this method for the same control more than once.
	 * 
	 * @param ctrl Control to display as mandatory.
	 */
	public static void displayAsMandatory(Control ctrl)
	{
		// Only the first FontData is used. Name and height are kept and the style is replaced by
		// bold, so italic is lost.
		FontData fd = ctrl.getFont().getFontData()[0];
		ctrl.setFont(new Font(ctrl.getDisplay(), fd.getName(), fd.getHeight(), SWT.BOLD));
		// Disposes only the bold font created here, because the control still holds it at dispose
		// time. The original font is not disposed here.
		ctrl.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				((Control) e.getSource()).getFont().dispose();
			}
		});
	}
}

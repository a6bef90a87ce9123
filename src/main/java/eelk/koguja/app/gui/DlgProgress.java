package eelk.koguja.app.gui;

import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog that, with a positive popupDelay and openOnRun unset, opens only after that many
 * millis; until then the parent shell shows a wait cursor.
 */
public class DlgProgress extends DlgProgressMonitor implements Runnable {

	/** Delay opening the dialog by this many millis. */
	private int popupDelay;

	/**
	 * True while the procedure is running. Necessary to check whether to popup dialog after
	 * delay. When the the dialog should only be shown after the operation has been running
	 * for more than #getPopupDelay() milliseconds, SWT's
	 * {@link org.eclipse.swt.widgets.Display#timerExec(int, Runnable)} is used to
	 * check whether to open the dialog.
	 */
	private volatile boolean running = false;

	/** Busy cursor disposed before a new cursor is set; never assigned */
	private final Cursor busyCursor = null;

	public DlgProgress(Shell parent) {
		super(parent);
		// 0: no delay.
		popupDelay = 0;
	}

	protected void createCancelButton(Composite parent) {
		super.createCancelButton(parent);
		cancel.setText(Resources.getString("Gen.Cancel"));
	}

	protected void aboutToRun() {
		running = true;
		// Wait cursor at once; run() is called on the UI thread after popupDelay ms to decide
		// whether to open.
		if (this.isPopupDelay()) {
			setCursorBusy(true);
			getShell().getDisplay().timerExec(popupDelay, this);
		}
		super.aboutToRun();
	}

	/** returns true if the popupDelay should be considered */
	private boolean isPopupDelay() {
		// ignore popupDelay if it is zero or negative or if openOnRun is set
		return !(this.getOpenOnRun()) && (this.popupDelay > 0);
	}

	/** sets or clears the wait cursor on the parent shell */
	private void setCursorBusy(final boolean busy) {
		Display d = getParentShell().getDisplay();
		if (busyCursor != null) {
			busyCursor.dispose();
		}

		// A null cursor gives the shell its default cursor back.
		Cursor c = busy ? new Cursor(d, SWT.CURSOR_WAIT) : null;
		Shell s = getParentShell();
		if (s != null) {
			s.setCursor(c);
		}
	}

	public int getPopupDelay() {
		return popupDelay;
	}

	/**
	 * Zero or negative is ignored, as is any delay while openOnRun is set.
	 */
	public void setPopupDelay(int popupDelay) {
		this.popupDelay = popupDelay;
	}

	/** If popup delay is used, check whether the procedure is still running...*/
	public void run() {
		// The timer can fire after finishedRun(); running is false then and the dialog stays
		// closed.
		if (this.running) {
			if (this.isPopupDelay()) {
				// a dialog of the procedure (e.g. its error box) is on top: wait until it is closed
				Shell active = getShell().getDisplay().getActiveShell();
				if (active != null && active != getParentShell()) {
					// Checks again after another popupDelay ms.
					getShell().getDisplay().timerExec(popupDelay, this);
					return;
				}
				this.open();
			}
		}
	}

	protected void finishedRun() {
		running = false;
		// Same condition as aboutToRun(), so only a cursor set there is reset.
		if (this.isPopupDelay()) {
			this.setCursorBusy(false);
		}
		super.finishedRun();
	}

}

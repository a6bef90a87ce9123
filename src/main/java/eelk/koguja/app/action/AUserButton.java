/*
 * Toolbar control that shows the logged-in user's name on a push button; a click opens the person
 * record linked to that user through SeqModifyPerson. The constructor registers the instance with
 * the main dialog. createControl builds the button, and update or updateItems refresh the label
 * from the current session and attach the click handler. createControl has to run before
 * updateItems, because mUser is only assigned there.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqModify;
import eelk.koguja.app.seq.SeqModifyPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.ServiceSessionProvider;
import eelk.koguja.lib.service.SessionContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AUserButton extends AAbstractControl {
	private Button mUser;
	public static Logger logger = LogManager.getLogger(AUserButton.class);

	public AUserButton(DlgMain rMainDlg, String sLabel) {
		super(rMainDlg, sLabel);
		getDlgMain().setUserButton(this);
	}

	protected Control createControl(Composite rParent) {
		rParent.setRedraw(true);

		Composite rContainer = new Composite(rParent, SWT.NONE);

		// Kasutaja nupu koondelement (Composite)
		GridLayout glContainer = new GridLayout(1, false);
		// The negative top margin pulls the button 4 pixels up inside its container; all other
		// margins and spacing are zero.
		glContainer.marginTop = -4;
		glContainer.marginHeight = 0;
		glContainer.verticalSpacing = 0;
		glContainer.marginWidth = 0;
		rContainer.setLayout(glContainer);

		// Sisselogitud kasutaja nimega nupp
		GridData glReader = new GridData(SWT.FILL, SWT.FILL, false, false);
		glReader.widthHint = 200;

		mUser = new Button(rContainer, SWT.PUSH | SWT.BORDER);
		mUser.setLayoutData(glReader);

		return rContainer;
	}

	public void run() {
	}

	/**
	 * The session is looked up again on each call, so the label follows logins and logouts; with
	 * no user the label becomes a single space. Returns 0 whatever nFlags holds.
	 */
	public int updateItems(int nFlags) {
		try {
			ServiceSessionProvider rProvider = new DefaultServiceSessionProvider();
			SessionContext rSessionContext = rProvider.getSessionContext().orElse(null);
			if (rSessionContext != null && rSessionContext.getUser() != null) {
				mUser.setText(rSessionContext.getUser().getUsername());
			}
			else {
				mUser.setText(" ");
			}
			// This guard attaches the click handler only once; without it each refresh would add
			// another listener, and a single click would open the record several times.
			if (!mUser.isListening(SWT.Selection)) {
				mUser.addSelectionListener(new SelectionListener() {
					@Override
					public void widgetSelected(SelectionEvent rEvt) {
						try {
							ServiceSessionProvider rProvider = new DefaultServiceSessionProvider();
							SessionContext rSessionContext = rProvider.getSessionContext().orElse(null);
							// A click reads the session again and does nothing unless the user has
							// a person id; failures are only logged at debug level.
							if (rSessionContext != null && rSessionContext.getUser() != null && 
								rSessionContext.getUser().getPersonId() != null) {
								SeqModify rSeq = new SeqModifyPerson(getMainView().getShell());
								rSeq.setObjectId(rSessionContext.getUser().getPersonId());
								Sequence.execSequence(rSeq);
							}
						}
						catch (Exception ex) {
							logger.debug("Failed to open user details", ex);
						}
					}
					@Override
					public void widgetDefaultSelected(SelectionEvent rEvt) {}
				});
			}
		} catch (Exception e) {}
		return 0;
	}

	public void update() {
		updateItems(0);
		super.update();
	}

}

/*
 * Login form with user-name and password fields. A login button supplied from outside is enabled
 * only when both fields are non-empty. An optional details button is enabled only when a service
 * session context exists. When each Text is disposed, its contents are copied into userName or
 * password, so the getters still return the last entry after the dialog closes. setMode enables
 * the fields according to askingUsername, and isCongregationAsked is just the inverse of that
 * flag.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VLogin extends View implements DisposeListener, ModifyListener {
	private int selectedItemId;
	private String userName;
	private String password;

	private Button btnLogin = null;
	private Button btnDetails = null;
	private boolean askingUsername = true;
	private Text txtUser;
	private Text txtPass;

	public VLogin(Composite parent) {
		this(parent, 0);
	}

	public VLogin(Composite parent, int style) {
		super(parent, style);
		
		// setMode dereferences txtUser and txtPass, so both fields must already exist at this
		// point.
		setMode();
	}

	public String getUserName() {
		// Once the view or field is disposed, this returns the value captured in widgetDisposed,
		// which is null if the field was never disposed.
		return !isDisposed() && !txtUser.isDisposed()?txtUser.getText():userName;
	}

	public void setUserName(String value) {
		// Needs a live widget; unlike the getter, there is no fallback after disposal.
		txtUser.setText(value);
	}

	public String getPassword() {
		return !isDisposed() && !txtPass.isDisposed()?txtPass.getText():password;
	}

	public void setPassword(String value) {
		txtPass.setText(value);
	}

	public boolean isUserNameAsked() {
	    return askingUsername;
    }

	public void askUserName() {
	    askingUsername = true;
	    setMode();
    }

	public boolean isCongregationAsked() {
	    return !askingUsername;
    }

	/**
	 * Checks right away so the new button reflects what is already typed.
	 */
	public void setLoginButton(Button value) {
		this.btnLogin = value;
		checkMandatory();
	}

	public Button getDetailsButton() {
		return btnDetails;
	}

	/**
	 * Does not call setMode, so the button's enabled state is only updated the next time setMode
	 * runs.
	 */
	public void setDetailsButton(Button value) {
		this.btnDetails = value;
	}

	public void modifyText(ModifyEvent e) {
		if ((txtUser == e.getSource()) || (txtPass == e.getSource()))
			checkMandatory();
	}

	public void widgetDisposed(DisposeEvent e) {
		// Text is read while the widget is still readable during disposal, which keeps getUserName
		// and getPassword working afterwards.
		if (this.txtUser == e.getSource()) {
			this.userName = txtUser.getText();
		} else if (this.txtPass == e.getSource()) {
			this.password = txtPass.getText();
		}
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(2, false));
		
		Label lblUser = new Label(this, SWT.NONE); 
		lblUser.setText(Resources.getString("VLogin.lblUser"));
		lblUser.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtUser = new Text(this, SWT.BORDER); 
		txtUser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtUser.addDisposeListener(this);
		txtUser.addModifyListener(this);
		Label lblPass = new Label(this, SWT.NONE); 
		lblPass.setText(Resources.getString("VLogin.lblPass"));
		lblPass.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtPass = new Text(this, SWT.BORDER | SWT.PASSWORD); 
		txtPass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtPass.addDisposeListener(this);
		txtPass.addModifyListener(this);
	}
	
	protected void setMode() {
		txtUser.setEnabled(isUserNameAsked());
		txtPass.setEnabled(isUserNameAsked());
		// A new session provider is created on each call; the button is enabled only if
		// getSessionContext().isPresent() is true.
		if(btnDetails != null) btnDetails.setEnabled(new DefaultServiceSessionProvider().getSessionContext().isPresent());
	}

	protected void checkMandatory() {
		// With no login button attached there is nothing to enable; setLoginButton runs this check
		// again later.
		if (btnLogin == null)
			return;
		boolean enable = true;
		// Only the exact empty string disables the button: a user name with an empty password
		// gives false, while a password of a single space counts as filled.
		enable &= !txtUser.getText().equals("");
		enable &= !txtPass.getText().equals("");
		btnLogin.setEnabled(enable);
	}
}

/*
 * Login dialog built around a VLogin view. While the view is alive, the user name and password
 * live in its widgets. Before the view exists, or after it is disposed, they are kept in fields.
 * Setters called before creation store values that createDialogArea copies into the view, and the
 * dispose listener copies the view's values back so the getters still work after close. Selecting
 * the details button with no present service session sets dialogCode to 22 and closes the dialog.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VLogin;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Login dialog.
 */
public class DlgLogin extends eelk.koguja.app.dlg.OKCancelDetailsDialog implements DisposeListener, SelectionListener {
    private static final int MIN_WIDTH = 300;
    private static final int MIN_HEIGHT = 172;

    /**
     * Public result code for the caller: it starts at 0, and widgetSelected sets it to 22.
     */
    public int dialogCode = 0;

    /**
     * Hold the credentials while the view is not alive. Setters fill them before createDialogArea
     * runs, and widgetDisposed fills them after the view is disposed.
     */
    private String userName;
    private String password;

    VLogin vwLogin;

    /**
     * Constructor using ShellProvider parent.
     * 
     * @param parent
     *            shell provider
     */
    public DlgLogin(final IShellProvider parent) {
        super(parent);
    }

    public String getUserName() {
        // Only disposal is checked, so this getter needs createDialogArea to have run first;
        // before that, vwLogin is null.
        return vwLogin.isDisposed() ? userName : vwLogin.getUserName();
    }

    public void setUserName(String value) {
        if (vwLogin != null && !vwLogin.isDisposed()) {
            vwLogin.setUserName(value);
        } else {
            userName = value;
        }
    }

    public String getPassword() {
        return vwLogin.isDisposed() ? password : vwLogin.getPassword();
    }

    public void setPassword(String value) {
        if (vwLogin != null && !vwLogin.isDisposed()) {
            vwLogin.setPassword(value);
        } else {
            password = value;
        }
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // Only the login view's disposal is handled; values are copied before its widgets are
        // gone.
        if (vwLogin == e.getSource()) {
            userName = vwLogin.getUserName();
            password = vwLogin.getPassword();
        }
    }

    @Override
    public Control createContents(Composite parent) {
        super.createContents(parent);

        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
        getShell().setText(Resources.getGenString("ProjectName"));

        // The OK and details buttons exist only after super.createContents, so references to them
        // are passed to the view here.
        vwLogin.setLoginButton(getButton(IDialogConstants.OK_ID));
        vwLogin.setDetailsButton(getButton(IDialogConstants.DETAILS_ID));
        // This dialog handles the details button itself in widgetSelected.
        vwLogin.getDetailsButton().addSelectionListener(this);

        return parent;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite panel = (Composite) super.createDialogArea(parent);

        vwLogin = new VLogin(panel);
        vwLogin.addDisposeListener(this);
        vwLogin.setLayoutData(new GridData(GridData.FILL_BOTH));

        // If a user name was set beforehand it is shown; otherwise askUserName is called on the
        // view.
        if (userName != null) {
            vwLogin.setUserName(userName);
        } else {
            vwLogin.askUserName();
        }

        if (password != null) {
            vwLogin.setPassword(password);
        }

        return panel;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.getSource() == vwLogin.getDetailsButton()) {
            // The user counts as logged in when DefaultServiceSessionProvider returns a present
            // session context.
            boolean isLoggedIn = new DefaultServiceSessionProvider().getSessionContext().isPresent();

            if (!isLoggedIn) {
                // If no session is present, the dialog closes with code 22; if one is present, it
                // stays open.
                dialogCode = 22;
                close();
            }
        }
    }

}

package eelk.koguja.app.dlg;

import eelk.koguja.app.action.ACongregationButton;
import eelk.koguja.app.action.AUserButton;
import eelk.koguja.app.action.MainMenu;
import eelk.koguja.app.action.MainToolBar;
import eelk.koguja.app.seq.SeqLogin;
import eelk.koguja.app.seq.SeqLogout;
import eelk.koguja.app.seq.SeqModifyConnection;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VMain;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Main Application Window.
 */
public class DlgMain extends ApplicationWindow implements ControlListener, IPropertyChangeListener {
    private static final Logger logger = LogManager.getLogger(DlgMain.class);

    private static DlgMain instance;

    /**
     * Ask for Confirmation during Logout.
     */

    @Getter
    @Setter
    private boolean confirmLogout = true;

    /**
     * Composite representing the Form of the Application.
     */

    @Getter
    @Setter
    private Composite cmpForm;

    /**
     * VMain Control is added to this Form.
     */

    @Getter
    @Setter
    private VMain vwMain;

    /**
     * Congregation Button Action, included in Congregation Toolbar.
     */

    @Getter
    @Setter
    private ACongregationButton congButton;

    /**
     * User ToolBar Button Action, included in User Toolbar.
     */

    @Getter
    @Setter
    private AUserButton userButton;

    /**
     * Private Ctor for DlgMain Object. Use instance to obtain the Dialog.
     */

    private DlgMain() {
        // create new ApplicationWindow
        super((Shell) null);
        // add Menu, Cool Bars, StatusLine
        addMenuBar();
        // JFace honours these add* calls only before the shell exists, so they must stay in the
        // constructor.
        addCoolBar(8519744);
        addStatusLine();
        // dialog is not blocking after open call
        setBlockOnOpen(false);
    }

    /**
     * Get Instance of DlgMain.
     *
     * @return DlgMain Instance
     */

    public static DlgMain instance() {
        // The first call creates the window and every later call returns that same object.
        if (instance == null) instance = new DlgMain();
        return instance;
    }

    /**
     * Get VMain Control.
     *
     * @return VMain Control
     */

    public VMain getVMain() {
        return vwMain;
    }

    /**
     * Open Application Dialog.
     *
     * @return Exit Code
     */

    @Override
    public int open() {
        // open window and fire login sequence
        super.open();
        // The first open is non-blocking, so it shows the shell and returns at once. The login
        // sequence then runs with that shell as its parent, and its result becomes the exit code.
        return fireLogin();
    }

    /**
     * Fire Login Sequence to login. If login succeeds, logout sequence is fired
     * on closing the dialog.
     *
     * @return Exit Code
     */

    public int fireLogin() {
        // Each attempt builds a new SeqLogin. A failed attempt shows an error and loops, a cancel
        // closes the window, and only a completed sequence leaves the loop.
        Sequence.SeqResult res;
        // repeat until the login sequence completes
        do {
            SeqLogin seqLogin = new SeqLogin(getShell());
            res = Sequence.execSequence(seqLogin);
            // if the login process has been cancelled, quit application
            if (res == Sequence.SeqResult.SeqCancelled) {
                // confirmLogout is cleared so close() runs any logout without asking. It is then
                // set back to true, not to its earlier value.
                setBlockOnOpen(false);
                confirmLogout = false;
                close();
                confirmLogout = true;
                // An exit code of 1 means the login was cancelled.
                return 1;
            }
            // display error message if login failed
            if (res == Sequence.SeqResult.SeqFailed)
                MessageDialog.openError(getShell(), Resources.getString("LogIn.Failed"),
                        Resources.getErrString("LogIn.Failed"));
        } while (res != Sequence.SeqResult.SeqCompleted);
        // A completed login may still leave no session. The connection settings sequence then runs
        // and login starts again by recursion, whatever that sequence returned.
        boolean isLoggedIn = new DefaultServiceSessionProvider().getSessionContext().isPresent();
        if (!isLoggedIn) {
            SeqModifyConnection seqConnection = new SeqModifyConnection(getShell());
            Sequence.execSequence(seqConnection);
            return fireLogin();
        }
        // set blocking, update title, load data and open window
        setBlockOnOpen(true);
        // Title and data are prepared before the blocking open, because open does not return until
        // the window is closed.
        updateTitle();
        loadInitialData();
        // Blocking is now on, so this open runs the event loop until the window closes and returns
        // the window's return code.
        int result = super.open();
        logger.info("Main window closing");
        try {
            // Preferences were already saved in close(). Any exception here is dropped so the
            // return code still reaches the caller.
            getVMain().saveMainPreferences();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Close Application Dialog and fire logout sequence.
     */

    @Override
    public boolean close() {
        // A logout runs only while a session exists, and the confirmation applies only when
        // confirmLogout is also set.
        boolean doLogout = new DefaultServiceSessionProvider().getSessionContext().isPresent();
        boolean confirm = doLogout && confirmLogout;
        // Preferences are saved before the logout sequence, so they are stored even when the
        // logout is cancelled and the window stays open.
        getVMain().saveMainPreferences();
        if (doLogout) {
            Sequence.SeqResult r = Sequence.execSequence(new SeqLogout(getShell(), confirm));
            // The window stays open unless the logout sequence completes.
            if (r != Sequence.SeqResult.SeqCompleted) return false;
        }
        // close
        return super.close();
    }

    /**
     * Obtain Window Title for given Congregation Name.
     *
     * @param congregationName Congregation Name
     * @return Window Title for given Congregation Name
     */

    public String getTitleMessage(String congregationName) {
        // A null name yields the no-session title with version, build time in brackets and,
        // outside PROD, the environment name.
        String r = "";
        if (congregationName == null) {
            r = MessageFormat.format(Resources.getString("VMain.TitleNoSession"), Configuration.mainVersion);
            r += " [" + Configuration.buildTime + "]";
            // Environments are compared by id. For example, an environment named TEST appends "
            // (TEST)", while PROD appends nothing.
            r += (Configuration.env.getId() != Session.RunEnv.PROD.getId()
                    ? " (" + Configuration.env.getName() + ")"
                    : "");
        }
        else {
            r = MessageFormat.format(Resources.getString("VMain.Title"), Configuration.mainVersion, congregationName);
            // With a congregation the database name always closes the title. For example, TEST
            // with database koguja gives " (TEST | koguja)", and PROD gives " (koguja)".
            r += " (" + (Configuration.env.getId() != Session.RunEnv.PROD.getId()
                    ? Configuration.env.getName() + " | "
                    : "");
            r += Configuration.connectionConfiguration.getDatabaseName() + ")";
        }
        return r;
    }

    /**
     * Update window title according to congregation settings.
     */

    public void updateTitle() {
        Optional<SessionContext> sessionContext = new DefaultServiceSessionProvider().getSessionContext();
        // A missing session and a session without a congregation both produce the no-session
        // title.
        DomCongregation congregation = sessionContext.isPresent() ? sessionContext.get().getCongregation() : null;
        // create title string and set it to shell
        getShell().setText(getTitleMessage(congregation == null ? null : congregation.getName()));
    }

    /**
     * Create content part of the window. Adds Form Layout to the shell,
     * the cool bar is placed under the menu separator, the statusbar is on
     * the bottom and the content Composite uses all remaining space.
     *
     * @param parent Parent Composite
     * @return Form Composite
     */

    @Override
    public Control createContents(Composite parent) {
        // call super to create parent composite
        cmpForm = (Composite) super.createContents(parent);
        // place form on upper left of shell
        cmpForm.setLocation(0, 0);
        // The form starts at the shell's current size. The FillLayout makes its single child,
        // VMain, take all of it.
        cmpForm.setSize(getShell().getSize());
        // set fill layout on parent composite for maximum widget size
        cmpForm.setLayout(new FillLayout());
        // set form layout on shell
        getShell().setLayout(new FormLayout());
        FormData formData;
        // attach separator above the cool bar
        // (ApplicationWindow sets the seperator1 implicitly)
        formData = new FormData();
        formData.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        formData.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        try {
            getSeperator1().setLayoutData(formData);
        } catch (NullPointerException ignored) {
        }
        // attach cool bar under the menu
        formData = new FormData();
        formData.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        formData.top = new org.eclipse.swt.layout.FormAttachment(getSeperator1());
        formData.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        getCoolBarControl().setLayoutData(formData);
        getCoolBarControl().setRedraw(true);
        // create status line
        Control statusline = getStatusLineManager().createControl(parent, SWT.BORDER);
        // attach status line at bottom of parent composite
        formData = new FormData();
        formData.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        // The top edge is 22 pixels above the bottom, which fixes the status line at 22 pixels
        // high.
        formData.top = new org.eclipse.swt.layout.FormAttachment(100, -22);
        formData.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        formData.bottom = new org.eclipse.swt.layout.FormAttachment(100, 0);
        statusline.setLayoutData(formData);
        // attach Content over status line and cool bar
        formData = new FormData();
        formData.left = new org.eclipse.swt.layout.FormAttachment(0, 0);
        // setToolbarVisible swaps this top attachment to the separator while the cool bar is
        // hidden.
        formData.top = new org.eclipse.swt.layout.FormAttachment(getCoolBarControl());
        formData.right = new org.eclipse.swt.layout.FormAttachment(100, 0);
        // The content ends at the top of the status line.
        formData.bottom = new org.eclipse.swt.layout.FormAttachment(statusline, 0);
        cmpForm.setLayoutData(formData);
        // add controls to content and return
        vwMain = new VMain(cmpForm, SWT.NONE);
        // add control listener
        getCoolBarControl().addControlListener(this);
        // update title
        updateTitle();
        // go
        getShell().forceActive();
        return cmpForm;
    }

    private void loadInitialData() {
        IRunnableWithProgress r = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor p) {
                try {
                    // done() is called on both paths, so the monitor always finishes. A load error
                    // is reported and refresh() still runs.
                    vwMain.load(p);
                    p.done();
                }
                catch (SQLException e) {
                    p.done();
                    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
                }
            }
        };
        // run
        Operation.run(getShell(), false, r);
        // refresh vmain result panel
        vwMain.refresh();
    }

    /**
     * Indicates, if the cool bar is visible.
     *
     * @return Cool bar visible flag
     */

    public boolean getToolbarVisible() {
        return getCoolBarControl().getVisible();
    }

    /**
     * Sets visibility of cool bar.
     *
     * @param value value
     */

    public void setToolbarVisible(boolean value) {
        // set visibility of cool bar
        getCoolBarControl().setVisible(value);
        // set top attachment of form as stated in the code at createContent
        FormData formData = (FormData) cmpForm.getLayoutData();
        // A hidden cool bar would leave a gap, so the content is attached to the separator
        // instead. This needs the FormData set in createContents, so it must not run before that.
        formData.top.control = value ? getCoolBarControl() : getSeperator1();
        // layout shell
        getShell().layout();
    }

    /**
     * Set message to statuslineManager.
     *
     * @param msg Message
     */

    public void setStatusLineMessage(final String msg) {
        getStatusLineManager().setMessage(msg);
    }

    /**
     * Implements ControlListener.
     *
     * @param e Event
     */

    @Override
    public void controlMoved(org.eclipse.swt.events.ControlEvent e) {
    }

    /**
     * Implements ControlListener. Layouts shell when cool bar is resized.
     *
     * @param e Event
     */

    @Override
    public void controlResized(org.eclipse.swt.events.ControlEvent e) {
        // Only resizes of the cool bar trigger a shell layout.
        if (getCoolBarControl().equals(e.getSource())) getShell().layout();
    }

    /**
     * Implements IPropertyChangeListener.
     * <p>
     * Changes the visibility according to the checked state of the Actions:
     * <ul> <li> ViewToolbar Visibility</li> <li> Search, Navigation, Results
     * and Preview Panel Visibility</li> </ul>
     *
     * @param e Event
     */

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // only checked state changes are handled
        if (!e.getProperty().equals("checked")) return;
        // main view must exist
        if (vwMain == null) return;
        // apply visibility of the changed action
        if (MainMenu.getViewToolbar().equals(e.getSource())) setToolbarVisible((Boolean) e.getNewValue());
        else if (MainMenu.getViewSearchPanel().equals(e.getSource())) vwMain.setSearchVisible((Boolean) e.getNewValue());
        else if (MainMenu.getViewNaviPanel().equals(e.getSource())) vwMain.setNaviVisible((Boolean) e.getNewValue());
        else if (MainMenu.getViewResultsPanel().equals(e.getSource()))
            vwMain.setResultsVisible((Boolean) e.getNewValue());
        else if (MainMenu.getViewPreviewPanel().equals(e.getSource()))
            vwMain.setPreviewVisible((Boolean) e.getNewValue());
    }

    /**
     * Overriden to add the MainToolBar tool bars.
     *
     * @param style Style
     * @return CoolBarManager
     */

    @Override
    protected CoolBarManager createCoolBarManager(int style) {
        // Each tool bar gets its own ToolBarManager. The order of the add calls is the display
        // order.
        CoolBarManager result = super.createCoolBarManager(style);
        result.add(MainToolBar.createFileToolBar(this, super.createToolBarManager(style)));
        result.add(MainToolBar.createEditToolBar(this, super.createToolBarManager(style)));
        result.add(MainToolBar.createPersonToolBar(this, super.createToolBarManager(style)));
        result.add(MainToolBar.createUserToolBar(this, super.createToolBarManager(style)));
        return result;
    }

    /**
     * Overriden to add the MainMenu menus.
     *
     * @return MainMenu
     */

    @Override
    protected MenuManager createMenuManager() {
        MenuManager menu = super.createMenuManager();
        menu.add(MainMenu.createFileMenu(this));
        // The listener is added after the menu that provides the action has been created.
        MainMenu.getActFileModify().addPropertyChangeListener(this);
        menu.add(MainMenu.createEditMenu(this));
        menu.add(MainMenu.createViewMenu(this));
        // These view actions drive propertyChange. Their "checked" value is cast to Boolean there.
        MainMenu.getViewToolbar().addPropertyChangeListener(this);
        MainMenu.getViewSearchPanel().addPropertyChangeListener(this);
        MainMenu.getViewNaviPanel().addPropertyChangeListener(this);
        MainMenu.getViewResultsPanel().addPropertyChangeListener(this);
        MainMenu.getViewPreviewPanel().addPropertyChangeListener(this);
        menu.add(MainMenu.createReportMenu(this));
        menu.add(MainMenu.createAdminMenu(this));
        menu.add(MainMenu.createHelpMenu(this));
        return menu;
    }

    /**
     * Overriden to create the status line control.
     */

    @Override
    protected void createStatusLine(Shell shell) {
        // The status line control is created directly on the shell.
        getStatusLineManager().createControl(shell, SWT.BORDER);
    }

}

/*
 * Dialog that shows a person-attributes view and loads its data while the dialog's contents are
 * built. createContents sets the title and minimum size, creates the view to fill the parent and
 * loads it under a progress operation. It then refreshes the view, so the dialog opens even after
 * a failed load. Because super.createContents is never called, JFace builds no dialog area or
 * button bar, and the view is the only content.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VPersonAttributes;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgPersonAttributes extends Dialog {
	// logging
    private static final Logger logger = LogManager.getLogger(DlgPersonAttributes.class);

    // constants
    private static final int     MIN_WIDTH = 460;
    private static final int     MIN_HEIGHT = 500;

    // modules and local members
	private VPersonAttributes vwPersonAttributes;

    public DlgPersonAttributes(Shell parentShell) {
        super(parentShell);
        // Replaces the inherited shell style so the window has a close box and can be resized; the
        // IShellProvider constructor keeps the inherited style.
        setShellStyle(SWT.CLOSE | SWT.RESIZE);
    }

    public DlgPersonAttributes(IShellProvider parent) {
        super(parent);
    }

    @Override
    public Control createContents(Composite parent) {
        getShell().setText(Resources.getString("DlgPersonAttributes"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        vwPersonAttributes = new VPersonAttributes(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        vwPersonAttributes.setLayoutData(gridData);

        IRunnableWithProgress r = new IRunnableWithProgress() {
	    	public void run(IProgressMonitor p) {
	    		// The total is UNKNOWN because the number of rows to load is not known before
	    		// loading.
	    		p.beginTask(Resources.getString("Msg.LoadingGroupNames"), IProgressMonitor.UNKNOWN);
	    		try {
	    			vwPersonAttributes.load(p);
	    			p.done();
	    		} catch (SQLException e) {
    	            // The monitor is ended on failure as well, before the error is reported, so
    	            // progress does not stay open behind the error message.
    	            p.done();
    	            SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
    	        }
    	    }
	    };
	    Operation.run(getShell(), true, r);

        // Runs whether or not the load succeeded, so a failed load leaves the view showing
        // whatever state it had.
        vwPersonAttributes.refresh();
    	return parent;
    }

    /**
     * Returning null gives the dialog no icon image.
     */
    protected Image getImage() {
        return null;
    }
}

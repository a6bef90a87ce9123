/*
 * Logs the user out. After an optional confirmation, a progress runnable closes the session
 * through ConnectionService and records the outcome in seqResult. On success, exec clears the main
 * window's results, preview tabs, status line and user and congregation buttons. seqResult is
 * shared between the runnable and exec, and exec reads it only after Operation.run returns.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VMain;
import eelk.koguja.lib.service.ConnectionService;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqLogout extends Sequence 
{
	public static final Logger logger = LogManager.getLogger(SeqLogout.class);
	private SeqResult seqResult;
	/**
	 * When false, the logout runs without asking the user.
	 */
	private final boolean confirm;
	
	public SeqLogout(Shell parent, boolean confirm) 
	{		
		super(parent);
		this.confirm = confirm;
	}
	
	@Override
	protected SeqResult exec() 
	{
		boolean doLogout = true;		
		
		if(confirm)
			doLogout = GuiUtil.confirmationDialog(parent, "Msg.ConfirmLogout");
				
		if(doLogout)
		{				
			IRunnableWithProgress r = new IRunnableWithProgress() 
			{
				public void run(IProgressMonitor monitor) 
				{
					monitor.beginTask(Resources.getMsgString("Logout"), IProgressMonitor.UNKNOWN);
					var closeResult = new ConnectionService().closeSession();
					// A failure is wrapped in a RuntimeException carrying the service message so
					// the shared exception handler can report it.
					if (closeResult.isSuccess()) {
						seqResult = SeqResult.SeqCompleted;
					} else {
						seqResult = SeqResult.SeqFailed;
						SwtExceptionHandler.instance().Ex(new RuntimeException("Failed to close session: " + closeResult.getError().getMessage()), logger, Resources.getErrString("Logout"));
                    }
					monitor.done();
				}
			};
			Operation.run(parent, false, r);
		}
		else
			seqResult = SeqResult.SeqCancelled;
		
		// Only a completed close resets the window; a failed or cancelled logout keeps the current
		// results and tabs.
		if(seqResult == SeqResult.SeqCompleted)
		{
			DlgMain dlgMain = DlgMain.instance();
			VMain vMain = dlgMain.getVMain();
			dlgMain.updateTitle();
			vMain.getResultComposite().clearAllResults();
			vMain.getPreviewComposite().closeAllTabs();
			dlgMain.setStatusLineMessage("");
			dlgMain.updateTitle();
			dlgMain.getUserButton().update();
			dlgMain.getCongButton().update();

		}
		
			
		return seqResult;
	}	
}

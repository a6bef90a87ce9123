/*
 * Drives login. On the first pass credentials come from system properties, otherwise from the
 * login dialog. A LoadCongsProgress runnable opens the session and loads the user's congregations.
 * exec then picks one congregation and fills the global Configuration with it, the session token,
 * the current user and the profile. The runnable writes the outer sessionToken field, which exec
 * reads only after Operation.run returns. Failed logins and empty congregation lists send control
 * back round the loop, while service failures after login end the sequence as failed.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgLogin;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.service.LoginService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.service.SessionManager;
import eelk.koguja.lib.service.SessionService;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqLogin extends Sequence
{
	/**
	 * Preference key under which the chosen congregation id is saved after a successful login; it
	 * is read back as the default next time.
	 */
	public static final String LOGIN_CONGREGATION = "login.congregation";
	public static final Logger logger = LogManager.getLogger(SeqLogin.class);
	private static final LoginService loginService = new LoginService();
	/**
	 * Written by LoadCongsProgress.run on a successful login, then used in exec for Configuration,
	 * the session service and the session lookup.
	 */
	private String sessionToken;
	private DlgLogin dlgLogin;
	
	public SeqLogin(Shell parent) 
	{		
		super(parent);
	}

	@Override
	protected SeqResult exec() 
	{
		if (dlgLogin == null) 
		{
			dlgLogin = new DlgLogin(modalParent);
		}
		
		Properties systemProps = System.getProperties();
		String user = systemProps.getProperty("kuser");
		String pass = systemProps.getProperty("kpass");
		String congr = systemProps.getProperty("kkogid");
		boolean hasCred = false;
		// Both user and pass must be non-empty; a user name alone still leads to the dialog.
		if (user != null && !"".equals(user) && pass != null && !"".equals(pass))
		{
			logger.debug("found creds from parameters.");
			hasCred = true;
		}

		// Loops until the user cancels, a congregation is chosen or a post-login step fails.
		// hasCred is cleared after any failed or empty attempt, so property credentials are tried
		// at most once.
		while (true)
		{
			LoadCongsProgress loadCongsProgress = new LoadCongsProgress();
			if (hasCred)
			{
				loadCongsProgress.setUserName(user);
				loadCongsProgress.setPassword(pass);
			}
			else
			{
				int dlgCode = dlgLogin.open();
				if (dlgCode != Window.OK) 
					return SeqResult.SeqCancelled;
				
				// A dialog code of 22 ends the sequence as completed with no login work at all;
				// the field is set back to OK before returning.
				if(dlgLogin.dialogCode == 22) 
				{
					dlgLogin.dialogCode = Window.OK;
					return SeqResult.SeqCompleted;					
				}
				
				// Only a name typed into the dialog is lowercased; a name from the kuser property
				// is passed as given.
				loadCongsProgress.setUserName(dlgLogin.getUserName().toLowerCase());
				loadCongsProgress.setPassword(dlgLogin.getPassword());
			}
			Operation.run(parent, false, loadCongsProgress);
			SeqResult runRes = loadCongsProgress.getResult();
			if (runRes != SeqResult.SeqCompleted)
			{
				MessageDialog.openError(modalParent.getShell(), "Login failed", Resources.getErrString("LogIn.Failed"));
				hasCred = false;
				continue;
			}
			if (loadCongsProgress.getCongs().size() > 0)
			{
				List<DomCongregation> congs = loadCongsProgress.getCongs();
				int dlgCode = Window.OK;
				
				// A non-empty kkogid property must parse as an integer, or parseInt throws;
				// without it, 130 is used.
				int congId = (congr != null && !congr.isEmpty()) ? Integer.parseInt(congr) : 130;
				// A stored preference overrides congId as the remembered choice, but the kkogid
				// branch below is checked before it.
				int lastCongId = Preferences.getStore().contains(LOGIN_CONGREGATION) ? Preferences.getStore().getInt(LOGIN_CONGREGATION) : congId;
				
				DomCongregation cong = null;
				
				try {
					final ServiceResult<DomCongregation> congResult;
					// Selection order is: the kkogid id if it is among the user's congregations,
					// then the remembered id if listed, else the first listed congregation.
					// Example: with no kkogid, stored id 7 and a list holding 3 and 7,
					// congregation 7 is fetched from the service; if the list held only 3, that
					// entry is used as loaded.
					if (congr != null && !congr.isEmpty() && BusinessObject.find(congs, congId) != null) {
						congResult = loginService.getCongregation(congId);
					} else if (BusinessObject.find(congs, lastCongId) != null) {
						congResult = loginService.getCongregation(lastCongId);
					} else {
						cong = congs.get(0);
						congResult = ServiceResult.success(cong);
					}
					// Service failures are rethrown as SQLException, so the single catch below
					// reports them and ends the sequence as failed.
					if (congResult.isFailure())
						throw new SQLException(congResult.getError().getMessage(), congResult.getError().getCause());
					cong = congResult.getValue();
					
					// These globals are set before the user, session and profile calls that
					// follow.
					Configuration.congregations = congs;
					Configuration.congregation = cong;
					Configuration.sessionToken = sessionToken;
					final var userResult = loginService.getCurrentUser();
					if (userResult.isFailure())
						throw new SQLException(userResult.getError().getMessage(), userResult.getError().getCause());
					Configuration.user = userResult.getValue();

					var sessionService = new SessionService();
					// Binds the chosen congregation to the session named by the token.
					sessionService.setCongregation(sessionToken, Configuration.congregation);
					
					//get user profile
					if(Configuration.user.getPersonId() != null)
					{			
						// Loaded only for users linked to a person; otherwise
						// Configuration.profile keeps its previous value.
						final var profileResult = loginService.getProfile(Configuration.user.getPersonId());
						if (profileResult.isFailure())
							throw new SQLException(profileResult.getError().getMessage(), profileResult.getError().getCause());
						Configuration.profile = profileResult.getValue();
					}
					
					// invalidate the main window content
					DlgMain.instance().getCongButton().update();
					DlgMain.instance().getUserButton().update();
					
					// persist this session			
					Preferences.getStore().setValue(LOGIN_CONGREGATION , cong.getId());
					// Saving the store makes the chosen id the default for the next login.
					Preferences.save();
				}
				catch (SQLException ex) 
				{
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("LogIn.Failed"));
					return SeqResult.SeqFailed;
				}
				if (dlgCode != Window.OK)
				   return SeqResult.SeqCancelled;
				
				DomCongregation selectedCongregation = Configuration.congregation;
				// Falls back to the congregation kept in the session when Configuration holds
				// none; the name is used only for the log line.
				if (selectedCongregation == null) {
					selectedCongregation = SessionManager.instance().getSession(sessionToken)
							.map(SessionContext::getCongregation)
							.orElse(null);
				}
				String selectedCongName = selectedCongregation != null ? selectedCongregation.getName() : "(none)";
				logger.info("Selected Congregation: " + selectedCongName);		
				return SeqResult.SeqCompleted;
			}
			// No congregations were returned, so the next pass shows the login dialog even if
			// property credentials were used.
			hasCred = false;
		}
	}
	
	/**
	 * Runnable handed to Operation.run. The caller sets user name and password first, then reads
	 * getResult and getCongs afterwards. It has three steps: login, congregation listing and a
	 * refresh of derived data. A failure in any step becomes a SQLException caught at the bottom.
	 */
	private class LoadCongsProgress implements IRunnableWithProgress
	{
		private String userName;
		private String password;
		private List<DomCongregation> congs;
		private SeqResult result;
		
		public void setUserName(String value)
		{
			userName = value;
		}
		
		public void setPassword(String value)
		{
			password = value;
		}
		
		public List<DomCongregation> getCongs()
		{
			return congs;
		}
		
		public SeqResult getResult()
		{
			return result;
		}
		
		public void run(IProgressMonitor monitor) 
		{
			try
			{
				monitor.beginTask(Resources.getMsgString("LogIn.LogIn"), 2);
				monitor.subTask(Resources.getMsgString("LogIn.CreateSession"));
				DomConnectionConfiguration conn = Configuration.connectionConfiguration;
				var loginResult = loginService.login(conn, userName, password);
				if (loginResult.isFailure())
					throw new SQLException(loginResult.getError().getMessage(), loginResult.getError().getCause());
				// Kept in the outer sequence as well as Configuration, so exec can use it after
				// the run finishes.
				sessionToken = loginResult.getValue();
				Configuration.sessionToken = sessionToken;
				monitor.worked(1);
				
				/**
				 * get all the congregations available to this user:
				 */
				monitor.subTask(Resources.getMsgString("LoadingCongregations"));
				var userCongregations = loginService.listMyCongregations();
				if (userCongregations.isFailure())
					throw new SQLException(userCongregations.getError().getMessage(), userCongregations.getError().getCause());
				// An empty list is only logged here; the run still completes, and exec sends the
				// user back to the dialog.
				congs = userCongregations.getValue();
				logger.debug("Loaded {} congregations for user={}",
						congs == null ? 0 : congs.size(), userName);
				if (congs == null || congs.isEmpty()) {
					logger.warn("Login succeeded but no congregations returned. User={}", userName);
				}
				monitor.worked(1);
				
				//refresh the transient(derived) data in database:
				monitor.subTask(Resources.getMsgString("  UpdateIsFullyQualified"));
                var updateResult = loginService.updateIsFullyQualified();
				if (updateResult.isFailure())
					throw new SQLException(updateResult.getError().getMessage(), updateResult.getError().getCause());
				monitor.worked(1);
				monitor.done();
				result = SeqResult.SeqCompleted;
			}
			catch (SQLException e)
			{
				// A failing step ends the task, is reported through the exception handler and
				// marks the run failed, which exec turns into a retry.
				monitor.done();
				SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("LogIn.EstablishDBConnection"));
				result = SeqResult.SeqFailed;
			}			
		}
	}	
}

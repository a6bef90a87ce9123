/*
 * Logs the user in and picks the congregation the session works with. exec takes credentials from
 * the kuser and kpass system properties or from the login dialog, then runs LoadCongsProgress
 * through Operation.run to open the session and fetch the congregation list. A failed load sends
 * the user back to the dialog. On success it chooses a congregation, stores it in Session and in
 * the preference store, and loads the current user and profile into Configuration. The nested
 * runnable shares credentials, the fetched list and the outcome with exec through its fields.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgLogin;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.preference.preference.MConnection;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.dao.MUpdateIsFullyQualified;
import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqLogin extends Sequence
{
	/**
	 * Preference key holding the id of the last chosen congregation, read and written in exec.
	 */
	public static final String LOGIN_CONGREGATION = "login.congregation";

	public static final Logger logger = LogManager.getLogger(SeqLogin.class);

	/**
	 * Created on the first exec and kept, so later runs of this sequence reuse the same dialog.
	 */
	private DlgLogin dlgLogin;

	public SeqLogin(final Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		if (dlgLogin == null)
			dlgLogin = new DlgLogin(modalParent);

		final LoadCongsProgress loadCongsProgress = new LoadCongsProgress();

		// parameters for non-interractive login
		final Properties systemProps = System.getProperties();
		final String user = systemProps.getProperty("kuser");
		final String pass = systemProps.getProperty("kpass");
		final String congr = systemProps.getProperty("kkogid");

		// When true, the first pass skips the dialog; it is cleared after any failed load, so
		// every retry goes through the dialog.
		Boolean hasCred = false;

		// Both properties must be present and non-empty, otherwise the dialog is used; unlike
		// dialog input, this user name is not lower-cased.
		if (user != null && !"".equals(user) && pass != null && !"".equals(pass)) {
			logger.debug("found creds from parameters.");
			loadCongsProgress.setUserName(user);
			loadCongsProgress.setPassword(pass);
			hasCred = true;
		}

		SeqResult res = SeqResult.SeqCancelled;
		// Repeats until the load completes; the only other ways out are the returns for a
		// cancelled dialog or dialog code 22.
		do
		{
			if (!hasCred) {
				final int dlgCode = dlgLogin.open();

				// if user has cancelled the dialog
				if (dlgCode != Window.OK)
					return SeqResult.SeqCancelled;

				// if user doesn't yet have an account
				if (dlgLogin.dialogCode == 22)
				{
					// Clears the flag on the kept dialog so a later exec does not see it; this
					// path returns completed with no session created.
					dlgLogin.dialogCode = Window.OK;
					return SeqResult.SeqCompleted;
				}

				loadCongsProgress.setUserName(dlgLogin.getUserName().toLowerCase());
				loadCongsProgress.setPassword(dlgLogin.getPassword());
			}

			// The result and the congregation list are read back from the same runnable after it
			// finishes.
			Operation.run(parent, false, loadCongsProgress);

			res = loadCongsProgress.getResult();
			if (!res.equals(SeqResult.SeqCompleted))
			{
				hasCred = false;
				continue;
			}
		}
		while (!res.equals(SeqResult.SeqCompleted));

		// With an empty list no congregation is chosen and nothing is stored.
		if (loadCongsProgress.getCongs().size() > 0)
		{
			// pick the congregation from the parameter, the last used one or the first available
			final List<DomCongregation> congs = loadCongsProgress.getCongs();

			int dlgCode = 0;
				DomCongregation cong = null;
				// A kkogid value that is not an integer makes parseInt throw
				// NumberFormatException, which nothing here catches.
				final int congId = congr != null && !congr.isEmpty() ? Integer.parseInt(congr) : 130;
				// Example: with no kkogid and no stored preference, both ids are 130, so
				// congregation 130 is used if it is in the list, otherwise the first entry.
				final int lastCongId = Preferences.getStore().contains(LOGIN_CONGREGATION) ? Preferences.getStore().getInt(LOGIN_CONGREGATION) : congId;
				try{
					// Precedence is parameter id, then stored id, then first entry; findCong only
					// checks membership, and the chosen object is then fetched again by id.
					if (congr != null && !congr.isEmpty() && findCong(congs, congId) != null)
						cong = (DomCongregation) MCongregation.instance().get(congId);
					else if (findCong(congs, lastCongId) != null)
						cong = (DomCongregation) MCongregation.instance().get(lastCongId);
					else
						cong = congs.get(0);

					Session.current().setCongs(congs);
					Session.current().setCongregation(cong);
					Configuration.user = MUser.instance().getCurrent();

					if (Configuration.user.getPersonId() != null)
					{
						Configuration.profile = MPerson.instance().getProfile(Configuration.user.getPersonId());
					}

					DlgMain.instance().getCongButton().update();
					DlgMain.instance().getUserButton().update();
					// Stored so that the next login defaults to this congregation.
					Preferences.getStore().setValue(LOGIN_CONGREGATION, cong.getId());
					Preferences.save();
				}
				catch (final SQLException ex)
				{
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("LogIn.Failed"));
					return SeqResult.SeqFailed;
				}
				catch (final ObjectNotFound ex)
				{
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("LogIn.Failed"));
					return SeqResult.SeqFailed;
				}

			if (dlgCode != 0)
				return SeqResult.SeqCancelled;
		}

		logger.info("Selected Congregation: " + Session.current().getCongregation());

		return SeqResult.SeqCompleted;
	}

	/**
	 * Linear search by id that skips null entries; returns null when nothing matches, including
	 * for an empty list.
	 */
	private static DomCongregation findCong(final List<DomCongregation> congs, final int id)
	{
		for (final DomCongregation c : congs)
		{
			if (c != null && c.getId() == id)
				return c;
		}
		return null;
	}

	/**
	 * Both credentials must be set before run; congs and result are meaningful only after run
	 * returns.
	 */
	private static class LoadCongsProgress implements IRunnableWithProgress
	{
		private String userName;
		private String password;
		private List<DomCongregation> congs;
		private SeqResult result;

		public void setUserName(final String value)
		{
			userName = value;
		}

		public void setPassword(final String value)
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

		@Override
		public void run(final IProgressMonitor p)
		{
			try
			{
				p.beginTask(Resources.getMsgString("LogIn.LogIn"), 2);

				p.subTask(Resources.getMsgString("LogIn.CreateSession"));
				final DomConnectionConfiguration conn = Configuration.connectionConfiguration;
				// The connection configuration is loaded and initialised before the session is
				// created from it.
				MConnection.instance().load(conn);
				MConnection.instance().init(conn);
				Session.createSession(conn, userName, password);
				p.worked(1);

				
				p.subTask(Resources.getMsgString("LoadingCongregations"));
				congs = MCongregation.instance().listMyCongregations();
				p.worked(1);
				
				
				p.subTask(Resources.getMsgString("  " + "UpdateIsFullyQualified"));
				MUpdateIsFullyQualified.instance().UpdateIsFullyQualified();
				p.worked(1);
				
				
				p.done();
				// Reached only if every step succeeded; an SQLException sets SeqFailed instead,
				// which makes exec reopen the dialog.
				result = SeqResult.SeqCompleted;
			}
			catch (final SQLException e)
			{
				p.done();
				SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("LogIn.EstablishDBConnection"));
				result = SeqResult.SeqFailed;
			}
		}
	}
}

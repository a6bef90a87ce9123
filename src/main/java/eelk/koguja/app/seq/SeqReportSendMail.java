/*
 * Opens the desktop mail client with the e-mail addresses of the selected people. Inside a
 * progress operation, it collects the distinct person ids and queries the "e-mail" column of
 * v_my_persons with an IN list of placeholders. It joins the non-blank addresses with commas and
 * hands a mailto: URI to the operating system. An empty selection, a missing session, no
 * addresses, an over-long address list, and database or launch failures all end the run. Each
 * failure except the empty selection is reported through SwtExceptionHandler, and exec always
 * reports the sequence as completed.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.ServiceSessionProvider;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.util.Resources;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The selected search results; only their ids are used.
 */
public class SeqReportSendMail extends Sequence {
	private final List<Result> personlist;

	public SeqReportSendMail(Shell shell, List<Result> personlist) {
		super(shell);
		this.personlist = personlist;
	}

	@Override
	protected SeqResult exec() {

		Operation.run(parent, true, new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor progressMonitor) {
				// Total work is twice the list size: one unit per person while collecting ids, and
				// up to one per returned address row. Three people give 6 units, with fewer
				// actually used if ids repeat or are missing from the view.
				progressMonitor.beginTask(Resources.getMsgString("Report.SendMail"),
						personlist.size() * 2);
				// building parameter idList
				final Set<Integer> idList = new HashSet<Integer>();
				// The Set drops duplicate ids, so the number of placeholders below equals the
				// number of distinct ids.
				for (Result r : personlist) {
					idList.add(r.getId());
					progressMonitor.worked(1);
				}
				// With no ids there is nothing to query, and the IN list would be empty.
				if (idList.isEmpty()) {
					progressMonitor.done();
					return;
				}

				// Appends ", ?" once per id and then drops the leading ", ". For 3 ids this gives
				// "?, ?, ?".
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < idList.size(); i++) {
					marks.append(", ?");
				}
				marks = new StringBuilder(marks.substring(2));

				// The column name contains a hyphen, so it has to be a double-quoted identifier in
				// SQL.
				final String sql = "SELECT \"e-mail\" FROM v_my_persons WHERE id IN (" + marks + ")";

				final ServiceSessionProvider prov;
				prov = new DefaultServiceSessionProvider();
				final Optional<SessionContext> ctx = prov.getSessionContext();

				// Without a session context there is no connection to open, so the failure is
				// reported as an SQLException and the run stops.
				if ( ! ctx.isPresent() ) {
					progressMonitor.done();
					SwtExceptionHandler.instance().Ex(
							new SQLException("No active session"),
							LogManager.getLogger(SeqReportSendMail.class),
							Resources.getErrString("Load"));
					return;
				}

				// Try-with-resources closes the statement and then the connection, whether the
				// block ends normally or by an exception.
				try (
						Connection c = Session.sconnection(prov);
						PreparedStatement ps = Session.prepareStatement(c, sql);
				) {
					// If no statement was prepared, nothing is queried and the monitor is simply
					// finished.
					if (ps != null) {
						Iterator<Integer> itr = idList.iterator();
						// JDBC parameters are 1-based. The set's iteration order is arbitrary,
						// which does not matter for an IN list.
						for (int i = 1; i <= idList.size(); i++) {
							ps.setInt(i, itr.next());
						}
						final ResultSet rs = ps.executeQuery();
						StringBuilder email = new StringBuilder();
						// Null and blank addresses are skipped, and each kept address is prefixed
						// with a comma. Rows "a@x", null and "b@y" give ",a@x,b@y".
						while (rs.next()) {
							String addr = rs.getString(1);
							if (addr != null && addr.trim().length() > 0) {
								email.append(",").append(addr);
							}
							progressMonitor.worked(1);

						}
						// A length above 1 means at least one address was found, and the length is
						// capped at 2013. The substring then drops the leading comma, so
						// ",a@x,b@y" (9 characters) becomes "a@x,b@y".
						if (email.length() > 1 && email.length() <= 2013) {
							email = new StringBuilder(email.substring(1));

							final String mailto = "mailto:" + email;
							// On Windows the URI is opened through rundll32's URL handler; on any
							// other platform it is passed to the open command.
							if (SWT.getPlatform().equals("win32")) {
								Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", mailto });
							} else {
								Runtime.getRuntime().exec(new String[] { "open", mailto });
							}
						} else {
							progressMonitor.done();
							// Too many characters reports a length error; otherwise no address was
							// found, and a not-found error is shown.
							if (email.length() > 2013) {
								SwtExceptionHandler.instance().Ex(new Exception(),
										LogManager.getLogger(SeqReportSendMail.class),
										Resources.getErrString("SeqReportSendMail.LengthExceeded"));
							} else {
								SwtExceptionHandler.instance().Ex(new ObjectNotFound(0),
										LogManager.getLogger(SeqReportSendMail.class),
										Resources.getErrString("SeqReportSendMail.NoMail"));
							}
						}
					}
					progressMonitor.done();
				} catch (SQLException e) {
					progressMonitor.done();
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(SeqReportSendMail.class),
							Resources.getErrString("Load"));
				} catch (IOException e) {
					progressMonitor.done();
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(SeqReportSendMail.class),
							Resources.getErrString("OpenExternal"));
				}
			}
		});
		// Completion is reported even when the operation above ended with an error or found no
		// addresses.
		return SeqResult.SeqCompleted;
	}
}

/*
 * Opens the system mail client with a mailto URL addressed to the e-mail addresses of the given
 * search results. Inside a progress operation it collects the distinct person ids and queries
 * v_my_persons with one placeholder per id. It joins the non-blank addresses with commas and
 * launches rundll32 on win32, or "open" elsewhere. An overlong list, no addresses, and SQL or
 * launch failures are reported through the exception handler.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class SeqReportSendMail extends Sequence {

	private final List<Result> personlist;

	public SeqReportSendMail(Shell shell, List<Result> results) {
		super(shell);
		this.personlist = results;
	}

	protected Sequence.SeqResult exec() {

		Operation.run(parent, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				// Total work is twice the result count: one unit per result while collecting ids,
				// and one per returned row. Duplicate ids return fewer rows, so done() closes the
				// task anyway.
				p.beginTask(Resources.getMsgString("Report.SendMail"), personlist.size() * 2);
				
				// Get the list of Person IDs
				Set<Integer> idList = new HashSet<Integer>();
				for (Result r : personlist) {
					idList.add(r.getId());
					p.worked(1);
				}

				if(idList.isEmpty()) {
					p.done();
					return;
				}
				
				// Prepare the dynamic statement
				StringBuilder marks = new StringBuilder();
				// Three ids give ", ?, ?, ?"; dropping the first two characters leaves "?, ?, ?".
				for (int i = 0; i < idList.size(); i++)
					marks.append(", ?");
				marks = new StringBuilder(marks.substring(2));
				String sql = "SELECT \"e-mail\" FROM v_my_persons WHERE id IN (" + marks + ")";

				// Query the e-mail addresses of the selected persons
				try (Connection connection = Session.sconnection(); PreparedStatement ps = Session.prepareStatement(connection,sql)) {
					if (ps != null) {
						// Ids are bound in the set's iteration order, which is fine because IN
						// does not depend on order.
						Iterator<Integer> ids = idList.iterator();
						for (int i = 1; i <= idList.size(); i++)
							ps.setInt(i, ids.next());
						ResultSet rs = ps.executeQuery();
						
						// The mailto command line is limited in length
						StringBuilder mailAddresses = new StringBuilder();
						while (rs.next()) {							
							String email = rs.getString(1);
							// Every address is prefixed with a comma; the leading one is stripped
							// once the loop ends.
							if (email != null && email.trim().length()>0)
								mailAddresses.append(",").append(email);
							p.worked(1);
						}						
						
						// A length above 1 means at least one address was found. The 2013 limit
						// also counts the leading comma.
						if (mailAddresses.length() > 1 && mailAddresses.length()<= 2013) {	
							mailAddresses = new StringBuilder(mailAddresses.substring(1));
							if (SWT.getPlatform().equals("win32"))
								// hand the mailto URL to the shell protocol handler as a single argument
								Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", "mailto:" + mailAddresses});
							else
								Runtime.getRuntime().exec(new String[] {"open", "mailto:" + mailAddresses});
						}
						else {
							// This branch covers two cases: a list longer than 2013 characters, or
							// no non-blank address at all. ObjectNotFound(0) signals the second
							// case.
							p.done(); // we could not run the above executable	
							if (mailAddresses.length() > 2013)
								SwtExceptionHandler.instance().Ex(new Exception(), LogManager.getLogger(SeqReportSendMail.class), Resources.getErrString("SeqReportSendMail.LengthExceeded"));
							else 
								SwtExceptionHandler.instance().Ex(new ObjectNotFound(0), LogManager.getLogger(SeqReportSendMail.class), Resources.getErrString("SeqReportSendMail.NoMail"));
						}						
					}

					// When ps is null nothing is queried and the task is simply closed.
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(SeqReportSendMail.class), Resources.getErrString("Load"));
				} catch (IOException e){
					p.done();
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(SeqReportSendMail.class), Resources.getErrString("OpenExternal"));
				}
			}

		});
		// SeqCompleted is returned even when the operation reported an error.
		return SeqResult.SeqCompleted;
	}
}

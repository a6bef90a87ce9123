/*
 * Runs a search and shows its hits. exec builds an expression from the search view and runs
 * model.search inside a progress operation. It then passes the hits to the result view in the
 * configured mode, adds the expression to the search history and refreshes the history menu.
 * Finally it writes a hit-count message to the status line. The result field carries the hits from
 * the background runnable back to exec.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VMain;
import eelk.koguja.app.view.VResult;
import eelk.koguja.app.view.VSearch;
import eelk.koguja.lib.dao.IDao;
import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SeqSearch<S extends Expression, R extends Result> extends
		Sequence {

	private static final Logger logger = LogManager.getLogger(SeqSearch.class);

	private final VResult.ResultMode resultMode;
	/**
	 * This field is written inside the runnable and read by exec after Operation.run returns.
	 */
	private List<R> result;
	private final VSearch<S> vSearch;
	private final VResult vResult;
	private final IDao<?, S, R> model;
	private final String resultMsg;

	public SeqSearch(VSearch<S> vSearch, VResult vResult,
			IDao<?, S, R> model, VResult.ResultMode resultMode,
			String resultMsg) {

		// The sequence is always parented to the main dialog's shell.
		super(DlgMain.instance().getShell());
		this.vSearch = vSearch;
		this.vResult = vResult;
		this.model = model;
		this.resultMode = resultMode;
		this.resultMsg = resultMsg;
	}

	@Override
	protected SeqResult exec() {

		VMain vMain = DlgMain.instance().getVMain();

		// create expression that will be searched for
		final S expression = vSearch.createExp();

		// fill expression with data
		vSearch.fillExp(expression);

		IRunnableWithProgress r = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor p) {

				p.beginTask(Resources.getString("Msg.SeqSearch.performingSearch"),
						IProgressMonitor.UNKNOWN);

				// search
				try {
					// An SQLException is reported through SwtExceptionHandler and not rethrown, so
					// exec goes on with result left as it was before this call.
					result = model.search(expression);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger,
							Resources.getErrString("Search"));
				}
			}
		};
		Operation.run(parent, true, r);

		// display items found
		vResult.setResults(result, resultMode);

		// store search expression
		vSearch.addHistoryItem(expression);
		vMain.getSearchComposite().refreshHistoryMenu();
		
		// display message
		String msg;
		// The message count comes from vResult.getResults(). With exactly one hit the key
		// resultMsg+"1" is used as is. With any other count, such as 0 or 7, the resultMsg pattern
		// is formatted with the count as argument {0}.
		if(vResult.getResults().size() == 1){
			msg = Resources.getMsgString(resultMsg+"1");
		} else {
			msg = MessageFormat.format(Resources.getMsgString(resultMsg),
				vResult.getResults().size());
		}
		DlgMain.instance().setStatusLineMessage(msg);

		// This is returned in every case, including when the search raised an error.
		return SeqResult.SeqCompleted;

	}
}

/*
 * Narrows the inherited participants report to the event type "baptism", which getEventType
 * returns.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class SeqReportBaptismParticipants extends SeqReportEventParticipants {
	private static final String BAPTISM = "baptism";

	public SeqReportBaptismParticipants(Shell parent, List<Result> results) {
		super(parent, results);
	}
	@Override
	protected String getEventType() {
	    return BAPTISM;
	}
}

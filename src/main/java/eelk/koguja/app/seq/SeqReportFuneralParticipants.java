/*
 * Funeral participant report: fixes the event type to "funeral", so the inherited query reads
 * v_report_funerallist_participants keyed by funeral_id, and uses its own template.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Implements funeral participants
 */
public class SeqReportFuneralParticipants  extends SeqReportEventParticipants
{

	/**
	 * Constructor for SeqReportFuneralParticipants.
	 * @param parent
	 * @param results
	 */
	public SeqReportFuneralParticipants(
		Shell parent,
		List<Result> results )
	{
		super( parent, results );
	}
	

	protected String getEventType(){
		return FUNERAL;
	}
	/**
	 * Replaces the inherited eventparticipants template.
	 */
	protected String getReportPath(){
		return "eelk/koguja/reports/funeralparticipants.jasper";
	}

	private static final String FUNERAL = "funeral";
}

/*
 * Abstract base for event list reports that only forwards its constructors to SeqDefaultReport and
 * requires subclasses to name the columns of their participant rows.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Implements events list
 */
public abstract class SeqReportEvent extends SeqDefaultReport
{

	/**
	 * Constructor for SeqReportEvent.
	 * @param parent
	 * @param title
	 * @param results
	 */
	public SeqReportEvent ( Shell parent, String title, List<Result> results )
	{
		super( parent, title, results );
	}
	
	public SeqReportEvent ( Shell parent, String title, List<Result> results, boolean configure )
	{
		super( parent, title, results, configure );
	}
	
	
	/**
	 * Columns for participant rows, kept separate from those returned by getReportFields.
	 */
	protected abstract List<DomReportField> getPartReportFields();
	
}

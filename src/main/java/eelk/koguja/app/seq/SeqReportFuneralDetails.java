/*
 * Produces a detailed funeral report for the selected records. getReportFields names eighteen
 * columns with localized labels, and doQuery reads the matching rows from v_report_funeraldetails
 * by the ids in the "id" constraint. Each row becomes a map from column name to a ReportItem
 * holding the raw and the display value. Progress advances per row, the user can cancel between
 * rows, and the finished rows are sorted by the order fields before the data source is returned.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.report.report.DataSourceRowComparator;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.ReportService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements funeral details
 */
public class SeqReportFuneralDetails extends SeqDefaultReport
{

	/**
	 * Constructor for SeqReportFuneralDetails.
	 * @param parent
	 * @param results
	 */
	public SeqReportFuneralDetails ( Shell parent, List<Result> results )
	{
		super( parent, Resources.getString( "report.funeraldetails" ), results );
	}
	
	/**
	 * The configure flag is passed on unchanged to SeqDefaultReport.
	 */
	public SeqReportFuneralDetails ( Shell parent, List<Result> results, boolean configure )
	{
		super( parent, Resources.getString( "report.funeraldetails" ), results, configure );
	}
	
	
	/**
	 * doQuery requests exactly these fields and reads each one back by column name; a name the
	 * returned row lacks yields null and so a blank cell.
	 */
	protected List<DomReportField> getReportFields()
	{
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
					
		field = new DomReportField( "funeral_state", 	Resources.getString( "report.funeraldetails.funeral.state" 	) );
		list.add( field );
		field = new DomReportField( "funeral_applicationdate", 	Resources.getString( "report.funeraldetails.funeral.applicationdate" 	) );
		list.add( field );
		field = new DomReportField( "funeral_eventdate", 	Resources.getString( "report.funeraldetails.funeral.eventdate" 	) );
		list.add( field );
		field = new DomReportField( "funeral_eventstarttime", 	Resources.getString( "report.funeraldetails.funeral.eventstarttime" 	) );
		list.add( field );
		field = new DomReportField( "funeral_eventendtime", 	Resources.getString( "report.funeraldetails.funeral.eventendtime" 	) );
		list.add( field );
		field = new DomReportField( "officiant", 	Resources.getString( "report.funeraldetails.officiant" 	) );
		list.add( field );
		field = new DomReportField( "funeral_congregation", 	Resources.getString( "report.funeraldetails.funeral.congregation" 	) );
		list.add( field );
		field = new DomReportField( "person_lastname", 	Resources.getString( "report.funeraldetails.person.lastname" 	) );
		list.add( field );
		field = new DomReportField( "person_firstname", 	Resources.getString( "report.funeraldetails.person.firstname" 	) );
		list.add( field );
		field = new DomReportField( "person_code", 	Resources.getString( "report.funeraldetails.person.code" 	) );
		list.add( field );
		field = new DomReportField( "person_dateofbirth", 	Resources.getString( "report.funeraldetails.person.dateofbirth" 	) );
		list.add( field );
		field = new DomReportField( "funeral_deathdate", 	Resources.getString( "report.funeraldetails.funeral.deathdate" 	) );
		list.add( field );
		field = new DomReportField( "funeral_deathplace", 	Resources.getString( "report.funeraldetails.funeral.deathplace" 	) );
		list.add( field );
		field = new DomReportField( "funeral_deathcertno", 	Resources.getString( "report.funeraldetails.funeral.deathcertno" 	) );
		list.add( field );
		field = new DomReportField( "funeral_gravelocation", 	Resources.getString( "report.funeraldetails.funeral.gravelocation" 	) );
		list.add( field );
		field = new DomReportField( "location_name", 	Resources.getString( "report.funeraldetails.location.name" 	) );
		list.add( field );
		field = new DomReportField( "funeral_legitimation", 	Resources.getString( "report.funeraldetails.funeral.legitimation" 	) );
		list.add( field );
		field = new DomReportField( "funeral_comment", 	Resources.getString( "report.funeraldetails.funeral.comment" 	) );
		list.add( field );
		return list;
	}
	
	
	protected JRDataSource doQuery ( List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor p )
		throws SQLException
	{
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		Map<String,ReportItem> m;
		String column;
		DomReportField field;
		
		ReportService svc = new ReportService();
		// The "id" constraint must be a List or the cast fails. There is no try/catch in this
		// method, so failures reach the caller without a printed trace.
		List<Map<String, Object>> rows = svc.getRowsByIds("v_report_funeraldetails", fields, (List<?>)constraints.get( "id" ));
		for (Map<String, Object> row : rows)
		{
			m = new HashMap<String, ReportItem>();
			for( Iterator<DomReportField> i = fields.iterator(); i.hasNext(); ){
				field = i.next();
				column = field.getColumnName();
				Object o = row.get( column );
				Object fo = null;
				// Null shows as an empty string, Float is widened to Double, dates are formatted
				// by Util.dateToStr and Integers become strings; anything else is shown as is. For
				// example, a Float 2.5f stays the raw value while a Double 2.5 becomes the display
				// value.
				if( o == null )
					fo = "";
				else if( o instanceof Float )
					fo = (Double)(double)(Float)o;
				else if( o instanceof Date )
					fo = Util.dateToStr( (Date)o );
				else if( o instanceof Integer )
					fo = o.toString();
				else
					fo = o;
				ReportItem ri = new ReportItem( o, fo );
				m.put( column, ri );
			}
			
			dataSource.add( m );
			// One progress unit per row; on cancellation null is returned and the rows read so far
			// are dropped.
			p.worked( 1 );
			if (p.isCanceled())
			{
				return null;
			}
		}
		// Sorted only once all rows are added, by the orderFields passed in by the caller.
		Collections.sort( dataSource.data, new DataSourceRowComparator( orderFields ) );
		return dataSource;
	}
	
	
	/**
	 * Compiled JasperReports template for this report.
	 */
	public String getReportPath(){
		
		return "eelk/koguja/reports/funeraldetails.jasper";
	}
}

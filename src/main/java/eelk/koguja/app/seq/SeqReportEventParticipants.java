/*
 * Lists the participants of events of one type. The subclass chooses that type through
 * getEventType, which fixes both the view that is read and the id column it is filtered by.
 * doQuery fetches rows by the "id" constraint list, converts each value into a ReportItem, reports
 * one unit of progress per row and sorts the rows by the requested order fields.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.report.report.DataSourceRowComparator;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.ReportService;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqReportEventParticipants extends SeqDefaultReport
{

	/**
	 * Constructor for SeqReportEventParticipants.
	 * @param parent
	 * @param results
	 */
	public SeqReportEventParticipants(
		Shell parent,
		List<Result> results )
	{
		super( parent, "", results );
	}
	
	/**
	 * Executes the current sequence.
	 * @return the sequence result upon the closing of the dialog 
	 * - completed, proceeded, or cancelled
	 */
	protected SeqResult exec (){
	
		// Returns SeqCompleted at once, with no setup dialog and no further work here.
		return SeqResult.SeqCompleted;
	}

	
	protected List<DomReportField> getReportFields()
	{
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		// The key column depends on the event type, e.g. "funeral" gives "funeral_id"; its label
		// string is built the same way.
		field = new DomReportField(  getEventType() + "_id", 		"report.eventlist" +  getEventType() + "_id"				);
		list.add( field );
	
		field = new DomReportField( "firstname", 		"report.eventlist.firstname" );
			list.add( field );
		field = new DomReportField( "lastname", 		"report.eventlist.lastname"  );
			list.add( field );

		return list;
	}
	

	protected JRDataSource doQuery ( List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor p )
		throws SQLException
	{
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		Map<String,ReportItem> rec;
		String column;
	
		try{
			ReportService svc =  new ReportService();
			// For event type "funeral" this is v_report_funerallist_participants filtered on
			// funeral_id, matched against each id in the "id" constraint.
			String view_name = "v_report_" + getEventType() + "list_participants";
			String key = getEventType() + "_id";
			List<?> ids = (List<?>)constraints.get( "id" );
			List<Map<String, Object>> rows = svc.getRowsByForeignKey( view_name, key, fields, ids);
			for (Map<String, Object> row : rows) {
				rec = new HashMap<String, ReportItem>();

				for ( DomReportField field : fields ) {
					column = field.getColumnName();
					Object o = row.get( column );
					Object fo = null;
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

					rec.put( column, new ReportItem( o, fo ) );
				}
				dataSource.add( rec);
	
				// One progress unit per row; on cancellation the method returns null instead of a
				// partial data source.
				p.worked( 1 );
				if (p.isCanceled()) {
					return null;
				}
			}
			// sort the data as specified
			Collections.sort( dataSource.data, new DataSourceRowComparator( orderFields ) );
			
		}catch( Exception ex ){
			ex.printStackTrace();
			// Printed, then rethrown so the caller still sees the failure.
			throw ex;
		}

		return dataSource;
	}
	
	
	/**
	 * Subclasses may replace this path with their own template.
	 */
	protected String getReportPath(){
		
		return "eelk/koguja/reports/eventparticipants.jasper";
	}
	
	/**
	 * Prefix used to build both the view name and the key column name in doQuery.
	 */
	protected abstract String getEventType();
	
}

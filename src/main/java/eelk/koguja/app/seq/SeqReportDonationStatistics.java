/*
 * Builds the donation statistics report: a setup dialog collects filters, doQuery fetches the
 * statistics rows through ReportService with the deanery, congregation and date constraints, and
 * turns each row into a map of ReportItem values. getReportParameters then adds a currency symbol
 * for the Jasper template. The currency chosen for the amount columns depends on the end date.
 * doQuery stores the constraints it ran with so that getReportParameters, called afterwards, can
 * pick the matching symbol.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationReportSetup;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.ReportService;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqReportDonationStatistics extends SeqReport
{
	/**
	 * Set only after doQuery finishes without error; until then it stays null and
	 * getReportParameters adds no CURRENCY entry.
	 */
	private Map<String, Object> constraints = null;
	
	/**
	 * Constructor for SeqReportDonationStatistics.
	 * @param parent
	 * @param results
	 */
	public SeqReportDonationStatistics ( Shell parent, List<Result> results )
	{
		super( parent, Resources.getString( "report.donationstatistics" ), results );
	}

	/**
	 * Configures and shows the dialog containing options for the current sequence. 
	 * @return the sequence result upon the closing of the dialog 
	 * - either SeqProceeded or SeqCancelled
	 */
	protected SeqResult configureAndShowDlgSetup ()
	{
		dlgSetup = new DlgDonationReportSetup ( parent, title );
		((DlgDonationReportSetup)dlgSetup).open();

		// Any return code other than Window.OK, such as closing the dialog, counts as cancelling
		// the sequence.
		if( ((DlgDonationReportSetup)dlgSetup).getReturnCode() != Window.OK ) return SeqResult.SeqCancelled;

		return SeqResult.SeqProceeded;
	}
	
	
	/**
	 * doQuery overwrites the min, max, average and sum entries of each row with their _eek or _eur
	 * twins, so those eight variants must stay in this list to be fetched at all. "sum" and the
	 * currency variants carry a null label.
	 */
	protected List<DomReportField> getReportFields()
	{
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		
		field = new DomReportField( "min", 					Resources.getString( "report.donationstatistics.min" 				) );
		list.add( field );
		field = new DomReportField( "max", 							 	 Resources.getString( "report.donationstatistics.max" 		 	) );
		list.add( field );
		field = new DomReportField( "average", 							 	 Resources.getString( "report.donationstatistics.average" 		 		) );
		list.add( field );
		field = new DomReportField( "count", 							 	 Resources.getString( "report.donationstatistics.count"  ) );
		list.add( field );
		
		field = new DomReportField( "sum", 							 	 null );
		list.add( field );
		for( String column : new String[] { "min", "max", "average", "sum" } ){
			list.add( new DomReportField( column + "_eek", null ) );
			list.add( new DomReportField( column + "_eur", null ) );
		}
		
		field = new DomReportField( "deanery_name", 				Resources.getString( "report.donationstatistics.deanery.name" 				) );
		list.add( field );
		field = new DomReportField( "congregation_name", 							Resources.getString( "report.donationstatistics.congregation.name" 		 	) );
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
		DomReportField field;
		
		String sql = "SELECT " + DomReportField.toColumnNames( fields, "," ) + " FROM v_report_donationstatistics";
		// Each constraint may be absent; a missing entry reads as null and null is then passed to
		// the service for that filter.
		Object deanery_id = constraints.get( "deanery_id" );
		Object congregation_id = constraints.get( "congregation_id" );
		
		Object start_date = constraints.get( "start_date" );
		Object end_date = constraints.get( "end_date" );

		if( deanery_id != null || congregation_id != null || start_date != null || end_date != null ){
			sql += " WHERE";

			if( deanery_id != null ){
				sql += " deanery_id = ?";
			}	
			if( congregation_id != null ){
				sql += " congregation_id = ?";
			}
			
			if( start_date != null ){
				if( deanery_id != null || congregation_id != null ){
					sql += " AND";
				}
				sql += " start_date >= ?";
			}
			if( end_date != null ){
				if( deanery_id != null || congregation_id != null || start_date != null ){
					sql += " AND";
				}
				sql += " end_date <= ?";
			}
			
		}

		
		try{
			ReportService svc = new ReportService();
			List<Map<String, Object>> rows = svc.getDonationStatistics( fields, deanery_id, congregation_id, start_date, end_date );
			for( Map<String, Object> row : rows ){
				rec = new HashMap<String, ReportItem>();
				for( Iterator<DomReportField> i = fields.iterator(); i.hasNext(); ){
					field = i.next();
					column = field.getColumnName();
					Object o = row.get( column );
					Object fo = null;
					// Null becomes an empty string so the report prints a blank, Float is widened
					// to Double, dates become text via Util.dateToStr and Integers become strings.
					// The raw value stays in the ReportItem next to the display value.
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
				
				// Picks the currency columns per row. With an end date for which
				// Currencies.isEuroDate is false, the _eek values are shown; otherwise the _eur
				// values are shown, including when no end date was given. The end date must be a
				// Date when present, or the cast fails.
				if (end_date != null && (!Currencies.isEuroDate( (Date) end_date))  ) {
					rec.put("min", rec.get("min_eek"));
					rec.put("max", rec.get("max_eek"));
					rec.put("average", rec.get("average_eek"));
					rec.put("sum", rec.get("sum_eek"));
				} else {
					rec.put("min", rec.get("min_eur"));
					rec.put("max", rec.get("max_eur"));
					rec.put("average", rec.get("average_eur"));
					rec.put("sum", rec.get("sum_eur"));
				}
				
				dataSource.add( rec );
			}	

		}catch( Exception ex ){
			ex.printStackTrace();
			// Printed, then rethrown so the caller still sees the failure and the constraints
			// field keeps its earlier value.
			throw ex;
		}

		
		this.constraints = constraints;
		return dataSource;
	}
	
	
	protected Map<String,Object> getReportParameters()
	{
		Map<String, Object> prm = super.getReportParameters();
		if (constraints != null) {
			// The symbol follows the end date of the last successful query, the same date that
			// chose the amount columns; a missing end date passes null to
			// Currencies.getCurrencySymbol.
			prm.put("CURRENCY", Currencies.getCurrencySymbol((Date)constraints.get("end_date")));
		}
		
		return prm;
	}
	
	public String getReportPath(){
		return "eelk/koguja/reports/donationstatistics.jasper";
	}
}

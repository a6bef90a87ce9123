/*
 * Builds the funeral list report with a nested participant list per funeral. doQuery first reads
 * one row per selected funeral id from v_report_funerallist into the main data source. It then
 * reads the participant rows from v_funerals_participants for the same ids and adds each one to
 * the sub-dataset the main data source holds under that funeral's id. Both passes convert values
 * the same way into ReportItem pairs of raw and display value, and only the main rows are sorted
 * by the order fields at the end.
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
 * Implements Funerals list
 */
public class SeqReportFuneralList extends SeqReportEvent
{

	/**
	 * Constructor for SeqReportFuneralList.
	 * @param parent
	 * @param results
	 */
	public SeqReportFuneralList ( Shell parent, List<Result> results )
	{
		super( parent, Resources.getString( "report.funerallist" ), results );
	}
	
	
	/**
	 * Columns of each funeral row; doQuery requests exactly these and reads them back by name, so
	 * a name absent from the view gives a blank cell.
	 */
	protected List<DomReportField> getReportFields()
	{
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		field = new DomReportField( "id", 		Resources.getString("report.baptismlist.id"				)  );
		list.add( field );
		field = new DomReportField( "doc_nr", 	Resources.getString( "report.funerallist.docNr" ) );
			list.add( field );
		field = new DomReportField( "first_name", 		Resources.getString( "report.funerallist.first_name" 		)			);
			list.add( field );
		field = new DomReportField( "last_name", 		Resources.getString( "report.funerallist.last_name"			) 		);
			list.add( field );
		field = new DomReportField( "fathername", 		Resources.getString( "report.funerallist.fathername" 				) );
			list.add( field );
		field = new DomReportField( "profession", 		Resources.getString( "report.funerallist.profession"		) );
			list.add( field );
		field = new DomReportField( "address", 		Resources.getString( "report.funerallist.address"		) );
			list.add( field );
		field = new DomReportField( "birthdate", 		Resources.getString( "report.funerallist.birthdate"						) );
			list.add( field );
		field = new DomReportField( "birthplace", 		Resources.getString( "report.funerallist.birthplace" 					) );
			list.add( field );
		field = new DomReportField( "deathdate", 		Resources.getString( "report.funerallist.deathdate" 					) );
			list.add( field );
		field = new DomReportField( "deathplace", 		Resources.getString( "report.funerallist.deathplace" 					) );
			list.add( field );
		field = new DomReportField( "burialdate", 		Resources.getString( "report.funerallist.burialdate" 					) );
			list.add( field );
		field = new DomReportField( "burialplace", 		Resources.getString( "report.funerallist.burialplace" 					) );
			list.add( field );
		field = new DomReportField( "officiant_firstname", 		Resources.getString( "report.funerallist.officiant_firstname" 					) );
			list.add( field );
		field = new DomReportField( "officiant_lastname", 		Resources.getString( "report.funerallist.officiant_lastname" 					) );
			list.add( field );
		field = new DomReportField( "death_cert_no", 		Resources.getString( "report.funerallist.death_cert_no" 					) );
			list.add( field );
		field = new DomReportField( "death_reason", 		Resources.getString( "report.funerallist.death_reason" 					) );
			list.add( field );
		field = new DomReportField( "age", 		Resources.getString( "report.funerallist.person.age" 					) );
			list.add( field );
		field = new DomReportField( "congregation_name", Resources.getString( "report.funerallist.congregation_name" ) ); 
			list.add( field );
		field = new DomReportField( "marital_status", Resources.getString( "report.funerallist.marital_status" ) );
			list.add( field );
		field = new DomReportField( "sex", Resources.getString( "report.funerallist.person.sex" ) );
			list.add( field );
		field = new DomReportField( "comment", Resources.getString( "report.funerallist.funeral.comment" ) );
			list.add( field );
		return list;
	}
	
	/**
	 * funeral_id has to stay in this list: doQuery reads it from every participant row to find the
	 * funeral the row belongs to.
	 */
	protected List<DomReportField> getPartReportFields()
	{
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		
		field = new DomReportField( "funeral_id",		Resources.getString( "report.funerallist.first_name" )		);
		list.add( field );
		
		field = new DomReportField( "person_firstname",		Resources.getString( "report.funerallist.first_name" )		);
		list.add( field );		
		field = new DomReportField( "person_lastname",		Resources.getString( "report.funerallist.last_name" )		);
			list.add( field );
		return list;
	}
	
	protected JRDataSource doQuery ( List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor p )
		throws SQLException
	{
		List<DomReportField> fields = getReportFields();
		List<DomReportField> subreportFields = getPartReportFields();
		// Main data source, which also carries the per-funeral sub-datasets filled below.
		MultiRSDataSource dataSource = new MultiRSDataSource(1);
		Map<String,ReportItem> rec;
		String column;
		String sql = "SELECT " + DomReportField.toColumnNames( fields, "," ) + " FROM v_report_funerallist  WHERE id = ?";
		String part_sql = "SELECT " + DomReportField.toColumnNames( subreportFields, ", " ) + "  FROM v_funerals_participants WHERE funeral_id = ?";
		try{

			ReportService svc = new ReportService();
			// The same id list drives both queries, so participants are fetched only for the
			// funerals requested.
			List<?> ids = (List<?>)constraints.get( "id" );

			List<Map<String, Object>> rows1 =  svc.getRowsByIds("v_report_funerallist", fields, ids);
			for (Map<String, Object> row1 : rows1) {
				rec = new HashMap<String, ReportItem>();
				for( Iterator<DomReportField> i = fields.iterator(); i.hasNext(); ){
					DomReportField field = i.next();
					column = field.getColumnName();
					Object o = row1.get( column );
					Object fo = null;
					// There is no Float branch here, unlike in SeqReportFuneralDetails, so Float
					// values are kept as they are for display.
					if( o == null )
						fo = "";
					else if( o instanceof Date )
						fo = Util.dateToStr( (Date)o );
					else if( o instanceof Integer )
						fo = o.toString();
					else
						fo = o;
					rec.put( column, new ReportItem( o, fo ) );
				}
				dataSource.add( rec );
			}

			// Participant rows for all funerals come back in one list and are distributed by their
			// funeral_id below.
			List<Map<String, Object>> rows2 =  svc.getRowsByForeignKey("v_funerals_participants", "funeral_id", subreportFields, ids);
			for( Map<String, Object> row2 : rows2 ){
				// The sub-dataset key is the string form of funeral_id, e.g. a value of 42 looks
				// up "42". A row whose id has no sub-dataset is skipped, and a null funeral_id
				// throws, which the outer catch prints and rethrows.
				String cid = row2.get("funeral_id").toString();
				MultiRSDataSource subds = dataSource.getSubDataSets().get( cid );
				if(subds != null){
					try{
						rec = new HashMap<String, ReportItem>();
						for( Iterator<DomReportField> i = subreportFields.iterator(); i.hasNext(); ){
							DomReportField field = i.next();
							column = field.getColumnName();
							Object o = row2.get( column );
							Object fo = null;
							if( o == null )
								fo = "";
							else if( o instanceof Date )
								fo = Util.dateToStr( (Date)o );
							else if( o instanceof Integer )
								fo = o.toString();
							else
								fo = o;
							rec.put( column, new ReportItem( o, fo ) );
						}
						subds.add( rec );
					}
					catch( Exception ex ){
						// A failure while building one participant row is printed and that row is
						// dropped; the remaining rows are still processed.
						ex.printStackTrace();
					}
				}
			}				
			// Only the top-level funeral rows are sorted here; this method does not sort the
			// participant sub-datasets.
			Collections.sort( dataSource.data, new DataSourceRowComparator( orderFields ) );
			return dataSource;
			
		}catch( Exception ex ){
			// Printed, then rethrown so the caller still sees the failure.
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Compiled JasperReports template for the funeral list.
	 */
	public String getReportPath(){
		return "eelk/koguja/reports/funerallist.jasper";
	}

}

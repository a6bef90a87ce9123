/*
 * Supplies the baptism-details report. Its field list names the columns read from the
 * baptism-details view and the choices for sort order. The query fetches rows for the ids in the
 * constraints and wraps each column value as a raw value plus a display form. It then sorts the
 * rows by the order fields it is given. Returning null on cancellation makes the base sequence
 * skip the report.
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
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportBaptismDetails extends SeqDefaultReport {

	public SeqReportBaptismDetails(Shell parent, List<Result> results) {
		super(parent, Resources.getString("report.baptismdetails"), results);
	}

	public SeqReportBaptismDetails(Shell parent, List<Result> results, boolean configure) {
		super(parent, Resources.getString("report.baptismdetails"), results, configure);
	}

	@Override
	protected List<DomReportField> getReportFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		
		DomReportField field;
		
		field = new DomReportField(
				"baptism_state",
				Resources
						.getString("report.baptismdetails.baptism.state"));
		list.add(field);
		
		field = new DomReportField(
				"baptism_applicationdate",
				Resources
						.getString("report.baptismdetails.baptism.applicationdate"));
		list.add(field);

		field = new DomReportField(
				"baptism_eventdate",
				Resources
						.getString("report.baptismdetails.baptism.eventdate"));
		list.add(field);
		
		field = new DomReportField(
				"baptism_eventstarttime",
				Resources
						.getString("report.baptismdetails.baptism.eventstarttime"));
		list.add(field);
		
		field = new DomReportField(
				"baptism_eventendtime",
				Resources.getString("report.baptismdetails.baptism.eventendtime"));
		list.add(field);
		
		field = new DomReportField(
				"officiant",
				Resources.getString("report.baptismdetails.officiant"));
		list.add(field);
		
		field = new DomReportField(
				"baptism_congregation",
				Resources.getString("report.baptismdetails.baptism.congregation"));
		list.add(field);
		
		field = new DomReportField(
				"person_lastname",
				Resources.getString("report.baptismdetails.person.lastname"));
		list.add(field);
	
		field = new DomReportField(
				"person_firstname",
				Resources.getString("report.baptismdetails.person.firstname"));
		list.add(field);
		
		field = new DomReportField(
				"person_code",
				Resources.getString("report.baptismdetails.person.code"));
		list.add(field);

		field = new DomReportField(
				"person_dateofbirth",
				Resources.getString("report.baptismdetails.person.dateofbirth"));
		list.add(field);

		field = new DomReportField(
				"godparents",
				Resources.getString("report.baptismdetails.godparents"));
		list.add(field);
		
		field = new DomReportField(
				"location_name",
				Resources.getString("report.baptismdetails.location.name"));
		list.add(field);

		field = new DomReportField(
				"baptism_legitimation",
				Resources.getString("report.baptismdetails.legitimation"));
		list.add(field);
	
		field = new DomReportField(
				"baptism_comment",
				Resources.getString("report.baptismdetails.comment"));
		list.add(field);
		
		return list;
	}

	protected JRDataSource doQuery(List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor p) 
	throws SQLException {
	  
		// Fields not in this list are neither fetched nor placed in the data source.
		List<DomReportField> fields = getReportFields();

		MultiRSDataSource dataSource = new MultiRSDataSource();
		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",") +
		             " FROM v_report_baptismdetails " + 
		             " WHERE id = ?"; 

		try {
			ReportService svc = new ReportService();
			// The id list comes from the base constraints and is absent when the report was
			// started without search results.
			List<?> ids = (List<?>) constraints.get("id");
			List<Map<String, Object>> rows = svc.getRowsByIds("v_report_baptismdetails", fields, ids);
			for (Map<String, Object> row : rows) {
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				for (DomReportField field : fields) {
					String col = field.getColumnName();
		    		Object o = row.get(col);
		    		// Floats are widened to double, dates are formatted through Util.dateToStr,
		    		// integers become strings, null becomes "", and anything else passes through.
		    		// The raw value is kept beside the display form.
		    		Object fo = o == null ? "" : 
			                  o instanceof java.lang.Float ? ((Float) o).doubleValue() :
			                  o instanceof java.util.Date ? Util.dateToStr((Date) o) :
			                  o instanceof Integer ? o.toString() : 
			                  o;
		    		rec.put(col, new ReportItem(o, fo));
		  		}
			
		  		dataSource.add(rec);
		  		p.worked(1);
		  		// Returning null on cancel makes the base sequence store a null data source and
		  		// end with SeqCancelled.
		  		if (p.isCanceled())
		  			return null;
			}
			
			// sort rows
			Collections.sort(dataSource.data, new DataSourceRowComparator(orderFields));
			
			return dataSource;
		} catch (Exception e) {
			e.printStackTrace();
			// Precise rethrow keeps the throws clause to SQLException plus unchecked exceptions.
			throw e;
		}
	}

  /**
   * This path also names the preference keys, since the base class takes the report name from its
   * file name.
   */
  public String getReportPath() {
    return "eelk/koguja/reports/baptismdetails.jasper";
  }
}

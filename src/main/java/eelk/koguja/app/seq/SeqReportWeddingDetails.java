/*
 * Builds the wedding-details report. getReportFields declares the columns and their localized
 * captions. doQuery reads those columns for the selected ids from v_report_weddingdetails through
 * ReportService and wraps each value in a ReportItem holding both the raw and the display form. It
 * then sorts the rows by the chosen order fields. getReportPath names the compiled Jasper template
 * that renders the rows, and the constructors hand the localized title and the search results to
 * SeqDefaultReport.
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

public class SeqReportWeddingDetails extends SeqDefaultReport {

	public SeqReportWeddingDetails(Shell parent, List<Result> results) {
		super(parent, Resources.getString("report.weddingdetails"), results);
	}

	/**
	 * configure is passed unchanged to SeqDefaultReport; the two-argument constructor leaves that
	 * setting to the superclass.
	 */
	public SeqReportWeddingDetails(Shell parent, List<Result> results,
			boolean configure) {
		super(parent, Resources.getString("report.weddingdetails"), results,
				configure);
	}

	@Override
	protected List<DomReportField> getReportFields() {
		// The column names in this list are the keys doQuery reads back from each returned row
		// map. A name that the service does not return becomes an empty string in every row.
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		
		field = new DomReportField("wedding_state", Resources.getString("report.weddingdetails.wedding.state"));
		list.add(field);
		field = new DomReportField("wedding_applicationdate", Resources.getString("report.weddingdetails.wedding.applicationdate"));
		list.add(field);
		field = new DomReportField("wedding_eventdate", Resources.getString("report.weddingdetails.wedding.eventdate"));
		list.add(field);
		field = new DomReportField("wedding_eventstarttime", Resources.getString("report.weddingdetails.wedding.eventstarttime"));
		list.add(field);
		field = new DomReportField("wedding_eventendtime", Resources.getString("report.weddingdetails.wedding.eventendtime"));
		list.add(field);
		field = new DomReportField("officiant", Resources.getString("report.weddingdetails.officiant"));
		list.add(field);
		field = new DomReportField("wedding_congregation", Resources.getString("report.weddingdetails.wedding.congregation"));
		list.add(field);

		// Bride and groom captions join the general party caption and the specific one with " - ",
		// giving text of the form "<bride> - <last name>".
		field = new DomReportField("bride_lastname", Resources.getString("report.weddingdetails.bride") + " - " + Resources.getString("report.weddingdetails.bride.lastname"));
		list.add(field);
		field = new DomReportField("bride_firstname", Resources.getString("report.weddingdetails.bride") + " - " + Resources.getString("report.weddingdetails.bride.firstname"));
		list.add(field);
		field = new DomReportField("bride_code", Resources.getString("report.weddingdetails.bride") + " - " + Resources.getString("report.weddingdetails.bride.code"));
		list.add(field);
		field = new DomReportField("bride_dateofbirth", Resources.getString("report.weddingdetails.bride") + " - " + Resources.getString("report.weddingdetails.bride.dateofbirth"));
		list.add(field);

		field = new DomReportField("groom_lastname", Resources.getString("report.weddingdetails.groom") + " - " + Resources.getString("report.weddingdetails.groom.lastname"));
		list.add(field);
		field = new DomReportField("groom_firstname", Resources.getString("report.weddingdetails.groom") + " - " + Resources.getString("report.weddingdetails.groom.firstname"));
		list.add(field);
		field = new DomReportField("groom_code", Resources.getString("report.weddingdetails.groom") + " - " + Resources.getString("report.weddingdetails.groom.code"));
		list.add(field);
		field = new DomReportField("groom_dateofbirth", Resources.getString("report.weddingdetails.groom") + " - " + Resources.getString("report.weddingdetails.groom.dateofbirth"));
		list.add(field);

		field = new DomReportField("wedding_registrationdate", Resources.getString("report.weddingdetails.wedding.registrationdate"));
		list.add(field);
		field = new DomReportField("wedding_registrationlocation", Resources.getString("report.weddingdetails.wedding.registrationlocation"));
		list.add(field);
		field = new DomReportField("wedding_certno", Resources.getString("report.weddingdetails.wedding.certno"));
		list.add(field);
		field = new DomReportField("location_name", Resources.getString("report.weddingdetails.location.name"));
		list.add(field);
		field = new DomReportField("wedding_legitimation", Resources.getString("report.weddingdetails.wedding.legitimation"));
		list.add(field);
		field = new DomReportField("wedding_comment", Resources.getString("report.weddingdetails.wedding.comment"));
		list.add(field);
		
		return list;

	}

	@Override
	protected JRDataSource doQuery(List<DomReportField> orderFields,
			Map<String, Object> constraints, IProgressMonitor p)
			throws SQLException {

		// The full field list is always fetched and exported; orderFields only affects sorting,
		// not which columns are read.
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",")
				+ " FROM v_report_weddingdetails " + " WHERE id = ?";
		
		try{
			ReportService svc = new ReportService();

			// The "id" constraint is cast to a list without a check, so a value of another type
			// throws ClassCastException. A missing key passes null to the service.
			List<?> ids = (List<?>)constraints.get("id");
			
			List<Map<String, Object>> rows = svc.getRowsByIds("v_report_weddingdetails", fields, ids);
			for(Map<String, Object> row : rows){
				// transfer data row to generic map
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				for(DomReportField field : fields){
					String col = field.getColumnName();
					Object o = row.get(col);
					// convert object
					Object fo;
					// Nulls become "" so the template never gets a null display value. A Float is
					// widened to Double (2.5f becomes 2.5), a Date is formatted by Util.dateToStr,
					// and an Integer becomes its decimal text (42 becomes "42"). Any other type
					// passes through as is.
					if(o == null) fo = "";
					else if(o instanceof Float) fo = ((Float)o).doubleValue();
					else if(o instanceof Date) fo = Util.dateToStr((Date)o);
					else if((o instanceof Integer)) fo = o.toString();
					else fo = o;
					// The raw value o, null included, is kept next to the display value fo.
					rec.put(col, new ReportItem(o, fo));
				}
				dataSource.add(rec);
				// Progress advances one unit per row. Cancellation is checked after each row and
				// returns null before sorting, which drops the rows gathered so far.
				p.worked(1);
				if (p.isCanceled())
					return null;
			}
		}catch(Exception e){
			// The exception is printed and then rethrown, so the caller still receives the
			// failure.
			e.printStackTrace();
			throw e;
		}
		// The rows are sorted once, in place on dataSource.data, after all of them are loaded,
		// using the order fields the caller chose.
		Collections.sort(dataSource.data, new DataSourceRowComparator(orderFields));
		return dataSource;
	}

	@Override
	public String getReportPath() {
		// This is a classpath-relative path to the compiled template, not a file-system path.
		return "eelk/koguja/reports/weddingdetails.jasper";
	}
}

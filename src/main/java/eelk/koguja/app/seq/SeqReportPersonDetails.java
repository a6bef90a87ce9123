/*
 * Builds the person-details report for a chosen set of people. The base class calls it through
 * three hooks: the column list, a query that turns view rows into report records, and the compiled
 * template path. doQuery reads the view for the requested ids and wraps each column value as a
 * ReportItem holding both the raw and the display value. It then sorts the finished records by the
 * caller's order fields. Progress advances once per row, and cancelling stops the build.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportPersonDetails extends SeqDefaultReport {
	
	/**
	 * Passes the localized report title and the selected people to the base report.
	 */
	public SeqReportPersonDetails(Shell parent, List<Result> personlist) {
		super(parent, Resources.getString("report.persondetails"), personlist);
	}
	
	/**
	 * Same as the two-argument form, but also forwards the configure flag to the base report.
	 */
	public SeqReportPersonDetails(Shell parent, List<Result> personlist, boolean configure) {
		super(parent, Resources.getString("report.persondetails"), personlist, configure);
	}
	
	/**
	 * Builds a new list on every call. Each entry's column name is both a column fetched from
	 * v_report_persondetails and the key of that value in every record, so adding a field here
	 * adds it to the query and to the records together.
	 */
	@Override
	protected List<DomReportField> getReportFields() {
		List<DomReportField> fields = new ArrayList<DomReportField>();
		DomReportField f;
		
		f = new DomReportField("person_lastname", Resources.getString("report.persondetails.person.lastname"));
		fields.add(f);
		f = new DomReportField("person_firstname", Resources.getString("report.persondetails.person.firstname"));
		fields.add(f);
		f = new DomReportField("person_code", Resources.getString("report.persondetails.person.code"));
		fields.add(f);
		f = new DomReportField("person_dateofbirth", Resources.getString("report.persondetails.person.dateofbirth"));
		fields.add(f);
		f = new DomReportField("person_dateofdeath", Resources.getString("report.persondetails.person.dateofdeath"));
		fields.add(f);
		f = new DomReportField("person_age", Resources.getString("report.persondetails.person.age"));
		fields.add(f);
		

		f = new DomReportField("congregation_name", Resources.getString("report.persondetails.congregation.name"));
		fields.add(f);
		f = new DomReportField("nationality_name", Resources.getString("report.persondetails.nationality.name"));
		fields.add(f);
		f = new DomReportField("citizenship_name", Resources.getString("report.persondetails.citizenship.name"));
		fields.add(f);
		f = new DomReportField("person_profession", Resources.getString("report.persondetails.person.profession"));
		fields.add(f);
		
		
		f = new DomReportField("addresses", Resources.getString("report.persondetails.addresses"));
		fields.add(f);
		f = new DomReportField("person_comment", Resources.getString("report.persondetails.person.comment"));
		fields.add(f);
		

		f = new DomReportField("partner", Resources.getString("report.persondetails.partner"));
		fields.add(f);
		f = new DomReportField("mother", Resources.getString("report.persondetails.mother"));
		fields.add(f);
		f = new DomReportField("father", Resources.getString("report.persondetails.father"));
		fields.add(f);
		f = new DomReportField("children", Resources.getString("report.persondetails.children"));
		fields.add(f);
		f = new DomReportField("events", Resources.getString("report.persondetails.events"));
		fields.add(f);
		
		return fields;
	}
	
	/**
	 * Returns null instead of a partial data source when the user cancels. The records are sorted
	 * only after every row has been converted, so the order of rows from the database does not
	 * matter.
	 */
	@Override
	protected JRDataSource doQuery(List<DomReportField> orderfields, Map<String, Object> queryParams,
			IProgressMonitor progressMonitor) throws SQLException {
		
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		
		ReportService rs = new ReportService();
		// The base report is expected to put the selected person ids under the "id" key; the cast
		// is unchecked.
		List<Integer> ids = (List<Integer>) queryParams.get("id");
		
		List<Map<String, Object>> report = rs.getRowsByIds("v_report_persondetails", fields, ids);
		
		for(Map<String, Object> row : report) {
			Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
			// add row items
			for(DomReportField field : fields) {
				final String column = field.getColumnName();
				// A column the row does not contain reads as null and falls into the empty-string
				// case below.
				final Object obj = row.get(column);
				
				// Display conversion: null becomes "", a Float is widened to a Double, a Date
				// becomes text through Util.dateToStr, and an Integer becomes its decimal string
				// (42 gives "42"). Any other value passes through unchanged, while the raw value
				// is always kept alongside it.
				Object formated = null;
				if (obj == null) {
					formated = "";
				} else if (obj instanceof Float) {
					formated = ((Float)obj).doubleValue();
				} else if (obj instanceof Date) {
					formated = Util.dateToStr((Date)obj);
				} else if (obj instanceof Integer) {
					formated = ((Integer)obj).toString();
				} else {
					formated = obj;
				}

				rec.put(column, new ReportItem(obj, formated));
			}
				
			// add row to datasource
			dataSource.add(rec);
			// One progress unit per converted row. Cancellation is checked only after the row has
			// been added, so the check never skips a row that was already processed.
			progressMonitor.worked(1);
			
			if (progressMonitor.isCanceled()) {
				return null;
			}
		}
		
		// order datasource according to orderfields
		dataSource.data.sort(new DataSourceRowComparator(orderfields));
		
		return dataSource;
	}

	@Override
	public String getReportPath() {
		// Classpath location of the compiled template that renders these records.
		return "eelk/koguja/reports/persondetails.jasper";
	}
	
	
}

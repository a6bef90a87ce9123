/*
 * Builds the person-list report: names, code, birth and death dates, age, nationality, profession,
 * address parts and comment for the selected people. getReportFields defines the columns, and
 * doQuery reads them from v_report_personlist for the requested ids. Each value becomes a
 * ReportItem pairing the raw value with its display form, and the records are collected into a
 * MultiRSDataSource. The data source is sorted by the given order fields once all rows are read,
 * and a cancelled build yields null.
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

/**
 * The base report supplies the parent shell, the title and the selected people. It then drives the
 * report through the overridden hooks below.
 */
public class SeqReportPersonList extends SeqDefaultReport {
	
	public SeqReportPersonList(Shell parent, List<Result> personlist) {
		super(parent, Resources.getString("report.personlist"), personlist);
	}
	
	/**
	 * The field order sets the order of the requested columns. Each column name is also the record
	 * key, so a name must match a column of v_report_personlist.
	 */
	@Override
	protected List<DomReportField> getReportFields() {
		List<DomReportField> fields = new ArrayList<DomReportField>();
		DomReportField f;
		f = new DomReportField("firstname", Resources.getString("report.personlist.firstname"));
		fields.add(f);
		f = new DomReportField("lastname", Resources.getString("report.personlist.lastname"));
		fields.add(f);
		f = new DomReportField("personcode", Resources.getString("report.personlist.code"));
		fields.add(f);
		f = new DomReportField("dateofbirth", Resources.getString("report.personlist.dateofbirth"));
		fields.add(f);
		f = new DomReportField("age", Resources.getString("report.personlist.age"));
		fields.add(f);
		f = new DomReportField("dateofdeath", Resources.getString("report.personlist.dateofdeath"));
		fields.add(f);
		f = new DomReportField("nationality", Resources.getString("report.personlist.nationality"));
		fields.add(f);
		f = new DomReportField("profession", Resources.getString("report.personlist.profession"));
		fields.add(f);
		
		f = new DomReportField("address_street", Resources.getString("report.personlist.address.street"));
		fields.add(f);
		f = new DomReportField("address_house", Resources.getString("report.personlist.address.house"));
		fields.add(f);
		f = new DomReportField("address_postcode", Resources.getString("report.personlist.address.postcode"));
		fields.add(f);
		f = new DomReportField("address_city", Resources.getString("report.personlist.address.city"));
		fields.add(f);
		f = new DomReportField("address_county", Resources.getString("report.personlist.address.county"));
		fields.add(f);
		f = new DomReportField("address_country", Resources.getString("report.personlist.address.country"));
		fields.add(f);

		f = new DomReportField("comment", Resources.getString("report.personlist.comment"));
		fields.add(f);
		
		return fields;
	}
	
	/**
	 * Fetches all matching rows in one call, converts them, then sorts. Cancelling at any row
	 * discards everything built so far and returns null.
	 */
	@Override
	protected JRDataSource doQuery(List<DomReportField> orderfields, Map<String, Object> queryParams,
			IProgressMonitor progressMonitor) throws SQLException {
		
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		
		ReportService rs = new ReportService();
		// The selected person ids come from the base report under the "id" key; the cast is
		// unchecked.
		List<Integer> ids = (List<Integer>) queryParams.get("id");
		
		List<Map<String, Object>> report = rs.getRowsByIds("v_report_personlist", fields, ids);
		
		for(Map<String, Object> row : report) {
			Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
			// add row items
			for(DomReportField field : fields) {
				final String column = field.getColumnName();
				final Object obj = row.get(column);
				
				// Null becomes "", a Float becomes a Double, a Date becomes text through
				// Util.dateToStr, and an Integer becomes a string. For example, an age of 7 is
				// shown as "7" while the raw Integer stays in the item.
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

				// The same key as column above, so the record lookups line up with the field list.
				rec.put(field.getColumnName(), new ReportItem(obj, formated));
			}
				
			// add row to datasource
			dataSource.add(rec);
			progressMonitor.worked(1);
			
			// Checked after each row is added and counted, so the monitor has already recorded
			// that row when a cancel is seen.
			if (progressMonitor.isCanceled()) {
				return null;
			}
		}
		
		// order datasource according to orderfields
		Collections.sort(dataSource.data, new DataSourceRowComparator(orderfields));
		
		return dataSource;
	}
	
	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/personlist.jasper";
	}
	
	
}

/*
 * Builds the members-by-age report. Its columns are eleven age columns, m0_9 through m90_99 plus
 * m100, followed by the deanery and congregation names. A setup dialog runs first, and only an OK
 * result lets the sequence go on to doQuery. doQuery asks ReportService for the rows using the
 * deanery, congregation and fully-qualified constraints. It then wraps every column of every row
 * as a ReportItem holding a raw and a display value, and collects them in a MultiRSDataSource for
 * the Jasper template named by getReportPath.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMembersByAgeReportSetup;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqReportMembersByAge extends SeqReport {
	
	/**
	 * constructor
	 */
	public SeqReportMembersByAge(Shell parent) {
		// The title comes from the report.membersbyage resource key and is passed to the base
		// sequence together with a null third argument.
		super(parent, Resources.getString("report.membersbyage"), null);
	}
	
	@Override
	protected SeqResult configureAndShowDlgSetup() {
		// The dialog is kept in the inherited dlgSetup field instead of a local variable, and is
		// cast back to its concrete type to open it and read its return code.
		dlgSetup = new DlgMembersByAgeReportSetup(parent, title);
		((DlgMembersByAgeReportSetup)dlgSetup).open();
		
		// Any return code other than Window.OK, such as Cancel or closing the window, ends the
		// sequence as cancelled.
		if (((DlgMembersByAgeReportSetup)dlgSetup).getReturnCode() != Window.OK)
			return SeqResult.SeqCancelled;
		
		return SeqResult.SeqProceeded; 
		}
	
	@Override
	protected java.util.List<DomReportField> getReportFields() {
		// Each column name here must equal a key in the row maps ReportService returns, because
		// doQuery looks every value up by getColumnName(). A name missing from a row turns into an
		// empty display string.
		java.util.List<DomReportField> list = new ArrayList<DomReportField>();
		
		DomReportField field = new DomReportField("m0_9", 
				Resources.getString("report.membersbyage.m0_9"));
		list.add(field);

		field = new DomReportField("m10_19", 
				Resources.getString("report.membersbyage.m10_19"));
		list.add(field);
		
		field = new DomReportField("m20_29", 
				Resources.getString("report.membersbyage.m20_29"));
		list.add(field);
		
		field = new DomReportField("m30_39", 
				Resources.getString("report.membersbyage.m30_39"));
		list.add(field);
		
		field = new DomReportField("m40_49", 
				Resources.getString("report.membersbyage.m40_49"));
		list.add(field);
		
		field = new DomReportField("m50_59", 
				Resources.getString("report.membersbyage.m50_59"));
		list.add(field);
		
		field = new DomReportField("m60_69", 
				Resources.getString("report.membersbyage.m60_69"));
		list.add(field);
		
		field = new DomReportField("m70_79", 
				Resources.getString("report.membersbyage.m70_79"));
		list.add(field);
		
		field = new DomReportField("m80_89", 
				Resources.getString("report.membersbyage.m80_89"));
		list.add(field);
		
		field = new DomReportField("m90_99", 
				Resources.getString("report.membersbyage.m90_99"));
		list.add(field);
		
		field = new DomReportField("m100", 
				Resources.getString("report.membersbyage.m100"));
		list.add(field);
		
		field = new DomReportField("deanery_name", 
				Resources.getString("report.membersbyage.deanery.name"));
		list.add(field);

		field = new DomReportField("congregation_name", 
				Resources.getString("report.membersbyage.congregation.name"));
		list.add(field);
		
		return list;
	}

	
	@Override
	protected JRDataSource doQuery( java.util.List<DomReportField> orderFields,
			Map<String,Object> constraints, 
			IProgressMonitor p) throws SQLException 


{
		// The fields are rebuilt on every call. They are both sent to the service and used to pick
		// values out of each returned row.
		java.util.List<DomReportField> fields = getReportFields();

		MultiRSDataSource dataSource = new MultiRSDataSource();

		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",") + 
				" FROM v_report_membersbyage";

		Object deanery = constraints.get("deanery_id");
		Object congregation = constraints.get("congregation_id");
		Object fullyQualified = constraints.get("is_fully_qualified");
		if (deanery != null || congregation != null || (fullyQualified != null && ((Boolean)fullyQualified).booleanValue())) {
			sql += " WHERE";
			if (deanery != null) {
				sql += " deanery_id = ?";
			}
			if (congregation != null) {
				sql += " congregation_id = ?";
			}
			if (fullyQualified != null && ((Boolean)fullyQualified).booleanValue()) {
				if (deanery != null || congregation != null) {
					sql += " AND";
				}
				sql += " is_fully_qualified = ?";
			}
		}

		ReportService svc = new ReportService();
		
		// Only an actual Boolean is passed on for the fully-qualified flag; null or any other type
		// becomes null. The deanery and congregation values are passed through untyped.
		java.util.List<Map<String, Object>> rows = svc.getMembersByAge(fields, deanery, congregation, (fullyQualified instanceof Boolean) ? (Boolean)fullyQualified : null);

		for (Map<String, Object> row : rows) {
			// Each database row becomes one map from column name to ReportItem, which is one
			// record of the data source.
			Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
			for (DomReportField field : fields) {
				String col = field.getColumnName();
				Object o = row.get(col);
				Object fo;
				// Null becomes an empty string, so the template receives text rather than null as
				// the display value.
				if (o == null) {
					fo = "";
				} 
				else if (o instanceof Float) {
					// A Float is widened and boxed as a Double for display; for example, 2.5f
					// becomes 2.5.
					fo = (double) ((Float)o); 
				}
				else if (o instanceof Date) {
					// A Date is shown as the text Util.dateToStr produces, while the Date itself
					// stays the raw value of the ReportItem.
					fo = Util.dateToStr((Date)o);
				}
				else if (o instanceof Integer) {
					// An Integer is displayed as its decimal text, e.g. 42 becomes "42", while the
					// raw Integer is kept alongside it.
					fo = o.toString();
				}
				else {
					fo = o;
				}
				// ReportItem pairs the raw value o with its display form fo; every other type is
				// displayed unchanged.
				rec.put(col, new ReportItem(o,fo));
			}
			
			dataSource.add(rec);
		}

		return dataSource;
	}


	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/membersbyage.jasper";
	}

}

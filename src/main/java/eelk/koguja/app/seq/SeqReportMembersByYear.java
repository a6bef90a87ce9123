/*
 * Builds the members-by-year report. It has two name columns, deanery and congregation, followed
 * by ten columns year1 through year10. The labels of the year columns are taken from the
 * constraints chosen in the setup dialog, so the column list must be built from those constraints
 * on each query. doQuery sends the fields and the whole constraints map to ReportService and
 * converts each returned row into ReportItems, using the same null, Float, Date and Integer rules
 * as the other reports. Any failure is printed and then rethrown.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMembersByYearReportSetup;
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

public class SeqReportMembersByYear extends SeqReport {
	
	/**
	 * constructor
	 */
	public SeqReportMembersByYear(Shell parent) {
		super(parent, Resources.getString("report.membersbyyear"), null);
	}
	
	@Override
	protected SeqResult configureAndShowDlgSetup() {
		// The dialog goes into the inherited dlgSetup field, and only Window.OK lets the sequence
		// proceed.
		dlgSetup = new DlgMembersByYearReportSetup(parent, title);
		((DlgMembersByYearReportSetup)dlgSetup).open();
		
		if (((DlgMembersByYearReportSetup)dlgSetup).getReturnCode() != Window.OK)
			return SeqResult.SeqCancelled;
		
		return SeqResult.SeqProceeded; 
		}
	
	/**
	 * The label of column yearN is the toString of the constraint with key yearN, or an empty
	 * string when that key is absent. For example, an Integer 7 under year3 gives column year3 the
	 * label "7".
	 */
	protected java.util.List<DomReportField> getReportFields(Map<String,Object> constraints) {
		java.util.List<DomReportField> list = new ArrayList<DomReportField>();
		
		DomReportField field = new DomReportField("deanery_name", 
				Resources.getString("report.membersbyyear.deanery.name"));
		list.add(field);
		
		field = new DomReportField("congregation_name", 
				Resources.getString("report.membersbyyear.congregation.name"));
		list.add(field);
		
		String year = "year";
		Object year_v = null;
		// The bounds run from 1 to 10 inclusive, so the returned list always has twelve fields:
		// the two names and then year1 to year10 in order.
		for(int i=1; i<=10; i++) {
			year_v = constraints.get(year + i);
			field = new DomReportField(year + i, 
					year_v != null ? year_v.toString() : "");
			list.add(field);
		}
		
		return list;
	}


	@Override
	protected java.util.List<DomReportField> getReportFields() {
		return null;
	}
	
	
	@Override
	protected JRDataSource doQuery( java.util.List<DomReportField> orderFields,
			Map<String,Object> constraints, 
			IProgressMonitor p) throws SQLException 


{
		// This calls the constraint-aware overload, so the labels match the years chosen in the
		// dialog.
		java.util.List<DomReportField> fields = getReportFields(constraints);

		MultiRSDataSource dataSource = new MultiRSDataSource();

		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",") + 
				" FROM get_memberbyyear(?,?,?,?,?,?,?,?,?,?)";

		Object deanery = constraints.get("deanery_id");
		Object congregation = constraints.get("congregation_id");
		if (deanery != null || congregation != null) {
			sql += " WHERE";
			if (deanery != null) {
				sql += " deanery_id = ?";
			}
			if (congregation != null) {
				sql += " congregation_id = ?";
			}
		}

		try {
			
			ReportService svc = new ReportService();
			// The whole constraints map is handed to the service, not only the deanery and
			// congregation values.
			java.util.List<Map<String, Object>> rows = 
					svc.getMembersByYear(fields, constraints);

			for (Map<String, Object> row : rows) {
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				for (DomReportField field : fields) {
					String col = field.getColumnName();
					Object o = row.get(col);
					Object fo;
					// Null becomes an empty string, a Float becomes a Double, a Date becomes
					// Util.dateToStr text and an Integer becomes decimal text; any other value is
					// shown as it is.
					if (o == null) {
						fo = "";
					} 
					else if (o instanceof Float) {
						fo = (double) ((Float)o); 
					}
					else if (o instanceof Date) {
						fo = Util.dateToStr((Date)o);
					}
					else if (o instanceof Integer) {
						fo = o.toString();
					}
					else {
						fo = o;
					}
					// The raw value is kept next to its display form, so the template can use
					// either one.
					rec.put(col, new ReportItem(o,fo));
				}

				dataSource.add(rec);
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}

		return dataSource;
	}


	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/membersbyyear.jasper";
	}

}

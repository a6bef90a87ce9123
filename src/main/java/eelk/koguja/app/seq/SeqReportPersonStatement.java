/*
 * Builds the person-statement report for the selected people. It covers source and target
 * congregation, name, code, parents, and text blocks for birth, baptism, confirmation, marriage,
 * children, address and card data. Rows come from v_report_personstatement for the requested ids,
 * and each value is wrapped as a ReportItem with a display form. The records are then sorted by
 * the given order fields. Cancelling returns null, and errors are printed before being passed on.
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

public class SeqReportPersonStatement extends SeqDefaultReport {
	
	/**
	 * Passes the localized statement title and the selected people to the base report.
	 */
	public SeqReportPersonStatement(Shell parent, List<Result> personlist) {
		super(parent, Resources.getString("report.personstatement"), personlist);
	}
	
	/**
	 * Also forwards the configure flag to the base report.
	 */
	public SeqReportPersonStatement(Shell parent, List<Result> personlist, boolean configure) {
		super(parent, Resources.getString("report.personstatement"), personlist, configure);
	}
	
	/**
	 * Each name must be a column of v_report_personstatement, since the same list drives both the
	 * fetch and the record keys.
	 */
	@Override
	protected List<DomReportField> getReportFields() {
		List<DomReportField> fields = new ArrayList<DomReportField>();
		DomReportField f;
		
		f = new DomReportField("fromcongregation", Resources.getString("report.personstatement.fromcongregation"));
		fields.add(f);
		f = new DomReportField("tocongregation", Resources.getString("report.personstatement.tocongregation"));
		fields.add(f);
		f = new DomReportField("personname", Resources.getString("report.personstatement.personname"));
		fields.add(f);
		f = new DomReportField("personcode", Resources.getString("report.personstatement.personcode"));
		fields.add(f);
		
		f = new DomReportField("fathername", Resources.getString("report.personstatement.fathername"));
		fields.add(f);
		f = new DomReportField("mathername", Resources.getString("report.personstatement.mathername"));
		fields.add(f);
		f = new DomReportField("birthdata", Resources.getString("report.personstatement.birthdata"));
		fields.add(f);
		f = new DomReportField("baptismdata", Resources.getString("report.personstatement.baptismdata"));
		fields.add(f);
		f = new DomReportField("confirmationdata", Resources.getString("report.personstatement.confirmationdata"));
		fields.add(f);
		
		f = new DomReportField("marriagedata",
				Resources.getString("report.personstatement.marriagedata"));
		fields.add(f);
		f = new DomReportField("childrendata",
				Resources.getString("report.personstatement.childrendata"));
		fields.add(f);
		f = new DomReportField("addressdata",
				Resources.getString("report.personstatement.addressdata"));
		fields.add(f);
		f = new DomReportField("carddata",
				Resources.getString("report.personstatement.carddata"));
		fields.add(f);
		
		return fields;
	}
	
	/**
	 * One fetch for all ids, then per-row conversion, then a single sort by the order fields.
	 */
	@Override
	protected JRDataSource doQuery(List<DomReportField> orderfields, Map<String, Object> queryParams,
			IProgressMonitor progressMonitor) throws SQLException {
		
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		final String sel1= "SELECT * FROM v_report_personstatement WHERE id = ?";
		
		try {
			ReportService rs = new ReportService();
			// The person ids are read from the "id" entry that the base report supplies.
			List<Integer> ids = (List<Integer>) queryParams.get("id");
			
			List<Map<String, Object>> report = rs.getRowsByIds("v_report_personstatement", fields, ids);
			
			for(Map<String, Object> row : report) {
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				// add row items
				for(DomReportField field : fields) {
					final String column = field.getColumnName();
					final Object obj = row.get(column);
					
					// Null becomes "", a Date is formatted with Util.dateToStr, and an Integer
					// becomes a string. Other values, such as the text blocks, pass through, and
					// the raw value is always kept beside the display value.
					Object formated = null;
					if (obj == null) {
						formated = "";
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
				// Counts one unit per row, then stops with null if the user cancelled.
				progressMonitor.worked(1);
				
				if (progressMonitor.isCanceled()) {
					return null;
				}
			}
			
			// order datasource according to orderfields
			Collections.sort(dataSource.data, new DataSourceRowComparator(orderfields));
			
			return dataSource;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/personstatement.jasper";
	}
	
	
}

/*
 * Builds the wedding-list report. getReportFields lists the bride, groom, congregation,
 * registration and officiant columns with localized captions. doQuery loads those columns for the
 * selected ids from v_report_weddinglist, converts each value into a ReportItem and sorts the
 * resulting rows by the requested order fields. getReportPath points at the Jasper template that
 * lays them out. The single constructor passes the localized title and the search results to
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

public class SeqReportWeddingList extends SeqDefaultReport {

	public SeqReportWeddingList(Shell parent, List<Result> results) {
		super(parent, Resources.getString("report.weddinglist"), results);
	}

	@Override
	protected List<DomReportField> getReportFields() {
		// The list order is the order in which columns are requested and copied into each row map.
		// Each name here must match a key in the returned rows, otherwise that column is filled
		// with "".
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		
		field = new DomReportField("bride_firstname", Resources.getString("report.weddinglist.bride.firstname"));
		list.add(field);
		// doc_nr sits between the bride's first and last name in the list, so it also sits there
		// in the exported field order.
		field = new DomReportField("doc_nr", Resources.getString("report.weddinglist.docNr"));
		list.add(field);
		field = new DomReportField("bride_lastname", Resources.getString("report.weddinglist.bride.lastname"));
		list.add(field);
		
		
		
		field = new DomReportField("groom_firstname", Resources.getString("report.weddinglist.groom.firstname"));
		list.add(field);
		field = new DomReportField("groom_lastname", Resources.getString("report.weddinglist.groom.lastname"));
		list.add(field);

		// From here on the fields come in bride/groom pairs, each caption taken from its own
		// resource key rather than built from a shared prefix.
		field = new DomReportField("bride_fathersname", Resources.getString("report.weddinglist.bride.fathersname"));
		list.add(field);
		field = new DomReportField("groom_fathersname", Resources.getString("report.weddinglist.groom.fathersname"));
		list.add(field);

		field = new DomReportField("bride_religion", Resources.getString("report.weddinglist.bride.religion"));
		list.add(field);
		field = new DomReportField("groom_religion", Resources.getString("report.weddinglist.groom.religion"));
		list.add(field);

		field = new DomReportField("bride_residence", Resources.getString("report.weddinglist.bride.residence"));
		list.add(field);
		field = new DomReportField("groom_residence", Resources.getString("report.weddinglist.groom.residence"));
		list.add(field);

		field = new DomReportField("bride_profession", Resources.getString("report.weddinglist.bride.profession"));
		list.add(field);
		field = new DomReportField("groom_profession", Resources.getString("report.weddinglist.groom.profession"));
		list.add(field);

		field = new DomReportField("bride_dateofbirth", Resources.getString("report.weddinglist.bride.dateofbirth"));
		list.add(field);
		field = new DomReportField("groom_dateofbirth", Resources.getString("report.weddinglist.groom.dateofbirth"));
		list.add(field);

		field = new DomReportField("bride_placeofbirth", Resources.getString("report.weddinglist.bride.placeofbirth"));
		list.add(field);
		field = new DomReportField("groom_placeofbirth", Resources.getString("report.weddinglist.groom.placeofbirth"));
		list.add(field);

		field = new DomReportField("bride_confirmationdate", Resources.getString("report.weddinglist.bride.confirmationdate"));
		list.add(field);
		field = new DomReportField("groom_confirmationdate", Resources.getString("report.weddinglist.groom.confirmationdate"));
		list.add(field);

		field = new DomReportField("bride_confirmation_congregation", Resources.getString("report.weddinglist.bride.confirmation.congregation"));
		list.add(field);
		field = new DomReportField("groom_confirmation_congregation", Resources.getString("report.weddinglist.groom.confirmation.congregation"));
		list.add(field);

		field = new DomReportField("bride_previous_congregation", Resources.getString("report.weddinglist.bride.previous.congregation"));
		list.add(field);
		field = new DomReportField("groom_previous_congregation", Resources.getString("report.weddinglist.groom.previous.congregation"));
		list.add(field);

		// congregation_after_wed is a single column shared by the couple, not a per-person pair.
		field = new DomReportField("congregation_after_wed", Resources.getString("report.weddinglist.congregation.after.wed"));
		list.add(field);
		
		field = new DomReportField("bride_prewed_maritalstatus", Resources.getString("report.weddinglist.bride.prewed.maritalstatus"));
		list.add(field);
		field = new DomReportField("groom_prewed_maritalstatus", Resources.getString("report.weddinglist.groom.prewed.maritalstatus"));
		list.add(field);
		
		// The marriage registration, date, place and officiant columns that follow describe the
		// wedding itself.
		field = new DomReportField("marriage_reg_date", Resources.getString("report.weddinglist.marriage.reg.date"));
		list.add(field);
		
		field = new DomReportField("marriage_reg_place", Resources.getString("report.weddinglist.marriage.reg.place"));
		list.add(field);
		
		field = new DomReportField("marriage_cert_no", Resources.getString("report.weddinglist.marriage.cert.no"));
		list.add(field);
		
		field = new DomReportField("marriage_date", Resources.getString("report.weddinglist.marriage.date"));
		list.add(field);
		
		field = new DomReportField("marriage_place", Resources.getString("report.weddinglist.marriage.place"));
		list.add(field);
		
		field = new DomReportField("officiant_firstname", Resources.getString("report.weddinglist.officiant.firstname"));
		list.add(field);
		
		field = new DomReportField("officiant_lastname", Resources.getString("report.weddinglist.officiant.lastname"));
		list.add(field);
		
		field = new DomReportField("comment", Resources.getString("report.weddinglist.comment"));
		list.add(field);
		
		return list;
	}

	@Override
	protected JRDataSource doQuery(List<DomReportField> orderFields,
			Map<String, Object> constraints, IProgressMonitor p)
			throws SQLException {

		// Columns are always taken from getReportFields; orderFields is used only for the final
		// sort.
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource dataSource = new MultiRSDataSource();
		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",")
				+ " FROM v_report_weddinglist " + " WHERE id = ?";
		
		try{
			ReportService svc = new ReportService();

			// The constraints map must hold a list under "id". Another type throws
			// ClassCastException when cast, and a missing key sends null to the service.
			List<?> ids = (List<?>)constraints.get("id");
			
			List<Map<String, Object>> rows = svc.getRowsByIds("v_report_weddinglist", fields, ids);
			for(Map<String, Object> row : rows){
				// transfer data row to generic map
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				for(DomReportField field : fields){
					String col = field.getColumnName();
					Object o = row.get(col);
					// convert object
					Object fo;
					// null becomes "", a Date is turned into text by Util.dateToStr, and an
					// Integer becomes its decimal string (7 becomes "7"). All other values, Float
					// included, pass through unchanged.
					if(o == null) fo = "";
					else if(o instanceof Date) fo = Util.dateToStr((Date)o);
					else if((o instanceof Integer)) fo = o.toString();
					else fo = o;
					// Each ReportItem pairs the raw database value with its display form, under
					// the column name as key.
					rec.put(col, new ReportItem(o, fo));
				}
				dataSource.add(rec);
				// One progress unit is reported per row. A cancel seen after any row makes the
				// method return null immediately, without sorting or returning partial data.
				p.worked(1);
				if (p.isCanceled())
					return null;
			}
		}catch(Exception e){
			// The stack trace is printed and the same exception is rethrown to the caller.
			e.printStackTrace();
			throw e;
		}
		// Sorting happens once, in place, after every row has been added.
		Collections.sort(dataSource.data, new DataSourceRowComparator(orderFields));
		return dataSource;
	}

	@Override
	public String getReportPath() {
		// This resource path is resolved on the classpath.
		return "eelk/koguja/reports/weddinglist.jasper";
	}
}

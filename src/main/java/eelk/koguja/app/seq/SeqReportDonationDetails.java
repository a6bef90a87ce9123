/*
 * Builds the data source for the donation details report. getReportFields fixes which columns are
 * read, and doQuery asks ReportService for the rows of v_report_donationdetails whose ids arrive
 * in the constraints map. Each column value is wrapped as a ReportItem holding the raw value and a
 * display form, and the rows are then sorted by the caller's order fields. getReportPath names the
 * compiled template that renders the result.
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

public class SeqReportDonationDetails extends SeqDefaultReport {

	public SeqReportDonationDetails(Shell parent, List<Result> results) {
		super(parent, Resources.getString("report.donationdetails"), results);
	}

	/**
	 * The configure flag goes to the superclass unchanged; the other constructor leaves it to the
	 * superclass default.
	 */
	public SeqReportDonationDetails(Shell parent, List<Result> results,
			boolean configure) {
		super(parent, Resources.getString("report.donationdetails"), results,
				configure);
	}

	/**
	 * Builds the column list as pairs of column name and resource label. Several columns share one
	 * label key: donation_from, group_name and donator all use the donator label. doQuery reads
	 * rows by column name, so labels may repeat but column names must match the view.
	 */
	protected List<DomReportField> getReportFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField f = null;
		f = new DomReportField("address", Resources
				.getString("report.donationdetails.address"));
		list.add(f);
		f = new DomReportField("donation_from", Resources
				.getString("report.donationdetails.donator"));
		list.add(f);
		f = new DomReportField("group_name", Resources
				.getString("report.donationdetails.donator"));
		list.add(f);
		f = new DomReportField("donator", Resources
				.getString("report.donationdetails.donator"));
		list.add(f);
		f = new DomReportField("donation_type", Resources
				.getString("report.donationdetails.donation.type"));
		list.add(f);
		f = new DomReportField("donation_intendeduse", Resources
				.getString("report.donationdetails.donation.intendeduse"));
		list.add(f);
		f = new DomReportField("congregation_name", Resources
				.getString("report.donationdetails.congregation.name"));
		list.add(f);
		f = new DomReportField("donation_date", Resources
				.getString("report.donationdetails.donation.date"));
		list.add(f);
		f = new DomReportField("amount", Resources
				.getString("report.donationdetails.donation.amount"));
		list.add(f);
		f = new DomReportField("phone", Resources
				.getString("report.donationdetails.donation.phone"));
		list.add(f);
		f = new DomReportField("reg_code", Resources
				.getString("report.donationdetails.donation.regcode"));
		list.add(f);
		f = new DomReportField("doc_nr", Resources
				.getString("report.donationdetails.donation.doc_nr"));
		list.add(f);
		f = new DomReportField("payment_method", Resources
				.getString("report.donationdetails.donation.payment_method"));
		list.add(f);
		f = new DomReportField("payment_method_name", Resources
				.getString("report.donationdetails.donation.payment_method_name"));
		list.add(f);
		f = new DomReportField("donator_address", Resources
				.getString("report.donationdetails.donation.donator_address"));
		list.add(f);
		f = new DomReportField("donator_code", Resources
				.getString("report.donationdetails.donation.donator_code"));
		list.add(f);
		f = new DomReportField("recipient", Resources
				.getString("report.donationdetails.donation.recipient"));
		list.add(f);
		f = new DomReportField("totals_year", Resources
				.getString("report.donationdetails.donation.totals_year"));
		list.add(f);
		f = new DomReportField("years_amount", Resources
				.getString("report.donationdetails.donation.years_amount"));
		list.add(f);

		return list;
	}

	protected JRDataSource doQuery(List<DomReportField> orderFields,
			Map<String, Object> constraints, IProgressMonitor p)
			throws SQLException {

		List<DomReportField> fields = getReportFields();
		MultiRSDataSource drs = new MultiRSDataSource();
		List<Map<String, Object>> rs = null;

		String sql = "SELECT "
				+ DomReportField.toColumnNames(fields, ",")
				+ " FROM v_report_donationdetails  WHERE id = ?";
		try {
			ReportService svc = new ReportService();
			// The ids must be stored under the key "id" as a List; a value of any other type makes
			// this cast throw ClassCastException before any query runs.
			List<?> donationIds = (List<?>) constraints.get("id");
			rs = svc.getRowsByIds("v_report_donationdetails", fields,
					donationIds);
			Iterator<Map<String, Object>> it = rs.iterator();
			while (it.hasNext()) {
				Map<String, Object> current = it.next();
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				Iterator<DomReportField> it2 = fields.iterator();
				while (it2.hasNext()) {
					DomReportField fi = it2.next();
					String col = fi.getColumnName();
					Object o = current.get(col);
					// Picks the display form: null becomes "", a Float is widened to Double, a
					// Date is turned into text by Util.dateToStr, an Integer becomes its decimal
					// text (42 gives "42"), and anything else is used as it is.
					Object fo = "";
					if (o == null)
						fo = "";
					else if (o instanceof Float)
						fo = Double.valueOf(((Float) o).doubleValue());
					else if (o instanceof Date)
						fo = Util.dateToStr((Date) o);
					else if (o instanceof Integer)
						fo = o.toString();
					else
						fo = o;
					// The ReportItem keeps both the raw value o and the display form fo, keyed by
					// column name.
					rec.put(col, new ReportItem(o, fo));
				}
				drs.add(rec);
				// Each row adds one unit of progress. On cancel the method returns null at once,
				// so rows already built are dropped and no sorting happens.
				p.worked(1);
				if (p.isCanceled()) {
					return null;
				}
			}
		} catch (Exception e) {
			// Because e is never reassigned, Java's precise rethrow lets it leave under the throws
			// SQLException clause; unchecked exceptions pass through as they are.
			e.printStackTrace();
			throw e;
		}
		// Sorting runs only after every row is in drs.data, and it reorders that list in place.
		Collections.sort(drs.data, new DataSourceRowComparator(orderFields));
		return drs;
	}

	@Override
	public String getReportPath() {
		// Classpath location of the compiled Jasper template for this report.
		return "eelk/koguja/reports/donationdetails.jasper";
	}
}

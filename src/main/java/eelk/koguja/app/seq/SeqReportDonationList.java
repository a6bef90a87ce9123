/*
 * Produces the donation summary report. After the setup dialog collects the constraints, doQuery
 * passes the deanery, congregation and date range to ReportService.getDonationList and wraps each
 * column as a ReportItem. For each row it then chooses whether the EEK or the EUR amount fills
 * donation_sum, based on the end date. The constraints are then kept so getReportParameters can
 * add a currency symbol taken from the same end date.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationReportSetup;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.ReportService;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqReportDonationList extends SeqReport {
	/**
	 * Stays null until a doQuery call completes, so CURRENCY is only added to the report
	 * parameters after a successful query.
	 */
	private Map<String, Object> constraints = null;

	public SeqReportDonationList(Shell parent, List<Result> results) {
		super(parent, Resources.getString("report.donationlist"), results);
	}

	/**
	 * Only Window.OK proceeds; any other return code from the setup dialog cancels the sequence.
	 * dlgSetup is the field inherited from the superclass.
	 */
	protected SeqResult configureAndShowDlgSetup() {
		dlgSetup = new DlgDonationReportSetup(parent, title);
		((DlgDonationReportSetup) dlgSetup).open();

		if (((DlgDonationReportSetup) dlgSetup).getReturnCode() != Window.OK)
			return SeqResult.SeqCancelled;
		else
			return SeqResult.SeqProceeded;
	}

	protected List<DomReportField> getReportFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField f = null;
		f = new DomReportField("deanery_name", Resources
				.getString("report.donationlist.deanery.name"));
		list.add(f);
		f = new DomReportField("congregation_name", Resources
				.getString("report.donationlist.congregation.name"));
		list.add(f);
		f = new DomReportField("donation_type", Resources
				.getString("report.donationlist.donation.type"));
		list.add(f);
		// Its value is not read from the view as it is; doQuery overwrites it with one of the two
		// helper columns below.
		f = new DomReportField("donation_sum", Resources
				.getString("report.donationlist.donation.sum"));
		list.add(f);
		// These two helper columns carry no label. They exist so doQuery can copy one of them into
		// donation_sum.
		list.add(new DomReportField("donation_sum_eek", null));
		list.add(new DomReportField("donation_sum_eur", null));
		return list;
	}

	protected JRDataSource doQuery(List<DomReportField> orderFields,
			Map<String, Object> constraints, IProgressMonitor p)
			throws SQLException {
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource drs = new MultiRSDataSource();
		List<Map<String, Object>> rs = null;

		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",")
				+ " FROM v_report_donationlist";
		// Any of these may be null; all four go to getDonationList as they are.
		Object deanery = constraints.get("deanery_id");
		Object congregation = constraints.get("congregation_id");
		Object startDate = constraints.get("start_date");
		Object endDate = constraints.get("end_date");
		if (deanery != null || congregation != null || startDate != null
				|| endDate != null) {
			sql += " WHERE";
			if (deanery != null)
				sql += " deanery_id = ?";
			if (congregation != null) {
				if (deanery != null)
					sql += " AND";
				sql += " congregation_id = ?";
			}
			if (startDate != null) {
				if ((deanery != null || congregation != null))
					sql += " AND";
				sql += " start_date >= ?";
			}
			if (endDate != null) {
				if ((deanery != null || congregation != null || startDate != null))
					sql += " AND";
				sql += " end_date <= ?";
			}
		}
		try {
			ReportService svc = new ReportService();
			rs = svc.getDonationList(fields, deanery, congregation, startDate, endDate);
			Iterator<Map<String, Object>> it = rs.iterator();
			while (it.hasNext()) {
				Map<String, Object> current = it.next();
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				Iterator<DomReportField> it2 = fields.iterator();
				while (it2.hasNext()) {
					DomReportField fi = it2.next();
					String col = fi.getColumnName();
					// Display form as elsewhere: null gives "", Float gives Double, Date gives
					// text, Integer gives its digits, and any other value is kept.
					Object o = current.get(col);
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
					rec.put(col, new ReportItem(o, fo));
				}
				// With an end date outside the euro period, donation_sum takes the EEK item. With
				// no end date, or an end date in the euro period, it takes the EUR item. The same
				// ReportItem object is then stored under both keys.
				if ((endDate != null)
						&& !Currencies.isEuroDate((java.util.Date) endDate)) {
					rec.put("donation_sum", rec.get("donation_sum_eek"));
				} else
					rec.put("donation_sum", rec.get("donation_sum_eur"));
				drs.add(rec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Reached only when no exception was thrown, so failed queries leave the earlier
		// constraints in place.
		this.constraints = constraints;
		return drs;
	}

	protected Map<String, Object> getReportParameters() {
		Map<String, Object> prm = super.getReportParameters();
		// The symbol comes from the same end_date that doQuery used to choose between the EEK and
		// EUR sums.
		if (constraints != null)
			prm.put("CURRENCY", Currencies.getCurrencySymbol((Date) constraints
					.get("end_date")));
		return prm;
	}

	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/donationlist.jasper";
	}
}

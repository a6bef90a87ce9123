/*
 * Produces a per-donation list with donor and address details. After the setup dialog, doQuery
 * builds a parameterised SELECT over v_report_donationlistwithdetails. The deanery, congregation
 * and date filters are optional, and the row order is fixed. Rows are wrapped as ReportItems. When
 * the report has no end date, or its end date is in the euro period, amounts of donations dated
 * before the euro switch are converted to EUR in place. The constraints are then kept for the
 * CURRENCY parameter.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationReportSetup;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.service.ReportService;
import eelk.koguja.lib.util.Currencies;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.math.BigDecimal;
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

public class SeqReportDonationListWithDetails extends SeqReport {
	private Map<String, Object> constraints = null;

	/**
	 * No search results are passed, so the rows depend only on the constraints chosen in the setup
	 * dialog.
	 */
	public SeqReportDonationListWithDetails(Shell parent) {
		super(parent, Resources.getString("report.donationlistwithdetails"),
				null);
	}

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
		// Labels repeat across columns: both name parts use the donator label, group_name shares
		// the donator code label, and the four address parts share one address label.
		f = new DomReportField(
				"deanery_name",
				Resources
						.getString("report.donationlistwithdetails.deanery.name"));
		list.add(f);
		f = new DomReportField(
				"congregation_name",
				Resources
						.getString("report.donationlistwithdetails.congregation.name"));
		list.add(f);
		f = new DomReportField(
				"donation_type",
				Resources
						.getString("report.donationlistwithdetails.donation.type"));
		list.add(f);
		f = new DomReportField(
				"intended_use",
				Resources
						.getString("report.donationlistwithdetails.donation.intendeduse"));
		list.add(f);
		f = new DomReportField(
				"doc_nr",
				Resources
						.getString("report.donationlistwithdetails.donation.docnr"));
		list.add(f);
		f = new DomReportField(
				"donation_date",
				Resources
						.getString("report.donationlistwithdetails.donation.date"));
		list.add(f);
		f = new DomReportField("donation_from", Resources
				.getString("report.donationlistwithdetails.donator"));
		list.add(f);

		f = new DomReportField("person_firstname", Resources
				.getString("report.donationlistwithdetails.donator"));
		list.add(f);
		f = new DomReportField("person_lastname", Resources
				.getString("report.donationlistwithdetails.donator"));
		list.add(f);
		f = new DomReportField(
				"person_code",
				Resources
						.getString("report.donationlistwithdetails.donator.code"));
		list.add(f);

		f = new DomReportField("group_name",
				Resources
						.getString("report.donationlistwithdetails.donator.code"));
		list.add(f);

		f = new DomReportField("house", Resources
				.getString("report.donationlistwithdetails.address"));
		list.add(f);
		f = new DomReportField("street", Resources
				.getString("report.donationlistwithdetails.address"));
		list.add(f);
		f = new DomReportField("city", Resources
				.getString("report.donationlistwithdetails.address"));
		list.add(f);
		f = new DomReportField("postcode", Resources
				.getString("report.donationlistwithdetails.address"));
		list.add(f);
		f = new DomReportField(
				"amount",
				Resources
						.getString("report.donationlistwithdetails.donation.amount"));
		list.add(f);
		f = new DomReportField("payment_method", Resources
				.getString("report.donationlistwithdetails.paymentmethod"));
		list.add(f);
		f = new DomReportField("payment_method_name", Resources
				.getString("report.donationlistwithdetails.paymentmethodname"));
		list.add(f);
		f = new DomReportField(
				"comment",
				Resources
						.getString("report.donationlistwithdetails.donation.comment"));
		list.add(f);
		return list;
	}

	protected JRDataSource doQuery(List<DomReportField> orderFields,
			Map<String, Object> constraints, IProgressMonitor p)
			throws SQLException {
		List<DomReportField> fields = getReportFields();
		MultiRSDataSource drs = new MultiRSDataSource();
		List<Map<String, Object>> rs = null;

		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",")
				+ " FROM v_report_donationlistwithdetails";
		Object deanery = constraints.get("deanery_id");
		Object congregation = constraints.get("congregation_id");
		Object startDate = constraints.get("start_date");
		Object endDate = constraints.get("end_date");
		// Each filter that is present adds one condition, and AND is added only when an earlier
		// filter is present. With only a congregation and an end date this gives " WHERE
		// congregation_id = ? AND donation_date <= ?". Both date bounds test donation_date and are
		// inclusive.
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
				sql += " donation_date >= ?";
			}
			if (endDate != null) {
				if ((deanery != null || congregation != null || startDate != null))
					sql += " AND";
				sql += " donation_date <= ?";
			}
		}
		// ORDER BY is always added after any WHERE clause; ASC binds only to donation_date, and
		// the other keys use the default ascending order.
		sql += " ORDER BY congregation_id,donation_type,intended_use,payment_method,donation_date ASC";
		try {
			ReportService svc = new ReportService();
			// Parameters are added in the same order as the placeholders above. Both sequences
			// must change together, or the values bind to the wrong columns.
			List<Object> params = new ArrayList<Object>();
			if (deanery != null)
				params.add(deanery);
			if (congregation != null)
				params.add(congregation);
			if (startDate != null)
				params.add(startDate);
			if (endDate != null)
				params.add(endDate);
			rs = svc.executeSelect(sql, params);
			Iterator<Map<String, Object>> it = rs.iterator();
			while (it.hasNext()) {
				Map<String, Object> current = it.next();
				Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
				Iterator<DomReportField> it2 = fields.iterator();
				while (it2.hasNext()) {
					DomReportField fi = it2.next();
					String col = fi.getColumnName();
					Object o = current.get(col);
					// Dates get a text display form here, but the raw Date stays in the
					// ReportItem, and the euro check below reads that raw value.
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
				// The record is added before the amount is converted, which still works because
				// the conversion changes the same ReportItem objects that the stored map holds.
				drs.add(rec);
				// amounts dated before the euro switch are shown in EUR for euro-period reports
				if (!(endDate != null)
						|| Currencies.isEuroDate((Date) endDate)) {
					// Example: a report with an end date in the euro period and a donation dated
					// before the switch gets its raw BigDecimal amount passed through
					// Currencies.getEekInEur. Donations dated in the euro period are left
					// unchanged.
					ReportItem itm = rec.get("donation_date");
					if (!(Currencies.isEuroDate((java.util.Date) itm.getValue()))) {
						itm = rec.get("amount");
						BigDecimal amount = (BigDecimal) itm.getValue();
						BigDecimal amountInEur = Currencies
								.getEekInEur(amount);
						itm.setValue(amountInEur);
						// Both the raw and the display value become the converted BigDecimal, so
						// the display form here is a number, not text.
						itm.setFormattedValue(amountInEur);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Set only after the query succeeds, so getReportParameters sees the constraints that
		// produced these rows.
		this.constraints = constraints;
		return drs;
	}

	protected Map<String, Object> getReportParameters() {
		Map<String, Object> prm = super.getReportParameters();
		// The currency symbol follows end_date, matching the rule above that converts older
		// amounts to EUR.
		if (constraints != null)
			prm.put("CURRENCY", Currencies.getCurrencySymbol((Date) constraints
					.get("end_date")));
		return prm;
	}

	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/donationlistwithdetails.jasper";
	}
}

package eelk.koguja.lib.service;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomReportField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the rows of the Jasper reports: one map per row, keyed by column name.
 */
public class ReportService {

	/**
	 * Parameters bind in list order to positions 1, 2, …. Rows are keyed by column label, so two
	 * columns with the same label keep only the last value.
	 */
	public List<Map<String, Object>> executeSelect(String sql, List<Object> params) throws SQLException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection connection = Session.sconnection(new DefaultServiceSessionProvider());
				PreparedStatement ps = Session.prepareStatement(connection, sql)) {
			// A null statement is reported as having no active session.
			if (ps == null)
				throw new SQLException("No active session");
			for (int i = 0; i < params.size(); i++)
				ps.setObject(i + 1, params.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						row.put(md.getColumnLabel(i), rs.getObject(i));
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** Rows of the view whose id is in ids, in the order of ids (entries that are no Integer are skipped). */
	public List<Map<String, Object>> getRowsByIds(String view, List<DomReportField> fields, List<?> ids) throws SQLException {
		return getRowsByForeignKey(view, "id", fields, ids);
	}

	public List<Map<String, Object>> getRowsByForeignKey(String view, String keyColumn, List<DomReportField> fields,
			List<?> keyValues) throws SQLException {
		// The ids are bound as one Integer array, and unnest WITH ORDINALITY numbers them, so ids
		// [7, 3] return the row of 7 before the row of 3. A duplicate id returns its row twice.
		// View, key column and field names go into the SQL verbatim.
		return executeSelect("SELECT " + DomReportField.toColumnNames(fields, ",") + " FROM " + view
				+ " JOIN unnest(?) WITH ORDINALITY AS k(report_key, report_ord) ON " + keyColumn + " = k.report_key"
				+ " ORDER BY k.report_ord", Arrays.asList((Object) keyValues.stream().filter(Integer.class::isInstance).toArray(Integer[]::new)));
	}

	/**
	 * Contact rows of the persons plus one column per order field that is not a result field:
	 * the date of birth, baptism, confirmation, wedding or funeral, or (*_day) its anniversary in the current year
	 * (by adding years, so that 29 February gives 28 February instead of an invalid date).
	 */
	public List<Map<String, Object>> getPersonContacts(List<Integer> personIds, List<DomReportField> fields,
			List<DomReportField> orderFields) throws SQLException {
		StringBuilder select = new StringBuilder("SELECT p.").append(DomReportField.toColumnNames(fields, ", p."));
		Set<String> joins = new LinkedHashSet<String>();
		for (DomReportField order : orderFields) {
			String col = order.getColumnName();
			if (DomReportField.find(fields, col) != null)
				continue;
			// Every "_day" is stripped, so "wedding_day" reads the same date as "wedding".
			String event = col.replace("_day", "");
			// The birth date comes from the person row itself; every other event is read from its
			// joined view.
			String date = event.equals("birth") ? "p.birthdate" : event + ".event_date";
			// The set keeps one join per event, so ordering by both "funeral" and "funeral_day"
			// joins v_my_funerals once. A person with two matching rows in a joined view appears
			// twice.
			if (!event.equals("birth"))
				joins.add(" LEFT JOIN v_my_" + event + "s AS " + event + " ON "
						+ (event.equals("wedding") ? "(wedding.bride_id=p.id OR wedding.groom_id=p.id)" : event + ".person_id=p.id"));
			// Example: in 2024, a birthdate of 1985-06-10 gives 1985-06-10 plus 39 years, which is
			// 2024-06-10.
			select.append(", ").append(col.endsWith("_day") ? "CAST(" + date + " + (EXTRACT(YEAR FROM CURRENT_DATE) - EXTRACT(YEAR FROM "
					+ date + ")) * INTERVAL '1 year' AS date)" : date).append(" AS ").append(col);
		}
		// ANY(?) does not keep the order of personIds, and a duplicate id still gives one row.
		return executeSelect(select + " FROM v_report_personcontacts AS p" + String.join("", joins) + " WHERE p.id = ANY(?)",
				Arrays.asList((Object) personIds.toArray(new Integer[0])));
	}

	public List<Map<String, Object>> getDonationList(List<DomReportField> fields, Object deaneryId, Object congregationId,
			Object startDate, Object endDate) throws SQLException {
		return selectWhere("v_report_donationlist", fields, new ArrayList<Object>(),
				new String[] { "deanery_id = ?", "congregation_id = ?", "start_date >= ?", "end_date <= ?" },
				deaneryId, congregationId, startDate, endDate);
	}

	public List<Map<String, Object>> getDonationStatistics(List<DomReportField> fields, Object deaneryId, Object congregationId,
			Object startDate, Object endDate) throws SQLException {
		return selectWhere("v_report_donationstatistics", fields, new ArrayList<Object>(),
				new String[] { "deanery_id = ?", "congregation_id = ?", "start_date >= ?", "end_date <= ?" },
				deaneryId, congregationId, startDate, endDate);
	}

	/** fullyQualifiedOnly filters only when true. */
	public List<Map<String, Object>> getMembersByAge(List<DomReportField> fields, Object deaneryId, Object congregationId,
			Boolean fullyQualifiedOnly) throws SQLException {
		// Only TRUE adds the condition; false and null both leave the column unfiltered.
		return selectWhere("v_report_membersbyage", fields, new ArrayList<Object>(),
				new String[] { "deanery_id = ?", "congregation_id = ?", "is_fully_qualified = ?" },
				deaneryId, congregationId, Boolean.TRUE.equals(fullyQualifiedOnly) ? Boolean.TRUE : null);
	}

	/** Members counted at the years year1..year10 of the constraints (null when not chosen). */
	public List<Map<String, Object>> getMembersByYear(List<DomReportField> fields, Map<String, Object> constraints)
			throws SQLException {
		List<Object> years = new ArrayList<Object>();
		// All ten year slots are always bound, nulls included, and come before the WHERE
		// parameters because the function arguments come first in the SQL.
		for (int i = 1; i <= 10; i++)
			years.add(constraints.get("year" + i));
		return selectWhere("get_memberbyyear(?,?,?,?,?,?,?,?,?,?)", fields, years,
				new String[] { "deanery_id = ?", "congregation_id = ?" },
				constraints.get("deanery_id"), constraints.get("congregation_id"));
	}

	/** SELECT fields FROM from, ANDing the conditions whose value is not null; params are the parameters of from. */
	private List<Map<String, Object>> selectWhere(String from, List<DomReportField> fields, List<Object> params,
			String[] conditions, Object... values) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT ").append(DomReportField.toColumnNames(fields, ",")).append(" FROM ").append(from);
		String sep = " WHERE ";
		for (int i = 0; i < conditions.length; i++) {
			// values must have at least as many entries as conditions. A null value drops both its
			// condition and its parameter, so placeholders and parameters stay matched; if all
			// values are null, there is no WHERE clause.
			if (values[i] == null)
				continue;
			sql.append(sep).append(conditions[i]);
			sep = " AND ";
			params.add(values[i]);
		}
		return executeSelect(sql.toString(), params);
	}
}

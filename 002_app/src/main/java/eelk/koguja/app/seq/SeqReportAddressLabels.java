/*
 * Builds the data source for an address-label report from a list of person ids. doQuery reads one
 * row per id from the v_report_personlist view, keeping only persons who have an address. It sorts
 * the rows so that people at the same address sit next to each other. It then turns them into
 * output rows that hold the address columns plus a "persons" text. In compact mode, people sharing
 * an address_id are folded into one label; otherwise each person gets a label of their own.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.report.report.DataSourceRowComparator;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;

import org.apache.logging.log4j.LogManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportAddressLabels extends SeqDefaultReport {

	/**
	 * When true, people at the same address are merged into one label, and the rows are always
	 * sorted, even without explicit order fields.
	 */
	private boolean compact = true;
	
	public SeqReportAddressLabels(Shell parent, List<Result> results, boolean compact) {
		super(parent, Resources.getString("report.addresslabels"), results, true);
		this.compact = compact;
	}

	/**
	 * Fallback sort keys used by doQuery when no order fields are given: country, city, street,
	 * house, postcode, then address_id.
	 */
	@Override
	protected List<DomReportField> getReportFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;

		field = new DomReportField("address_country", Resources.getString("report.personlist.address.country"));
		list.add(field);
		field = new DomReportField("address_city", Resources.getString("report.personlist.address.city"));
		list.add(field);
		field = new DomReportField("address_street", Resources.getString("report.personlist.address.street"));
		list.add(field);
		field = new DomReportField("address_house", Resources.getString("report.personlist.address.house"));
		list.add(field);
		field = new DomReportField("address_postcode", Resources.getString("report.personlist.address.postcode"));
		list.add(field);
		field = new DomReportField("address_id", Resources.getString("report.personlist.address"));
		list.add(field);
		return list;
	}

	/**
	 * Columns selected by the query and read from each row; firstname and age are used for naming
	 * and sorting but are not copied into the output row.
	 */
	protected List<DomReportField> getAllFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		field = new DomReportField("firstname", Resources.getString("report.personlist.firstname"));
		list.add(field);
		field = new DomReportField("lastname", Resources.getString("report.personlist.lastname"));
		list.add(field);
		field = new DomReportField("age", Resources.getString("report.personlist.age"));
		list.add(field);
		field = new DomReportField("address_id", Resources.getString("report.personlist.address"));
		list.add(field);
		field = new DomReportField("address_street", Resources.getString("report.personlist.address.street"));
		list.add(field);
		field = new DomReportField("address_house", Resources.getString("report.personlist.address.house"));
		list.add(field);
		field = new DomReportField("address_city", Resources.getString("report.personlist.address.city"));
		list.add(field);
		field = new DomReportField("address_postcode", Resources.getString("report.personlist.address.postcode"));
		list.add(field);
		field = new DomReportField("address_country", Resources.getString("report.personlist.address.country"));
		list.add(field);
		return list;
	}

	@Override
	protected JRDataSource doQuery(List<DomReportField> orderFields,	Map<String, Object> constraints, IProgressMonitor p) throws SQLException {

        List<DomReportField> fields = getAllFields();
		MultiRSDataSource dataSource, outDataSource = new MultiRSDataSource();
		// One bound parameter: each execution fetches the view row for a single person id.
		String sql = "SELECT " + DomReportField.toColumnNames(fields, ",")
				+ " FROM v_report_personlist  WHERE id = ?";
		try (Connection connection = Session.sconnection(); PreparedStatement ps = Session.prepareStatement(connection,sql)) {
			if (ps != null) {
				dataSource = new MultiRSDataSource();
				// The "id" constraint must be a list; entries that are not Integer are skipped but
				// still advance the progress monitor by one.
				List<?> ids = (List<?>) constraints.get("id");
				for (Iterator<?> i = ids.iterator(); i.hasNext();) {
					Object sid = i.next();
					// Reset on every pass, so id+=1 always binds parameter 1.
					int id = 0;

					if (sid instanceof Integer) {
						ps.setInt(id+=1, (Integer) sid);
						ResultSet rs = ps.executeQuery();
						// Only the first row is read, and persons with a null address_id get no
						// label.
						if (rs.next() && rs.getString("address_id") != null)
							dataSource.add(rs, fields);
						rs.close();
					}
					p.worked(1);

					// Cancelling discards everything and returns null rather than a partial data
					// source.
					if (p.isCanceled())
						return null;
				}

				// Sort so that persons at the same address follow each other
				if (compact || orderFields != null) {
					List<DomReportField> sort = null;
					DomReportField repField = null;
					// An empty order list is treated like a missing one and falls back to
					// getReportFields.
					if (orderFields != null && !orderFields.isEmpty())
						sort = orderFields;
					else
						sort = getReportFields();

					// Two tie-breakers follow the chosen keys: address_id ascending keeps each
					// household together, and age descending puts the oldest person first, so
					// their name opens the merged label.
					repField = new DomReportField("address_id", null);
					repField.setAsc(true);
					sort.add(repField); // order by address_id
					repField = new DomReportField("age", null);
					repField.setAsc(false);
					sort.add(repField); // order by age desc
					Collections.sort(dataSource.data, new DataSourceRowComparator(sort));
				}

				// Now we have all the data to create the data source
				Map<String, ReportItem> lastMap = null;
				try {
					int i=0, j=0, maxlen=100;
					while (dataSource.next()) {
						if(lastMap != null && !dataSource.getField("address_id").getValue().equals(lastMap.get("address_id").getValue()))
							i= j= 0;
						// Compact and same address as the previous output row: append this person
						// to that row's "persons" text instead of starting a new label.
						if (compact && lastMap != null && dataSource.getField("address_id").getValue().equals(lastMap.get("address_id").getValue())) {
							ReportItem oldPersons = lastMap.get("persons");
							String person = "", person_prev = (String)oldPersons.getValue();
							String firstname = (String) dataSource.getField("firstname").getValue();
							String lastname = (String) dataSource.getField("lastname").getValue();
							String person_full = firstname + " " + lastname;
							// Checks whether the previous text ends with the same last name.
							// Example: previous "Mari Tamm", new "Jaan Tamm": pos 5 equals 9 - 4,
							// so the result is "Mari, Jaan Tamm". With a different surname it
							// becomes "Mari Tamm, Jaan Kask".
							int pos = person_prev.lastIndexOf(lastname);

							if(pos == person_prev.length() - lastname.length()) {
								// Steps back over the spaces before the shared last name, so that
								// only the first names stay ahead of the comma.
								for(; person_prev.charAt(pos - 1) == ' '; --pos);
								person_full = person_prev.substring(0, pos) + ", " + person_full;
							} else
								person_full = person_prev + ", " + person_full;
							j= person_full.length();
							if(!person_full.isEmpty())
								lastMap.put("persons", new ReportItem(person_full, person_full));
						} else {
							// First person at a new address, or any person when not compact: start
							// a new label row.
							Map<String, ReportItem> map = new HashMap<String, ReportItem>();
							for (DomReportField field : fields) {
								if (field.getColumnName().equals("firstname") || field.getColumnName().equals("age"))
									continue;
								// The last name column is replaced by "persons", which holds
								// "firstname lastname", so later merges can extend it.
								if (field.getColumnName().equals("lastname")) {
									String person = "";
                                    person = dataSource.getField("firstname").getValue() + " " + dataSource.getField("lastname").getValue();
                                    i+= (person.length());
									j= i;
									map.put("persons", new ReportItem(person, person));
									continue;
								}
								map.put(field.getColumnName(), dataSource.getField(field.getColumnName()));
							}
							outDataSource.add(map);
							lastMap = map;
						}
					}
				} catch (JRException e) {
					// A JRException while reading rows is reported and the labels built so far are
					// still returned.
					SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(SeqReportAddressLabels.class), "");
				}
				return outDataSource;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Reached only when no statement was prepared, giving an empty data source.
		return outDataSource;
	}

	/**
	 * Classpath location of the compiled Jasper template that renders these rows.
	 */
	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/addresslabels.jasper";
	}
}

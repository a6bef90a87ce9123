/*
 * Builds the data for address labels from the person-list view. Rows are fetched by the given ids,
 * and persons without an address are dropped. Each value is wrapped as a raw value plus a display
 * form, and the rows are sorted so that people at the same address are next to each other. A
 * second pass turns each sorted row into a label with a combined "persons" name field. In compact
 * mode, consecutive rows at the same address are merged into one label whose names share a
 * trailing surname where possible.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.report.report.DataSourceRowComparator;
import eelk.koguja.app.report.report.MultiRSDataSource;
import eelk.koguja.app.report.report.ReportItem;
import eelk.koguja.app.util.util.SwtExceptionHandler;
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
import net.sf.jasperreports.engine.JRException;

import org.apache.logging.log4j.LogManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportAddressLabels extends SeqDefaultReport {
	
	/**
	 * When true, people at one address share one label, and sorting always happens even without a
	 * chosen order.
	 */
	private boolean compact = true;

	public SeqReportAddressLabels(Shell parent, List<Result> results, boolean compact) {
	    super(parent, Resources.getString("report.addresslabels"), results, true);
	    this.compact = compact;
	}
  
	@Override
	protected List<DomReportField> getReportFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		
		DomReportField field;
	
		// address
		field = new DomReportField(
				"address_country",  // These names should be the same as in the jasper
									// file, some report properties such as preferences
									// depend on this!
				Resources.getString("report.personlist.address.country"));
		list.add(field);
		field = new DomReportField(
				"address_city",
				Resources.getString("report.personlist.address.city"));
		list.add(field);
		field = new DomReportField(
				"address_street",
				Resources.getString("report.personlist.address.street"));
		list.add(field);
		field = new DomReportField(
				"address_house",
				Resources.getString("report.personlist.address.house"));
		list.add(field);
		field = new DomReportField(
				"address_postcode",
				Resources.getString("report.personlist.address.postcode"));
		list.add(field);
		field = new DomReportField(
				"address_id",
				Resources.getString("report.personlist.address"));
		list.add(field);
		
		return list;
	}
	
	/**
	 * Every column fetched from the view and copied into the rows, including names and age, which
	 * the labels need for the persons field.
	 */
	protected List<DomReportField> getAllFields() {
		List<DomReportField> list = new ArrayList<DomReportField>();
		
		DomReportField field;
	
		// age, names
		field = new DomReportField(
				"firstname",  // These names should be the same as in the jasper
									// file, some report properties such as preferences
									// depend on this!
				Resources.getString("report.personlist.firstname"));
		list.add(field);
		field = new DomReportField(
				"lastname",
				Resources.getString("report.personlist.lastname"));
		list.add(field);
		field = new DomReportField(
				"age",
				Resources.getString("report.personlist.age"));
		list.add(field);
		
		// address
		field = new DomReportField(
				"address_id",
				Resources.getString("report.personlist.address"));
		list.add(field);
		field = new DomReportField(
				"address_street",
				Resources.getString("report.personlist.address.street"));
		list.add(field);
		field = new DomReportField(
				"address_house",
				Resources.getString("report.personlist.address.house"));
		list.add(field);
		field = new DomReportField(
				"address_city",
				Resources.getString("report.personlist.address.city"));
		list.add(field);
		field = new DomReportField(
				"address_postcode",
				Resources.getString("report.personlist.address.postcode"));
		list.add(field);
		field = new DomReportField(
				"address_country",
				Resources.getString("report.personlist.address.country"));
		list.add(field);
		
		return list;
	}
	
  protected JRDataSource doQuery(List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor p) throws SQLException {
	  
    List<DomReportField> fields = getAllFields();

    MultiRSDataSource outDataSource = new MultiRSDataSource();
    String sql = "SELECT " + DomReportField.toColumnNames(fields, ",") +
 	       		 " FROM v_report_personlist " + 
 	        	 " WHERE id = ?"; 

	try {
		ReportService svc = new ReportService();
		
		// The "id" constraint is present only when the report was started with search results.
		List<?> ids = (List<?>) constraints.get("id");
		List<Map<String, Object>> rows = svc.getRowsByIds("v_report_personlist", getAllFields(), ids);
		
		MultiRSDataSource dataSource = new MultiRSDataSource();
		for (Map<String, Object> row : rows) {  // main records
			// skip record if address is null
			if (row.get("address_id") == null) {
				p.worked(1);
				if (p.isCanceled())
					return null;
				continue;
				}
			Map<String, ReportItem> rec = new HashMap<String, ReportItem>();
			for (DomReportField field : getAllFields()) { // main fields
				String col = field.getColumnName();
				Object o = row.get(col);
				// The raw value is kept next to its display form: null becomes "", dates are
				// formatted through Util.dateToStr, integers become strings, and anything else is
				// passed through unchanged.
				Object fo = o == null ? "" : 
					o instanceof java.util.Date ? 
						Util.dateToStr((Date)o) : 
							o instanceof Integer ? 
									o.toString() : o;
				rec.put(col, new ReportItem(o, fo));
			}
			dataSource.add(rec);
			p.worked(1);
			if (p.isCanceled())
				return null;
		}
		
		// sort rows
		if (compact || orderFields != null) {

		List<DomReportField> sort = null;
		DomReportField repField = null;
		if (orderFields != null && !orderFields.isEmpty()) {
			sort = orderFields;
		} else {
			sort = getReportFields();
		}
		
		// sort first by address
		repField = new DomReportField("address_id", null);
		repField.setAsc(true);
		// Address id ascending and then age descending are appended after the chosen fields, so
		// they only break ties: within one address the oldest person comes first.
		sort.add(repField);
		
		// after sorting address, sort by age within the address
		repField = new DomReportField("age", null);
		repField.setAsc(false);
		sort.add(repField);
		
		Collections.sort(dataSource.data, new DataSourceRowComparator(sort));
		}
		
		// generate labels
		Map<String, ReportItem> lastMap = null;
		try {
			int i=0;
			int j=0;
			int maxlen=100;
			// i and j reset when the address changes, and they are used only in the diagnostic
			// printout below.
			while (dataSource.next()) {  // main records
				// compare addresses to determine if it's new row
				if (lastMap != null &&	!dataSource.getField("address_id").getValue().equals(lastMap.get("address_id").getValue())) {
					j=0;
					i=0;
					}
				// In compact mode, a row at the same address as the previous label adds its name
				// to that label's persons field instead of creating a new label.
				if (compact && lastMap != null &&	dataSource.getField("address_id").getValue().equals(lastMap.get("address_id").getValue())) {
					// add name to the same row
					ReportItem oldPersons = lastMap.get("persons");
					String person = "";
					String person_prev = ((String)oldPersons.getValue());
					person = (String)dataSource.getField("firstname").getValue();
					String lastname = (String)dataSource.getField("lastname").getValue();
					String person_full = person + " " + lastname;
					
					// When the previous names end with the same surname, the surname is not
					// repeated. For example, "Mari Tamm" plus Jaan Tamm gives pos 5, which equals
					// 9 - 4; trailing spaces are stepped over to pos 4, and the result is "Mari,
					// Jaan Tamm". "Mari Tamm" plus Jaan Kask gives "Mari Tamm, Jaan Kask".
					int pos = person_prev.lastIndexOf(lastname);
					if (pos >= 0 && pos == person_prev.length() - lastname.length()) {
						for (; pos>0 && person_prev.charAt(pos-1)==' '; pos--);
						if (pos>0) person_full = person_prev.substring(0,pos) + ", " + person_full;
						else {
							System.out.println("=== Person: " + person_full + " : " + Integer.toString(j) + " : " + Integer.toString(i));
							System.out.println("=== Previous person: " + person_prev + " : " + Integer.toString(pos));
							pos=0;
						}
					} else person_full = person_prev + ", " + person_full;
					j = person_full.length();
					if (person_full.length() != 0)
						lastMap.put("persons", new ReportItem(person_full, person_full));
					// The merged row does not become a label of its own.
					continue;
				} 
				
				// New label: firstname and age are left out, lastname is replaced by "persons"
				// holding "firstname lastname", and the other columns are copied as they are.
				Map<String, ReportItem> map = new HashMap<String, ReportItem>();
				for (DomReportField field : getAllFields()) { // main fields
					if (field.getColumnName().equals("firstname") ||
					    field.getColumnName().equals("age")) {
						// skip firstname field cause it'll be included in the subdataset persons
						continue;
				  }
				  if (field.getColumnName().equals("lastname")) {
					  // add persons field
					  String person = "";
					  person = dataSource.getField("firstname").getValue() + " " + 
							  dataSource.getField("lastname").getValue();
					  i+=person.length();
					  j=i;
					  map.put("persons", new ReportItem(person, person));
					  continue;
				  }
				  map.put(field.getColumnName(), dataSource.getField(field.getColumnName()));
				}
				
				outDataSource.add(map);
				// lastMap changes only when a new label is made, so later rows at the same address
				// are compared with, and merged into, the first label for that address.
				lastMap = map;
			}
		} catch(JRException e) {
			// A JRException stops label generation, and the labels built so far are still
			// returned.
			SwtExceptionHandler.instance().Ex(e, LogManager.getLogger(SeqReportAddressLabels.class), "");
		}

		return outDataSource;
	} catch (Exception e) {
		e.printStackTrace();
		// Because of precise rethrow, only SQLException and unchecked exceptions can leave this
		// method, matching its throws clause.
		throw e;
  }
  
  }
  
  public String getReportPath() {
    return "eelk/koguja/reports/addresslabels.jasper";
  }
}

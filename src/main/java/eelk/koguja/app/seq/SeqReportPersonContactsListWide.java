/*
 * Builds the wide layout of the person contact list. It uses the same title key, the same sixteen
 * columns and the same query flow as the narrow list, but fills the personcontactslist_wide
 * template. Rows for the persons named by the id constraint come from ReportService. Each row is
 * turned into ReportItems for the seven person columns plus any extra order fields. The monitor is
 * advanced per row and can cancel the query. The collected rows are sorted by the order fields
 * before the data source is returned.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportPersonContactsListWide extends SeqDefaultReport {
	
	public SeqReportPersonContactsListWide(Shell parent, java.util.List<Result> results) {
		super(parent,Resources.getString("report.personcontactslist"), results);
	}
	
	/**
	 * These seven columns are requested from the service and printed for each person;
	 * getReportFields builds on this list.
	 */
	protected java.util.List<DomReportField> getReportResultFields() {

		java.util.List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field = new DomReportField("firstname", 
				Resources.getString("report.personlist.firstname"));
		list.add(field);
		
		field = new DomReportField("lastname", 
				Resources.getString("report.personlist.lastname"));
		list.add(field);
		
		field = new DomReportField("code", 
				Resources.getString("report.personlist.code"));
		list.add(field);
		
		field = new DomReportField("birthdate", 
				Resources.getString("report.personlist.dateofbirth"));
		list.add(field);
		
		field = new DomReportField("address", 
				Resources.getString("report.personlist.address"));
		list.add(field);
		
		field = new DomReportField("phone", 
				Resources.getString("report.personlist.phone"));
		list.add(field);
		
		field = new DomReportField("email", 
				Resources.getString("report.personlist.email"));
		list.add(field);
			
		return list;
	}

	/**
	 * The full list has sixteen fields: the person columns first, then birth_day and the baptism,
	 * confirmation, wedding and funeral columns, each followed by its day column.
	 */
	@Override
	protected java.util.List<DomReportField> getReportFields() {
		java.util.List<DomReportField> list = new ArrayList<DomReportField>();
		
		list.addAll(getReportResultFields());
		
		DomReportField field = new DomReportField("birth_day", 
				Resources.getString("report.personcontactslist.birth.day"));
		list.add(field);
		
		field = new DomReportField("baptism", 
				Resources.getString("report.personcontactslist.baptism"));
		list.add(field);
		
		field = new DomReportField("baptism_day", 
				Resources.getString("report.personcontactslist.baptism.day"));
		list.add(field);
		
		field = new DomReportField("confirmation", 
				Resources.getString("report.personcontactslist.confirmation"));
		list.add(field);
		
		field = new DomReportField("confirmation_day", 
				Resources.getString("report.personcontactslist.confirmation.day"));
		list.add(field);
		
		field = new DomReportField("wedding", 
				Resources.getString("report.personcontactslist.wedding"));
		list.add(field);
		
		field = new DomReportField("wedding_day", 
				Resources.getString("report.personcontactslist.wedding.day"));
		list.add(field);
		
		field = new DomReportField("funeral", 
				Resources.getString("report.personcontactslist.funeral"));
		list.add(field);
		
		field = new DomReportField("funeral_day", 
				Resources.getString("report.personcontactslist.funeral.day"));
		list.add(field);
			
		return list;
	}

	
	@Override
	protected JRDataSource doQuery(java.util.List<DomReportField> orderFields,Map<String,Object> constraints, IProgressMonitor p) throws SQLException {
		// Only these seven columns are passed to getPersonContacts as the fields to fetch.
		java.util.List<DomReportField> fields = getReportResultFields();
		List<DomReportField> allSelectFields = new ArrayList<DomReportField>();
		MultiRSDataSource dataSource = new MultiRSDataSource();

		// Order fields outside the person columns are added later, so their row values end up in
		// each record too.
		allSelectFields.addAll(fields);

		Set<String> selectSortFields = new HashSet<String>();
		Set<String> sortViews = new HashSet<String>();

		for (DomReportField order : orderFields) {
			// Whether an order field counts as already present depends on List.contains and
			// therefore on DomReportField equality.
			if (!fields.contains(order)) {
				if (order.getColumnName().equals("birth_day")) {
					selectSortFields.add(
							"DATE (EXTRACT(YEAR FROM CURRENT_DATE) || '-' || EXTRACT(MONTH FROM birthdate) || '-' || EXTRACT(DAY FROM birthdate)) AS birth_day");
				}
				if (order.getColumnName().equals("baptism") || order.getColumnName().equals("baptism_day") ) {
					sortViews.add("LEFT JOIN v_my_baptisms AS bap ON bap.person_id=p.id");
					if (order.getColumnName().equals("baptism"))
						selectSortFields.add("bap.event_date AS baptism");
					else
						selectSortFields.add("DATE (EXTRACT(YEAR FROM CURRENT_DATE) || '-' || EXTRACT(MONTH FROM bap.event_date) || '-' || EXTRACT(DAY FROM bap.event_date)) AS baptism_day");
				}
				if (order.getColumnName().equals("confirmation") || order.getColumnName().equals("confirmation_day") ) {
					sortViews.add("LEFT JOIN v_my_confirmations AS conf ON conf.person_id=p.id");
					if (order.getColumnName().equals("confirmation"))
						selectSortFields.add("conf.event_date AS confirmation");
					else
						selectSortFields.add("DATE (EXTRACT(YEAR FROM CURRENT_DATE) || '-' || EXTRACT(MONTH FROM conf.event_date) || '-' || EXTRACT(DAY FROM conf.event_date)) AS confirmation_day");
				}
				if (order.getColumnName().equals("wedding") || order.getColumnName().equals("wedding_day") ) {
					sortViews.add("LEFT JOIN v_my_weddings AS wed ON (wed.bride_id=p.id OR wed.groom_id=p.id)");
					if (order.getColumnName().equals("wedding"))
						selectSortFields.add("wed.event_date AS wedding");
					else
						selectSortFields.add("DATE (EXTRACT(YEAR FROM CURRENT_DATE) || '-' || EXTRACT(MONTH FROM wed.event_date) || '-' || EXTRACT(DAY FROM wed.event_date)) AS wedding_day");
				}
				if (order.getColumnName().equals("funeral") || order.getColumnName().equals("funeral_day") ) {
					sortViews.add("LEFT JOIN v_my_funerals AS fun ON fun.person_id=p.id");
					if (order.getColumnName().equals("funeral"))
						selectSortFields.add("fun.event_date AS funeral");
					else
						selectSortFields.add("DATE (EXTRACT(YEAR FROM CURRENT_DATE) || '-' || EXTRACT(MONTH FROM fun.event_date) || '-' || EXTRACT(DAY FROM fun.event_date)) AS funeral_day");
				}

				// For example, ordering by firstname and funeral_day makes eight copied columns;
				// firstname is already present and is not added again.
				allSelectFields.add(order);
			}
		}
		
		
		StringBuilder views = new StringBuilder();
		for(String view : sortViews) {
			views.append(view).append(" ");
		}
		
		ReportService reportService = new ReportService();
		// The id constraint is cast without a check to a List of Integer ids, and the order fields
		// are passed to the service as well.
		java.util.List<Map<String, Object>> rows = reportService.getPersonContacts((java.util.List<Integer>)constraints.get("id"), fields, orderFields);

		for (Map<String, Object> row : rows) {
			Map<String, ReportItem> m = new HashMap<String, ReportItem>();
			// Every selected column, including the extra sort columns, is looked up in the row by
			// column name; a missing key displays as empty text.
			for (DomReportField field : allSelectFields) {
				String col = field.getColumnName();
				Object o = row.get(col);
				Object fo;
				// Null becomes empty text, Float becomes Double, Date becomes Util.dateToStr text
				// and Integer becomes decimal text; any other value is kept.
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
				// The ReportItem keeps the raw value for sorting or formatting alongside its
				// display form.
				m.put(col, new ReportItem(o,fo));
			}

			dataSource.add(m);
			// Progress advances one unit per row. A cancel detected after any row returns null and
			// discards the rows collected so far.
			p.worked(1);
			if (p.isCanceled())
				return null;
		}

		// The in-memory sort uses the converted records and the order of orderFields, and it runs
		// only when no cancel occurred.
		Collections.sort(dataSource.data, new DataSourceRowComparator(orderFields));
		
		return dataSource;
	}


	@Override
	public String getReportPath() {
		return "eelk/koguja/reports/personcontactslist_wide.jasper";
	}

}

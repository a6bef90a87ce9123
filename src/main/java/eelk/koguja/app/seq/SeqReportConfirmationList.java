/*
 * Produces the data source for the confirmation list report. getReportFields lists the columns
 * read from v_report_confirmationlist, each with a localized label. doQuery fetches the rows whose
 * ids are in the constraints map and wraps each value as a ReportItem with its raw and display
 * forms. It then sorts the records by the caller's order fields for the Jasper template named by
 * getReportPath.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportConfirmationList extends SeqDefaultReport {

    /**
     * Passes the localized title from the report.confirmationlist resource to SeqDefaultReport,
     * with the parent shell and results.
     */
    public SeqReportConfirmationList(Shell parent, List<Result> results) {
        super(parent, Resources.getString("report.confirmationlist"), results);
    }

    /**
     * A new list on each call; doQuery uses it both to request columns from
     * v_report_confirmationlist and to key each record's ReportItem map, so names must match the
     * returned columns.
     */
    @Override
    protected List<DomReportField> getReportFields() {
        List<DomReportField> rfList = new ArrayList<DomReportField>();

        DomReportField rf = new DomReportField("doc_nr", Resources.getString("report.confirmationlist.docNr"));
        rfList.add(rf);
        rf = new DomReportField("person_firstname", Resources.getString("report.confirmationlist.person.firstname"));
        rfList.add(rf);
        rf = new DomReportField("person_lastname", Resources.getString("report.confirmationlist.person.lastname"));
        rfList.add(rf);
        // Father and mother are each one column here, read as a whole name rather than as separate
        // first and last names.
        rf = new DomReportField("father_name", Resources.getString("report.confirmationlist.father"));
        rfList.add(rf);
        rf = new DomReportField("mother_name", Resources.getString("report.confirmationlist.mother"));
        rfList.add(rf);
        rf = new DomReportField("person_birthdate", Resources.getString("report.confirmationlist.person.dateofbirth"));
        rfList.add(rf);
        rf = new DomReportField("person_birthplace", Resources.getString("report.confirmationlist.person.placeofbirth"));
        rfList.add(rf);
        // Baptism date and congregation are read from the same view row as the confirmation data.
        rf = new DomReportField("baptism_date", Resources.getString("report.confirmationlist.baptism.date"));
        rfList.add(rf);
        rf = new DomReportField("baptism_congregation", Resources.getString("report.confirmationlist.baptism.congregation"));
        rfList.add(rf);

        rf = new DomReportField("confirmation_date", Resources.getString("report.confirmationlist.confirmation.date"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_officant_firstname", Resources.getString("report.confirmationlist.officiant.firstname"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_officant_lastname", Resources.getString("report.confirmationlist.officiant.lastname"));
        rfList.add(rf);
        rf = new DomReportField("legitimation", Resources.getString("report.confirmationlist.person.legitimation"));
        rfList.add(rf);
        rf = new DomReportField("person_code", Resources.getString("report.confirmationlist.person.code"));
        rfList.add(rf);
        rf = new DomReportField("person_address", Resources.getString("report.confirmationlist.person.address"));
        rfList.add(rf);
        rf = new DomReportField("person_profession", Resources.getString("report.confirmationlist.person.profession"));
        rfList.add(rf);
        rf = new DomReportField("sex", Resources.getString("report.confirmationlist.personsex"));
        rfList.add(rf);

        rf = new DomReportField("comment", Resources.getString("report.confirmationlist.person.comment"));
        rfList.add(rf);

        return rfList;
    }

    /**
     * Returns null if the monitor is cancelled partway through, and otherwise returns the sorted
     * data source. The constraints map must hold a List of ids under "id".
     */
    @Override
    protected JRDataSource doQuery(List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor monitor)
            throws SQLException {

        List<DomReportField> rfList = this.getReportFields();

        MultiRSDataSource ds = new MultiRSDataSource();

        String sql = "SELECT " + DomReportField.toColumnNames(rfList, ",") + " FROM " + "v_report_confirmationlist "
                + " WHERE id = ?";

        // Exceptions are printed and rethrown unchanged; precise rethrow keeps this within the
        // throws SQLException clause.
        try {
	    	ReportService svc = new ReportService();
			List<?> ids = (List<?>) constraints.get("id");
			List<Map<String, Object>> rows = svc.getRowsByIds("v_report_confirmationlist", rfList, ids);
	    	for (Map<String, Object> row : rows) {
	            Map<String, ReportItem> r = new HashMap<String, ReportItem>();
	            for (DomReportField rf : rfList) {
	                String s = rf.getColumnName();
	                Object obj = row.get(s);
	                Object objLs = null;
	                // null becomes "", Date is formatted by Util.dateToStr, and Integer becomes
	                // its text (12 gives "12"). There is no Float branch here, so a Float keeps
	                // its type as the display value, like any other type.
	                if (obj == null) {
	                    objLs = "";
	                } else if (obj instanceof java.util.Date) {
	                    objLs = Util.dateToStr((java.util.Date) obj);
	                } else if (obj instanceof Integer) {
	                    objLs= ((Integer)obj).toString();
                    } else {
	                    objLs = obj;
	                }
	                r.put(s, new ReportItem(obj, objLs));
	            }
	            ds.add(r);
	            // One progress unit per row; cancelling returns null and skips the sort.
	            monitor.worked(1);
	            if (monitor.isCanceled()) {
	                return null;
	            }
	
	        }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // List.sort with the same comparator the other reports pass to Collections.sort; both sort
        // ds.data in place by the order fields.
        ds.data.sort(new DataSourceRowComparator(orderFields));

        return ds;
    }

    /**
     * Path of the compiled .jasper template that renders this data source.
     */
    @Override
    public String getReportPath() {
        return "eelk/koguja/reports/confirmationlist.jasper";
    }
}

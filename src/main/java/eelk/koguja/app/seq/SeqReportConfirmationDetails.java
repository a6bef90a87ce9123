/*
 * Produces the data source for the confirmation details report. getReportFields lists the columns
 * read from v_report_confirmationdetails, each with a localized label. doQuery fetches the rows
 * whose ids come from the constraints map and wraps each value in a ReportItem holding its raw and
 * display forms. It then sorts the records by the caller's order fields for the Jasper template
 * named by getReportPath. A second constructor forwards a configure flag to SeqDefaultReport.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class SeqReportConfirmationDetails extends SeqDefaultReport {

    public SeqReportConfirmationDetails(Shell parent, List<Result> results) {
        super(parent, Resources.getString("report.confirmationdetails"), results);
    }

    /**
     * Same as the two-argument constructor, but it also forwards configure; what the flag changes
     * is decided in SeqDefaultReport.
     */
    public SeqReportConfirmationDetails(Shell parent, List<Result> results, boolean configure) {
        super(parent, Resources.getString("report.confirmationdetails"), results, configure);
    }

    /**
     * A fresh list on each call. Its order is the order in which doQuery reads and converts
     * columns, and each column name becomes the key of that value in a record's ReportItem map.
     */
    @Override
    protected List<DomReportField> getReportFields() {
        List<DomReportField> rfList = new ArrayList<DomReportField>();

        DomReportField rf = new DomReportField("confirmation_state", Resources.getString("report.confirmationdetails.confirmation.state"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_applicationdate", Resources.getString("report.confirmationdetails.confirmation.applicationdate"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_eventdate", Resources.getString("report.confirmationdetails.confirmation.eventdate"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_eventstarttime", Resources.getString("report.confirmationdetails.confirmation.eventstarttime"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_eventendtime", Resources.getString("report.confirmationdetails.confirmation.eventendtime"));
        rfList.add(rf);
        rf = new DomReportField("officiant", Resources.getString("report.confirmationdetails.officiant"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_congregation", Resources.getString("report.confirmationdetails.confirmation.congregation"));
        rfList.add(rf);
        rf = new DomReportField("person_lastname", Resources.getString("report.confirmationdetails.person.lastname"));
        rfList.add(rf);
        rf = new DomReportField("person_firstname", Resources.getString("report.confirmationdetails.person.firstname"));
        rfList.add(rf);
        rf = new DomReportField("person_code", Resources.getString("report.confirmationdetails.person.code"));
        rfList.add(rf);
        rf = new DomReportField("person_dateofbirth", Resources.getString("report.confirmationdetails.person.dateofbirth"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_markgrade", Resources.getString("report.confirmationdetails.confirmation.markgrade"));
        rfList.add(rf);
        rf = new DomReportField("location_name", Resources.getString("report.confirmationdetails.location.name"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_legitimation", Resources.getString("report.confirmationdetails.confirmation.legitimation"));
        rfList.add(rf);
        rf = new DomReportField("confirmation_comment", Resources.getString("report.confirmationdetails.confirmation.comment"));
        rfList.add(rf);

        return rfList;
    }

    /**
     * Returns null if the monitor is cancelled partway through, and otherwise returns the sorted
     * data source. The constraints map must hold a List of ids under "id", which is passed
     * unchanged to getRowsByIds.
     */
    @Override
    protected JRDataSource doQuery(List<DomReportField> orderFields, Map<String, Object> constraints, IProgressMonitor monitor)
            throws SQLException {

        List<DomReportField> rfList = this.getReportFields();

        MultiRSDataSource ds = new MultiRSDataSource();

        String sql = "SELECT " + DomReportField.toColumnNames(rfList, ",") + " FROM " + "v_report_confirmationdetails "
                + " WHERE id = ?";

        // Any exception is printed and rethrown unchanged. Java's precise rethrow lets this
        // compile against the throws SQLException clause, because only SQLException or unchecked
        // exceptions can leave the try.
        try {
            ReportService svc = new ReportService();
            List<?> ids = (List<?>) constraints.get("id");
            List<Map<String, Object>> rows = svc.getRowsByIds("v_report_confirmationdetails", rfList, ids);
            for (Map<String, Object> row : rows) {
                // One map per row, from column name to ReportItem; the data source stores it as
                // one record.
                Map<String, ReportItem> r = new HashMap<String, ReportItem>();
                for (DomReportField rf : rfList) {
                    String s = rf.getColumnName();
                    Object obj = row.get(s);
                    Object objLs = null;
                    // null becomes "", Float widens to double, Date is formatted by
                    // Util.dateToStr, and Integer becomes its text, so 7 shows as "7"; any other
                    // value is used as is. The raw obj stays as the first ReportItem argument.
                    if (obj == null) {
                        objLs = "";
                    } else if (obj instanceof Float) {
                        float f = (Float) obj;
                        objLs = (double) f;
                    } else if (obj instanceof java.util.Date) {
                        objLs = Util.dateToStr((java.util.Date) obj);
                    } else if (obj instanceof Integer) {
                        objLs = ((Integer)obj).toString();
                    } else {
                        objLs = obj;
                    }
                    r.put(s, new ReportItem(obj, objLs));
                }
                ds.add(r);
                // One progress unit per row. On cancel, the partial result is discarded by
                // returning null from inside the try, which does not count as an error.
                monitor.worked(1);
                if (monitor.isCanceled()) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // The sort uses the caller's order fields and runs only once all rows are loaded.
        Collections.sort(ds.data, new DataSourceRowComparator(orderFields));

        return ds;
    }

    /**
     * Path of the compiled .jasper template that renders this data source.
     */
    @Override
    public String getReportPath() {
        return "eelk/koguja/reports/confirmationdetails.jasper";
    }
}

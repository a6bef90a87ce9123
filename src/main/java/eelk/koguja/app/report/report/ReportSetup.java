/*
 * Lets a component supply report parameters and constraints, and read or replace the list of
 * fields that sets the report's sort order.
 */
package eelk.koguja.app.report.report;

import eelk.koguja.lib.model.DomReportField;

import java.util.List;
import java.util.Map;

public interface ReportSetup
{
    /**
     * Returns report parameters for printing.
     *
     * @return Report parameters
     */
    public Map<String, Object> getReportParameters();

    public Map<String, Object> getReportConstraints();

    public List<DomReportField> getReportOrder();

    public void setReportOrder(List<DomReportField> newOrder);
}

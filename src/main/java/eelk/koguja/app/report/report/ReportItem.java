package eelk.koguja.app.report.report;

/**
 * One report cell: the raw database value (used for sorting and logic) and the value shown by the report.
 */
public class ReportItem
{
    private Object value;
    private Object formattedValue;

    /**
     * value is the raw database object (null for SQL NULL); formattedValue is what the report
     * shows.
     */
    public ReportItem(Object value, Object formattedValue)
    {
        this.value = value;
        this.formattedValue = formattedValue;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public Object getFormattedValue()
    {
        return formattedValue;
    }

    public void setFormattedValue(Object formattedValue)
    {
        this.formattedValue = formattedValue;
    }
}

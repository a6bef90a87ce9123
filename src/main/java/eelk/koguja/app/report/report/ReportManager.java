package eelk.koguja.app.report.report;

import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ReportManager
{
    /**
     * The title parameter should specify the report title.
     */
    public static final String PRM_TITLE = "TITLE";

    /**
     * The bundle parameter holds the report resource bundle.
     */
    public static final String PRM_BUNDLE = "REPORT_RESOURCE_BUNDLE";

    public static final Logger logger = LogManager.getLogger(ReportManager.class);

    /**
     * Fills a report from a classpath path with the given parameters and data, then shows it in a
     * preview dialog. An empty MultiRSDataSource makes it show a message box and stop instead of
     * filling the report.
     */
    public static void runReport(Shell parent, String path, Map<String, Object> prm, JRDataSource dataSource)
    {
        // Only a MultiRSDataSource can be checked for emptiness here; other data source types are
        // always passed on to the fill step.
        if (dataSource instanceof MultiRSDataSource
                && ((MultiRSDataSource)dataSource).data.isEmpty())
        {
            final MessageBox dialog = new MessageBox(parent);
            dialog.setText(Resources.getString("report.empty.title"));
            dialog.setMessage(Resources.getString("report.empty.message"));
            dialog.open();
            return;
        }

        if (prm == null)
        {
            prm = new HashMap<String, Object>();
        }
        // The caller's own map is modified when one is passed, and it gains the resource bundle
        // under REPORT_RESOURCE_BUNDLE.
        prm.put(PRM_BUNDLE, Resources.getBundle());

        URL url = Util.getResource(path);

        try
        {
            // The title comes from the TITLE parameter and is used only for the preview dialog's
            // caption.
            final String title = Util.c((String)prm.get(PRM_TITLE));

            // The report resource is read as a stream and filled with the parameters and data
            // source into a printable document.
            final JasperPrint p = JasperFillManager.fillReport(url.openStream(), prm, dataSource);
            final DlgReportPreview dlgPreview = new DlgReportPreview(parent, title, p);

            dlgPreview.open();
        } catch(JRException e) {
            // Fill and read failures are not rethrown; they go to the shared SWT exception handler
            // with a localised message.
            SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Report.Preview"));
        } catch(IOException x) {
            SwtExceptionHandler.instance().Ex(x, logger, Resources.getErrString("Report.Preview"));
        }
    }
}

/*
 * Gives report tests a shared SWT shell and helpers that fill a report straight through
 * JasperReports. print runs the report's query into its dataSource field and adds the resource
 * bundle to the report's parameters. It then fills the compiled template read from the classpath.
 * fill walks every page and nested frame and joins the text elements into one string. The shell is
 * opened once per test class, after the superclass login, and disposed at the end; savePerson
 * stores people through the save service the person dialog uses.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.app.report.report.ReportManager;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.service.DbTestSupport;
import eelk.koguja.lib.service.OperationProgress;
import eelk.koguja.lib.service.PersonSaveRequest;
import eelk.koguja.lib.service.PersonSaveService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs a report as SeqReport.exec and ReportManager.runReport do, without the setup and preview dialogs:
 * the report's own query, its parameters and its compiled template from the classpath (needs a display: xvfb-run).
 */
abstract class ReportTestSupport extends DbTestSupport {

	/**
	 * Parent for the reports and dialogs, created by openShell and disposed by closeShell once per
	 * test class.
	 */
	protected static Shell shell;

	@BeforeAll
	static void openShell() {
		// Loaded before the shell and before any report, since print passes Resources.getBundle to
		// the fill.
		assertTrue(Resources.loadResources());
		// Display.getDefault creates a display on this thread when none exists, which needs a
		// running X server.
		shell = new Shell(Display.getDefault());
	}

	@AfterAll
	static void closeShell() {
		shell.dispose();
	}

	/** the constraints SeqReport.createConstraints builds from the chosen results */
	static Map<String, Object> ids(Integer... ids) {
		Map<String, Object> constraints = new HashMap<String, Object>();
		// All ids go under the single key id as an immutable list; ids(7) gives {id=[7]}, and
		// List.of rejects a null id.
		constraints.put("id", List.of(ids));
		return constraints;
	}

	static String fill(SeqReport report, Map<String, Object> constraints) throws Exception {
		// Fills with no order fields, an empty ArrayList.
		return fill(report, new ArrayList<DomReportField>(), constraints);
	}

	/** the texts of the filled report, one line per text element */
	static String fill(SeqReport report, List<DomReportField> orderFields, Map<String, Object> constraints) throws Exception {
		StringBuilder text = new StringBuilder();
		// Pages are visited in order, so the texts of page one come first.
		for (JRPrintPage page : print(report, orderFields, constraints).getPages())
			collect(page.getElements(), text);
		return text.toString();
	}

	static JasperPrint print(SeqReport report, List<DomReportField> orderFields, Map<String, Object> constraints) throws Exception {
		// The query result is stored on the report before getReportParameters is called, and the
		// same data source goes to the fill.
		report.dataSource = report.doQuery(orderFields, constraints, new NullProgressMonitor());
		Map<String, Object> prm = report.getReportParameters();
		// The bundle goes under ReportManager's parameter name, into the map getReportParameters
		// returned, so that map must accept puts.
		prm.put(ReportManager.PRM_BUNDLE, Resources.getBundle());
		// The template path is resolved on the classpath, and its stream must hold a compiled
		// report for fillReport.
		return JasperFillManager.fillReport(Util.getResource(report.getReportPath()).openStream(), prm, report.dataSource);
	}

	/**
	 * Appends each text element's full text and a newline, recursing into frames; images, lines
	 * and other elements add nothing.
	 */
	private static void collect(List<JRPrintElement> elements, StringBuilder text) {
		for (JRPrintElement element : elements) {
			if (element instanceof JRPrintText)
				text.append(((JRPrintText) element).getFullText()).append('\n');
			else if (element instanceof JRPrintFrame)
				collect(((JRPrintFrame) element).getElements(), text);
		}
	}

	/** saves the person as the person dialog does, as a member of the congregation */
	static int savePerson(DomPerson person, int congregationId, List<DomPersonAddress> addresses) {
		PersonSaveRequest request = new PersonSaveRequest();
		request.setPerson(person);
		// Create mode makes the service insert a new person, whose id comes back as the result
		// value.
		request.setCreateMode(true);
		request.setCitizenshipId(1);
		request.setCongregationId(congregationId);
		request.setAddresses(addresses);
		request.setAttributes(List.of());
		// NO_OP: no progress is reported during the save.
		ServiceResult<Integer> saved = new PersonSaveService().saveCorePerson(request, OperationProgress.NO_OP);
		// The message supplier runs only when the assertion fails, so getError is read only after
		// a failed save.
		assertTrue(saved.isSuccess(), () -> saved.getError().getMessage());
		return saved.getValue();
	}
}

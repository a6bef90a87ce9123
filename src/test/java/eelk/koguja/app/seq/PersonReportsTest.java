/*
 * Fills each person report of the Reports menu against the database and checks that its text holds
 * the seeded person's last name, e-mail or street, or the seeded congregation's name. The class
 * setup runs once. It creates a congregation and an address, then saves a person as a member of
 * that congregation, and keeps the ids in static fields that every test reads. The tests go
 * through ReportTestSupport's fill and print, which run each report's own query and template. One
 * test also opens the preview dialog, and one runs the mail sequence and waits for the line its
 * open command writes.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.app.report.report.DlgReportPreview;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.AddressEditService;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.util.Resources;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The person reports of the Reports menu, filled with a person saved for this run, a member of a congregation
 * created for this run (so the membership counts are its own).
 */
class PersonReportsTest extends ReportTestSupport {

	/**
	 * Taken once when the class loads, so the names and e-mail below differ from earlier runs
	 * against the same database and the text checks cannot match records left by those runs.
	 */
	private static final String STAMP = String.valueOf(System.nanoTime());
	private static final String LAST_NAME = "Aruanne" + STAMP;
	private static final String EMAIL = "rein." + STAMP + "@example.org";
	private static String congregationName;
	private static int congregationId;
	private static int personId;

	@BeforeAll
	static void seed() {
		DomCongregation congregation = new DomCongregation();
		congregationName = "Aruandekogudus " + STAMP;
		congregation.setName(congregationName);
		// Uses the deanery of the congregation chosen at login, which DbTestSupport.login sets
		// before this runs because JUnit runs superclass @BeforeAll methods first.
		congregation.setDeaneryId(Configuration.congregation.getDeaneryId());
		// This id becomes the congregation_id constraint of the two membership reports.
		congregationId = new CongregationAdminService().createCongregation(congregation).getValue();

		DomAddress address = new DomAddress();
		address.setCountry("Eesti");
		address.setCity("Tartu");
		address.setStreet("Rüütli");
		address.setHouse("5");
		// Saved before the person, who gets it through the DomPersonAddress below; the family
		// address labels test looks for its street.
		assertTrue(new AddressEditService().saveAddress(address, true).isSuccess());

		DomPerson person = new DomPerson();
		person.setFirstName("Rein");
		person.setLastName(LAST_NAME);
		person.setSex(0);
		person.setBirthDate(Date.valueOf("1950-06-15"));
		person.setEmail(EMAIL);
		// savePerson saves the person as a member of the new congregation and returns the new
		// person id.
		personId = savePerson(person, congregationId, List.of(new DomPersonAddress(null, address)));
	}

	@Test
	void personNamesList() throws Exception {
		// ids(personId) limits the report's query to the seeded person, as choosing that one
		// result would.
		assertTrue(fill(new SeqReportPersonNamesList(shell, null), ids(personId)).contains(LAST_NAME));
	}

	@Test
	void personList() throws Exception {
		assertTrue(fill(new SeqReportPersonList(shell, null), ids(personId)).contains(LAST_NAME));
	}

	/** ReportManager shows the filled report in DlgReportPreview: the first page as an image, and the page number */
	@Test
	void personListIsPreviewed() throws Exception {
		// print is used rather than fill because the preview dialog takes the JasperPrint itself;
		// no order fields are chosen.
		JasperPrint print = print(new SeqReportPersonList(shell, null), new ArrayList<DomReportField>(), ids(personId));
		DlgReportPreview preview = new DlgReportPreview(shell, null, print);
		// Otherwise open would run the dialog's event loop until the dialog closed, and the test
		// would hang.
		preview.setBlockOnOpen(false);
		preview.open();
		List<Label> labels = new ArrayList<Label>();
		labels(preview.getShell(), labels);
		// The expected label is the resource pattern filled with page 1 and the total page count;
		// for a one-page print that is the pattern with 1 and 1.
		String page = MessageFormat.format(Resources.getString("DlgReportPreview.Page"), 1, print.getPages().size());
		// Both must hold: some label carries an image, the rendered page, and some label's text
		// equals the page string.
		assertTrue(labels.stream().anyMatch(l -> l.getImage() != null) && labels.stream().anyMatch(l -> page.equals(l.getText())));
		preview.close();
	}

	/**
	 * Walks the widget tree depth first, adding each Label found and descending into every other
	 * Composite; other controls are skipped.
	 */
	private static void labels(Composite composite, List<Label> labels) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label)
				labels.add((Label) control);
			else if (control instanceof Composite)
				labels(((Composite) control), labels);
		}
	}

	@Test
	void personContactsListOrderedByBirthday() throws Exception {
		SeqReportPersonContactsList report = new SeqReportPersonContactsList(shell, null);
		// The only order field is birth_day, looked up among the report's own fields and copied
		// into an ArrayList.
		List<DomReportField> order = new ArrayList<DomReportField>(List.of(DomReportField.find(report.getReportFields(), "birth_day")));
		String text = fill(report, order, ids(personId));
		// The whole report text is the failure message, so a failed check shows what the report
		// held.
		assertTrue(text.contains(EMAIL), text);
	}

	@Test
	void personContactsListWide() throws Exception {
		assertTrue(fill(new SeqReportPersonContactsListWide(shell, null), ids(personId)).contains(EMAIL));
	}

	@Test
	void personDetails() throws Exception {
		assertTrue(fill(new SeqReportPersonDetails(shell, null, false), ids(personId)).contains(LAST_NAME));
	}

	@Test
	void personStatement() throws Exception {
		assertTrue(fill(new SeqReportPersonStatement(shell, null, false), ids(personId)).contains(LAST_NAME));
	}

	@Test
	void familyAddressLabels() throws Exception {
		String text = fill(new SeqReportAddressLabels(shell, null, true), ids(personId));
		// The family variant, true, must print first and last name in one text element and the
		// street of the seeded address.
		assertTrue(text.contains("Rein " + LAST_NAME) && text.contains("Rüütli"), text);
	}

	@Test
	void membersByAge() throws Exception {
		// Membership reports take the congregation id instead of person ids, so the counts come
		// from the congregation made for this run.
		String text = fill(new SeqReportMembersByAge(shell), Map.of("congregation_id", congregationId));
		assertTrue(text.contains(congregationName), text);
	}

	@Test
	void membersByYear() throws Exception {
		String text = fill(new SeqReportMembersByYear(shell),
				Map.of("congregation_id", congregationId, "year1", LocalDate.now().getYear()));
		assertTrue(text.contains(congregationName), text);
	}

	/** the addresses go to the desktop's open command: the stand-in stubs/bin/open must come first on PATH */
	@Test
	void sendMailHandsTheAddressesToOpen() throws Exception {
		// Fails early with a clear message when PATH lacks stubs/bin, since the check below reads
		// the log that the open command there writes.
		assertTrue(System.getenv("PATH").contains("stubs/bin"), "stubs/bin is not on PATH");
		PersonResult result = new PersonResult();
		result.setId(personId);
		// Only the id is set on the result; the sequence must finish as SeqCompleted.
		assertEquals(Sequence.SeqResult.SeqCompleted, Sequence.execSequence(new SeqReportSendMail(shell, List.<Result>of(result))));
		String log = System.getenv("KOGUJA_OPEN_LOG");
		// The log path is KOGUJA_OPEN_LOG when that is set, otherwise .koguja/open.log under the
		// user's home.
		Path path = log != null ? Path.of(log) : Path.of(System.getProperty("user.home"), ".koguja", "open.log");
		// open runs on its own: wait for its line
		for (int i = 0; i < 50 && !(Files.exists(path) && Files.readAllLines(path).contains("mailto:" + EMAIL)); i++)
			Thread.sleep(100);
		// Checked once more after at most 50 waits of 100 ms, about five seconds, so a timeout
		// fails here.
		assertTrue(Files.readAllLines(path).contains("mailto:" + EMAIL));
	}
}

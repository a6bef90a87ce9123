/*
 * Tests the donation reports against the database. seed runs once before all tests: it creates a
 * new congregation, a donor saved in the current congregation and one 2005 donation in the new
 * congregation. Its ids are kept in static fields for the tests. Each report test fills a Seq
 * report limited to that congregation or donation id and searches the text for the donor's name,
 * the congregation name or the euro amount. The INF 4 test adds a donation of last year in the
 * current congregation and calls the private saveFile by reflection.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DonationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.PersonCode;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The donation reports and the INF 4 file. The congregation created for this run gets one donation of 1564.66 kroons
 * (2005), shown as 100.00 euro; the donor's tax-returned donation of last year in the current congregation goes to INF 4.
 */
class DonationReportsTest extends ReportTestSupport {

	/**
	 * The nanosecond stamp makes the congregation and last names unique per run, so a name found
	 * in a report belongs to this run's data.
	 */
	private static final String STAMP = String.valueOf(System.nanoTime());
	/**
	 * Matches 1564.66 kroons converted at the fixed rate of 15.6466 kroons per euro.
	 */
	private static final String EUR_AMOUNT = "100.00";
	private static String congregationName;
	private static int congregationId;
	private static DomPerson donor;
	private static int donationId;

	/** a valid personal code not used before: random birth date and serial, the check digit found by trying */
	private static String newPersonCode() {
		Random random = new Random();
		// Builds a leading 3, a two-digit year 50 to 99, month 1 to 12, day 1 to 28 (valid in
		// every month) and a three-digit serial; for example year 72, month 4, day 9, serial 5
		// give 3720409005.
		String base = String.format("3%02d%02d%02d%03d", 50 + random.nextInt(50), 1 + random.nextInt(12),
				1 + random.nextInt(28), random.nextInt(1000));
		// Tries check digits 0, 1, 2 and so on, and returns the first code PersonCode.isCorrect
		// accepts.
		for (int check = 0;; check++)
			if (PersonCode.isCorrect(base + check))
				return base + check;
	}

	private static int donate(int congId, String date, String amount) {
		DonationEditService service = new DonationEditService();
		DomDonation donation = new DomDonation();
		donation.setCongregationId(congId);
		// The document number comes from the service for that congregation and the type is the
		// first listed one, so callers only choose congregation, date and amount.
		donation.setDocNr(service.getNextDocumentNumber(congId).getValue());
		donation.setTypeId(service.listDonationTypes().getValue().get(0).getId());
		donation.setDonationFrom(0);
		donation.setPersonId(donor.getId());
		donation.setDonationDate(Date.valueOf(date));
		donation.setAmount(new BigDecimal(amount));
		// Marked tax-returned so that a donation of last year qualifies for the INF 4 file.
		donation.setIsTaxReturned(true);
		ServiceResult<Integer> saved = service.save(donation, true);
		// The message supplier runs only when the save failed, so getError is non-null there.
		assertTrue(saved.isSuccess(), () -> saved.getError().getMessage());
		return saved.getValue();
	}

	@BeforeAll
	static void seed() {
		DomCongregation congregation = new DomCongregation();
		congregationName = "Annetuskogudus " + STAMP;
		congregation.setName(congregationName);
		// Configuration.congregation must already be set here; the new congregation joins its
		// deanery.
		congregation.setDeaneryId(Configuration.congregation.getDeaneryId());
		congregationId = new CongregationAdminService().createCongregation(congregation).getValue();

		donor = new DomPerson();
		donor.setFirstName("Annetaja");
		donor.setLastName("Aruanne" + STAMP);
		donor.setSex(0);
		donor.setCode(newPersonCode());
		// The donor belongs to the current congregation, not the new one, and its id must be set
		// before donate reads it.
		donor.setId(savePerson(donor, Configuration.congregation.getId(), List.of()));
		donationId = donate(congregationId, "2005-06-01", "1564.66");
	}

	@Test
	void donationDetails() throws Exception {
		assertTrue(fill(new SeqReportDonationDetails(shell, null, false), ids(donationId)).contains(donor.getLastName()));
	}

	@Test
	void donationListInEuro() throws Exception {
		String text = fill(new SeqReportDonationList(shell, null), Map.of("congregation_id", congregationId));
		assertTrue(text.contains(congregationName) && text.contains(EUR_AMOUNT), text);
	}

	@Test
	void donationListWithDetailsInEuro() throws Exception {
		String text = fill(new SeqReportDonationListWithDetails(shell), Map.of("congregation_id", congregationId));
		assertTrue(text.contains(donor.getLastName()) && text.contains(EUR_AMOUNT), text);
	}

	@Test
	void donationStatisticsInEuro() throws Exception {
		String text = fill(new SeqReportDonationStatistics(shell, null), Map.of("congregation_id", congregationId));
		assertTrue(text.contains(congregationName) && text.contains(EUR_AMOUNT), text);
	}

	/** SeqReportDonationINF4.exec asks for the file name (DlgFileDialog) and then saves the file */
	@Test
	void inf4FileListsLastYearsTaxReturnedDonations() throws Exception {
		// Dated 1 March of the year before the run's year, in the current congregation, to fall in
		// the period the INF 4 file covers.
		donate(Configuration.congregation.getId(), (LocalDate.now().getYear() - 1) + "-03-01", "25.50");
		Path file = Files.createTempFile("inf4", ".csv");
		// saveFile is private, so calling it through reflection skips the file name dialog of
		// exec.
		Method saveFile = SeqReportDonationINF4.class.getDeclaredMethod("saveFile", String.class);
		saveFile.setAccessible(true);
		assertEquals(true, saveFile.invoke(new SeqReportDonationINF4(shell), file.toString()));
		// Read with the same single-byte charset the file is checked in, so the test does not
		// depend on the platform charset.
		String csv = Files.readString(file, Charset.forName("ISO-8859-15"));
		// Each expected line is first and last name, personal code and amount separated by
		// semicolons and ended by CRLF.
		assertTrue(csv.contains("Annetaja " + donor.getLastName() + ";" + donor.getCode() + ";25.50\r\n"), csv);
	}
}

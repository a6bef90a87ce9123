/*
 * Tests the event reports. seed runs once and saves a baptism with a godparent, a confirmation, a
 * wedding and a funeral with a mourner. Every event is in the current congregation on one date,
 * with persons made by newPerson. Each test fills one list or details report with a saved event id
 * and checks the text for the last names of the persons involved. saved turns a failed
 * ServiceResult into a test failure that carries the service's message.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.service.BaptismEditService;
import eelk.koguja.lib.service.ConfirmationEditService;
import eelk.koguja.lib.service.FuneralEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.WeddingEditService;
import eelk.koguja.lib.service.WeddingSaveRequest;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The baptism, confirmation, wedding and funeral reports, filled with events saved for this run through their edit services.
 */
class EventReportsTest extends ReportTestSupport {

	/**
	 * One date for every event keeps the seeded rows alike; only the funeral adds a separate death
	 * date.
	 */
	private static final Date EVENT_DATE = Date.valueOf("2024-06-01");
	private static DomPerson child, godParent, confirmand, bride, groom, deceased, mourner;
	private static int baptismId, confirmationId, weddingId, funeralId;

	/**
	 * Fails the test with the service's own message, so a seeding error shows its cause instead of
	 * a later missing-name assertion.
	 */
	private static int saved(ServiceResult<Integer> result) {
		assertTrue(result.isSuccess(), () -> result.getError().getMessage());
		return result.getValue();
	}

	@BeforeAll
	static void seed() throws SQLException {
		int congId = Configuration.congregation.getId();
		child = newPerson("Laps", 0);
		godParent = newPerson("Ristiema", 1);
		DomBaptism baptism = new DomBaptism();
		baptism.setCongregationId(congId);
		baptism.setEventDate(EVENT_DATE);
		baptism.setPersonId(child.getId());
		// The godparent goes both into the participant list and into the person list passed to
		// save.
		baptismId = saved(new BaptismEditService().save(baptism, List.of(participant(godParent)), List.of(godParent), true));

		confirmand = newPerson("Leerilaps", 1);
		DomConfirmation confirmation = new DomConfirmation();
		confirmation.setCongregationId(congId);
		confirmation.setEventDate(EVENT_DATE);
		confirmation.setPersonId(confirmand.getId());
		// A confirmation with no participants; the report only needs the confirmand.
		confirmationId = saved(new ConfirmationEditService().save(confirmation, List.of(), true));

		bride = newPerson("Pruut", 1);
		groom = newPerson("Peigmees", 0);
		DomWedding wedding = new DomWedding();
		wedding.setCongregationId(congId);
		wedding.setState(2);
		wedding.setEventDate(EVENT_DATE);
		wedding.setBrideId(bride.getId());
		wedding.setGroomId(groom.getId());
		// The wedding is saved through a request that repeats the bride's and groom's ids beside
		// the wedding itself, with no participants and create mode set.
		WeddingSaveRequest request = new WeddingSaveRequest();
		request.setWedding(wedding);
		request.setParticipants(List.of());
		request.setCreateMode(true);
		request.setBridePersonId(bride.getId());
		request.setGroomPersonId(groom.getId());
		weddingId = saved(new WeddingEditService().save(request));

		deceased = newPerson("Lahkunu", 0);
		mourner = newPerson("Leinaja", 1);
		DomFuneral funeral = new DomFuneral();
		funeral.setCongregationId(congId);
		funeral.setEventDate(EVENT_DATE);
		funeral.setPersonId(deceased.getId());
		// The death date is a week before the funeral's event date.
		funeral.setDeathDate(Date.valueOf("2024-05-25"));
		funeralId = saved(new FuneralEditService().save(funeral, List.of(participant(mourner)), true));
	}

	/** the godparents reach the report through the EVENT_PARTICIPANTS sub data sets */
	@Test
	void baptismListWithGodparents() throws Exception {
		String text = fill(new SeqReportBaptismList(shell, null), ids(baptismId));
		assertTrue(text.contains(child.getLastName()) && text.contains(godParent.getLastName()), text);
	}

	@Test
	void baptismDetails() throws Exception {
		// Details reports take an extra false argument; only the main person's name is checked.
		assertTrue(fill(new SeqReportBaptismDetails(shell, null, false), ids(baptismId)).contains(child.getLastName()));
	}

	@Test
	void confirmationList() throws Exception {
		assertTrue(fill(new SeqReportConfirmationList(shell, null), ids(confirmationId)).contains(confirmand.getLastName()));
	}

	@Test
	void confirmationDetails() throws Exception {
		assertTrue(fill(new SeqReportConfirmationDetails(shell, null, false), ids(confirmationId))
				.contains(confirmand.getLastName()));
	}

	@Test
	void weddingList() throws Exception {
		// Both names must appear, since a wedding row refers to two persons.
		String text = fill(new SeqReportWeddingList(shell, null), ids(weddingId));
		assertTrue(text.contains(bride.getLastName()) && text.contains(groom.getLastName()), text);
	}

	@Test
	void weddingDetails() throws Exception {
		// The details check looks for the groom alone.
		assertTrue(fill(new SeqReportWeddingDetails(shell, null, false), ids(weddingId)).contains(groom.getLastName()));
	}

	/** the participants reach the report through the EVENT_PARTICIPANTS sub data sets */
	@Test
	void funeralListWithParticipants() throws Exception {
		String text = fill(new SeqReportFuneralList(shell, null), ids(funeralId));
		assertTrue(text.contains(deceased.getLastName()) && text.contains(mourner.getLastName()), text);
	}

	@Test
	void funeralDetails() throws Exception {
		assertTrue(fill(new SeqReportFuneralDetails(shell, null, false), ids(funeralId)).contains(deceased.getLastName()));
	}
}

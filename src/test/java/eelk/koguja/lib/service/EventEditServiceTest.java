/*
 * Tests the four church event kinds (baptism, confirmation, wedding and funeral) against the test
 * database. Each test creates its own people with newPerson and saves a new event through its edit
 * service in create mode. It then reloads the event to check the document number, the linked
 * people and the history snapshot, saves a change in edit mode, and finds the event through the
 * matching search service. All events share the congregation and user held in Configuration, and
 * the fixed event date. The last test covers the failure results for an unknown id and for a
 * deleted funeral.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomBaptismHistory;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomConfirmationHistory;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomFuneralHistory;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.DomWeddingHistory;
import eelk.koguja.lib.search.BaptismExpression;
import eelk.koguja.lib.search.ConfirmationExpression;
import eelk.koguja.lib.search.EventResult;
import eelk.koguja.lib.search.FuneralExpression;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.search.WeddingResult;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Baptism, confirmation, wedding and funeral: saved and modified through their edit services, found through their search
 * services (against the database of db/start).
 */
class EventEditServiceTest extends DbTestSupport {

	/**
	 * One exact date is used for every saved event, so no history snapshot built here carries a
	 * fuzzy date.
	 */
	private static final Date EVENT_DATE = Date.valueOf("2024-05-12");

	/**
	 * The id is read on each call instead of being kept in a static field, so it follows
	 * Configuration.congregation as it stands when the test runs.
	 */
	private static int congId() {
		return Configuration.congregation.getId();
	}

	/**
	 * A null list counts as not found, so the caller's assertTrue fails with false instead of
	 * throwing a NullPointerException. Only the id is compared, and any other rows in the list are
	 * ignored.
	 */
	private static <T extends EventResult> boolean found(List<T> results, int id) {
		return results != null && results.stream().anyMatch(r -> r.getId() == id);
	}

	@Test
	void baptismWithGodparentIsSavedModifiedAndFound() throws SQLException {
		DomPerson child = newPerson("Laps", 0);
		DomPerson godParent = newPerson("Vanem", 1);
		BaptismEditService service = new BaptismEditService();
		// The number is fetched before saving so the test can check that the new baptism received
		// exactly this number; this holds only if nothing else takes a number in between.
		String docNr = service.getNextDocumentNumber(congId()).getValue();

		// a location typed in the dialog is created first
		int locationId = new EventLocationService().createLocation("Kabel " + System.nanoTime(), congId()).getValue();

		// The baptism is built with the congregation, the date, the location just created, the
		// logged-in user's person as officiant and the child.
		DomBaptism baptism = new DomBaptism();
		baptism.setCongregationId(congId());
		baptism.setState(0);
		baptism.setEventDate(EVENT_DATE);
		baptism.setLocationId(locationId);
		baptism.setOffciantId(Configuration.user.getPersonId());
		baptism.setPersonId(child.getId());
		// The godparent goes in twice, once as a participant row and once in the godparent list.
		// The final true selects create mode, and the value returned is the new event id.
		ServiceResult<Integer> created = service.save(baptism, List.of(participant(godParent)), List.of(godParent), true);
		// The message supplier runs only when the assertion fails, so getError is called only on a
		// failed result.
		assertTrue(created.isSuccess(), () -> created.getError().getMessage());
		int id = created.getValue();

		DomBaptism loaded = service.loadBaptism(id).getValue();
		assertEquals(docNr, loaded.getDocNr());
		// the preview lists the event itself as its newest history entry
		assertEquals(docNr, new DomBaptismHistory(loaded).getDocNr());
		assertEquals(child.getLastName(), loaded.getPersonLastName());
		// The officiant is not checked on the baptism itself but resolved through
		// EventCommonLoadService from the loaded event.
		assertEquals(Configuration.user.getPersonId(),
				new EventCommonLoadService().load(loaded).getValue().getSelectedOfficiant().getId());
		assertEquals(godParent.getId(), service.listGodParents(id).getValue().get(0).getId());
		assertEquals(godParent.getId(), service.listParticipants(id).getValue().get(0).getPersonId());
		// Saving with a godparent also gives the child a relationship of type id 4 whose first
		// person is the godparent; any of the child's relationships may match.
		assertTrue(new RelationshipService().listMyRelationships(child.getId()).getValue().stream()
				.anyMatch(r -> r.getTypeId() == 4 && r.getPerson1Id() == godParent.getId()));

		loaded.setState(2);
		loaded.setModifiedComment("kinnitatud");
		// The change is saved in edit mode with empty participant and godparent lists, and the
		// next assertions show that this clears the godparents. After one create and one change,
		// the preview history holds two entries.
		assertTrue(service.save(loaded, List.of(), List.of(), false).isSuccess());
		assertEquals(2, service.loadBaptism(id).getValue().getState());
		assertTrue(service.listGodParents(id).getValue().isEmpty());
		assertEquals(2, new BaptismPreviewService().loadHistory(id).getValue().size());

		// The search is narrowed both by the child's last name and by the new location id.
		BaptismExpression search = new BaptismExpression();
		search.lastName.setValue(child.getLastName());
		search.place.setValue(locationId);
		assertTrue(found(new BaptismSearchService().search(search), id));
	}

	@Test
	void confirmationIsSavedModifiedAndFound() throws SQLException {
		DomPerson person = newPerson("Leerilaps", 1);
		ConfirmationEditService service = new ConfirmationEditService();

		DomConfirmation confirmation = new DomConfirmation();
		confirmation.setCongregationId(congId());
		confirmation.setEventDate(EVENT_DATE);
		confirmation.setPersonId(person.getId());
		// The confirmation is saved without a document number and without participants; the
		// service fills in the number, which is checked as non-null below.
		ServiceResult<Integer> created = service.save(confirmation, List.of(), true);
		assertTrue(created.isSuccess(), () -> created.getError().getMessage());
		int id = created.getValue();

		DomConfirmation loaded = service.loadConfirmation(id).getValue();
		assertNotNull(loaded.getDocNr());
		assertEquals(loaded.getDocNr(), new DomConfirmationHistory(loaded).getDocNr());
		loaded.setMark("5");
		// The participant is added only in this edit-mode save, so the count of one shows that
		// editing inserts participant rows.
		assertTrue(service.save(loaded, List.of(participant(person)), false).isSuccess());
		assertEquals("5", service.loadConfirmation(id).getValue().getMark());
		assertEquals(1, service.listParticipants(id).getValue().size());

		ConfirmationExpression search = new ConfirmationExpression();
		search.lastName.setValue(person.getLastName());
		assertTrue(found(new ConfirmationSearchService().search(search), id));
	}

	@Test
	void weddingWithLinkedPartiesIsSavedModifiedAndFound() throws Exception {
		DomPerson bride = newPerson("Pruut", 1);
		DomPerson groom = newPerson("Peigmees", 0);
		WeddingEditService service = new WeddingEditService();
		// Loading with null gives the result for a new wedding, which carries the next document
		// number.
		String docNr = service.load(null).getValue().getNextDocumentNumber();

		DomWedding wedding = new DomWedding();
		wedding.setCongregationId(congId());
		wedding.setState(1);
		wedding.setEventDate(EVENT_DATE);
		wedding.setBrideId(bride.getId());
		wedding.setGroomId(groom.getId());
		// The same request object is reused for the later change, where only the wedding and the
		// create mode are replaced.
		WeddingSaveRequest request = new WeddingSaveRequest();
		request.setWedding(wedding);
		request.setParticipants(List.of());
		request.setCreateMode(true);
		request.setBridePersonId(bride.getId());
		request.setGroomPersonId(groom.getId());
		ServiceResult<Integer> created = service.save(request);
		assertTrue(created.isSuccess(), () -> created.getError().getMessage());
		int id = created.getValue();
		// the service passes the wedding state to set_person_marital_status
		assertEquals(1, new PersonSearchService().get(groom.getId()).getMaritalStatus());

		WeddingEditLoadResult loaded = service.load(id).getValue();
		assertEquals(docNr, loaded.getWedding().getDocNr());
		DomWeddingHistory current = new DomWeddingHistory(loaded.getWedding());
		assertEquals(docNr, current.getDocNr());
		// Only an exact date was set, so the history snapshot has no fuzzy date.
		assertNull(current.getEventFuzzyDate());
		assertEquals(bride.getLastName(), loaded.getBride().getLastName());
		assertEquals(groom.getId(), loaded.getGroom().getId());

		loaded.getWedding().setState(2);
		// The new congregation id is set to the wedding's own congregation before the edit-mode
		// save.
		loaded.getWedding().setNewCongregationId(congId());
		request.setWedding(loaded.getWedding());
		request.setCreateMode(false);
		assertTrue(service.save(request).isSuccess());
		assertEquals(2, service.load(id).getValue().getWedding().getState());

		WeddingExpression search = new WeddingExpression();
		search.brideLastName.setValue(bride.getLastName());
		List<WeddingResult> results = new WeddingSearchService().search(search);
		// The groom's last name is read from the public field of the result, so a search by the
		// bride's name must also bring back the groom.
		assertTrue(results.stream().anyMatch(r -> r.getId() == id && groom.getLastName().equals(r.groomLastName)));

		// the search history keeps both birth dates
		search.brideBirthDate.setValue(Date.valueOf("1990-01-02"));
		search.groomBirthDate.setValue(Date.valueOf("1988-03-04"));
		// The search is not run again with these dates. Encoding into a fresh expression and
		// decoding it back only shows that both birth dates survive the round trip.
		WeddingExpression stored = new WeddingExpression();
		stored.decode(search.encode());
		assertEquals(Date.valueOf("1990-01-02"), stored.brideBirthDate.getValue());
		assertEquals(Date.valueOf("1988-03-04"), stored.groomBirthDate.getValue());
	}

	@Test
	void funeralIsSavedModifiedAndFound() throws SQLException {
		DomPerson person = newPerson("Lahkunu", 0);
		FuneralEditService service = new FuneralEditService();

		DomFuneral funeral = new DomFuneral();
		funeral.setCongregationId(congId());
		funeral.setEventDate(EVENT_DATE);
		funeral.setPersonId(person.getId());
		funeral.setDeathDate(Date.valueOf("2024-05-01"));
		// The reburial flag is checked below on the history snapshot, not only on the loaded
		// funeral.
		funeral.setIsReburial(true);
		ServiceResult<Integer> created = service.save(funeral, List.of(), true);
		assertTrue(created.isSuccess(), () -> created.getError().getMessage());
		int id = created.getValue();

		DomFuneral loaded = service.loadFuneral(id).getValue();
		assertEquals(Date.valueOf("2024-05-01"), loaded.getDeathDate());
		DomFuneralHistory current = new DomFuneralHistory(loaded);
		assertNotNull(loaded.getDocNr());
		assertEquals(loaded.getDocNr(), current.getDocNr());
		assertEquals(Boolean.TRUE, current.getIsReburial());
		assertNull(current.getEventFuzzyDate());
		// The grave location contains a non-ASCII letter, so the reload also checks that the text
		// is stored unchanged.
		loaded.setGraveLocation("Rahumäe");
		assertTrue(service.save(loaded, List.of(), false).isSuccess());
		assertEquals("Rahumäe", service.loadFuneral(id).getValue().getGraveLocation());

		FuneralExpression search = new FuneralExpression();
		search.lastName.setValue(person.getLastName());
		assertTrue(found(new FuneralSearchService().search(search), id));
	}

	@Test
	void missingOrDeletedEventsAreNotFound() {
		BaptismEditService service = new BaptismEditService();
		// No event has the id -1. The baptism load must report NOT_FOUND, while the wedding load
		// is only checked for failure.
		assertEquals(ServiceErrorType.NOT_FOUND, service.loadBaptism(-1).getError().getType());
		assertTrue(new WeddingEditService().load(-1).isFailure());

		// A funeral with only a congregation and a date, and no person, is enough to save.
		DomFuneral funeral = new DomFuneral();
		funeral.setCongregationId(congId());
		funeral.setEventDate(EVENT_DATE);
		FuneralEditService funerals = new FuneralEditService();
		// The value is taken without checking success, so a failed save ends the test with an
		// exception here.
		int id = funerals.save(funeral, List.of(), true).getValue();
		assertTrue(funerals.deleteFuneral(id).isSuccess());
		assertTrue(funerals.loadFuneral(id).isFailure());
		// modifying a deleted (or foreign) event is refused by the database
		assertTrue(funerals.save(funeral, List.of(), false).isFailure());
	}
}

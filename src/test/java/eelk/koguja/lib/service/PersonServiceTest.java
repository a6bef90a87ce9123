/*
 * Covers person saving, search, relationships, group membership, attributes, family setup and
 * merging against a live database, using the session in Configuration. Persons built by the local
 * helpers go through PersonSaveService.saveCorePerson with a request shaped like the edit
 * dialog's; the others come from the inherited newPerson. Last names carry System.nanoTime, so a
 * search by last name finds only rows made in this run. Relationship reads are checked from both
 * sides, and one test shows the elder person is read as the parent even when stored as person2.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.search.PersonExpression;
import eelk.koguja.lib.search.PersonResult;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.Test;

/**
 * Persons: saved as the person dialog saves them, found by the person search, with addresses, relationships and
 * group memberships (against the database of db/start).
 */
class PersonServiceTest extends DbTestSupport {

	private static int congId() {
		return Configuration.congregation.getId();
	}

	/**
	 * Builds a create-mode request with citizenship 1, the current congregation and no attributes.
	 * Callers switch create mode or set attributes on the returned object before saving again.
	 */
	private static PersonSaveRequest request(DomPerson person, List<DomPersonAddress> addresses) {
		PersonSaveRequest request = new PersonSaveRequest();
		request.setPerson(person);
		request.setCreateMode(true);
		request.setCitizenshipId(1);
		request.setCongregationId(congId());
		request.setAddresses(addresses);
		request.setAttributes(List.of());
		return request;
	}

	/**
	 * Saves with no progress reporting and returns the new person id in the result value.
	 */
	private static ServiceResult<Integer> save(DomPerson person, List<DomPersonAddress> addresses) {
		return new PersonSaveService().saveCorePerson(request(person, addresses), OperationProgress.NO_OP);
	}

	/**
	 * Saves a bare address in create mode and returns the same object. Callers compare its getId
	 * with stored ids, so the save is expected to put the new id on it.
	 */
	private static DomAddress newAddress(String city) {
		DomAddress address = new DomAddress();
		address.setCountry("Eesti");
		address.setCity(city);
		ServiceResult<Integer> addressId = new AddressEditService().saveAddress(address, true);
		assertTrue(addressId.isSuccess(), () -> addressId.getError().getMessage());
		return address;
	}

	/** as the relationship dialog and ACreateFamily set them: type 1 parent (person1 the parent), 2 spouse, 3 sibling */
	private static void relate(int person1Id, int person2Id, int typeId) {
		DomRelationship relationship = new DomRelationship();
		relationship.setPerson1Id(person1Id);
		relationship.setPerson2Id(person2Id);
		relationship.setTypeId(typeId);
		assertTrue(new RelationshipService().setRelationship(relationship).isSuccess());
	}

	/**
	 * Sorting makes comparisons independent of row order. Hand-written expected lists must already
	 * be ascending: List.of(son, daughter) relies on son getting the smaller id.
	 */
	private static List<Integer> ids(List<? extends BusinessObject> objects) {
		return objects.stream().map(BusinessObject::getId).sorted().collect(Collectors.toList());
	}

	/**
	 * Every person gets the same birth date unless the caller overrides it, as the child and merge
	 * tests do for the elder person.
	 */
	private static DomPerson person(String firstName, String lastName, int sex) {
		DomPerson person = new DomPerson();
		person.setFirstName(firstName);
		person.setLastName(lastName);
		person.setSex(sex);
		person.setBirthDate(Date.valueOf("1980-03-04"));
		return person;
	}

	@Test
	void personWithAddressIsSavedAndFound() throws SQLException {
		DomAddress address = new DomAddress();
		address.setCountry("Eesti");
		address.setCity("Tartu");
		address.setStreet("Rüütli");
		ServiceResult<Integer> addressId = new AddressEditService().saveAddress(address, true);
		assertTrue(addressId.isSuccess(), () -> addressId.getError().getMessage());

		String lastName = "Test" + System.nanoTime();
		// The pool's active connection count is read before the save and compared after it. A save
		// that keeps a connection borrowed fails this check.
		BasicDataSource pool = SessionManager.instance().getSession(Configuration.sessionToken).get().getDataSource();
		int borrowed = pool.getNumActive();
		ServiceResult<Integer> saved = save(person("Mari", lastName, 1), List.of(new DomPersonAddress(null, address)));
		assertTrue(saved.isSuccess(), () -> saved.getError().getMessage());
		assertEquals(borrowed, pool.getNumActive(), "the save gives its connection back to the pool");
		int id = saved.getValue();

		PersonExpression expression = new PersonExpression();
		expression.lastName.setValue(lastName);
		List<PersonResult> found = new PersonSearchService().search(expression);
		// Exactly one hit is expected because the last name is unique to this run. The city in the
		// result comes from the linked address.
		assertEquals(1, found.size());
		assertEquals(id, found.get(0).getId());
		assertEquals("Tartu", found.get(0).city);

		// the search history keeps the search as VSearchComposite stores it
		expression.donationType.setValue(1);
		PersonExpression stored = new PersonExpression();
		// Encoding the expression and decoding it into a fresh one must keep the donation type.
		stored.decode(expression.encode());
		assertEquals(1, stored.donationType.getValue());

		PersonReadService read = new PersonReadService();
		assertEquals(congId(), read.getCongregationId(id).getValue());
		assertEquals(1, read.getCitizenshipId(id).getValue());
		// The active address must be the one created at the start of the test.
		assertEquals(addressId.getValue(), read.getActiveAddress(id).getValue().getId());
	}

	@Test
	void duplicatePersonCodeIsRefused() {
		// nanoTime modulo 10^10 gives 0 to 9999999999, so the code is "3" followed by one to ten
		// digits. The first save accepts it, so the second is refused only for reusing it.
		String code = "3" + (System.nanoTime() % 10000000000L);
		DomPerson first = person("Jaan", "Test" + System.nanoTime(), 0);
		first.setCode(code);
		assertTrue(save(first, List.of()).isSuccess());
		DomPerson second = person("Jaan", "Test" + System.nanoTime(), 0);
		second.setCode(code);
		assertTrue(save(second, List.of()).isFailure());
	}

	@Test
	void relationshipIsSetAndEnded() throws SQLException {
		int husband = newPerson("Jaan", 0).getId();
		int wife = newPerson("Mari", 1).getId();
		RelationshipService service = new RelationshipService();
		DomRelationship relationship = new DomRelationship();
		relationship.setPerson1Id(husband);
		relationship.setPerson2Id(wife);
		relationship.setTypeId(2);
		assertTrue(service.setRelationship(relationship).isSuccess());

		// The relationship is read with the persons swapped, so a spouse link set one way is found
		// from the other side too.
		assertEquals(2, service.getRelationship(wife, husband).getValue().getTypeId());
		assertEquals(wife, new PersonReadService().getSpouse(husband).getValue().getId());

		// Changing person2 to the husband makes both sides the same person, which must be refused.
		relationship.setPerson2Id(husband);
		assertTrue(service.setRelationship(relationship).isFailure(), "a person is not his own spouse");

		// Ending also works with the arguments reversed. Afterwards the lookup and getSpouse both
		// succeed with a null value instead of failing.
		assertTrue(service.endRelationship(wife, husband).isSuccess());
		assertNull(service.getRelationship(husband, wife).getValue());
		assertNull(new PersonReadService().getSpouse(husband).getValue());
	}

	@Test
	void personJoinsAndLeavesGroup() throws SQLException {
		int personId = newPerson("Liige", 1).getId();
		DomGroup group = new DomGroup();
		group.setName("Koor " + System.nanoTime());
		group.setNameId(1);
		group.setCongregationId(congId());
		GroupMaintenanceService service = new GroupMaintenanceService();
		ServiceResult<Integer> groupId = service.createGroup(group);
		assertTrue(groupId.isSuccess() && groupId.getValue() > 0);

		// A person outside the group still has a row in the membership list with isMember false,
		// which the membership helper needs to find.
		DomGroupMember member = membership(personId, groupId.getValue());
		assertFalse(member.isMember());
		member.setMember(true);
		member.setRoleId(1);
		// The row is written with its flag and role; saving the same row with the flag cleared
		// ends the membership.
		assertTrue(service.setMemberShip(List.of(member), OperationProgress.NO_OP).isSuccess());
		assertTrue(membership(personId, groupId.getValue()).isMember());
		assertEquals(1, membership(personId, groupId.getValue()).getRoleId());

		member.setMember(false);
		assertTrue(service.setMemberShip(List.of(member), OperationProgress.NO_OP).isSuccess());
		assertFalse(membership(personId, groupId.getValue()).isMember());
	}

	/**
	 * orElseThrow makes a missing row fail the test instead of returning null.
	 */
	private static DomGroupMember membership(int personId, int groupId) {
		return new GroupReadService().listMembership(personId, congId()).getValue().stream()
				.filter(m -> m.getGroupId() == groupId).findFirst().orElseThrow();
	}

	@Test
	void attributesAreCheckedAndUnchecked() {
		List<DomAttribute> attributes = new PersonReferenceDataService().listAttributes().getValue();
		// The reference data must hold at least three attributes, or get(2) throws.
		DomAttribute first = attributes.get(0), second = attributes.get(1), third = attributes.get(2);
		PersonSaveRequest request = request(person("Mari", "Test" + System.nanoTime(), 1), List.of());
		request.setAttributes(List.of(first, second));
		ServiceResult<Integer> saved = new PersonSaveService().saveCorePerson(request, OperationProgress.NO_OP);
		assertTrue(saved.isSuccess(), () -> saved.getError().getMessage());
		int id = saved.getValue();
		assertEquals(ids(List.of(first, second)), ids(new PersonLoadService().loadPersonEditData(id).getValue().getAttributes()));

		// saving the dialog again adds the newly ticked and removes the unticked attributes
		request.setCreateMode(false);
		// The second save ticks the second and third attributes. The first must be gone and the
		// third added, read back through the preview service this time.
		request.setAttributes(List.of(second, third));
		assertTrue(new PersonSaveService().saveCorePerson(request, OperationProgress.NO_OP).isSuccess());
		assertEquals(ids(List.of(second, third)), ids(new PersonPreviewService().loadPreview(id).getValue().getAttributes()));
	}

	@Test
	void familyGetsRelationshipsAndTheFirstAddress() throws SQLException {
		DomAddress address = newAddress("Pärnu");
		// Only the father is saved with the address; the others are created without one.
		int father = save(person("Isa", "Test" + System.nanoTime(), 0), List.of(new DomPersonAddress(null, address))).getValue();
		int mother = newPerson("Ema", 1).getId();
		int son = newPerson("Poeg", 0).getId();
		int daughter = newPerson("Tütar", 1).getId();

		// what ACreateFamily sets: the spouses, each parent with each child, the children as siblings
		relate(father, mother, 2);
		for (int child : List.of(son, daughter)) {
			relate(father, child, 1);
			relate(mother, child, 1);
		}
		relate(son, daughter, 3);
		// "change address": everyone gets the address of the first person who has one
		PersonMaintenanceService maintenance = new PersonMaintenanceService();
		// The mother and both children get the father's address as their address list.
		for (int member : List.of(mother, son, daughter)) {
			assertTrue(maintenance.setPersonAddresses(member, List.of(new DomPersonAddress(father, address))).isSuccess());
		}

		// The daughter's relatives list holds only her brother, since her parents are reported
		// separately through getFather and getMother.
		PersonPreviewLoadResult preview = new PersonPreviewService().loadPreview(daughter).getValue();
		assertEquals(father, preview.getFather().getId());
		assertEquals(mother, preview.getMother().getId());
		assertEquals(List.of(son), ids(preview.getRelatives()));
		assertEquals(mother, new PersonReadService().getSpouse(father).getValue().getId());
		assertEquals(List.of(son, daughter), ids(new PersonReadService().getChildren(mother).getValue()));
		assertEquals(address.getId(), new PersonReadService().getActiveAddress(son).getValue().getId());
	}

	@Test
	void childSavedAsPersonOneHasTheElderAsParent() throws SQLException {
		DomPerson mother = person("Liisa", "Kask" + System.nanoTime(), 1);
		mother.setBirthDate(Date.valueOf("1955-05-06"));
		int motherId = save(mother, List.of()).getValue();
		int childId = save(person("Mari", "Tamm" + System.nanoTime(), 1), List.of()).getValue();
		// the relationship dialog saves "Mari is Liisa's child" as (Mari, Liisa, parent type)
		relate(childId, motherId, 1);

		// Although the child is stored as person1, the preview still names the older woman as
		// mother. Only she has the child among her children.
		assertEquals(motherId, new PersonPreviewService().loadPreview(childId).getValue().getMother().getId());
		assertEquals(List.of(childId), ids(new PersonReadService().getChildren(motherId).getValue()));
		assertTrue(new PersonReadService().getChildren(childId).getValue().isEmpty());
	}

	@Test
	void relativesAreFoundUpToTheLevel() throws SQLException {
		int grandFather = newPerson("Vanaisa", 0).getId();
		int father = newPerson("Isa", 0).getId();
		int son = newPerson("Poeg", 0).getId();
		relate(grandFather, father, 1);
		relate(father, son, 1);

		PersonReadService service = new PersonReadService();
		// Level 1 reaches only the father, and level 2 adds the grandfather. A person with no
		// relationships gets an empty list.
		assertEquals(List.of(father), ids(service.findRelatives(son, 1).getValue()));
		assertEquals(List.of(grandFather, father), ids(service.findRelatives(son, 2).getValue()));
		assertTrue(service.findRelatives(newPerson("Üksik", 1).getId(), 3).getValue().isEmpty());
	}

	@Test
	void secondPersonIsMergedIntoTheFirst() throws SQLException {
		String lastName = "Test" + System.nanoTime();
		DomPerson kept = person("Jaan", lastName, 0);
		kept.setComment("esimene");
		kept.setNationalityId(1);
		int keptId = save(kept, List.of()).getValue();
		DomPerson merged = person("Jaan", lastName, 0);
		merged.setCode("3" + (System.nanoTime() % 10000000000L));
		merged.setComment("teine");
		DomAddress address = newAddress("Viljandi");
		int mergedId = save(merged, List.of(new DomPersonAddress(null, address))).getValue();
		DomPerson elder = person("Ema", lastName, 1);
		elder.setBirthDate(Date.valueOf("1950-01-02"));
		int mother = save(elder, List.of()).getValue();
		// The mother is linked only to the person that will be merged, so finding her on the kept
		// person shows relationships move over.
		relate(mother, mergedId, 1);

		PersonMaintenanceService service = new PersonMaintenanceService();
		// The second id is folded into the first.
		ServiceResult<Void> result = service.mergePersons(keptId, mergedId);
		assertTrue(result.isSuccess(), () -> result.getError().getMessage());

		DomPerson loaded = new PersonLoadService().loadPersonEditData(keptId).getValue().getPerson();
		// The code and address come from the merged person, and the nationality stays because the
		// merged person has none. The two comments are joined with a separator line, giving three
		// lines.
		assertEquals(merged.getCode(), loaded.getCode());
		assertEquals(1, loaded.getNationalityId(), "the merged person has none");
		assertEquals("esimene\n--liidetud--\nteine", loaded.getComment());
		assertEquals(address.getId(), new PersonReadService().getActiveAddress(keptId).getValue().getId());
		assertEquals(mother, new PersonPreviewService().loadPreview(keptId).getValue().getMother().getId());
		// The merged person's row no longer loads, and the error type must be NOT_FOUND.
		assertEquals(ServiceErrorType.NOT_FOUND, new PersonReadService().getPerson(mergedId).getError().getType());

		// A repeated merge fails because the second person no longer exists.
		assertTrue(service.mergePersons(keptId, mergedId).isFailure(), "the merged person is gone");
	}
}

package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomAddress;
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

import org.junit.jupiter.api.Test;

/**
 * Persons: saved as the person dialog saves them, found by the person search, with addresses, relationships and
 * group memberships (against the database of db/start).
 */
class PersonServiceTest extends DbTestSupport {

	private static int congId() {
		return Configuration.congregation.getId();
	}

	private static ServiceResult<Integer> save(DomPerson person, List<DomPersonAddress> addresses) {
		PersonSaveRequest request = new PersonSaveRequest();
		request.setPerson(person);
		request.setCreateMode(true);
		request.setCitizenshipId(1);
		request.setCongregationId(congId());
		request.setAddresses(addresses);
		request.setAttributes(List.of());
		return new PersonSaveService().saveCorePerson(request, OperationProgress.NO_OP);
	}

	private static DomPerson person(String firstName, String lastName, int sex) {
		DomPerson person = new DomPerson();
		person.setFirstName(firstName);
		person.setLastName(lastName);
		person.setSex(sex);
		person.setBirthDate(Date.valueOf("1980-03-04"));
		return person;
	}

	private static int newPerson(String firstName, int sex) {
		ServiceResult<Integer> saved = save(person(firstName, "Test" + System.nanoTime(), sex), List.of());
		assertTrue(saved.isSuccess(), () -> saved.getError().getMessage());
		return saved.getValue();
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
		ServiceResult<Integer> saved = save(person("Mari", lastName, 1), List.of(new DomPersonAddress(null, address)));
		assertTrue(saved.isSuccess(), () -> saved.getError().getMessage());
		int id = saved.getValue();

		PersonExpression expression = new PersonExpression();
		expression.lastName.setValue(lastName);
		List<PersonResult> found = new PersonSearchService().search(expression);
		assertEquals(1, found.size());
		assertEquals(id, found.get(0).getId());
		assertEquals("Tartu", found.get(0).city);

		PersonReadService read = new PersonReadService();
		assertEquals(congId(), read.getCongregationId(id).getValue());
		assertEquals(1, read.getCitizenshipId(id).getValue());
		assertEquals(addressId.getValue(), read.getActiveAddress(id).getValue().getId());
	}

	@Test
	void duplicatePersonCodeIsRefused() {
		String code = "3" + (System.nanoTime() % 10000000000L);
		DomPerson first = person("Jaan", "Test" + System.nanoTime(), 0);
		first.setCode(code);
		assertTrue(save(first, List.of()).isSuccess());
		DomPerson second = person("Jaan", "Test" + System.nanoTime(), 0);
		second.setCode(code);
		assertTrue(save(second, List.of()).isFailure());
	}

	@Test
	void relationshipIsSetAndEnded() {
		int husband = newPerson("Jaan", 0);
		int wife = newPerson("Mari", 1);
		RelationshipService service = new RelationshipService();
		DomRelationship relationship = new DomRelationship();
		relationship.setPerson1Id(husband);
		relationship.setPerson2Id(wife);
		relationship.setTypeId(2);
		assertTrue(service.setRelationship(relationship).isSuccess());

		assertEquals(2, service.getRelationship(wife, husband).getValue().getTypeId());
		assertEquals(wife, new PersonReadService().getSpouse(husband).getValue().getId());

		assertTrue(service.endRelationship(wife, husband).isSuccess());
		assertNull(service.getRelationship(husband, wife).getValue());
		assertNull(new PersonReadService().getSpouse(husband).getValue());
	}

	@Test
	void personJoinsAndLeavesGroup() {
		int personId = newPerson("Liige", 1);
		DomGroup group = new DomGroup();
		group.setName("Koor " + System.nanoTime());
		group.setNameId(1);
		group.setCongregationId(congId());
		GroupMaintenanceService service = new GroupMaintenanceService();
		ServiceResult<Integer> groupId = service.createGroup(group);
		assertTrue(groupId.isSuccess() && groupId.getValue() > 0);

		DomGroupMember member = membership(personId, groupId.getValue());
		assertFalse(member.isMember());
		member.setMember(true);
		member.setRoleId(1);
		assertTrue(service.setMemberShip(List.of(member), OperationProgress.NO_OP).isSuccess());
		assertTrue(membership(personId, groupId.getValue()).isMember());
		assertEquals(1, membership(personId, groupId.getValue()).getRoleId());

		member.setMember(false);
		assertTrue(service.setMemberShip(List.of(member), OperationProgress.NO_OP).isSuccess());
		assertFalse(membership(personId, groupId.getValue()).isMember());
	}

	private static DomGroupMember membership(int personId, int groupId) {
		return new GroupReadService().listMembership(personId, congId()).getValue().stream()
				.filter(m -> m.getGroupId() == groupId).findFirst().orElseThrow();
	}
}

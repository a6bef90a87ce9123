/*
 * Drives the admin services end to end against the database the DbTestSupport login opened. Most
 * tests create a record with a name made unique by System.nanoTime, then modify it and find the
 * change in its list. They then delete it, check it is gone, and check that a nameless record, or
 * one outside the user's congregations, is refused. The group-name test also checks that a name
 * used by a group is no longer offered to that congregation. The access test grants and revokes
 * read access to a person for another congregation. The last test logs in as a new ordinary user,
 * expects each superuser create to fail, and restores the demo session.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomCongregationPerson;
import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.model.DomDonationType;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomGroupName;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRole;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomUserCongregation;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Admin menu: congregations and deaneries, groups, group names, roles, person attribute definitions and congregation
 * access to a person, through the services their dialogs use (against the database of db/start).
 */
class AdminServiceTest extends DbTestSupport {

	/**
	 * Read on each call because Configuration.congregation is set only during the class login.
	 */
	private static int congId() {
		return Configuration.congregation.getId();
	}

	/**
	 * Appends a space and the current nanoTime, giving names like Koor 123456789, so runs against
	 * the same database do not share names.
	 */
	private static String unique(String name) {
		return name + " " + System.nanoTime();
	}

	/**
	 * Asserts the create succeeded and writes the new id back into the object, so the caller can
	 * modify, list or delete it.
	 */
	private static DomCongregation newCongregation(CongregationAdminService service, int deaneryId) {
		DomCongregation congregation = new DomCongregation();
		congregation.setName(unique("Kogudus"));
		congregation.setDeaneryId(deaneryId);
		congregation.setLocation("Tartu");
		ServiceResult<Integer> id = service.createCongregation(congregation);
		assertTrue(id.isSuccess(), () -> id.getError().getMessage());
		congregation.setId(id.getValue());
		return congregation;
	}

	@Test
	void deaneryAndCongregationAreAdministered() {
		CongregationAdminService service = new CongregationAdminService();
		DomDeanery deanery = new DomDeanery();
		deanery.setName(unique("Praostkond"));
		ServiceResult<Integer> deaneryId = service.createDeanery(deanery);
		assertTrue(deaneryId.isSuccess(), () -> deaneryId.getError().getMessage());
		deanery.setId(deaneryId.getValue());
		// Renamed after the create, so finding the new name in the list proves the modify was
		// stored.
		deanery.setName(deanery.getName() + " uus");
		assertTrue(service.modifyDeanery(deanery).isSuccess());
		assertTrue(service.listDeaneries().getValue().stream()
				.anyMatch(d -> d.getId() == deanery.getId() && deanery.getName().equals(d.getName())));

		DomCongregation congregation = newCongregation(service, deanery.getId());
		congregation.setEMail("kogudus@example.org");
		assertTrue(service.modifyCongregation(congregation).isSuccess());
		List<DomCongregation> listed = service.listCongregations(deanery.getId()).getValue();
		// The new deanery holds only this congregation, so exactly one is listed.
		assertEquals(1, listed.size());
		assertEquals("kogudus@example.org", listed.get(0).getEMail());
		assertEquals(congregation.getName(), service.getCongregation(congregation.getId()).getValue().getName());

		// Removed in reverse order of creation, the congregation before its deanery.
		assertTrue(service.deleteCongregation(congregation.getId()).isSuccess());
		assertTrue(service.listCongregations(deanery.getId()).getValue().isEmpty());
		assertTrue(service.deleteDeanery(deanery.getId()).isSuccess());
		assertFalse(service.listDeaneries().getValue().stream().anyMatch(d -> d.getId() == deanery.getId()));

		assertTrue(service.createDeanery(new DomDeanery()).isFailure(), "a deanery needs a name");
	}

	@Test
	void groupNameIsUsableOncePerCongregation() {
		GroupNameAdminService names = new GroupNameAdminService();
		DomGroupName groupName = new DomGroupName();
		groupName.setName(unique("Noored"));
		ServiceResult<Integer> nameId = names.createGroupName(groupName);
		assertTrue(nameId.isSuccess(), () -> nameId.getError().getMessage());
		groupName.setId(nameId.getValue());
		groupName.setName(groupName.getName() + " uus");
		assertTrue(names.modifyGroupName(groupName).isSuccess());
		assertTrue(names.listGroupNames().getValue().stream()
				.anyMatch(n -> n.getId() == groupName.getId() && groupName.getName().equals(n.getName())));
		// A fresh name is usable in the login congregation while no group uses it.
		assertTrue(names.listCongUsableGroupNames(congId()).getValue().stream().anyMatch(n -> n.getId() == groupName.getId()));

		DomGroup group = new DomGroup();
		group.setName(groupName.getName());
		group.setNameId(groupName.getId());
		group.setCongregationId(congId());
		// Once a group in the login congregation uses the name, the name is no longer offered to
		// that congregation.
		int groupId = new GroupMaintenanceService().createGroup(group).getValue();
		assertFalse(names.listCongUsableGroupNames(congId()).getValue().stream().anyMatch(n -> n.getId() == groupName.getId()));

		// The group is deleted before the name it refers to.
		assertTrue(new GroupMaintenanceService().deleteGroup(groupId).isSuccess());
		assertTrue(names.deleteGroupName(groupName.getId()).isSuccess());
		assertFalse(names.listGroupNames().getValue().stream().anyMatch(n -> n.getId() == groupName.getId()));
	}

	@Test
	void groupIsAdministered() {
		GroupMaintenanceService service = new GroupMaintenanceService();
		GroupReadService read = new GroupReadService();
		DomGroup group = new DomGroup();
		group.setName(unique("Koor"));
		// Assumes group names with ids 1 and 2 exist; the modify switches to 2, and the list check
		// reads nameId 2 back.
		group.setNameId(1);
		group.setCongregationId(congId());
		ServiceResult<Integer> id = service.createGroup(group);
		assertTrue(id.isSuccess(), () -> id.getError().getMessage());
		group.setId(id.getValue());
		group.setName(group.getName() + " uus");
		group.setNameId(2);
		assertTrue(service.modifyGroup(group).isSuccess());
		assertTrue(read.listGroups(congId()).getValue().stream()
				.anyMatch(g -> g.getId() == group.getId() && group.getName().equals(g.getName()) && g.getNameId() == 2));

		assertTrue(service.deleteGroup(group.getId()).isSuccess());
		assertFalse(read.listGroups(congId()).getValue().stream().anyMatch(g -> g.getId() == group.getId()));

		// Congregation id -1 matches none of the user's congregations, so this create must fail.
		group.setCongregationId(-1);
		assertTrue(service.createGroup(group).isFailure(), "a group only in a congregation the user may write");
	}

	@Test
	void roleIsAdministered() {
		RoleAdminService service = new RoleAdminService();
		DomRole role = new DomRole();
		role.setName(unique("Lugeja"));
		ServiceResult<Integer> id = service.createRole(role);
		assertTrue(id.isSuccess(), () -> id.getError().getMessage());
		role.setId(id.getValue());
		role.setName(role.getName() + " uus");
		assertTrue(service.modifyRole(role).isSuccess());
		assertTrue(service.listRoles().getValue().stream()
				.anyMatch(r -> r.getId() == role.getId() && role.getName().equals(r.getName())));

		assertTrue(service.deleteRole(role.getId()).isSuccess());
		assertFalse(service.listRoles().getValue().stream().anyMatch(r -> r.getId() == role.getId()));
		assertTrue(service.createRole(new DomRole()).isFailure(), "a role needs a name");
	}

	@Test
	void attributeDefinitionIsAdministered() {
		AttributeAdminService service = new AttributeAdminService();
		DomAttribute attribute = new DomAttribute();
		attribute.setName(unique("Laulab"));
		// Created with the default rank and then moved to rank 9, so the list check proves the
		// modify was stored.
		attribute.setRank(DomAttribute.DEFAULT_RANK);
		ServiceResult<Integer> id = service.createAttribute(attribute);
		assertTrue(id.isSuccess(), () -> id.getError().getMessage());
		attribute.setId(id.getValue());
		attribute.setRank(9);
		assertTrue(service.modifyAttribute(attribute).isSuccess());
		assertTrue(service.listAttributes().getValue().stream().anyMatch(a -> a.getId() == attribute.getId() && a.getRank() == 9));
		// the person dialog and the advanced search offer it
		assertTrue(service.listAttributesForSearch().getValue().stream().anyMatch(a -> a.getId() == attribute.getId()));

		assertTrue(service.deleteAttribute(attribute.getId()).isSuccess());
		assertFalse(service.listAttributes().getValue().stream().anyMatch(a -> a.getId() == attribute.getId()));
		assertTrue(service.createAttribute(new DomAttribute()).isFailure(), "an attribute needs a name");
	}

	@Test
	void congregationAccessToPersonIsGrantedAndRevoked() throws SQLException {
		CongregationAdminService congregations = new CongregationAdminService();
		// A second congregation in the same deanery, which starts without access to the person
		// created below.
		DomCongregation other = newCongregation(congregations, Configuration.congregation.getDeaneryId());
		DomPerson person = new DomPerson();
		person.setFirstName("Ligipääs");
		person.setLastName(unique("Test"));
		int personId = new PersonSearchService().create(person, true);

		PersonAccessService service = new PersonAccessService();
		PersonAccessLoadResult loaded = service.load(personId).getValue();
		assertEquals(person.getLastName(), loaded.getPerson().getLastName());
		// The login congregation, which created the person, has admin access to it.
		assertTrue(loaded.getAccessibleCongregations().stream()
				.anyMatch(c -> c.getCongregationId() == congId() && c.isAdminAccess()));
		// The other congregation must be listed as inaccessible; orElseThrow fails the test
		// otherwise.
		DomCongregationPerson access = loaded.getInaccessibleCongregations().stream()
				.filter(c -> c.getCongregationId() == other.getId()).findFirst().orElseThrow();

		// Only read access is granted; after the save the congregation must move to the accessible
		// list with write access still off.
		access.setIsReadAccess(true);
		assertTrue(service.save(List.of(access), OperationProgress.NO_OP).isSuccess());
		DomCongregationPerson granted = service.load(personId).getValue().getAccessibleCongregations().stream()
				.filter(c -> c.getCongregationId() == other.getId()).findFirst().orElseThrow();
		assertFalse(granted.isWriteAccess());

		// Clearing read access and saving again moves the congregation back to the inaccessible
		// list.
		granted.setIsReadAccess(false);
		assertTrue(service.save(List.of(granted), OperationProgress.NO_OP).isSuccess());
		assertTrue(service.load(personId).getValue().getInaccessibleCongregations().stream()
				.anyMatch(c -> c.getCongregationId() == other.getId()));
		// An unknown person id makes load fail.
		assertTrue(service.load(-1).isFailure());
		// Only the second congregation is deleted; the person and its access rows are not.
		assertTrue(congregations.deleteCongregation(other.getId()).isSuccess());
	}

	@Test
	void superuserJobsAreRefusedToOtherUsers() throws SQLException {
		DomPerson person = new DomPerson();
		person.setFirstName("Tavakasutaja");
		person.setLastName(unique("Test"));
		DomUser user = new DomUser();
		// The username is unique per run through nanoTime, and the new user is tied to a newly
		// created person.
		user.setUsername("test" + System.nanoTime());
		user.setPassword("parool");
		user.setCongregationId(congId());
		user.setPersonId(new PersonSearchService().create(person, true));
		UserMaintenanceService users = new UserMaintenanceService();
		int userId = users.createUser(user).getValue();
		List<DomUserCongregation> access = new UserReadService().listUserCongregations(userId).getValue();
		// The user keeps admin access only to the login congregation; setUserCong stores the
		// changed rows.
		access.forEach(a -> a.setAdminAccess(a.getCongregationId() == congId()));
		assertTrue(users.setUserCong(access, OperationProgress.NO_OP).isSuccess());

		// The demo token is kept so the finally block can restore it whatever happens below.
		String demoToken = Configuration.sessionToken;
		try {
			// The services called below are expected to act as this user, so each superuser-only
			// create must fail.
			ServiceResult<String> login = new LoginService().login(connectionConfiguration(), user.getUsername(), "parool");
			assertTrue(login.isSuccess(), () -> login.getError().getMessage());
			assertFalse(new AuthorizationService().isSuperuser().getValue());

			DomDeanery deanery = new DomDeanery();
			deanery.setName(unique("Praostkond"));
			assertTrue(new CongregationAdminService().createDeanery(deanery).isFailure());
			DomGroupName groupName = new DomGroupName();
			groupName.setName(unique("Noored"));
			assertTrue(new GroupNameAdminService().createGroupName(groupName).isFailure());
			DomRole role = new DomRole();
			role.setName(unique("Lugeja"));
			assertTrue(new RoleAdminService().createRole(role).isFailure());
			DomDonationType type = new DomDonationType();
			type.setName(unique("Annetus"));
			type.setIsMbsDonation(false);
			assertTrue(new DonationTypeAdminService().createDonationType(type).isFailure());
			DomAttribute attribute = new DomAttribute();
			attribute.setName(unique("Laulab"));
			assertTrue(new AttributeAdminService().createAttribute(attribute).isFailure());
			// Closes the new user's session with the token its login returned.
			new SessionService().closeSession(login.getValue());
		} finally {
			// Both the configured token and the session manager go back to the demo session, so
			// later tests keep the demo rights even after a failed assertion here.
			Configuration.sessionToken = demoToken;
			SessionManager.instance().setCurrentSession(demoToken);
		}
	}
}

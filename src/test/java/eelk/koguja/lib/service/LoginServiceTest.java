package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.model.DomUserCongregation;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Login as SeqLogin runs it, and a user created in the user admin who can then log in (against the database of db/start).
 */
class LoginServiceTest extends DbTestSupport {

	/**
	 * Runs with the demo login already in place.
	 */
	@Test
	void demoLoginGivesAdminCongregationsAndProfile() {
		LoginService service = new LoginService();
		List<DomCongregation> congregations = service.listMyCongregations().getValue();
		assertFalse(congregations.isEmpty());
		// The first congregation listed must be the logged-in user's own, and the demo user's
		// access level must be exactly 1.
		assertEquals(Configuration.user.getCongregationId(), congregations.get(0).getId());
		assertEquals(1, Configuration.user.getAccessLevel());
		assertTrue(service.updateIsFullyQualified().isSuccess());
		assertTrue(service.getProfile(Configuration.user.getPersonId()).isSuccess());
	}

	@Test
	void wrongPasswordIsRefused() {
		// The token is captured before the attempt to prove that a refused login leaves the
		// current session in place.
		String token = Configuration.sessionToken;
		assertTrue(new LoginService().login(connectionConfiguration(), DEMO_USER, "wrong").isFailure());
		assertEquals(token, Configuration.sessionToken);
	}

	@Test
	void createdUserCanLogIn() throws SQLException {
		DomPerson person = new DomPerson();
		person.setFirstName("Kasutaja");
		person.setLastName("Test" + System.nanoTime());
		int personId = new PersonSearchService().create(person, true);

		DomUser user = new DomUser();
		// The nanoTime suffix makes the user name unique per run, which matters because a second
		// create with the same name must fail.
		user.setUsername("test" + System.nanoTime());
		user.setPassword("parool");
		user.setCongregationId(Configuration.congregation.getId());
		user.setPersonId(personId);
		UserMaintenanceService users = new UserMaintenanceService();
		ServiceResult<Integer> created = users.createUser(user);
		assertTrue(created.isSuccess() && created.getValue() > 0, () -> "createUser failed");
		assertTrue(users.createUser(user).isFailure(), "the same user name twice");

		List<DomUserCongregation> access = new UserReadService().listUserCongregations(created.getValue()).getValue();
		// Admin access is set only for the current congregation and cleared for every other listed
		// congregation, then written back in one call.
		access.forEach(a -> a.setAdminAccess(a.getCongregationId() == Configuration.congregation.getId()));
		assertTrue(users.setUserCong(access, OperationProgress.NO_OP).isSuccess());

		// A successful login switches the global session. The demo token is saved here and
		// restored in finally, both in Configuration and in SessionManager, so later tests do not
		// run as the new user or on a closed session.
		String demoToken = Configuration.sessionToken;
		try {
			LoginService service = new LoginService();
			ServiceResult<String> login = service.login(connectionConfiguration(), user.getUsername(), "parool");
			assertTrue(login.isSuccess(), () -> login.getError().getMessage());
			assertEquals(user.getUsername(), service.getCurrentUser().getValue().getUsername());
			assertEquals(Configuration.congregation.getId(), service.listMyCongregations().getValue().get(0).getId());
			assertTrue(service.updateIsFullyQualified().isSuccess());
			// The test user's session is closed once the checks pass.
			new SessionService().closeSession(login.getValue());
		} finally {
			Configuration.sessionToken = demoToken;
			SessionManager.instance().setCurrentSession(demoToken);
		}
	}
}

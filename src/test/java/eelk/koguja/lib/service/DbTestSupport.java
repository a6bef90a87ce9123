/*
 * Base class for database tests. Its @BeforeAll logs in as the demo user and stores the session
 * token, the user's congregations, the first of them as the current congregation, and the current
 * user in Configuration's static fields. It then sets that congregation on the session. JUnit runs
 * this before the @BeforeAll methods of subclasses, so their setup can read
 * Configuration.congregation. The helpers create uniquely named people and build participants for
 * tests.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomParticipant;
import eelk.koguja.lib.model.DomPerson;

import java.sql.Date;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;

/**
 * Logs in as the demo user of the local database (db/start), as SeqLogin does.
 * The server is chosen with the system properties db.host, db.port and db.name.
 */
public abstract class DbTestSupport {

	protected static final String DEMO_USER = "demo";
	protected static final String DEMO_PASSWORD = "demo";

	protected static DomConnectionConfiguration connectionConfiguration() {
		DomConnectionConfiguration cfg = new DomConnectionConfiguration();
		cfg.setHost(System.getProperty("db.host", "127.0.0.1"));
		cfg.setPort(System.getProperty("db.port", "5433"));
		cfg.setDatabaseName(System.getProperty("db.name", "koguja"));
		cfg.setHasSsl(false);
		return cfg;
	}

	@BeforeAll
	static void login() {
		// The run environment is set to TEST before any service is used.
		Configuration.env = Session.RunEnv.TEST;
		LoginService loginService = new LoginService();
		ServiceResult<String> result = loginService.login(connectionConfiguration(), DEMO_USER, DEMO_PASSWORD);
		assertTrue(result.isSuccess(), () -> "demo login failed: " + result.getError().getMessage());
		Configuration.sessionToken = result.getValue();
		Configuration.congregations = loginService.listMyCongregations().getValue();
		// The first congregation listed becomes current; get(0) throws if the demo user has none.
		Configuration.congregation = Configuration.congregations.get(0);
		Configuration.user = loginService.getCurrentUser().getValue();
		// Sets the chosen congregation on the session named by the token.
		new SessionService().setCongregation(Configuration.sessionToken, Configuration.congregation);
	}

	/** a new person with a name unique to this run */
	protected static DomPerson newPerson(String firstName, int sex) throws SQLException {
		DomPerson person = new DomPerson();
		person.setFirstName(firstName);
		// The last name is Test followed by the nanoTime, unique per run.
		person.setLastName("Test" + System.nanoTime());
		person.setSex(sex);
		person.setBirthDate(Date.valueOf("1990-01-02"));
		// The id returned by create is written back, so the person can be referred to by id, as
		// participant does.
		person.setId(new PersonSearchService().create(person, true));
		return person;
	}

	protected static DomParticipant participant(DomPerson person) {
		DomParticipant participant = new DomParticipant();
		participant.setPersonId(person.getId());
		// Every participant gets role id 1.
		participant.setRoleId(1);
		return participant;
	}
}

/*
 * Starts the program through Launch.onStartUp with login and database settings in system
 * properties, then opens the main dialog. A timer first fires after 500 ms and then every 250 ms.
 * Once the main shell is the only visible shell for four polls in a row, or two minutes have
 * passed, it records the menu bar titles and disposes the shell. The assertions after open then
 * check the deadline, the congregation, the user and the number of menus.
 */
package eelk.koguja.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Starts the program as Launch does, logs in as the demo user with -Dkuser/-Dkpass
 * and looks at the main window once it waits for the user.
 */
class LaunchTest {

	@Test
	void startsLogsInAndShowsTheMainWindow() {
		System.setProperty("kuser", "demo");
		System.setProperty("kpass", "demo");
		// Keeps any db.host, db.port or db.name already given to the JVM and otherwise uses the
		// local defaults; ssl is always off.
		System.setProperty("db.host", System.getProperty("db.host", "127.0.0.1"));
		System.setProperty("db.port", System.getProperty("db.port", "5433"));
		System.setProperty("db.name", System.getProperty("db.name", "koguja"));
		System.setProperty("db.ssl", "false");
		Configuration.setEnvStr("test");
		assertTrue(Launch.onStartUp(new String[0]));

		DlgMain dlg = DlgMain.instance();
		Display display = Display.getDefault();
		List<String> menus = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 120_000;
		display.timerExec(500, new Runnable() {
			private int quiet = 0;

			@Override
			public void run() {
				Shell shell = dlg.getShell();
				if (shell == null || shell.isDisposed())
					return;
				// logged in, and no progress or message dialog open for a while
				boolean waiting = Configuration.user != null && shell.isVisible()
						&& Arrays.stream(display.getShells()).filter(Shell::isVisible).count() == 1;
				// Any unsettled poll resets the count, so about one second of uninterrupted quiet
				// is needed before the menus are read.
				quiet = waiting ? quiet + 1 : 0;
				if (quiet < 4 && System.currentTimeMillis() < deadline) {
					display.timerExec(250, this);
					return;
				}
				// SWT menu texts mark mnemonics with "&", so it is stripped to compare plain
				// titles.
				for (MenuItem item : shell.getMenuBar().getItems())
					menus.add(item.getText().replace("&", ""));
				shell.dispose();
			}
		});
		dlg.open();

		// Passing the deadline means the timer gave up instead of seeing a settled window.
		assertTrue(System.currentTimeMillis() < deadline, "the main window did not settle");
		assertNotNull(Configuration.congregation);
		assertEquals("demo", Configuration.user.getUsername());
		// The menu titles are in the message so a wrong count shows which menus appeared.
		assertEquals(6, menus.size(), menus.toString());
	}
}

/*
 * Help contents action whose run only writes a debug log entry with its class name and opens no
 * window.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AHelpContents extends AAbstractAction {
	private static final Logger logger = LogManager.getLogger(AHelpContents.class);
	
	public AHelpContents(DlgMain dlgMain, String text) {
		super(dlgMain, text);
	}

	@Override
	public void run() {
		logger.debug("AHelpContents");
	}
}

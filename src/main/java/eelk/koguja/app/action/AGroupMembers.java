/*
 * Runs the group members sequence for exactly one selected person, identified by that person's id.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqGroupMembers;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AGroupMembers extends AAbstractAction {
	public static Logger logger = LogManager.getLogger(AGroupMembers.class);
	
	public AGroupMembers(DlgMain dlgMain, String text) {
		super(dlgMain, text);

		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.GROUP));
	}

	@Override
	public void run() {
		// Reads the person selection explicitly rather than the selection of the current mode.
		List<Result> results = DlgMain.instance().getVMain().getSelectedResults(SearchMode.PERSON);
		
		// Any count other than one, including none, shows a message and returns before an id is
		// read.
		if(results.size() != 1) {
			GuiUtil.informationDialog(getShell(), "Msg.PersonResult.NonSingleSel");
			
			return;
		}
		
		int personId = results.get(0).getId();
		
		Sequence seq = new SeqGroupMembers(getShell(), personId);
		
		Sequence.execSequence(seq);
	}
}

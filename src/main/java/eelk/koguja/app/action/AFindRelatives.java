/*
 * Looks up the relatives of exactly one selected person at a fixed depth, running a
 * relatives-search sequence on the person result set.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqFindRelatives;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AFindRelatives extends AAbstractAction {
	/**
	 * Depth passed to the sequence; the relatives button creates instances with levels 1, 2 and 3.
	 */
	private final int levelOfRelation;
	
	public AFindRelatives(DlgMain dlgMain, String text, int level) {
		super(dlgMain, text);
		
		levelOfRelation = level;
	}

	@Override
	public void run() {
		List<Result> results = DlgMain.instance().getVMain().getSelectedResults(SearchMode.PERSON);
		
		// Zero or several selected persons both show the same message and stop before any id is
		// read.
		if(results.size() != 1) {
			GuiUtil.informationDialog(getShell(), "Msg.PersonResult.NonSingleSel");
			
			return;
		}
		
		int personId = results.get(0).getId();
		
		SeqFindRelatives seq = new SeqFindRelatives(getShell(), getMainView().getResultComposite().getResult(SearchMode.PERSON), personId, levelOfRelation);
		seq.setPersonResult((PersonResult) results.get(0));
		
		Sequence.execSequence(seq);
	}

}

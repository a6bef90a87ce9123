package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqDelete;
import eelk.koguja.app.seq.SeqMergePersons;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.ArrayList;
import java.util.List;

/**Merge selected resultObjectPerson items.
 */
public class AEditMerge extends AAbstractAction {

	public AEditMerge(DlgMain dlgMain,String text) {
		super(dlgMain,text);
	}

	/**Here is the actual code for the action. This is called when user invokes for merge.
	 */
	public void run(){
		List<Result> results = DlgMain.instance().getVMain().getSelectedResults(SearchMode.PERSON);
		// Merging takes exactly two selected person results.
		if(results.size()!=2){
			GuiUtil.informationDialog(getShell(),"Msg.PersonResult.NonDualSel");
			return;
		}
		SeqDelete seq = null;
		seq = new SeqMergePersons(getShell());
		seq.setObjects(results);
		// After a completed merge, the second selected result is removed from the current result
		// list, and the first one remains.
		if(Sequence.execSequence(seq).equals(Sequence.SeqResult.SeqCompleted)){					//remove merged person from results
			List<Result> mergedResults = new ArrayList<Result>();
			mergedResults.add(results.get(1));
			getMainView().getResultComposite().
            getCurrent().
				removeResults(mergedResults);
		}
		
	}
}

/*
 * Deletes the results selected in the main view, using the delete sequence that matches the view's
 * current search mode. The sequence gets the whole selection, so several objects can be deleted at
 * once. After a completed sequence, the selected results are also removed from the current result
 * list.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqDelete;
import eelk.koguja.app.seq.SeqDeleteBaptism;
import eelk.koguja.app.seq.SeqDeleteConfirmation;
import eelk.koguja.app.seq.SeqDeleteDonation;
import eelk.koguja.app.seq.SeqDeleteFuneral;
import eelk.koguja.app.seq.SeqDeletePerson;
import eelk.koguja.app.seq.SeqDeleteWedding;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

/**Delete all selected results from database.
 */
public class AFileDelete extends AAbstractAction {

	public AFileDelete(DlgMain dlgMain,String text) {
		super(dlgMain,text);

	}

	/**Here is the actual code for the action. Supports multiselect delete using the delete sequence of the current mode.
	 */
	public void run(){
		List<Result> lst = getMainView().getCurrentSelectedResults();
		// With an empty selection, only a message is shown and no sequence runs.
		if(lst.size()==0){
			GuiUtil.informationDialog(getShell(),"Msg.Modify.ObjectNotFound");
			return;
		}
		SearchMode mode = getMainView().getMode();
		SeqDelete seq = null;
			// The mode alone decides which delete sequence runs, for example SearchMode.WEDDING
			// uses SeqDeleteWedding.
			if(mode.equals(SearchMode.PERSON))
				seq = new SeqDeletePerson(getShell());
			else if(mode.equals(SearchMode.BAPTISM))
				seq = new SeqDeleteBaptism(getShell());
			else if(mode.equals(SearchMode.CONFIRMATION))
				seq = new SeqDeleteConfirmation(getShell());
			else if(mode.equals(SearchMode.WEDDING))
				seq = new SeqDeleteWedding(getShell());
			else if(mode.equals(SearchMode.FUNERAL))
				seq = new SeqDeleteFuneral(getShell());
			else if(mode.equals(SearchMode.DONATION))
				seq = new SeqDeleteDonation(getShell());
			seq.setObjects(lst);
			// The view changes only when the sequence reports SeqCompleted; any other result
			// leaves the selection in the list.
			if(Sequence.execSequence(seq).equals(Sequence.SeqResult.SeqCompleted)){					//remove deleted results from the view
				getMainView().getResultComposite().getCurrent().removeSelectedResults();
			}
	}
}

/*
 * Opens the editor for the first selected result. It picks the edit sequence that matches the main
 * view's search mode and gives that sequence the result's id.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.seq.SeqModify;
import eelk.koguja.app.seq.SeqModifyBaptism;
import eelk.koguja.app.seq.SeqModifyConfirmation;
import eelk.koguja.app.seq.SeqModifyDonation;
import eelk.koguja.app.seq.SeqModifyFuneral;
import eelk.koguja.app.seq.SeqModifyPerson;
import eelk.koguja.app.seq.SeqModifyWedding;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.List;

public class AFileModify extends AAbstractAction {

	public AFileModify(DlgMain dlgMain, String text) {
		super(dlgMain, text);
		
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.EDIT));
	}

	@Override
	public void run() {
		List<Result> results = DlgMain.instance().getVMain().getCurrentSelectedResults();
		
		// An empty selection stops here with a message, so results.get(0) below always has an
		// element.
		if(results.size() == 0) {
			GuiUtil.informationDialog(getShell(), "Msg.Modify.ObjectNotFound");
			
			return;
		}
		
		SearchMode mode = DlgMain.instance().getVMain().getMode();
		SeqModify seq = null;
		
		// Each of the six modes maps to its own SeqModify subclass, compared with equals against
		// the SearchMode constants.
		if(mode.equals(SearchMode.PERSON)) {
			seq = new SeqModifyPerson(getShell());
		} else if(mode.equals(SearchMode.BAPTISM)) {
			seq = new SeqModifyBaptism(getShell());
		} else if(mode.equals(SearchMode.CONFIRMATION)) {
			seq = new SeqModifyConfirmation(getShell());
		} else if(mode.equals(SearchMode.WEDDING)) {
			seq = new SeqModifyWedding(getShell());
		} else if(mode.equals(SearchMode.FUNERAL)) {
			seq = new SeqModifyFuneral(getShell());
		} else if(mode.equals(SearchMode.DONATION)) {
			seq = new SeqModifyDonation(getShell());
		}
		
		// Only the first selected result is edited, even when several rows are selected; for
		// example, with ids 7 and 9 selected, id 7 is opened.
		seq.setObjectId(results.get(0).getId());
		
		Sequence.execSequence(seq);
	}
}

/*
 * Opens preview panels for the rows selected in the current result tab, asking for confirmation
 * when more than ten rows are selected.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ImageFactory;
import eelk.koguja.app.view.VMain;
import eelk.koguja.lib.search.Result;

import java.util.List;

public class AFileView extends AAbstractAction {
	/**
	 * Selections up to this size open without a prompt; for example, 10 rows open directly, while
	 * 11 ask first.
	 */
	private static final int OPEN_WITHOUT_CONFIRMATION = 10;
	
	public AFileView(DlgMain dlgMain, String text) {
		super(dlgMain, text);
		
		setImageDescriptor(ImageFactory.getImageDescriptor(ImageFactory.ImageCollection.VIEW));
	}

	@Override
	public void run() {
		VMain mainPanel = getMainView();
		boolean openPreviews = true;
		
		List<Result> results = mainPanel.getResultComposite().getCurrent().getSelectedResults();
		
		if(results.size() == 0) {
			GuiUtil.informationDialog(getShell(), "Msg.View.ObjectNotFound");
			
			return;
		}
			
		// Declining the confirmation skips every preview rather than opening only some of them.
		if(results.size() < 1 || (results.size() > OPEN_WITHOUT_CONFIRMATION && !GuiUtil.confirmationDialog(getShell(), "Msg.NonSingleSel")))
			openPreviews = false;
		
		if(openPreviews) {
			mainPanel.addObjectPreview(results, results.size());
		}
	}
}

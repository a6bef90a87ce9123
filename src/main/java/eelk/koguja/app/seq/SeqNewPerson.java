/*
 * Opens the person edit dialog for a new person, or for mPerson when a caller has set it, after a
 * write-permission check. On OK it notifies create listeners with the person and that person's
 * first address, but only while the main view lists persons.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.dlg.DlgPersonEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.IDbUtil;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Create a new person (or edit the given one) using DlgPersonEdit.
 */
public class SeqNewPerson extends Sequence {

	private DlgPersonEdit dlgPersonEdit;

	public SeqNewPerson(Shell parent) {
		super(parent);
	}

	/**
	 * Null means a new person is being entered; after a confirmed dialog in person mode it is
	 * filled with the person the dialog's view holds.
	 */
	public DomPerson mPerson = null;

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) {
			return SeqResult.SeqFailed;
		}

		if (dlgPersonEdit == null) {
			dlgPersonEdit = new DlgPersonEdit(modalParent);
		}

		if (dlgPersonEdit.open(mPerson) == Window.OK) {
			// notify listeners when persons are shown in the main view
			if (DlgMain.instance().getVMain().getMode() == SearchMode.PERSON) {
				if (mPerson == null) {
					mPerson = dlgPersonEdit.getView().getPerson();
				}

				List<DomAddress> lst = dlgPersonEdit.getView().getPersonAddresses();
				// A null or empty address list gives a null address; otherwise the first entry is
				// sent with the person.
				DomAddress address = lst == null || lst.size() == 0 ? null : lst.get(0);

				BusinessObjectEventFactory.notifyCreateListeners(mPerson, address);
			}

			return SeqResult.SeqCompleted;
		} else {
			return SeqResult.SeqCancelled;
		}
	}
}

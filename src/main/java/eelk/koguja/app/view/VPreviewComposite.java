/*
 * Shows person, baptism, confirmation, wedding, funeral and donation records as previews, one per
 * tab, above a row of Close, Edit, History and Refresh buttons. Each add method first looks for an
 * open tab with the same preview type and ID and selects it. Otherwise it checks read permission,
 * wraps a new preview in a ScrolledComposite and hands it to addObject, which loads the data under
 * a progress dialog and selects the new tab. Button and tab selections go through widgetSelected,
 * and double-clicks in a person preview open related people or events as more tabs. Business
 * object events reload a matching tab when its record is modified and close it when the record is
 * deleted; the tab folder and buttons exist only after initControls has run.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.ArrowButton;
import eelk.koguja.app.seq.SeqModify;
import eelk.koguja.app.seq.SeqModifyBaptism;
import eelk.koguja.app.seq.SeqModifyConfirmation;
import eelk.koguja.app.seq.SeqModifyDonation;
import eelk.koguja.app.seq.SeqModifyFuneral;
import eelk.koguja.app.seq.SeqModifyPerson;
import eelk.koguja.app.seq.SeqModifyWedding;
import eelk.koguja.app.seq.SeqNewPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.events.IBusinessObjectListener;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil.Permission;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * This one instance is the selection listener for the buttons and tab folder, the mouse listener
 * for person-preview widgets and a business object event listener, so each handler must first work
 * out which source it is serving.
 */
public class VPreviewComposite extends View implements SelectionListener,
		MouseListener, IBusinessObjectListener {

    private final static Logger logger = LogManager
	    .getLogger(VPreviewComposite.class);
    /**
     * Used only by newOrOpenPersonCard, to link a newly created person to the person whose tab is
     * open.
     */
    private final RelationshipService relationshipService;

    /**
     * Each tab's control is a ScrolledComposite whose content is a VPreview, and every lookup in
     * this class casts along that chain.
     */
    private TabFolder tbfPreview;
    private Button btnClose;
    private Button btnEdit;
    /**
     * Its popup items mirror the history list of the selected preview and are rebuilt by
     * setButtonMenu whenever the shown preview changes.
     */
    private ArrowButton btnHistory;
    private Button btnRefresh;

    public VPreviewComposite(Composite parent) {
	this(parent, SWT.NONE);
    }

    public VPreviewComposite(Composite parent, int style) {
	super(parent, style);
	relationshipService = new RelationshipService();
    }

    /**
     * A tab matches only on both preview type and ID, so person 5 and baptism 5 can be open at
     * once. Person previews also register this composite on their father, mother and spouse fields
     * and their events, children and relatives tables, which routes double-clicks to
     * mouseDoubleClick.
     */
    public void addPerson(int personID) {

	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VPersonPreview) {
		if (vw.getObjectID() == personID) {
		    tbfPreview.setSelection(tbi);
		    setButtonMenu(vw);
		    return;
		}
	    }
	}

	// Permission is checked only when no tab is open for this person yet; on refusal nothing is
	// created.
	if (!DbUtil.checkUserPerson(Permission.Read, personID, getShell())) {
	    return;
	}

	// The tab item and its scroll container are created here but are joined, sized and filled in
	// addObject.
	TabItem tbi = new TabItem(tbfPreview, SWT.NULL);
	ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.V_SCROLL
		| SWT.H_SCROLL);
	VPersonPreview vw = new VPersonPreview(cmp);

	vw.getTxtFather().addMouseListener(this);
	vw.getTxtMother().addMouseListener(this);
	vw.getTxtSpouse().addMouseListener(this);

	vw.getTblEvents().addMouseListener(this);
	vw.getTblChildren().addMouseListener(this);
	vw.getTblRelatives().addMouseListener(this);

	addObject(personID, tbi, cmp, vw);
    }

    /**
     * Same lookup, permission and creation steps as addPerson, but no mouse listeners are added,
     * so a baptism preview opens no further tabs.
     */
    public void addBaptism(int baptismID) {

	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VBaptismPreview) {
		if (vw.getObjectID() == baptismID) {
		    tbfPreview.setSelection(tbi);
		    setButtonMenu(vw);
		    return;
		}
	    }
	}

	if (!DbUtil.checkUserBaptism(Permission.Read, baptismID, getShell())) {
	    return;
	}

	TabItem tbi = new TabItem(tbfPreview, SWT.NULL);
	ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.V_SCROLL
		| SWT.H_SCROLL);

	VBaptismPreview vw = new VBaptismPreview(cmp);

	addObject(baptismID, tbi, cmp, vw);
    }

    /**
     * Follows the addBaptism pattern, keyed on VConfirmationPreview and the confirmation
     * permission check.
     */
    public void addConfirmation(int confirmationID) {
	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VConfirmationPreview) {
		if (vw.getObjectID() == confirmationID) {
		    tbfPreview.setSelection(tbi);
		    setButtonMenu(vw);
		    return;
		}
	    }
	}

	if (!DbUtil.checkUserConfirmation(Permission.Read, confirmationID, getShell())) {
	    return;
	}

	TabItem tbi = new TabItem(tbfPreview, SWT.NULL);
	ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.V_SCROLL
		| SWT.H_SCROLL);

	VConfirmationPreview vw = new VConfirmationPreview(cmp);

	addObject(confirmationID, tbi, cmp, vw);
    }

    /**
     * Follows the addBaptism pattern, keyed on VWeddingPreview and the wedding permission check.
     */
    public void addWedding(int weddingID) {
	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VWeddingPreview) {
		if (vw.getObjectID() == weddingID) {
		    tbfPreview.setSelection(tbi);
		    setButtonMenu(vw);
		    return;
		}
	    }
	}

	if (!DbUtil.checkUserWedding(Permission.Read, weddingID, getShell())) {
	    return;
	}

	TabItem tbi = new TabItem(tbfPreview, SWT.NULL);
	ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.V_SCROLL
		| SWT.H_SCROLL);

	VWeddingPreview vw = new VWeddingPreview(cmp);

	addObject(weddingID, tbi, cmp, vw);
    }

    /**
     * Follows the addBaptism pattern, keyed on VFuneralPreview and the funeral permission check.
     */
    public void addFuneral(int funeralID) {
	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VFuneralPreview) {
		if (vw.getObjectID() == funeralID) {
		    tbfPreview.setSelection(tbi);
		    setButtonMenu(vw);
		    return;
		}
	    }
	}

	if (!DbUtil.checkUserFuneral(Permission.Read, funeralID, getShell())) {
	    return;
	}

	TabItem tbi = new TabItem(tbfPreview, SWT.NULL);
	ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.V_SCROLL
		| SWT.H_SCROLL);

	VFuneralPreview vw = new VFuneralPreview(cmp);

	addObject(funeralID, tbi, cmp, vw);
    }

    /**
     * Follows the addBaptism pattern, keyed on VDonationPreview and the donation permission check.
     */
    public void addDonation(int donationID) {
	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VDonationPreview) {
		if (vw.getObjectID() == donationID) {
		    tbfPreview.setSelection(tbi);
		    setButtonMenu(vw);
		    return;
		}
	    }
	}

	if (!DbUtil.checkUserDonation(Permission.Read, donationID, getShell())) {
	    return;
	}

	TabItem tbi = new TabItem(tbfPreview, SWT.NULL);
	ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.V_SCROLL
		| SWT.H_SCROLL);

	VDonationPreview vw = new VDonationPreview(cmp);

	addObject(donationID, tbi, cmp, vw);
    }

    /**
     * With no selection the index is -1, which the range check in closeTab(int) rejects, so false
     * is returned.
     */
    public boolean closeTab() {
	return closeTab(tbfPreview.getSelectionIndex());
    }

    /**
     * Keeps closing the first tab until closeTab reports an empty folder; with three tabs, three
     * calls return true, the fourth returns false, and the result is true.
     */
    public boolean closeAllTabs() {
	boolean closed = false;
	while (closeTab(0))
	    closed = true;
	return closed;
    }

    public boolean closeTab(int i) {
	if (i < 0 || i >= tbfPreview.getItemCount()) {
	    return false;
	}
	// After the dispose, the buttons stay enabled only if the folder still reports a selected tab;
	// with none, the history popup is cleared as well.
	tbfPreview.getItem(i).dispose();
	boolean hasMoreTabs = tbfPreview.getSelectionIndex() >= 0;
	btnClose.setEnabled(hasMoreTabs);
	btnHistory.setEnabled(hasMoreTabs);
	btnEdit.setEnabled(hasMoreTabs);
	btnRefresh.setEnabled(hasMoreTabs);
	if (!hasMoreTabs) {
	    btnHistory.removeAllPopupitems();
	}
	return true;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
	// Dispatches by event source; each branch handles one widget.
	if (btnClose.equals(e.getSource())) {
	    closeTab();
	} else if (tbfPreview.equals(e.getSource()) && tbfPreview.getItemCount() > 0) {
	    int i = tbfPreview.getSelectionIndex();
	    ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(i).getControl();
	    if (c == null) {
		return;
	    }
	    VPreview vw = (VPreview) c.getContent();
	    setButtonMenu(vw);
	} else if (btnHistory.equals(e.getSource()) && btnHistory.getSelectedIndex() > -2) {
	    loadHistory();
	} else if (btnEdit.equals(e.getSource())) {
	    openModifyWindow();
	} else if(btnRefresh == e.getSource()) {
		refreshActiveTab();
	}
    }

    /**
     * Picks the modify sequence class that matches the selected preview's type, gives it the
     * preview's object ID and runs it.
     */
    private void openModifyWindow() {
	SeqModify seq = null;

	int i = tbfPreview.getSelectionIndex();
	// Needs a selected tab; the Edit button is enabled only while tabs exist.
	ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(i).getControl();
	if (c == null) {
	    return;
	}
	VPreview vw = (VPreview) c.getContent();

	if (vw instanceof VPersonPreview) {
	    seq = new SeqModifyPerson(getShell());
	} else if (vw instanceof VBaptismPreview) {
	    seq = new SeqModifyBaptism(getShell());
	} else if (vw instanceof VConfirmationPreview) {
	    seq = new SeqModifyConfirmation(getShell());
	} else if (vw instanceof VFuneralPreview) {
	    seq = new SeqModifyFuneral(getShell());
	} else if (vw instanceof VWeddingPreview) {
	    seq = new SeqModifyWedding(getShell());
	} else if (vw instanceof VDonationPreview) {
	    seq = new SeqModifyDonation(getShell());
	}

	seq.setObjectId(vw.getObjectID());
	Sequence.execSequence(seq);

    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {

    }

    /**
     * Picking the third popup item gives index 2, while -1 maps to 0; the preview then loads that
     * history entry.
     */
    private void loadHistory() {
	int indexInList;
	if (btnHistory.getSelectedIndex() == -1)
	    indexInList = 0;
	else
	    indexInList = btnHistory.getSelectedIndex();
	VPreview vw = (VPreview) ((ScrolledComposite) tbfPreview
		.getItem(tbfPreview.getSelectionIndex()).getControl()).getContent();
	vw.setHistoryID(indexInList);
	vw.loadHistory();
    }

    @Override
    protected void initControls() {
	// The button row is pinned to the bottom-right corner, and the tab folder fills everything
	// from the top-left down to the top of that row.
	setLayout(new FormLayout());
	FormData formData = new FormData();
	formData.right = new FormAttachment(100, 0);
	formData.bottom = new FormAttachment(100, 0);
	Composite cmpButtons = new Composite(this, SWT.NULL);
	cmpButtons.setLayoutData(formData);
	// Four equal-width columns, one for each button created below.
	cmpButtons.setLayout(new GridLayout(4, true));
	btnClose = new Button(cmpButtons, SWT.PUSH);
	btnClose.setText(Resources.getString("VPreviewComposite.btnClose"));
	btnClose.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	btnClose.addSelectionListener(this);
	// Every button starts disabled and is enabled by addObject once the first tab exists.
	btnClose.setEnabled(false);

	btnEdit = new Button(cmpButtons, SWT.PUSH);
	btnEdit.setText(Resources.getString("VPreviewComposite.btnEdit"));
	btnEdit.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	btnEdit.setEnabled(false);
	btnEdit.addSelectionListener(this);

	btnHistory = new ArrowButton(cmpButtons, SWT.NONE);
	btnHistory.setText(Resources.getString("VPreviewComposite.btnHistory"));
	btnHistory.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	btnHistory.setEnabled(false);
	btnHistory.addSelectionListener(this);

	btnRefresh = new Button(cmpButtons, SWT.NONE);
	btnRefresh.setText(Resources.getString("VPreviewComposite.btnRefresh"));
	btnRefresh.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	btnRefresh.setEnabled(false);
	btnRefresh.addSelectionListener(this);

	formData = new FormData();
	formData.left = new FormAttachment(0, 0);
	formData.top = new FormAttachment(0, 0);
	formData.right = new FormAttachment(100, 0);
	formData.bottom = new FormAttachment(cmpButtons);

	tbfPreview = new TabFolder(this, SWT.NULL);
	tbfPreview.addSelectionListener(this);
	tbfPreview.setLayoutData(formData);

	// This registration is what makes the businessObject handlers below receive events.
	BusinessObjectEventFactory.addListener(this);
    }

    /**
     * Replaces all popup items with the given preview's history strings, in list order.
     */
    public void setButtonMenu(VPreview currentPreview) {
	List<String> selectedObjectHistory = currentPreview.getHistory();
	btnHistory.removeAllPopupitems();
	for (String s : selectedObjectHistory) {
	    btnHistory.addPopupItem(s);
	}
    }

    /**
     * Runs the preview's load inside Operation.run with a progress monitor. SQLException and
     * ObjectNotFound both close the monitor and are reported under the Load error key.
     */
    private void loadData(VPreview vw) {
	final VPreview vPreview = vw;
	IRunnableWithProgress r = new IRunnableWithProgress() {
	    public void run(IProgressMonitor p) {
		p.beginTask(Resources.getMsgString("Load.Loading"),
			IProgressMonitor.UNKNOWN);
		try {
		    vPreview.load(p);
		    p.done();
		} catch (SQLException e) {
		    p.done();
		    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
		} catch (ObjectNotFound e) {
		    p.done();
		    SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
		}
	    }
	};
	Operation.run(getShell(), true, r);
	// refresh and the history menu rebuild run after Operation.run returns, whether or not the
	// load failed.
	vPreview.refresh();
	setButtonMenu(vPreview);
    }

    /**
     * The content is set and sized before loading, and the title is read only after loadData, so
     * the tab text comes from the loaded data.
     */
    private void addObject(int objectID, TabItem tbi, ScrolledComposite cmp,
	    VPreview vw) {
	tbi.setControl(cmp);

	cmp.setExpandHorizontal(true);
	cmp.setExpandVertical(true);
	cmp.setContent(vw);
	// The minimum size is the preview's preferred size, so scrollbars appear when the tab is
	// smaller than the preview.
	cmp.setMinSize(vw.computeSize(-1, -1));

	// The ID is set before loadData so the load works on this object.
	vw.setObjectID(objectID);

	loadData(vw);

	tbi.setText(vw.getTitle());

	// A tab was just added, so the buttons are always enabled here.
	boolean hasMoreTabs = true;

	tbfPreview.setSelection(tbi);
	// The scroll container is sized to the folder's client area right away instead of waiting for
	// a later layout pass.
	cmp.setBounds(tbfPreview.getClientArea());
	btnClose.setEnabled(hasMoreTabs);
	btnHistory.setEnabled(hasMoreTabs);
	btnEdit.setEnabled(hasMoreTabs);
	btnRefresh.setEnabled(hasMoreTabs);
	
    }

    @Override
    public void businessObjectCreated(BusinessObject object, Object... data) {

    }

    /**
     * Reloads only the first tab whose preview type matches the object's class and whose ID is
     * equal. That is enough because the add methods never open two tabs for the same type and ID.
     */
    @Override
    public void businessObjectModified(BusinessObject object) {

	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VPersonPreview && object instanceof DomPerson
		    && vw.getObjectID() == object.getId()) {
		loadData(vw);
		return;
	    }

	    if (vw instanceof VBaptismPreview && object instanceof DomBaptism
		    && vw.getObjectID() == object.getId()) {
		loadData(vw);
		return;
	    }

	    if (vw instanceof VConfirmationPreview && object instanceof DomConfirmation
		    && vw.getObjectID() == object.getId()) {
		loadData(vw);
		return;
	    }

	    if (vw instanceof VWeddingPreview && object instanceof DomWedding
		    && vw.getObjectID() == object.getId()) {
		loadData(vw);
		return;
	    }

	    if (vw instanceof VFuneralPreview && object instanceof DomFuneral
		    && vw.getObjectID() == object.getId()) {
		loadData(vw);
		return;
	    }

	    if (vw instanceof VDonationPreview && object instanceof DomDonation
		    && vw.getObjectID() == object.getId()) {
		loadData(vw);
		return;
	    }
	}
    }

    /**
     * Closes the first matching tab by its current index and returns at once, so the loop never
     * continues over the array taken before the dispose.
     */
    @Override
    public void businessObjectDeleted(BusinessObject object) {
	for (TabItem tbi : tbfPreview.getItems()) {
	    VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl()).getContent();
	    if (vw instanceof VPersonPreview && object instanceof DomPerson
		    && vw.getObjectID() == object.getId()) {
		closeTab(tbfPreview.indexOf(tbi));
		return;
	    }

	    if (vw instanceof VBaptismPreview && object instanceof DomBaptism
		    && vw.getObjectID() == object.getId()) {
		closeTab(tbfPreview.indexOf(tbi));
		return;
	    }

	    if (vw instanceof VConfirmationPreview && object instanceof DomConfirmation
		    && vw.getObjectID() == object.getId()) {
		closeTab(tbfPreview.indexOf(tbi));
		return;
	    }

	    if (vw instanceof VWeddingPreview && object instanceof DomWedding
		    && vw.getObjectID() == object.getId()) {
		closeTab(tbfPreview.indexOf(tbi));
		return;
	    }

	    if (vw instanceof VFuneralPreview && object instanceof DomFuneral
		    && vw.getObjectID() == object.getId()) {
		closeTab(tbfPreview.indexOf(tbi));
		return;
	    }

	    if (vw instanceof VDonationPreview && object instanceof DomDonation
		    && vw.getObjectID() == object.getId()) {
		closeTab(tbfPreview.indexOf(tbi));
		return;
	    }

	}
    }

    /**
     * Opens the related person if there is one. Otherwise it runs the new-person sequence with the
     * given sex and the current person's last name pre-filled, then links the new person (person1)
     * to the current one (person2) with the given relation type. The return value is 0 on every
     * path.
     */
    int newOrOpenPersonCard(DomPerson related, DomPerson current, int gender,
	    int relation) {
	int ret = 0;
	if (related != null) {
	    this.addPerson(related.getId());
	} else {

	    SeqNewPerson seq = new SeqNewPerson(getShell());
	    seq.mPerson = new DomPerson();
	    seq.mPerson.setSex(gender);
	    seq.mPerson.setLastName(current.getLastName());
	    // A sequence that does not complete creates no relationship and refreshes nothing.
	    if (Sequence.execSequence(seq) == Sequence.SeqResult.SeqCompleted) {
		DomRelationship rel = new DomRelationship();
		rel.setPerson1Id(seq.mPerson.getId());
		rel.setPerson2Id(current.getId());
		rel.setTypeId(relation);
		rel.setComment(null);
		ServiceResult<Integer> createResult = relationshipService.createRelationship(rel);
		// The active tab is refreshed only for a successful result with a non-null, non-negative
		// value.
		if (createResult.isSuccess() && createResult.getValue() != null
			&& createResult.getValue() >= 0) {
		    refreshActiveTab();
		}
	    }

	}

	return ret;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
	ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(
		tbfPreview.getSelectionIndex()).getControl();
	if (c == null) {
	    return;
	}
	VPreview vw = (VPreview) c.getContent();

	// Double-clicks do something only in person previews; other preview types fall through.
	if (vw instanceof VPersonPreview) {
	    VPersonPreview vwp = (VPersonPreview) vw;

	    if (e.getSource() == vwp.getTxtSpouse()) {
		// The new spouse gets the opposite sex code: 0 gives 1 and any other value gives 0. Father
		// and mother pass sex 0 and 1 with relation type 1, while spouse uses relation type 2.
		newOrOpenPersonCard(vwp.getSpouse(), vwp.selectedPerson,
			vwp.selectedPerson.getSex() == 0 ? 1 : 0, 2);
	    } else if (e.getSource() == vwp.getTxtFather()) {
		newOrOpenPersonCard(vwp.getFather(), vwp.selectedPerson, 0, 1);
	    } else if (e.getSource() == vwp.getTxtMother()) {
		newOrOpenPersonCard(vwp.getMother(), vwp.selectedPerson, 1, 1);
	    } else if (e.getSource() == vwp.getTblChildren()) {
		// The children and relatives tables open a tab only when a row is selected.
		if (vwp.getVwrChildren().getSelectedObject() != null) {
		    addPerson(vwp.getVwrChildren().getSelectedObjectID());
		}
	    } else if (e.getSource() == vwp.getTblRelatives()) {
		if (vwp.getVwrRelatives().getSelectedObject() != null) {
		    addPerson(vwp.getVwrRelatives().getSelectedObjectID());
		}
	    } else if (e.getSource() == vwp.getTblEvents()) {
		if (vwp.getVwrEvents().getSelectedObject() != null) {
		    DomShortEvent event = vwp.getVwrEvents()
			    .getSelectedObject();
		    // event type: 0 baptism, 1 confirmation, 2 funeral, 3 wedding
		    switch (event.getType()) {
		    case DomEvent.BAPTISM:
			this.addBaptism(event.getId());
			break;
		    case DomEvent.CONFIRMATION:
			this.addConfirmation(event.getId());
			break;
		    case DomEvent.FUNERAL:
			this.addFuneral(event.getId());
			break;
		    case DomEvent.WEDDING:
			this.addWedding(event.getId());
			break;

		    // Any other event type is ignored.
		    default:
			break;
		    }

		}
	    }

	}

    }

    @Override
    public void mouseDown(MouseEvent e) {

    }

    @Override
    public void mouseUp(MouseEvent e) {

    }
    
	/**
	 * Reloads the selected tab's preview and updates the tab's title from the reloaded data.
	 * Unlike loadData, ObjectNotFound is reported under its own error key and the history menu is
	 * not rebuilt.
	 */
	private void refreshActiveTab() {
		TabItem[] tabs = tbfPreview.getSelection();
		if (tabs == null || tabs.length == 0)
			return;

		final VPreview vw = (VPreview) ((ScrolledComposite) tabs[0].getControl()).getContent();
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					vw.load(p);
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}
		});
		vw.refresh();
		// The title is set again because the reload may change it.
		tabs[0].setText(vw.getTitle());
	}

}

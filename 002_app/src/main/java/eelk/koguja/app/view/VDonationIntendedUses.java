/*
 * Edits the intended uses of donations for one congregation at a time. A combo lists the
 * congregations the user holds admin permission for, and the table below shows the uses of the
 * chosen one. refresh selects the session's congregation and loads its uses, and choosing another
 * congregation reloads the table. Add, modify and delete buttons reach their handlers through
 * widgetSelected; each handler runs the change and re-lists that congregation's uses inside a
 * progress operation, then hands the list to the table.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MDonationUse;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class VDonationIntendedUses extends View implements SelectionListener {
	private static final Logger logger = LogManager.getLogger(VDonationIntendedUses.class);

	/**
	 * Congregations offered in the combo, filled by load and shown by refresh.
	 */
	private List<DomCongregation> congregations;
	/**
	 * Uses of the selected congregation, assigned inside progress runnables and shown by
	 * refreshDonationUses.
	 */
	private List<DomDonationUse> donationUses;

	private DomComboViewer<DomCongregation> vwrCongregation;
	private Combo cmbCongregation;
	private VAttributes<DomDonationUse> vwDonationUses;
	private Group grpDonationUses;

	public VDonationIntendedUses(final Composite parent) {
		this(parent, SWT.NONE);
	}

	public VDonationIntendedUses(final Composite parent, final int style) {
		super(parent, style);
	}

	@Override
	protected void initControls() {
		Composite cmpCongregation = new Composite(this, SWT.NONE);
		cmpCongregation.setLayout(new GridLayout(2, false));

		Label lblCongregation = new Label(cmpCongregation, SWT.NONE);
		lblCongregation.setText(Resources.getString("VDonationUseAdmin.lblCongregation"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		cmbCongregation = new Combo(cmpCongregation, SWT.BORDER | Combo.LIMIT);
		cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		grpDonationUses = new Group(this, SWT.NONE);
		grpDonationUses.setLayout(new FillLayout(SWT.HORIZONTAL));
		grpDonationUses.setText(Resources.getString("VDonationUseAdmin.grpDonationUses"));
		// Adding is allowed only while the combo has a congregation with a non-negative id.
		// createDonationUse stores that id on the new use.
		vwDonationUses = new VAttributes<DomDonationUse>(grpDonationUses, getStyle()) {
			@Override
			public boolean isAddEnabled() {
				return super.isAddEnabled() && vwrCongregation.getSelectedObjectID() >= 0;
			}
		};
		vwDonationUses.setTableHeaderText(Resources.getString("VDonationUseAdmin.vwDonationUses.colName"));
		vwDonationUses.setNameLabelText(Resources.getString("VDonationUseAdmin.vwDonationUses.lblName"));
		vwDonationUses.getVwrAttributes().packColumns();

		// FormLayout is installed only if no layout is set yet. The combo row is pinned to the
		// top-left half, and the group is placed 5 px below it, filling the rest with 5 px
		// margins.
		if (getLayout() == null)
			setLayout(new FormLayout());

		FormData formData = null;
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(50, 0);
		cmpCongregation.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(cmpCongregation, 5);
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.bottom = new FormAttachment(100, -5);
		grpDonationUses.setLayoutData(formData);

		cmbCongregation.addSelectionListener(this);
		// The combo viewer wraps the combo and supplies the selected congregation's id used
		// throughout this view.
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);

		vwDonationUses.getBtnAdd().addSelectionListener(this);
		vwDonationUses.getBtnModify().addSelectionListener(this);
		vwDonationUses.getBtnDelete().addSelectionListener(this);
	}

	@Override
	public void widgetDefaultSelected(final SelectionEvent e) {
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// A combo change reloads the table for the new congregation. The buttons are then
		// rechecked because the add rule depends on the combo.
		if (e.getSource().equals(cmbCongregation)) {
			loadDonationUses(vwrCongregation.getSelectedObjectID());
			vwDonationUses.checkButtons();
		} else if (e.getSource().equals(vwDonationUses.getBtnAdd()))
			createDonationUse(vwrCongregation.getSelectedObjectID());
		else if (e.getSource().equals(vwDonationUses.getBtnModify()))
			modifyDonationUse((DomDonationUse)vwDonationUses.getSelectedObject(), vwDonationUses.getAttributeText());
		else if (e.getSource().equals(vwDonationUses.getBtnDelete()))
			deleteDonationUse((DomDonationUse)vwDonationUses.getSelectedObject());
	}

	/**
	 * Creates a use from the name field for the given congregation without confirmation. After the
	 * create, it re-lists that congregation's uses through the static listDonationUses and shows
	 * them.
	 */
	protected int createDonationUse(final int congId) {
		String newDonationUseName = vwDonationUses.getAttributeText();
		final DomDonationUse domDonationUse = new DomDonationUse();
		domDonationUse.setName(newDonationUseName);
		domDonationUse.setCongregationId(congId);
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), -1);
				try {
					MDonationUse.instance().create(domDonationUse, true);
					donationUses = MDonationUse.listDonationUses(domDonationUse.getCongregationId());
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		refreshDonationUses();
		return 0;
	}

	private int modifyDonationUse(final DomDonationUse domDonationUse, final String newName) {
		// Shows the old and new names for confirmation; cancelling returns -1. The rename goes on
		// a clone, so the table row changes only when the re-listed uses arrive.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDonationUseMod", domDonationUse.getName(), newName)) return -1;
		final DomDonationUse donationUse = domDonationUse.clone();
		donationUse.setName(newName);
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), -1);
				try {
					MDonationUse.instance().modify(donationUse, true);
					donationUses = MDonationUse.listDonationUses(donationUse.getCongregationId());
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}

			}
		};
		Operation.run(getShell(), true, r);
		refreshDonationUses();
		return 0;
	}

	private int deleteDonationUse(final DomDonationUse domDonationUse) {
		// After confirmation the use is deleted by id, and the list is re-read for its
		// congregation. A missing row is reported through the combined Delete and ObjectNotFound
		// message.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDonationUseDel", domDonationUse.getName())) return -1;
		final DomDonationUse donationUse = domDonationUse;
		donationUse.setCongregationId(domDonationUse.getCongregationId());
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), -1);
				try {
					MDonationUse.instance().delete(donationUse.getId());
					donationUses = MDonationUse.listDonationUses(donationUse.getCongregationId());
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Delete") + "." + Resources.getErrString("ObjectNotFound"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		refreshDonationUses();
		return 0;
	}

	/**
	 * Reads the uses for the given congregation inside a progress operation and then shows them;
	 * an SQLException is reported and leaves the previous list in place.
	 */
	protected void loadDonationUses(final int congId) {
		if (congId == -1)
			donationUses = new ArrayList<DomDonationUse>();
		final int id = congId;
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getString("Msg.LoadingDonationUses"), -1);
				try {
					donationUses = MDonationUse.listDonationUses(id);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		refreshDonationUses();
	}

	/**
	 * Lists only the congregations the current user administers, as required by the Admin
	 * permission passed.
	 */
	public void load(final IProgressMonitor p) throws SQLException {
		congregations = MCongregation.instance().listMyCongregations(IDbUtil.Permission.Admin);
	}

	/**
	 * Fills the combo and preselects the session's congregation, then loads that congregation's
	 * uses so the table matches the selection.
	 */
	public void refresh() {
		vwrCongregation.setSource(congregations);
		vwrCongregation.setSelectedObject(Session.congregation().getId());
		loadDonationUses(Session.congregation().getId());
		refreshDonationUses();
	}

	public void refreshDonationUses() {
		vwDonationUses.setSource(donationUses);
	}
}

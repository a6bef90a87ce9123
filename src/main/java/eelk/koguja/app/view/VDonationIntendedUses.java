/*
 * Lets the user pick a congregation in a combo and manage its donation uses (add, rename, delete)
 * in a VAttributes table. load fetches the congregations the admin service lists, and refresh puts
 * them into the combo and preselects the session's congregation. Every action runs its service
 * calls inside Operation.run, then lists the congregation's uses again into the shared
 * donationUses field, which refreshDonationUses pushes into the table. A failed ServiceResult is
 * rethrown as SQLException, caught inside the runnable and passed to SwtExceptionHandler, so
 * donationUses then keeps its previous list.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationUse;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.DonationUseAdminService;
import eelk.koguja.lib.service.ServiceResult;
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

/**
 * A single listener serves the combo and the Add, Modify and Delete buttons, and widgetSelected
 * tells them apart by event source.
 */
public class VDonationIntendedUses extends View implements SelectionListener {
	private final static Logger logger = LogManager.getLogger(VDonationIntendedUses.class);

	private final CongregationAdminService congregationAdminService = new CongregationAdminService();
	private final DonationUseAdminService donationUseAdminService = new DonationUseAdminService();

	/**
	 * Filled by load and read by refresh; it must be loaded before refresh runs, or the combo
	 * receives null.
	 */
	private List<DomCongregation> congregations;
	/**
	 * Replaced by each background runnable and read only by refreshDonationUses, which shows
	 * whatever list was stored last.
	 */
	private List<DomDonationUse> donationUses;

	private DomComboViewer<DomCongregation> vwrCongregation;
	private Combo cmbCongregation;
	private VAttributes<DomDonationUse> vwDonationUses;
	private Group grpDonationUses;

	/**
	 * Initialize the composite.
	 * 
	 * @param parent
	 *            A container for the composite.
	 */
	public VDonationIntendedUses(final Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Initialize the composite.
	 * 
	 * @param parent
	 *            A container for the composite.
	 * @param style
	 *            The style for the composite.
	 */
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
		// Add stays disabled until the combo has a selection with an ID of zero or more, because a
		// new use needs a congregation ID.
		vwDonationUses = new VAttributes<DomDonationUse>(grpDonationUses, this.getStyle()) {
			@Override
			public boolean isAddEnabled() {
				return super.isAddEnabled() && vwrCongregation.getSelectedObjectID() >= 0;
			}
		};
		vwDonationUses.setTableHeaderText(Resources.getString("VDonationUseAdmin.vwDonationUses.colName"));
		vwDonationUses.setNameLabelText(Resources.getString("VDonationUseAdmin.vwDonationUses.lblName"));
		vwDonationUses.getVwrAttributes().packColumns();

		// A FormLayout is set only when no layout exists yet; the attachments below assume
		// FormLayout.
		if (this.getLayout() == null) {
			this.setLayout(new FormLayout());
		}
		FormData fd = null;

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(50, 0);
		cmpCongregation.setLayoutData(fd);

		fd = new FormData();
		// The group sits 5 pixels below the congregation row and fills the rest of the view,
		// leaving a 5-pixel margin.
		fd.top = new FormAttachment(cmpCongregation, 5);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		fd.bottom = new FormAttachment(100, -5);
		grpDonationUses.setLayoutData(fd);

		cmbCongregation.addSelectionListener(this);
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);

		vwDonationUses.getBtnAdd().addSelectionListener(this);
		vwDonationUses.getBtnModify().addSelectionListener(this);
		vwDonationUses.getBtnDelete().addSelectionListener(this);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(cmbCongregation)) {
			loadDonationUses(vwrCongregation.getSelectedObjectID());
			// A new congregation selection changes the isAddEnabled result, so the buttons are
			// checked again.
			vwDonationUses.checkButtons();
		} else if (e.getSource().equals(vwDonationUses.getBtnAdd())) {
			createDonationUse(vwrCongregation.getSelectedObjectID());
		} else if (e.getSource().equals(vwDonationUses.getBtnModify())) {
			modifyDonationUse(vwDonationUses.getSelectedObject(), vwDonationUses.getAttributeText());
		} else if (e.getSource().equals(vwDonationUses.getBtnDelete())) {
			deleteDonationUse(vwDonationUses.getSelectedObject());
		}
	}

	/**
	 * Builds a new use from the text in the name field and the selected congregation ID, creates
	 * it, then reloads the list; the result is always 0.
	 */
	protected int createDonationUse(int congId) {
		String newDonationUseName = vwDonationUses.getAttributeText();

		final DomDonationUse domDonationUse = new DomDonationUse();
		domDonationUse.setName(newDonationUseName);
		domDonationUse.setCongregationId(congId);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<Integer> result = donationUseAdminService.createDonationUse(domDonationUse);
					if (result.isFailure()) {
						// Turning a failed result into SQLException lets one catch block close the
						// monitor and report every failure the same way.
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					// The list is fetched again after creating, so the table shows the stored rows
					// rather than the local object.
					ServiceResult<List<DomDonationUse>> listResult = donationUseAdminService.listDonationUses(domDonationUse.getCongregationId());
					if (listResult.isFailure()) {
						throw new SQLException(listResult.getError().getMessage(), listResult.getError().getCause());
					}
					donationUses = listResult.getValue();
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		// Runs after the operation whatever happened; on failure it shows the list stored before
		// the attempt.
		refreshDonationUses();

		return 0;
	}

	/**
	 * Returns -1 when the user declines the rename and 0 otherwise; the new name goes onto the
	 * object returned by clone(), not onto the selected object.
	 */
	private int modifyDonationUse(DomDonationUse domDonationUse, String newName) {
		if (!GuiUtil.confirmationDialog(this.getShell(), "Msg.ConfirmDonationUseMod", domDonationUse.getName(), newName)) {
			return -1;
		}

		final DomDonationUse donationUse = domDonationUse.clone();
		donationUse.setName(newName);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<DomDonationUse> result = donationUseAdminService.modifyDonationUse(donationUse);
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					ServiceResult<List<DomDonationUse>> listResult = donationUseAdminService.listDonationUses(donationUse.getCongregationId());
					if (listResult.isFailure()) {
						throw new SQLException(listResult.getError().getMessage(), listResult.getError().getCause());
					}
					donationUses = listResult.getValue();
					p.done();

				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(this.getShell(), true, r);
		refreshDonationUses();

		return 0;
	}

	/**
	 * Returns -1 when the user declines; otherwise deletes by ID, then reloads the uses of the
	 * same congregation.
	 */
	private int deleteDonationUse(DomDonationUse domDonationUse) {
		if (!GuiUtil.confirmationDialog(this.getShell(), "Msg.ConfirmDonationUseDel", domDonationUse.getName())) {
			return -1;
		}
		final DomDonationUse donationUse = domDonationUse;
		donationUse.setCongregationId(domDonationUse.getCongregationId());

		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<Integer> result = donationUseAdminService.deleteDonationUse(donationUse.getId());
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					ServiceResult<List<DomDonationUse>> listResult = donationUseAdminService.listDonationUses(donationUse.getCongregationId());
					if (listResult.isFailure()) {
						throw new SQLException(listResult.getError().getMessage(), listResult.getError().getCause());
					}
					donationUses = listResult.getValue();
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(this.getShell(), true, r);
		refreshDonationUses();

		return 0;
	}

	protected void loadDonationUses(int congId) {
		// The service result still replaces this empty list whenever the listing succeeds.
		if (congId == -1) {
			donationUses = new ArrayList<DomDonationUse>();
		}
		// Captured by the anonymous runnable below.
		final int id = congId;

		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getString("Msg.LoadingDonationUses"), IProgressMonitor.UNKNOWN);
				try {
					ServiceResult<List<DomDonationUse>> result = donationUseAdminService.listDonationUses(id);
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
					}
					donationUses = result.getValue();
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(this.getShell(), true, r);
		refreshDonationUses();
	}

	/**
	 * Runs with a progress monitor and lets SQLException escape to the caller, unlike the action
	 * methods, which handle their own errors.
	 */
	public void load(IProgressMonitor p) throws SQLException {
		ServiceResult<List<DomCongregation>> result = congregationAdminService.listAdminCongregations();
		if (result.isFailure()) {
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		}
		congregations = result.getValue();
	}

	public void refresh() {
		vwrCongregation.setSource(congregations);

		// Preselects the congregation held by the session provider and loads its uses; when there
		// is none, the combo has no selection and the table shows the current donationUses.
		Integer congId = new DefaultServiceSessionProvider().getCongregationId();
		if (congId != null) {
			vwrCongregation.setSelectedObject(congId);
			loadDonationUses(congId);
		}

		refreshDonationUses();
	}

	public void refreshDonationUses() {
		// The single place where the table gets its rows, so each action that stores a new list
		// must call it afterwards.
		vwDonationUses.setSource(donationUses);
	}
}

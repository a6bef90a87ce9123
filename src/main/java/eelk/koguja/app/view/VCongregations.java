/*
 * Administers deaneries and their congregations in two stacked panels: a generic attributes panel
 * for deanery names above a VCongregationAttributes panel for the selected deanery's
 * congregations. Selecting a deanery loads its congregations, and the six add, modify and delete
 * buttons are routed by event source to one handler each. Each handler runs its service call
 * inside a progress operation, turns a failed ServiceResult into an SQLException that the same
 * runnable catches and reports, and reloads the affected list. The lists live in the deaneries and
 * congregations fields, and refresh and refreshCong push them into the tables after the operation
 * returns.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class VCongregations extends View implements ILoad,
		ISelectionChangedListener, SelectionListener {
	private static final Logger logger = LogManager.getLogger(VCongregations.class);
	private final CongregationAdminService congregationAdminService = new CongregationAdminService();

	/**
	 * Latest lists fetched from the service, written inside the progress runnables and shown only
	 * when refresh or refreshCong passes them to a table.
	 */
	private List<DomDeanery> deaneries;
	private List<DomCongregation> congregations;

	private Group grpCongregations;
	private VAttributes<DomDeanery> vwDeaneries;
	private VCongregationAttributes vwCongregations;

	public VCongregations(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VCongregations(Composite parent, int style) {
		super(parent, style);	
	}

	/**
	 * Always null, and setObjectID ignores its argument; the view lists all deaneries instead of
	 * one object.
	 */
	@Override
	public Integer getObjectID() {
		return null;
	}
	
	@Override
	public void setObjectID(Integer objectId) {
	}
	
	@Override
	protected void initControls() {
		setLayout(new GridLayout(1, true));

		Group grpDeaneries = new Group(this, SWT.NONE);
		
		grpDeaneries.setLayout(new FillLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Minimum heights keep both panels usable: 200 for deaneries and 300 for the congregation
		// panel, which has more fields.
		gd.minimumHeight = 200;
		grpDeaneries.setLayoutData(gd);
		grpDeaneries.setText(Resources.getString("VCongregations.grpDeaneries"));
		
		vwDeaneries = new VAttributes<DomDeanery>(grpDeaneries);
		GuiUtil.displayAsMandatory(vwDeaneries.getNameLabel());
		vwDeaneries.setTableHeaderText(Resources.getString("VCongregations.vwDeaneries.colName"));
		vwDeaneries.setNameLabelText(Resources.getString("VCongregations.vwDeaneries.lblName"));
		vwDeaneries.getVwrAttributes().packColumns();

		grpCongregations = new Group(this, SWT.NONE);
		grpCongregations.setLayout(new FillLayout());
		gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 300;
		grpCongregations.setLayoutData(gd);
		grpCongregations.setText(Resources.getString("VCongregations.grpCongregations"));

		// Adds one more condition to Add: exactly one deanery row must be selected, since a new
		// congregation takes that deanery's id in widgetSelected.
		vwCongregations = new VCongregationAttributes(grpCongregations) {
			@Override
			public boolean isAddEnabled() {
				return super.isAddEnabled() && vwDeaneries.getAttributesTable().getSelectionCount() == 1;
			}
		};
		
		GuiUtil.displayAsMandatory(vwCongregations.getNameLabel());
		vwCongregations.setTableHeaderText(Resources.getString("VCongregations.vwCongregations.colName"));
		vwCongregations.setNameLabelText(Resources.getString("VCongregations.vwCongregations.lblName"));
		vwCongregations.getVwrAttributes().packColumns();
		
		// This view listens to deanery selection and to all six add, modify and delete buttons;
		// the congregation panel's address button is handled inside VCongregationAttributes.
		vwDeaneries.getVwrAttributes().getViewer().addSelectionChangedListener(this);
		vwDeaneries.getBtnAdd().addSelectionListener(this);
		vwDeaneries.getBtnModify().addSelectionListener(this);
		vwDeaneries.getBtnDelete().addSelectionListener(this);
		vwCongregations.getBtnAdd().addSelectionListener(this);
		vwCongregations.getBtnModify().addSelectionListener(this);
		vwCongregations.getBtnDelete().addSelectionListener(this);
		
		setTitle(Resources.getString("VCongregations.Title"));
	}

	/**
	 * getFirstElement is null for an empty selection, which loadCongregations turns into an empty
	 * list; checkButtons then re-evaluates Add, whose enabling depends on the deanery selection.
	 */
	public void selectionChanged(SelectionChangedEvent e) {
		IStructuredSelection sel = (IStructuredSelection) e.getSelection();
		loadCongregations((DomDeanery) sel.getFirstElement());
		vwCongregations.checkButtons();
	}

	/**
	 * Dispatches on the button that fired, ignoring the ints the handlers return. Modify handlers
	 * get the edited values straight from the panels plus the selected object, which they clone.
	 */
	public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
		if (e.getSource().equals(vwDeaneries.getBtnAdd())) {
			createDeanery();
		} else if (e.getSource().equals(vwDeaneries.getBtnModify())) {
			modifyDeanery(vwDeaneries.<DomDeanery> getSelectedObject(), vwDeaneries.getAttributeText());
		} else if (e.getSource().equals(vwDeaneries.getBtnDelete())) {
			deleteDeanery(vwDeaneries.<DomDeanery> getSelectedObject());
		} else if (e.getSource().equals(vwCongregations.getBtnAdd())) {
			createCongregation(vwDeaneries.<DomDeanery> getSelectedObject().getId());
		} else if (e.getSource().equals(vwCongregations.getBtnModify())) {
			modifyCongregation(vwCongregations.<DomCongregation> getSelectedObject(), 
							   vwCongregations.getAttributeText(), 
							   vwCongregations.getCongLocation(), 
							   vwCongregations.getEMail(), 
							   vwCongregations.getAddressId(), 
							   vwCongregations.getAutomailEnabled());
		} else if (e.getSource().equals(vwCongregations.getBtnDelete())) {
			deleteCongregation(vwCongregations.<DomCongregation> getSelectedObject());
		}
	}

	/**
	 * A default selection is handled like a normal click.
	 */
	public void widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent e) {
		widgetSelected(e);
	}

	/**
	 * Creates a deanery named from the name field without confirmation and reloads all deaneries
	 * in the same runnable. refresh runs even when the call failed, so the table then shows the
	 * list from the last successful load. Returns 0.
	 */
	private int createDeanery() {
		String newDeaneryName = vwDeaneries.getAttributeText();
		final DomDeanery domDeanery = new DomDeanery();
		domDeanery.setName(newDeaneryName);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);

				try {
					
					ServiceResult<Integer> createResult = congregationAdminService.createDeanery(domDeanery);
					
					if (createResult.isFailure()) {
						throw new SQLException(createResult.getError().getMessage(), createResult.getError().getCause());
					}

					load(p);
					
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
					return;
				}
			}
		};

		Operation.run(getShell(), true, r);
		refresh();
		
		return 0;
	}

	private int modifyDeanery(DomDeanery domDeanery, String newName) {
		// The confirmation shows the old and new names; declining returns -1 and nothing is saved.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDeanMod", domDeanery.getName(), newName)) {
			return -1;
		}

		// The renamed clone is what goes to the service, so the object in the table stays
		// unchanged until the reload replaces the list.
		final DomDeanery deanery = domDeanery.clone();
		deanery.setName(newName);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);

				try {

					ServiceResult<DomDeanery> modifyResult = congregationAdminService.modifyDeanery(deanery);
					
					if (modifyResult.isFailure()) {
						throw new SQLException(modifyResult.getError().getMessage(), modifyResult.getError().getCause());
					}

					load(p);
					
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
					return;
				}
			}
		};

		Operation.run(getShell(), true, r);
		refresh();
		
		return 0;
	}

	/**
	 * Deletes by id after confirmation, then reloads the full deanery list through load before
	 * refresh shows it.
	 */
	private int deleteDeanery(DomDeanery domDeanery) {
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDeanDel", domDeanery.getName())) {
			return -1;
		}

		final DomDeanery deanery = domDeanery;

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);

				try {

					ServiceResult<Integer> deleteResult = congregationAdminService.deleteDeanery(deanery.getId());
					
					if (deleteResult.isFailure()) {
						throw new SQLException(deleteResult.getError().getMessage(), deleteResult.getError().getCause());
					}
					
					load(p);
					
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
					return;
				}
			}
		};

		Operation.run(getShell(), true, r);
		refresh();
		
		return 0;
	}

	/**
	 * Creates a congregation from the panel's current fields under the given deanery, then in one
	 * runnable lists that deanery's congregations and repopulates the congregation cache. A
	 * failure stops the later steps; a cache failure still leaves the new list in congregations,
	 * and refreshCong shows it.
	 */
	private int createCongregation(int deaneryId) {
		final DomCongregation domCongregation = vwCongregations.getCongregation();
		// getCongregation leaves the deanery id unset, so it is filled from the selected deanery
		// here.
		domCongregation.setDeaneryId(deaneryId);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);

				try {

					ServiceResult<Integer> createResult = congregationAdminService.createCongregation(domCongregation);
					
					if (createResult.isFailure()) {
						throw new SQLException(createResult.getError().getMessage(), createResult.getError().getCause());
					}
					
					ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listCongregations(domCongregation.getDeaneryId());
					
					if (congregationsResult.isFailure()) {
						throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
					}

					congregations = congregationsResult.getValue();

					ServiceResult<Void> cacheResult = congregationAdminService.populateCongregationCache();
					
					if (cacheResult.isFailure()) {
						throw new SQLException(cacheResult.getError().getMessage(), cacheResult.getError().getCause());
					}
					
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
					return;
				}
			}
		};

		Operation.run(getShell(), true, r);
		refreshCong();
		
		return 0;
	}

	/**
	 * Confirms, then saves a clone of the selected congregation carrying the edited values, so the
	 * original stays unchanged if the save fails. Afterwards it reloads the congregations of the
	 * clone's deanery and repopulates the cache in the same order as createCongregation.
	 */
	private int modifyCongregation(DomCongregation domCongregation, String newName, String newLocation, String newEMail, Integer addressId, Boolean automailEnabled) {
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmCongMod", domCongregation.getName())) {
			return -1;
		}

		final DomCongregation congregation = domCongregation.clone();

		congregation.setName(Util.c(newName));
		congregation.setLocation(Util.c(newLocation));
		congregation.setEMail(Util.c(newEMail));
		congregation.setAddressId(addressId);
		congregation.setAutomailerEnabled(automailEnabled);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);

				try {

					ServiceResult<DomCongregation> modifyResult = congregationAdminService.modifyCongregation(congregation);
					
					if (modifyResult.isFailure()) {
						throw new SQLException(modifyResult.getError().getMessage(), modifyResult.getError().getCause());
					}
					
					ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listCongregations(congregation.getDeaneryId());
					
					if (congregationsResult.isFailure()) {
						throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
					}

					congregations = congregationsResult.getValue();

					ServiceResult<Void> cacheResult = congregationAdminService.populateCongregationCache();
					
					if (cacheResult.isFailure()) {
						throw new SQLException(cacheResult.getError().getMessage(), cacheResult.getError().getCause());
					}
					
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
					return;
				}
			}
		};

		Operation.run(getShell(), true, r);
		refreshCong();
		
		return 0;
	}

	/**
	 * Deletes by id after confirmation, then reloads the congregations of the deleted one's
	 * deanery and repopulates the cache; the deanery id is read from the passed object itself,
	 * which is not cloned.
	 */
	private int deleteCongregation(DomCongregation domCongregation) {
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmCongDel", domCongregation.getName())) {
			return -1;
		}

		final DomCongregation congregation = domCongregation;
		congregation.setDeaneryId(domCongregation.getDeaneryId());

		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);

				try {

					ServiceResult<Integer> deleteResult = congregationAdminService.deleteCongregation(congregation.getId());
					
					if (deleteResult.isFailure()) {
						throw new SQLException(deleteResult.getError().getMessage(), deleteResult.getError().getCause());
					}
					
					ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listCongregations(congregation.getDeaneryId());
					
					if (congregationsResult.isFailure()) {
						throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
					}

					congregations = congregationsResult.getValue();

					ServiceResult<Void> cacheResult = congregationAdminService.populateCongregationCache();
					
					if (cacheResult.isFailure()) {
						throw new SQLException(cacheResult.getError().getMessage(), cacheResult.getError().getCause());
					}
					
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
					return;
				}
			}
		};

		Operation.run(getShell(), true, r);
		refreshCong();
		
		return 0;
	}

	/**
	 * A null deanery, as from an empty selection, gives an empty list without a service call;
	 * otherwise the list is fetched by deanery id in a progress operation. refreshCong runs in
	 * both cases, and after a failed fetch it shows the previous list.
	 */
	protected void loadCongregations(DomDeanery deanery) {
		if (deanery == null) {
			congregations = new ArrayList<DomCongregation>();
		} else {
			final int id = deanery.getId();

			IRunnableWithProgress r = new IRunnableWithProgress() {
				public void run(IProgressMonitor p) {
					p.beginTask(Resources.getMsgString("LoadingCongregations"), IProgressMonitor.UNKNOWN);

					try {
						ServiceResult<List<DomCongregation>> congregationsResult = congregationAdminService.listCongregations(id);
						
						if (congregationsResult.isFailure()) {
							throw new SQLException(congregationsResult.getError().getMessage(), congregationsResult.getError().getCause());
						}
						
						congregations = congregationsResult.getValue();
						
						p.done();
					} catch (SQLException e) {
						p.done();
						SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
						return;
					}
				}
			};

			Operation.run(getShell(), true, r);
		}

		refreshCong();
	}

	public VAttributes getDeanView() {
		return vwDeaneries;
	}

	public VAttributes getCongView() {
		return vwCongregations;
	}

	/**
	 * Fetches only, throwing a failure as SQLException for the calling runnable to catch. The
	 * table changes only when refresh is called afterwards, as each deanery handler does after
	 * Operation.run.
	 */
	public void load(IProgressMonitor p) throws SQLException {
		ServiceResult<List<DomDeanery>> deaneriesResult = congregationAdminService.listDeaneries();
		
		if (deaneriesResult.isFailure()) {
			throw new SQLException(deaneriesResult.getError().getMessage(), deaneriesResult.getError().getCause());
		}
		
		deaneries = deaneriesResult.getValue();
	}

	public void refresh() {
		vwDeaneries.setSource(deaneries);
	}
	
	public void refreshCong() {
		vwCongregations.setSource(congregations);
	}
}

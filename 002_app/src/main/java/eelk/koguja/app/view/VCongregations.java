/*
 * Administers deaneries and their congregations in two stacked editable lists, where choosing a
 * deanery in the upper list loads its congregations into the lower one. Every add, modify or
 * delete button press arrives in widgetSelected, which picks a handler by event source. Each
 * handler confirms where needed, then runs the database change and a reload inside a progress
 * operation, and finally pushes the reloaded list into the matching view. Deanery changes refill
 * the deaneries field through load and show it with refresh. Congregation changes refill the
 * congregations field directly and show it with refreshCong.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MDeanery;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDeanery;
import eelk.koguja.lib.model.ObjectNotFound;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class VCongregations extends View implements ILoad, ISelectionChangedListener, SelectionListener {
	private static final Logger logger = LogManager.getLogger(VCongregations.class);

	/**
	 * All deaneries as last read by load. The list is replaced wholesale after each deanery
	 * create, modify or delete and shown only when refresh is called.
	 */
	private List<DomDeanery> deaneries;
	/**
	 * Congregations of the currently selected deanery. It is assigned inside the progress
	 * runnables, so refreshCong is called after Operation.run returns to put the new list on
	 * screen.
	 */
	private List<DomCongregation> congregations;

	private Group grpCongregations;

	private VAttributes<DomDeanery> vwDeaneries;
	private VCongregationAttributes vwCongregations;

	public VCongregations(final Composite parent) {
		this(parent, SWT.NONE);
	}

	public VCongregations(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * No single object id is kept by this view: null is reported, and a given id is ignored.
	 */
	@Override
	public Integer getObjectID() {
		return null;
	}

	@Override
	public void setObjectID(final Integer objectId) {
	}

	/**
	 * Lays out a one-column grid with the deanery group (at least 200 px high) above the
	 * congregation group (at least 300 px). The view registers itself for the deanery selection
	 * and all six buttons, so widgetSelected must tell the buttons apart by source.
	 */
	@Override
	protected void initControls() {
		setLayout(new GridLayout(1, true));

		Group grpDeaneries = new Group(this, SWT.NONE);
		grpDeaneries.setLayout(new FillLayout());
		GridData gd = new GridData(GridData.FILL_BOTH);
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
		// The extra condition ties the congregation add button to exactly one selected deanery.
		// createCongregation reads that deanery's id and would have none to use with zero or
		// several selected.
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

		// Selecting a deanery triggers selectionChanged, which reloads the lower list.
		vwDeaneries.getVwrAttributes().getViewer().addSelectionChangedListener(this);

		vwDeaneries.getBtnAdd().addSelectionListener(this);
		vwDeaneries.getBtnModify().addSelectionListener(this);
		vwDeaneries.getBtnDelete().addSelectionListener(this);

		vwCongregations.getBtnAdd().addSelectionListener(this);
		vwCongregations.getBtnModify().addSelectionListener(this);
		vwCongregations.getBtnDelete().addSelectionListener(this);

		setTitle(Resources.getString("VCongregations.Title"));
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent e) {
		// An empty selection yields a null first element, which loadCongregations turns into an
		// empty list. checkButtons then re-evaluates the add rule against the new deanery
		// selection.
		IStructuredSelection sel = (IStructuredSelection)e.getSelection();
		loadCongregations((DomDeanery)sel.getFirstElement());
		vwCongregations.checkButtons();
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// Compares the event source with each of the six buttons in turn. Deanery handlers take
		// the selected row and the name field, while congregation handlers take the selected row
		// and the editor's field values.
		if (e.getSource().equals(vwDeaneries.getBtnAdd()))
			createDeanery();
		else if (e.getSource().equals(vwDeaneries.getBtnModify()))
			modifyDeanery((DomDeanery)vwDeaneries.getSelectedObject(), vwDeaneries.getAttributeText());
		else if (e.getSource().equals(vwDeaneries.getBtnDelete()))
			deleteDeanery((DomDeanery)vwDeaneries.getSelectedObject());
		else if (e.getSource().equals(vwCongregations.getBtnAdd()))
			createCongregation(((DomDeanery)vwDeaneries.getSelectedObject()).getId());
		else if (e.getSource().equals(vwCongregations.getBtnModify()))
			modifyCongregation((DomCongregation)vwCongregations.getSelectedObject(), vwCongregations.getAttributeText(),
							   vwCongregations.getCongLocation(), vwCongregations.getEMail(),
							   vwCongregations.getAddressId(), vwCongregations.getAutomailEnabled());
		else if (e.getSource().equals(vwCongregations.getBtnDelete()))
			deleteCongregation((DomCongregation)vwCongregations.getSelectedObject());
	}

	@Override
	public void widgetDefaultSelected(final SelectionEvent e) {
		// A default selection, such as pressing Enter, is handled exactly like a normal click.
		widgetSelected(e);
	}

	/**
	 * Builds a new deanery from the name field and creates it without a confirmation dialog. load
	 * then re-reads every deanery, and refresh shows them once the operation ends. If an
	 * SQLException occurs it is reported, and the deaneries list keeps its previous content.
	 */
	private int createDeanery() {
		String newDeaneryName = vwDeaneries.getAttributeText();
		final DomDeanery domDeanery = new DomDeanery();
		domDeanery.setName(newDeaneryName);
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), -1);
				try {
					MDeanery.instance().create(domDeanery, true);
					load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}

			}
		};
		Operation.run(getShell(), true, r);
		refresh();
		return 0;
	}

	private int modifyDeanery(final DomDeanery domDeanery, final String newName) {
		// The dialog shows the old and new names; cancelling returns -1 before anything reaches
		// the database.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDeanMod", domDeanery.getName(), newName)) return -1;
		// The rename is applied to a clone, so the object displayed in the table is left as it
		// was; the list re-read by load then replaces the displayed rows.
		final DomDeanery deanery = domDeanery.clone();
		deanery.setName(newName);
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), -1);
				try {
					MDeanery.instance().modify(deanery, true);
					load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}

			}
		};
		Operation.run(getShell(), true, r);
		refresh();
		return 0;
	}

	private int deleteDeanery(final DomDeanery domDeanery) {
		// After confirmation the deanery is deleted by id. A missing row raises ObjectNotFound,
		// which is reported with a combined Delete and ObjectNotFound message.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmDeanDel", domDeanery.getName())) return -1;
		final DomDeanery deanery = domDeanery;
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), -1);
				try {
					MDeanery.instance().delete(deanery.getId());
					load(p);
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
		refresh();
		return 0;
	}

	/**
	 * Takes the congregation built by the editor and stamps it with the selected deanery's id. The
	 * re-list uses that same id, so the lower table keeps showing the selected deanery's
	 * congregations. populateCashedCongs runs after each congregation change.
	 */
	private int createCongregation(final int deaneryId){
		final DomCongregation domCongregation = vwCongregations.getCongregation();
		domCongregation.setDeaneryId(deaneryId);
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("CreatingObject"), -1);
				try {
					MCongregation.instance().create(domCongregation, true);
					congregations = MCongregation.instance().listCongregations(domCongregation.getDeaneryId());
					MCongregation.instance().populateCashedCongs();
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Create"));
				}

			}
		};
		Operation.run(getShell(), true, r);
		refreshCong();
		return 0;
	}

	private int modifyCongregation(final DomCongregation domCongregation, final String newName,
								   final String newLocation, final String newEMail,
								   final Integer addressId, final Boolean automailEnabled) {
		// Only the current name appears in the confirmation; cancelling returns -1 without saving.
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmCongMod", domCongregation.getName())) return -1;
		// Edits are made on a clone carrying the original id and deanery id, which modify saves
		// and the re-list then reads back.
		final DomCongregation congregation = domCongregation.clone();
		congregation.setName(Util.c(newName));
		congregation.setLocation(Util.c(newLocation));
		congregation.setEMail(Util.c(newEMail));
		congregation.setAddressId(addressId);
		congregation.setAutomailerEnabled(automailEnabled);
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("Save.Saving"), -1);
				try {
					MCongregation.instance().modify(congregation, true);
					congregations = MCongregation.instance().listCongregations(congregation.getDeaneryId());
					MCongregation.instance().populateCashedCongs();
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}

			}
		};
		Operation.run(getShell(), true, r);
		refreshCong();
		return 0;
	}

	private int deleteCongregation(final DomCongregation domCongregation) {
		if (!GuiUtil.confirmationDialog(getShell(), "Msg.ConfirmCongDel", domCongregation.getName())) return -1;
		final DomCongregation congregation = domCongregation;
		congregation.setDeaneryId(domCongregation.getDeaneryId());
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) {
				p.beginTask(Resources.getMsgString("DeletingObject"), -1);
				try {
					// The id and deanery id are read from the object selected in the table; the
					// deanery id chooses which list is reloaded afterwards.
					MCongregation.instance().delete(congregation.getId());
					congregations = MCongregation.instance().listCongregations(congregation.getDeaneryId());
					MCongregation.instance().populateCashedCongs();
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
		refreshCong();
		return 0;
	}

	/**
	 * A null deanery gives an empty list without any database call; otherwise the list is read
	 * inside a progress operation. refreshCong runs in both cases, so the table always matches the
	 * field.
	 */
	protected void loadCongregations(final DomDeanery deanery) {
		if (deanery == null)
			congregations = new ArrayList<DomCongregation>();
		else {
			// The id is copied into a final local so the anonymous runnable can capture it.
			final int id = deanery.getId();
			IRunnableWithProgress r = new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor p) {
					p.beginTask(Resources.getMsgString("LoadingCongregations"), -1);
					try {
						congregations = MCongregation.instance().listCongregations(id);
						p.done();
					} catch (SQLException e) {
						p.done();
						SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
					}
				}
			};
			Operation.run(getShell(), true, r);
		}
		refreshCong();
	}

	/**
	 * Exposes the deanery list view with a raw generic type.
	 */
	public VAttributes getDeanView(){
		return vwDeaneries;
	}
	public VAttributes getCongView(){
		return vwCongregations;
	}

	@Override
	public void load(final IProgressMonitor p) throws SQLException {
		deaneries = MDeanery.instance().listDeaneries();
	}

	@Override
	public void refresh() {
		vwDeaneries.setSource(deaneries);
	}

	public void refreshCong() {
		vwCongregations.setSource(congregations);
	}
}

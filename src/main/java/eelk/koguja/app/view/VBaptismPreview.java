/*
 * Read-only preview of a baptism and its change history, built on VEventPreview. setSelectedObject
 * loads the baptism, and getHistoryList returns the stored history with the current state put
 * first. refresh shows the current person fields and records them as DiffText base texts, while
 * loadHistory writes a chosen historical version's values into the same fields. load also looks up
 * the congregation name of the baptized person, and a failed lookup is reported to the user
 * without stopping the preview.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomBaptismHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.BaptismPreviewService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VBaptismPreview extends VEventPreview<DomBaptism, DomBaptismHistory> {

	private static final Logger logger = LogManager.getLogger(VBaptismPreview.class);

	/**
	 * Both services are static and shared by every preview instance.
	 */
	private static final PersonReadService personReadService = new PersonReadService();
	private static final BaptismPreviewService baptismPreviewService = new BaptismPreviewService();
	
	/**
	 * Congregation name for the baptized person, set by load and shown by refresh. A failed lookup
	 * leaves the previous value in place.
	 */
	private String personCongregation;
	
	private Text txtSurename;
	private Text txtGivenName;
	private Text txtDateOfBirth;
	private Text txtCongregation;
	
	private DiffText diffLastName;
	private DiffText diffFirstName;
	private DiffText diffDateOfBirth;

	
	public VBaptismPreview(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VBaptismPreview(Composite parent, int aStyle) {
		super(parent, aStyle);
	}

	@Override
	protected int getEventType() {
		// Returns the same event type, 0, that the other baptism views use.
		return 0;
	}

	@Override
	protected Composite getSpecificPane(Composite parent, int style) {
		Composite specificPane = new Composite(parent, style);
		specificPane.setLayout(new FillLayout());
		
		Group grpIndividual = new Group(specificPane, SWT.NONE);
		grpIndividual.setText(Resources.getString("VBaptismPreview.grpIndividual"));
		grpIndividual.setLayout(new GridLayout(2, false));
		
		Label lblSurename = new Label(grpIndividual, SWT.NONE);
		lblSurename.setText(Resources.getString("VBaptismPreview.lblSurename"));
		lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtSurename = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtSurename.setEditable(false);
		
		Label lblGivenName = new Label(grpIndividual, SWT.NONE);
		lblGivenName.setText(Resources.getString("VBaptismPreview.lblGivenName"));
		lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGivenName = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtGivenName.setEditable(false);

		Label lblDateOfBirth = new Label(grpIndividual, SWT.NONE);
		lblDateOfBirth.setText(Resources.getString("VBaptismPreview.lblDateOfBirth"));
		lblDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtDateOfBirth = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDateOfBirth.setEditable(false);

		Label lblCongregation = new Label(grpIndividual, SWT.NONE);
		lblCongregation.setText(Resources.getString("VBaptismPreview.lblCongregation"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtCongregation = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtCongregation.setEditable(false);
		
		return specificPane;
	}
	
	@Override
	public void initControls() {
		super.initControls();
		
		// DiffText wrappers cover surname, given name and birth date; the congregation field has
		// none.
		diffLastName = new DiffText(txtSurename);
		diffFirstName = new DiffText(txtGivenName);
		diffDateOfBirth = new DiffText(txtDateOfBirth);
	}

	@Override
	protected void setSelectedObject(Integer objectId) throws SQLException, ObjectNotFound {
		final ServiceResult<DomBaptism> baptismResult = baptismPreviewService.loadBaptism(objectId);
		if (baptismResult.isFailure()) {
			// Service failure is rethrown as an SQLException with the error's message and cause.
			throw new SQLException(baptismResult.getError().getMessage(), baptismResult.getError().getCause());
		}
		this.selectedObject = baptismResult.getValue();
	}

	@Override
	protected List<DomBaptismHistory> getHistoryList() throws SQLException, ObjectNotFound {
		final ServiceResult<List<DomBaptismHistory>> historyResult = baptismPreviewService.loadHistory(getObjectID());
		if (historyResult.isFailure()) {
			throw new SQLException(historyResult.getError().getMessage(), historyResult.getError().getCause());
		}
		final List<DomBaptismHistory> list = historyResult.getValue();
		// The current record is inserted at index 0 as a history entry, so the list runs from the
		// present state to the stored history. The list the service returned is modified in place.
		list.add(0, new DomBaptismHistory(selectedObject));
		return list;
	}

	@Override
	public void loadHistory() {
		// Does nothing until a history entry has been chosen.
		if (historyID == null) return;
		super.loadHistory();
		
		String newLastName = Util.d(historicalObject.getPersonLastName());
		String newFirstName = Util.d(historicalObject.getPersonFirstName());
		// The date is formatted with the same Util.dateToStr call as in refresh, so both texts for
		// a field use the same format.
		String newDateOfBirth = Util.dateToStr(historicalObject.getPersonBirthDate());
		
		txtSurename.setText(newLastName);
		txtGivenName.setText(newFirstName);
		txtDateOfBirth.setText(newDateOfBirth);
	}
	
	@Override
	public void refresh() {
		// With no object id set, nothing is drawn.
		if (getObjectID() == null) return;
		super.refresh();
		
		DomBaptism baptism = selectedObject;

		// The title is the baptized person's last name.
		setTitle(Util.d(baptism.getPersonLastName()));
		
		txtSurename.setText(Util.d(baptism.getPersonLastName()));
		txtGivenName.setText(Util.d(baptism.getPersonFirstName()));
		txtDateOfBirth.setText(Util.dateToStr(baptism.getPersonBirthDate()));
		txtCongregation.setText(Util.d(this.personCongregation));

		// The current values become each DiffText's base text, and loadHistory later writes
		// historical values into the same fields.
		diffLastName.setBaseText(baptism.getPersonLastName());
		diffFirstName.setBaseText(baptism.getPersonFirstName());
		diffDateOfBirth.setBaseText(Util.dateToStr(baptism.getPersonBirthDate()));
	}
	
	@Override
	public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound {
		super.load(monitor);

		// If super.load selected no record, the congregation lookup is skipped.
		if (selectedObject == null) return;
		
		final ServiceResult<String> congregationResult = personReadService.getCongregationName(selectedObject.getPersonId());
		if (congregationResult.isFailure()) {
			// A failure is shown and logged but not thrown, so load still completes normally.
			ServiceErrorPresenter.show(congregationResult.getError(), logger, "Load", "ObjectNotFound");
			return;
		}
		this.personCongregation = congregationResult.getValue();
	}
}

/*
 * Builds the advanced search form for events and copies it to and from an EventExpression.
 * initControls lays out a subclass pane, an event group and a participant group; setCongregations
 * and setEventLocations fill the combos afterwards. fillExp turns blank choices into null criteria
 * and writes every field into the expression, while loadExp reads the same fields back into the
 * controls, so the two must stay in step field for field. Subclasses supply the event type, the
 * texts for the group title and date label, and their own pane.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.FuzzyDatePickerSearch;
import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.search.EventExpression;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Time;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * S is the concrete event expression; fillExp and loadExp touch only the fields it has through
 * EventExpression.
 */
public abstract class VEventSearchAdvanced<S extends EventExpression> extends VAdvancedSearch<S>
{
	//controls
  private Combo cmbCongregation;

  private Label lblDocumentNumber;
  private Text txtDocumentNumberFrom;
  private Text txtDocumentNumberTo;
	/**
	 * Both state viewers use one list whose first entry is a blank state.
	 */
	private DomComboViewer<DomEventState> vwrState;
	private DomComboViewer<DomEventState> vwrStateExcept;
	/**
	 * Empty until setEventLocations supplies a list.
	 */
	private DomComboViewer<DomEventLocation> vwrPlace;

	/**
	 * Each picker yields a date and a fuzzy date, used as the start and end of a range.
	 */
	private FuzzyDatePickerSearch dpcAppDate;
	private FuzzyDatePickerSearch dpcEventDate;
	private Text txtEventBeginTime;
	private Text txtEventEndTime;

	private Text txtParticipantFirstName;
	private Text txtParticipantLastName;

	public VEventSearchAdvanced(Composite parent)
  {
    this(parent, SWT.NONE);
  }

  public VEventSearchAdvanced(Composite parent, int style)
  {
    super(parent, style);
  }

	protected abstract Composite getSpecificPane(Composite parent, int style);
	protected abstract int getEventType();
	/**
	 * Text for the event-date label, which differs per kind of event.
	 */
	protected abstract String getEventDateLabel();

	/**
	 * Title of the event group.
	 */
	protected abstract String getEventTitleName();

	@Override
	protected void initControls(){

		// Five-pixel outer margins; the event group takes the right 60 percent from the top, the
		// subclass pane sits top-left and the participant group fills the space below it, both
		// left parts stopping 5 pixels short of the event group.
		FormLayout ltForm = new FormLayout();
		ltForm.marginWidth = 5;
		ltForm.marginHeight = 5;
		this.setLayout(ltForm);

    // Created first because the participant group's attachment refers to it; style 0 is passed on.
    Composite cmpSpecificPane = getSpecificPane(this, 0);

    Group grpParticipant = new Group(this, SWT.NONE);

		// Must exist before the FormData of the other two parts attach to it.
		Group grpEvent = new Group(this, SWT.NONE);
		grpEvent.setText(getEventTitleName());
		// Four columns give two label/control pairs per row: congregation and document numbers,
		// state and application date, excluded state and event date, place and event time.
		grpEvent.setLayout(new GridLayout(4, false));

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(40, 0);
		formData.right = new FormAttachment(100, 0);

		grpEvent.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(cmpSpecificPane, 5);
		formData.bottom = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(grpEvent, -5);
		grpParticipant.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(grpEvent, -5);
		cmpSpecificPane.setLayoutData(formData);

		Label lblCongregation = new Label(grpEvent, SWT.NONE);
		lblCongregation.setText(Resources.getString("VEventSearchAdvanced.lblCongregation"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    cmbCongregation = new Combo(grpEvent, Combo.LIMIT);
		cmbCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Assigns the superclass's vwrCongregation; its entries arrive later through
		// setCongregations.
		vwrCongregation = new DomComboViewer<DomCongregation>(cmbCongregation);

		// The label variable is reused for the document-number label.
		lblCongregation = new Label(grpEvent, SWT.NONE); 
		lblCongregation.setText(Resources.getString("VEventSearchAdvanced.lblDocumentNumber"));
		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Composite cmpDocumentNumber = new Composite(grpEvent, SWT.NONE);
		// From field, dash and to field on one row, with no inner margins so the row lines up with
		// the plain controls.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		cmpDocumentNumber.setLayout(gridLayout);
		cmpDocumentNumber.setLayoutData(new GridData(GridData.FILL_BOTH));

		// A 20-pixel width hint keeps the preferred width small, and grabbing excess space lets
		// the number fields grow into the column.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.widthHint = 20;
		txtDocumentNumberFrom = new Text(cmpDocumentNumber, SWT.SINGLE | SWT.BORDER);
		txtDocumentNumberFrom.setLayoutData(gridData);

		Label lblBetween = new Label(cmpDocumentNumber, SWT.NONE);
		lblBetween.setText("-");
		
		txtDocumentNumberTo = new Text(cmpDocumentNumber, SWT.SINGLE | SWT.BORDER);
		txtDocumentNumberTo.setLayoutData(gridData);

		Label lblState = new Label(grpEvent, SWT.NONE);
		lblState.setText(Resources.getString("VEventSearchAdvanced.lblState"));
		lblState.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    Combo cmbState = new Combo(grpEvent, SWT.READ_ONLY);
    vwrState = new DomComboViewer<DomEventState>(cmbState);
    // The list for this event type gets a new DomEventState in front as the blank choice.
    List<DomEventState> stateList = DomEventState.listAll(getEventType()); 
		stateList.add(0, new DomEventState());
		vwrState.setSource(stateList);
		cmbState.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblAppDate = new Label(grpEvent, SWT.NONE);
		lblAppDate.setText(Resources.getString("VEventSearchAdvanced.lblAppDate"));
		lblAppDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.grabExcessHorizontalSpace = true;
		// 120-pixel hint for the application-date picker; the event-date picker below gets 150.
		gData.widthHint = 120;
		dpcAppDate = new FuzzyDatePickerSearch(grpEvent, SWT.BORDER);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		dpcAppDate.setLayout(layout);
		dpcAppDate.setLayoutData(gData);

		Label lblStateExcept = new Label(grpEvent, SWT.NONE);
		lblStateExcept.setText(Resources.getString("VEventSearchAdvanced.lblStateExcept"));
		lblStateExcept.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    Combo cmbStateExcept = new Combo(grpEvent, SWT.READ_ONLY);
    vwrStateExcept = new DomComboViewer<DomEventState>(cmbStateExcept);
    // Same list object as the state combo, so the blank entry is on top here as well.
    vwrStateExcept.setSource(stateList);
		cmbStateExcept.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblEventDate = new Label(grpEvent, SWT.NONE);
		lblEventDate.setText(getEventDateLabel());
		lblEventDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		dpcEventDate = new FuzzyDatePickerSearch(grpEvent, SWT.BORDER);
		GridLayout layout2 = new GridLayout();
		layout2.marginWidth = 0;
		layout2.marginHeight = 0;
		dpcEventDate.setLayout(layout2);

		gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.grabExcessHorizontalSpace = true;
		gData.widthHint = 150;
		dpcEventDate.setLayoutData(gData);

		Label lblPlace = new Label(grpEvent, SWT.NONE);
		lblPlace.setText(Resources.getString("VEventSearchAdvanced.lblPlace"));
		lblPlace.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// Read-only: a place can only be picked from the list set by setEventLocations.
		Combo cmbPlace = new Combo(grpEvent, SWT.READ_ONLY);
		cmbPlace.setLayoutData(new GridData(GridData.FILL_BOTH));
		vwrPlace = new DomComboViewer<DomEventLocation>(cmbPlace);

		Label lblEventTime = new Label(grpEvent, SWT.NONE);
		lblEventTime.setText(Resources.getString("VEventSearchAdvanced.lblEventTime"));
		lblEventTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Composite cmpTime = new Composite(grpEvent, SWT.NONE);
		GridLayout layout3 = new GridLayout(3, false);
		layout3.marginWidth = 0;
		layout3.marginHeight = 0;
		cmpTime.setLayout(layout3);
		cmpTime.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Same narrow-but-growing setup as the document numbers, for the start and end time
		// fields.
		gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.grabExcessHorizontalSpace = true;
		gData.widthHint = 20;
		txtEventBeginTime = new Text(cmpTime, SWT.SINGLE | SWT.BORDER);
		txtEventBeginTime.setLayoutData(gData);
		Label lblLine3 = new Label(cmpTime, SWT.NONE);
		lblLine3.setText("-");
		txtEventEndTime = new Text(cmpTime, SWT.SINGLE | SWT.BORDER);
		txtEventEndTime.setLayoutData(gData);

		grpParticipant.setText(Resources.getString("VEventSearchAdvanced.grpParticipant"));
		// Four columns put the first-name and last-name pairs side by side on one row.
		grpParticipant.setLayout(new GridLayout(4, false));

		Label lblParticipantFirstName = new Label(grpParticipant, SWT.NONE);
		lblParticipantFirstName.setText(Resources.getString("VEventSearchAdvanced.lblParticipantFirstName"));
		lblParticipantFirstName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtParticipantFirstName = new Text(grpParticipant, SWT.SINGLE | SWT.BORDER);
		txtParticipantFirstName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblParticipantLastName = new Label(grpParticipant, SWT.NONE);
		lblParticipantLastName.setText(Resources.getString("VEventSearchAdvanced.lblParticipantLastName"));
		lblParticipantLastName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtParticipantLastName = new Text(grpParticipant, SWT.SINGLE | SWT.BORDER);
		txtParticipantLastName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	@Override
	public void fillExp(S e){
		// A null expression is ignored; otherwise every criterion is overwritten, with null or
		// empty text where nothing was entered.
		if(e == null) return;

    DomCongregation congregation = vwrCongregation.getSelectedObject();
    // An ID is stored only when an object is selected and its index is above 0; the first entry or
    // no selection gives null.
    e.congregation.setValue(congregation != null && cmbCongregation.getSelectionIndex() > 0 ? congregation.getId() : null);

    // Document numbers are copied as raw text, empty strings included.
    e.documentNumberFrom.setValue(txtDocumentNumberFrom.getText());
    e.documentNumberTo.setValue(txtDocumentNumberTo.getText());

    // A selected ID of -1 is stored as null; the excluded state and the place follow the same
    // rule.
    e.state.setValue(vwrState.getSelectedObjectID() == -1 ? null :
				vwrState.getSelectedObjectID());
		e.stateExcept.setValue(vwrStateExcept.getSelectedObjectID() == -1 ? null :
				vwrStateExcept.getSelectedObjectID());

		// The picker's date and fuzzy date become the start and end of the application-date range;
		// the event date follows the same pattern.
		e.appDateStart.setValue(this.dpcAppDate.getSqlDate());
		e.appDateEnd.setValue(this.dpcAppDate.getSqlFuzzyDate());
		e.eventDateStart.setValue(this.dpcEventDate.getSqlDate());
		e.eventDateEnd.setValue(this.dpcEventDate.getSqlFuzzyDate());

		// The cast needs Util.strToTime to return a java.sql.Time or null.
		e.eventTimeStart.setValue((Time)Util.strToTime(this.txtEventBeginTime.getText()));
		e.eventTimeEnd.setValue((Time)Util.strToTime(this.txtEventEndTime.getText()));

		e.place.setValue(vwrPlace.getSelectedObjectID() == -1 ? null :
				vwrPlace.getSelectedObjectID());

		e.participantFirstName.setValue(this.txtParticipantFirstName.getText());
		e.participantLastName.setValue(this.txtParticipantLastName.getText());
	}

	@Override
	public void loadExp(S e){
		// Mirror of fillExp; each cast needs the expression to hold that type or null, and a Time
		// stored by fillExp reads back as a Date because Time extends Date.
		if(e == null) return;

		vwrCongregation.setSelectedObject((Integer)e.congregation.getValue());
		this.txtDocumentNumberFrom.setText(Util.d((String)e.documentNumberFrom.getValue()));
		this.txtDocumentNumberTo.setText(Util.d((String)e.documentNumberTo.getValue()));
		this.vwrState.setSelectedObject((Integer)e.state.getValue());
		this.vwrStateExcept.setSelectedObject((Integer)e.stateExcept.getValue());
		this.vwrPlace.setSelectedObject((Integer)e.place.getValue());

		// Range start and end go back into the picker's date and fuzzy date, the reverse of
		// fillExp.
		this.dpcAppDate.setDate((Date)e.appDateStart.getValue());
		this.dpcAppDate.setFuzzyDate((Date)e.appDateEnd.getValue());
		this.dpcEventDate.setDate((Date)e.eventDateStart.getValue());
		this.dpcEventDate.setFuzzyDate((Date)e.eventDateEnd.getValue());

		// Stored times are formatted back into the text fields with Util.timeToStr.
		this.txtEventBeginTime.setText(Util.timeToStr((Date)e.eventTimeStart.getValue()));
		this.txtEventEndTime.setText(Util.timeToStr((Date)e.eventTimeEnd.getValue()));

		this.txtParticipantFirstName.setText(Util.d((String)e.participantFirstName.getValue()));
		this.txtParticipantLastName.setText(Util.d((String)e.participantLastName.getValue()));
	}

	/**
	 * Replaces the place combo's entries; call after initControls, which creates vwrPlace.
	 */
	public void setEventLocations(List<DomEventLocation> locations){
		vwrPlace.setSource(locations);
	}

  @Override
  public void setCongregations(List<DomCongregation> congregations)
  {
    // Fills the congregation combo; fillExp treats its first entry as no filter.
    vwrCongregation.setSource(congregations);
  }

	/**
	 * Gives callers the place viewer itself, so they can read or change its selection and source
	 * directly.
	 */
	public DomComboViewer<DomEventLocation> getVwrPlace()
	{
		return vwrPlace;
	}
}

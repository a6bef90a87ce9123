/*
 * Shows one event's fields read-only and lets a chosen stored version replace them for comparison.
 * load fetches the current event and its list of versions through the abstract hooks. refresh
 * writes the current event into the text fields and stores the same strings as DiffText base
 * texts. loadHistory then overwrites the fields with the version picked by historyID, an index
 * into the same list whose order getHistory follows when it builds its labels. Subclasses add
 * their own pane beside the shared event group and supply the event type used to name states.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.DiffText;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * D is the current event type and DH the type of its stored versions; both extend DomEvent, so the
 * shared getters used below work on either.
 */
public abstract class VEventPreview<D extends DomEvent, DH extends DomEvent> extends VPreview
{
/**
 * Current event; this class never assigns it, so it comes only from a subclass's
 * setSelectedObject, and refresh does nothing while it is null.
 */
protected D selectedObject;
/**
 * Version last written into the fields by loadHistory; null until a historyID has been loaded.
 */
protected DH historicalObject;
/**
 * Versions returned by getHistoryList, replaced on each load that gets that far; getHistory and
 * loadHistory both index it, so a label's position in getHistory matches the historyID that shows
 * it.
 */
private List<DH> objectHistory;
  //controls
	private Text txtCongregation;
	private Text txtDocumentNumber;
	private Text txtState;
	private Text txtApplicationDate;
	private Text txtEventDate;
	private Text txtEventBeginTime;
	private Text txtEventEndTime;

	/**
	 * Six of the seven fields get a DiffText; the document number has none, and loadHistory never
	 * rewrites it.
	 */
	private DiffText  diffCongregation, diffstate, diffAppDate, diffEventDate,
	    diffEventStart, diffEventEnd;

	public VEventPreview(Composite parent)
  {
    this(parent, SWT.NONE);
  }

  public VEventPreview(Composite parent, int style)
  {
    super(parent, style);
  }

	@Override
	protected void initControls(){

		// Two columns: the shared event group first, then the subclass pane created after it.
		this.setLayout(new GridLayout(2, false));
		Group grpEvent = new Group(this, SWT.NONE);
		grpEvent.setText(Resources.getString("VEventPreview.grpEvent"));
		// Four columns hold two label/field pairs per row; rows with a single field span it over
		// the three remaining columns, and the time row is label, start, dash, end.
		grpEvent.setLayout(new GridLayout(4, false));
		grpEvent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		Label lblCongregation = new Label(grpEvent, SWT.NONE);
		lblCongregation.setText(Resources.getString("VEventPreview.lblCongregation"));

		lblCongregation.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtCongregation = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		txtCongregation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtCongregation.setEditable(false);
		Label lblDocumentNumber = new Label(grpEvent, SWT.NONE);
		lblDocumentNumber.setText(Resources.getString("VEventPreview.lblDocumentNumber"));
		lblDocumentNumber.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtDocumentNumber = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		txtDocumentNumber.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDocumentNumber.setEditable(false);

		Label lblState = new Label(grpEvent, SWT.NONE);
		lblState.setText(Resources.getString("VEventPreview.lblState"));
		lblState.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtState = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		txtState.setLayoutData(gridData);
		txtState.setEditable(false);

		Label lblApplicationDate = new Label(grpEvent, SWT.NONE);
		lblApplicationDate.setText(Resources.getString("VEventPreview.lblApplicationDate"));
		lblApplicationDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtApplicationDate = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		txtApplicationDate.setLayoutData(gridData);
		txtApplicationDate.setEditable(false);

		Label lblEventDate = new Label(grpEvent, SWT.NONE);
		lblEventDate.setText(Resources.getString("VEventPreview.lblEventDate"));
		lblEventDate.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtEventDate = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		txtEventDate.setLayoutData(gridData);
		txtEventDate.setEditable(false);

		Label lblEventTime = new Label(grpEvent, SWT.NONE);
		lblEventTime.setText(Resources.getString("VEventPreview.lblEventTime"));
		lblEventTime.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtEventBeginTime = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		txtEventBeginTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtEventBeginTime.setEditable(false);
		Label lblLine1 = new Label(grpEvent, SWT.NONE);
		lblLine1.setText("-");
		lblLine1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		txtEventEndTime = new Text(grpEvent, SWT.SINGLE | SWT.BORDER);
		txtEventEndTime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtEventEndTime.setEditable(false);

		// The subclass pane is created after the group, so it lands in the second column of this
		// composite; style 0 is passed on.
		Composite cmpSpecificPane = getSpecificPane(this, 0);
		cmpSpecificPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

		// Each wrapper takes its Text field, so these come after every field exists.
		diffCongregation = new DiffText(txtCongregation);
		diffstate = new DiffText(txtState);
		diffAppDate = new DiffText(txtApplicationDate);
		diffEventDate = new DiffText(txtEventDate);
		diffEventStart= new DiffText(txtEventBeginTime);
		diffEventEnd = new DiffText(txtEventEndTime);
	}

	protected abstract Composite getSpecificPane(Composite parent, int style);
	/**
	 * Type code that DomEventState.nameOf needs to turn a numeric state into its name for this
	 * kind of event.
	 */
	protected abstract int getEventType();

	@Override
  public List<String> getHistory()
  {
    // One "modified_on modified_by" label per version, in objectHistory order; before any load has
    // set the history the list is empty.
    List<String> historyList = new ArrayList<String>();
    if (this.objectHistory != null) {
      for (DH historyElement : objectHistory) {
        String s = Util.dateToStr(historyElement.getModified_on()) + " " +
            historyElement.getModified_by();
        historyList.add(s);
      }
    }
    return historyList;
  }

	@Override
	public void loadHistory(){
		// With no version chosen the fields keep what refresh wrote.
		if(this.historyID==null) return;
		// Needs load to have set objectHistory and historyID to be a valid index into it.
		this.historicalObject = this.objectHistory.get(super.historyID);

		String newCongregation = this.historicalObject.getCongregationName();
		String newState=DomEventState.nameOf(getEventType(), this.historicalObject.getState());
		String newAppDate = Util.dateToStr(this.historicalObject.getApplicationDate());
		// The fuzzy date is appended after " - " only when set, giving "<date> - <fuzzy date>",
		// otherwise the bare date; refresh builds the same string, so current and historical texts
		// have one shape.
		String newEventDate = Util.dateToStr(this.historicalObject.getEventDate())
		+(this.historicalObject.getEventFuzzyDate()!=null? " - " + Util.dateToStr(this.historicalObject.getEventFuzzyDate()): "");
		String newEventSatrt = Util.timeToStr(this.historicalObject.getEventStart());
		String newEvenEnd = Util.timeToStr(this.historicalObject.getEventEnd());

		// Only the texts change; the DiffText base texts keep the current values refresh stored.
		txtCongregation.setText(newCongregation);
		txtState.setText(newState);
		txtApplicationDate.setText(newAppDate);
		txtEventDate.setText(newEventDate);
		txtEventBeginTime.setText(newEventSatrt);
		txtEventEndTime.setText(newEvenEnd);
	}

	@Override
  public void refresh(){
		DomEvent event = this.selectedObject;
    // Nothing selected, as before load or when there was no object ID: the fields are left
    // unchanged.
    if (event == null) return;

    txtCongregation.setText(event.getCongregationName());
		txtDocumentNumber.setText(event.getDocNr());
		txtState.setText(DomEventState.nameOf(getEventType(), event.getState()));
		txtApplicationDate.setText(Util.dateToStr(event.getApplicationDate()));
		txtEventDate.setText(Util.dateToStr(event.getEventDate())
				+(event.getEventFuzzyDate()!=null? " - " + Util.dateToStr(event.getEventFuzzyDate()): ""));
		txtEventBeginTime.setText(Util.timeToStr(event.getEventStart()));
		txtEventEndTime.setText(Util.timeToStr(event.getEventEnd()));

		// The same strings become the base texts, so the DiffTexts still hold the current values
		// after loadHistory overwrites the fields.
		diffCongregation.setBaseText(event.getCongregationName());
		diffstate.setBaseText(DomEventState.nameOf(getEventType(), event.getState()));
		diffAppDate.setBaseText(Util.dateToStr(event.getApplicationDate()));
		diffEventDate.setBaseText(Util.dateToStr(event.getEventDate())
				+(event.getEventFuzzyDate()!=null? " - " + Util.dateToStr(event.getEventFuzzyDate()): ""));
		diffEventStart.setBaseText(Util.timeToStr(event.getEventStart()));
		diffEventEnd.setBaseText(Util.timeToStr(event.getEventEnd()));
	}

	@Override
  public void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound
  {
    // Without an object ID nothing is fetched, and selectedObject and objectHistory keep their
    // previous values.
    if (getObjectID() == null)return;
	  // The event is fetched before its history; if either hook throws SQLException or
	  // ObjectNotFound it propagates, and objectHistory is not replaced.
	  setSelectedObject(getObjectID());
    this.objectHistory = getHistoryList();
	}
	
	/**
	 * Fetches the event for this ID; as selectedObject has no other setter in this class, refresh
	 * shows nothing unless this assigns it.
	 */
	protected abstract void setSelectedObject(Integer id) throws SQLException, ObjectNotFound;
	
	/**
	 * The order of this list fixes the historyID indexes and the order of the getHistory labels.
	 */
	protected abstract List<DH> getHistoryList()  throws SQLException, ObjectNotFound;
}

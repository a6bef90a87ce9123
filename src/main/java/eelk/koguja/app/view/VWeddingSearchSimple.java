/*
 * A simple wedding search panel with only bride and groom surname fields. It copies those two
 * fields into a WeddingExpression and back, and it clears every other criterion of the expression
 * so that only surnames constrain the search. initControls builds the text fields, and fillExp,
 * loadExp and registerSubmitOnEnter all use those fields, so those methods must run after it. The
 * panel reports SearchMode.WEDDING and hands out fresh expressions through createExp.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.search.WeddingExpression;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VWeddingSearchSimple extends VSimpleSearch<WeddingExpression> {
	
	/**
	 * Holds the bride surname typed by the user; it is assigned in initControls and is null until
	 * then.
	 */
	private Text txtBrideSurename;
	private Text txtGroomSurename;
	
	public VWeddingSearchSimple(Composite parent) {
		this(parent, DEFAULT_STYLE);
	}

	public VWeddingSearchSimple(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	protected void initControls() {
		
		// A FormLayout places both label-field pairs on one row, with the bride pair on the left
		// half and the groom pair starting just right of the middle.
		FormLayout ltForm = new FormLayout();
		ltForm.marginWidth = 5;
		ltForm.marginHeight = 5;
		setLayout(ltForm);
		
		//Create labels and textboxes
		Label lblBrideSurename = new Label(this, SWT.LEFT);
		lblBrideSurename.setText(Resources.getString("VWeddingSearchSimple.lblBrideSurename"));
		txtBrideSurename = new Text(this, SWT.SINGLE | SWT.BORDER);
		txtBrideSurename.setTextLimit(MAX_TEXT_SIZE);
		
		Label lblGroomSurename = new Label(this, SWT.LEFT);
		lblGroomSurename.setText(Resources.getString("VWeddingSearchSimple.lblGroomSurename"));
		txtGroomSurename = new Text(this, SWT.SINGLE | SWT.BORDER);
		txtGroomSurename.setTextLimit(MAX_TEXT_SIZE);
		
		//Create layout for labels and textboxes
		FormData data;
		data = new FormData();
		// Centres the label vertically on its text field; with no left attachment, the label sits
		// at the left margin.
		data.top = new FormAttachment(txtBrideSurename, 0, SWT.CENTER);
		lblBrideSurename.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(lblBrideSurename, 5);
		// Ends the bride field 20 pixels left of the 50% line, which leaves a gap before the groom
		// label that starts 10 pixels right of that line.
		data.right = new FormAttachment(50, -20);
		txtBrideSurename.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtGroomSurename, 0, SWT.CENTER);
		data.left = new FormAttachment(50, 10);
		lblGroomSurename.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(lblGroomSurename, 5);
		// Stretches the groom field to the right edge of the panel.
		data.right = new FormAttachment(100, 0);
		txtGroomSurename.setLayoutData(data);
	
	}

	@Override
	public void fillExp(WeddingExpression e) {
		// A null expression is ignored, not rejected.
		if(e == null) return;
		
		//Ignore lblResultsStateFilter state
		e.state.setValue(null);
		e.stateExcept.setValue(null);
		
		//Ignore lblResultsDateApplication
		e.appDateStart.setValue(null);
		e.appDateEnd.setValue(null);
		
		//Ignore lblResultsDateWedding
		e.eventDateStart.setValue(null);
		e.eventDateEnd.setValue(null);
		
		//Ignore lblResultsTimeWedding
		e.eventTimeStart.setValue(null);
		e.eventTimeEnd.setValue(null);
		
		//Ignore lblResultsPlace
		e.place.setValue(null);
		
		//Search by bride's and groom's surenames only
		e.brideLastName.setValue(Util.c(txtBrideSurename.getText()));
		e.brideFirstName.setValue(null);
		e.groomLastName.setValue(Util.c(txtGroomSurename.getText()));
		e.groomFirstName.setValue(null);
		
		//Ignore birth dates
		e.brideBirthDate.setValue(null);
		e.groomBirthDate.setValue(null);
	}

	@Override
	public void loadExp(WeddingExpression e) {
		// Only the two surnames are shown, and the other criteria in the expression are left
		// unchanged. The cast requires brideLastName and groomLastName to hold a String or null.
		if(e == null) return;
		
		//Load surenames only
		txtBrideSurename.setText(Util.d((String)e.brideLastName.getValue()));
		txtGroomSurename.setText(Util.d((String)e.groomLastName.getValue()));
	}

	@Override
	public WeddingExpression createExp() {
		return new WeddingExpression();
	}

	@Override
	public SearchMode getMode() {
		return SearchMode.WEDDING;
	}

	@Override
	public void registerSubmitOnEnter(KeyListener keyListener) {
		// Both fields get the same listener, so a key press in either one can trigger submission.
		txtBrideSurename.addKeyListener(keyListener);
		txtGroomSurename.addKeyListener(keyListener);
	}

}

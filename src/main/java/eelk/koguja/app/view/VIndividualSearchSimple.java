/*
 * Abstract one-row search bar with only surname and given name, laid out with a FormLayout.
 * fillExp writes the two names into the shared IndividualEventExpression and nulls every other
 * criterion it sets, so filters from an advanced search are not carried over. loadExp reads back
 * only the names. registerSubmitOnEnter attaches the owner's key listener to both fields, so it
 * must be called after initControls has created them.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.IndividualEventExpression;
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

public abstract class VIndividualSearchSimple<S extends IndividualEventExpression>
		extends VSimpleSearch<S> {
	
	protected Label lblSurename;
	protected Text txtSurename;
	protected Label lblGivenName;
	protected Text txtGivenName;

	public VIndividualSearchSimple(Composite parent) {
		this(parent, 0);
	}

	public VIndividualSearchSimple(Composite parent, int style) {
		super(parent, style);
	}
	
	public void registerSubmitOnEnter( KeyListener keyListener ) {
		txtSurename.addKeyListener(keyListener);
		txtGivenName.addKeyListener(keyListener);
	}
	
	protected void initControls() {
		// Layout: the surname label sits at the left edge and its field runs to the 50% mark. The
		// given-name label starts 25 pixels past the middle and its field runs to the right edge.
		// Each label is vertically centred on its own field.
		FormLayout ltForm = new FormLayout();
		ltForm.marginWidth = 5;
		ltForm.marginHeight = 5;
		setLayout(ltForm);

		lblSurename = new Label(this, SWT.LEFT);
		lblSurename.setText(Resources.getString("VIndividualSearchSimple.lblSurename"));
		txtSurename = new Text(this, SWT.BORDER | SWT.SINGLE);
		// MAX_TEXT_SIZE comes from the base class and caps how many characters can be typed.
		txtSurename.setTextLimit(MAX_TEXT_SIZE);
		lblGivenName = new Label(this, SWT.LEFT);
		lblGivenName.setText(Resources.getString("VIndividualSearchSimple.lblGivenName"));
		txtGivenName = new Text(this, SWT.BORDER | SWT.SINGLE);
		txtGivenName.setTextLimit(MAX_TEXT_SIZE);
		
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(txtSurename, 0, SWT.CENTER);
		data.left = new FormAttachment(0, 0);
		lblSurename.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(lblSurename, 5);
		data.right = new FormAttachment(50, 0);
		txtSurename.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtGivenName, 0, SWT.CENTER);
		data.left = new FormAttachment(50, 25);
		lblGivenName.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(lblGivenName, 5);
		data.right = new FormAttachment(100, 0);
		txtGivenName.setLayoutData(data);
	}
	
	@Override
	public void fillExp( S e ) {
		if( e == null ) return;
		
		// Clear all search fields except the names shown in this dialog
		e.state.setValue(null);
		e.stateExcept.setValue(null);
		e.appDateStart.setValue(null);
		e.appDateEnd.setValue(null);
		e.eventDateStart.setValue(null);
		e.eventDateEnd.setValue(null);
		e.eventTimeStart.setValue(null);
		e.eventTimeEnd.setValue(null);
		e.place.setValue(null);
		e.lastName.setValue(Util.c(txtSurename.getText()));
		e.firstName.setValue(Util.c(txtGivenName.getText()));
		e.birthDate.setValue(null);
		e.ageFrom.setValue(null);
		e.ageTo.setValue(null);
		e.sex.setValue(null);
	}
	
	@Override
	public void loadExp( S e ) {	
		// Only the names are restored; the criteria nulled by fillExp are left as they are on the
		// expression.
		if( e == null ) return;
		
		txtSurename.setText(Util.d(e.lastName.getValue()));
		txtGivenName.setText(Util.d(e.firstName.getValue()));
	}
}

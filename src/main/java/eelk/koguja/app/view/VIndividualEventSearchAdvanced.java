/*
 * Abstract advanced-search panel that adds person criteria to the event search: surname, given
 * name, birth date, an age range and sex. getSpecificPane builds these controls in a titled group,
 * and the subclass supplies the title. fillExp copies the controls into an
 * IndividualEventExpression, then lets the base class fill its own part. loadExp does the reverse,
 * with the base class going first. The two sex check boxes behave like a radio pair through
 * widgetSelected. Sex is stored as 0 when male is ticked, 1 when female is ticked, and null when
 * neither is.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.IndividualEventExpression;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class VIndividualEventSearchAdvanced<S extends IndividualEventExpression> extends VEventSearchAdvanced<S> implements SelectionListener {
	private Text txtSurename;
	private Text txtGivenName;
	private Text txtDateOfBirth;
	private Text txtAgeBegin;
	private Text txtAgeEnd;
	private Button chkSexMale;
	private Button chkSexFemale;

	public VIndividualEventSearchAdvanced(Composite parent) {
		this(parent, 0);
	}

	public VIndividualEventSearchAdvanced(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * The pane is built fresh on each call and the fields are reassigned, so the accessors below
	 * read the controls from the latest call.
	 */
	protected Composite getSpecificPane(Composite parent, int style) {
		Composite specificPane = new Composite(parent, style);
		specificPane.setLayout(new FillLayout());

		Group grpIndividual = new Group(specificPane, SWT.NONE);
		grpIndividual.setText(getIndividualTitleName());
		// Four columns hold two label/field pairs per row: surname and given name, then birth date
		// and age. The sex label then takes the first cell of the third row, and its box composite
		// spans the other three.
		grpIndividual.setLayout(new GridLayout(4, false));

		Label lblSurename = new Label(grpIndividual, SWT.NONE);
		lblSurename.setText(Resources
				.getString("VIndividualEventSearchAdvanced.lblSurename"));
		lblSurename.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtSurename = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtSurename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblGivenName = new Label(grpIndividual, SWT.NONE);
		lblGivenName.setText(Resources
				.getString("VIndividualEventSearchAdvanced.lblGivenName"));
		lblGivenName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtGivenName = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtGivenName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblDateOfBirth = new Label(grpIndividual, SWT.NONE);
		lblDateOfBirth.setText(Resources
				.getString("VIndividualEventSearchAdvanced.lblDateOfBirth"));
		lblDateOfBirth.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtDateOfBirth = new Text(grpIndividual, SWT.BORDER | SWT.SINGLE);
		txtDateOfBirth.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblAge = new Label(grpIndividual, SWT.NONE);
		lblAge.setText(Resources.getString("VIndividualEventSearchAdvanced.lblAge"));
		lblAge.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// A nested grid with zero margins keeps the "from - to" age pair lined up with the single
		// fields around it.
		Composite age = new Composite(grpIndividual, SWT.NONE);
		GridLayout ageLayout = new GridLayout(3, false);
		ageLayout.marginWidth = 0;
		ageLayout.marginHeight = 0;
		age.setLayout(ageLayout);
		age.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtAgeBegin = new Text(age, SWT.BORDER | SWT.SINGLE);
		// A tiny widthHint combined with grabbing lets both age boxes share the spare width
		// instead of sizing to their content.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.widthHint = 10;
		txtAgeBegin.setLayoutData(data);
		Label lblDash = new Label(age, SWT.NONE);
		lblDash.setText("-");
		txtAgeEnd = new Text(age, SWT.BORDER | SWT.SINGLE);
		txtAgeEnd.setLayoutData(data);

		Label lblSex = new Label(grpIndividual, SWT.NONE);
		lblSex.setText(Resources.getString("VIndividualEventSearchAdvanced.lblSex"));
		lblSex.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Composite sexComposite = new Composite(grpIndividual, SWT.NONE);
		GridLayout sexLayout = new GridLayout(3, false);
		sexLayout.marginWidth = 0;
		sexLayout.marginHeight = 0;
		sexComposite.setLayout(sexLayout);
		// A new GridData is created here. horizontalSpan 3 makes the check boxes fill the rest of
		// the four-column row after the sex label.
		data = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END);
		data.horizontalSpan = 3;
		sexComposite.setLayoutData(data);
		chkSexMale = new Button(sexComposite, SWT.CHECK);
		chkSexMale.setText(Resources.getString("VIndividualEventSearchAdvanced.chkSexMale"));
		chkSexMale.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		// Both boxes report to widgetSelected, which clears the other box.
		chkSexMale.addSelectionListener(this);
		chkSexFemale= new Button(sexComposite, SWT.CHECK);
		chkSexFemale.setText(Resources.getString("VIndividualEventSearchAdvanced.chkSexFemale"));
		chkSexFemale.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		chkSexFemale.addSelectionListener(this);

		return specificPane;
	}
	
	protected abstract String getIndividualTitleName();

	@Override
	protected void initControls() {
		super.initControls();
	}

	@Override
	public void fillExp( S e ) {
		// A null expression is ignored and nothing is written.
		if( e == null ) return;
		
		e.lastName.setValue(Util.c(txtSurename.getText()));
		e.firstName.setValue(Util.c(txtGivenName.getText()));
		e.birthDate.setValue((Date)Util.strToDate(txtDateOfBirth.getText()));
		e.ageFrom.setValue(Util.i(txtAgeBegin.getText()));
		e.ageTo.setValue(Util.i(txtAgeEnd.getText()));
        // Male is tested first, but widgetSelected keeps both from being ticked at once. Example:
        // only female ticked gives 1; neither ticked gives null, meaning no sex filter.
        if(chkSexMale.getSelection())
        	e.sex.setValue(0);
        else if(chkSexFemale.getSelection())
        	e.sex.setValue(1);
        else
        	e.sex.setValue(null);

		// This class's fields are written first; then the base class fills its part of the same
		// expression.
		super.fillExp(e);
	}
	
	@Override
	public void loadExp( S e ) {	
		if( e == null ) return;

		// The base class loads its fields before the person fields are filled in.
		super.loadExp(e);
		
		txtSurename.setText(Util.d(e.lastName.getValue()));
		txtGivenName.setText(Util.d(e.firstName.getValue()));
		txtDateOfBirth.setText(Util.dateToStr((java.util.Date)e.birthDate.getValue()));
		txtAgeBegin.setText(Util.dInt(e.ageFrom.getValue()));
		txtAgeEnd.setText(Util.dInt(e.ageTo.getValue()));
		// Only 0 or 1 ticks a box, and the other box is then cleared. Null or any other value,
		// such as 2, clears both, which matches what fillExp writes back as null.
		if(e.sex.getValue() != null && (((int)e.sex.getValue()) == 0 || ((int)e.sex.getValue()) == 1)) {
			if(((int)e.sex.getValue()) == 0) {
				chkSexMale.setSelection(true);
				chkSexFemale.setSelection(false);
			} else if(((int)e.sex.getValue()) == 1) {
				chkSexFemale.setSelection(true);
				chkSexMale.setSelection(false);
			}
		} else {
			chkSexMale.setSelection(false);
			chkSexFemale.setSelection(false);
		}
	}

	/**
	 * This fires when a box is checked and also when it is unchecked. Unticking the only ticked
	 * box leaves both clear, so the sex criterion becomes null.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(chkSexMale == e.getSource()) {
			chkSexFemale.setSelection(false);
		} else if(chkSexFemale == e.getSource()) {
			chkSexMale.setSelection(false);
		}
	}

	/**
	 * Nothing is needed; check boxes are handled entirely in widgetSelected.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
}

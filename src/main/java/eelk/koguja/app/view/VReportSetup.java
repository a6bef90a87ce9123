/*
 * Builds a report setup form with a title field and three sort levels, each a combo of report
 * fields with a pair of ascending/descending radio buttons. A dispose listener saves the title
 * text, the three selected fields and each level's direction, so getReportTitle,
 * getReportParameters and getOrderFields still return the last values after the controls are gone.
 * setOrderFields fills all three combos from one list. getOrderFields then reads the levels in
 * order, writes the chosen direction onto each selected field and returns only the levels that
 * have a field.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomComboViewer;
import eelk.koguja.lib.model.DomReportField;
import eelk.koguja.lib.util.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VReportSetup extends View implements DisposeListener {

	/**
	 * Saved title, copied from txtTitle when that control is disposed; getReportTitle reads it
	 * only after disposal.
	 */
	private String reportTitle;	
	/**
	 * Saved selections for the first, second and third sort levels, each filled when its combo is
	 * disposed and used by getOrderFields once that combo is gone.
	 */
	private DomReportField f1;
	private DomReportField f2;
	private DomReportField f3;
	/**
	 * Saved directions, true meaning ascending; each is the inverse of its descending button's
	 * state at disposal.
	 */
	private boolean asc1, asc2, asc3;
	
	
	/**
	 * 
	 * @param parent
	 */
	public VReportSetup(Composite parent) {
		super(parent);								
	}			

	public VReportSetup(Composite parent, int style) {
		super(parent, style);								
	}
	
	// keeps the control values so they remain readable after the controls are disposed
	public void widgetDisposed(DisposeEvent e) {
		// Every tracked control registers this same listener, so the source is compared by
		// identity to find which value to save; the composite's own dispose event matches no
		// branch and saves nothing.
		Object s = e.getSource();
		
		if (txtTitle == s) {
			reportTitle = txtTitle.getText();
		}
		else if (cmbOrderFirst == s) {
			f1 = vwrOrderFirst.getSelectedObject();
		}
		else if (cmbOrderSecond == s) {
			f2 = vwrOrderSecond.getSelectedObject();
		}
		else if (cmbOrderThird == s) {
			f3 = vwrOrderThird.getSelectedObject();
		}
		else if (btnOrderFirstDesc == s) {
			// Only the descending button is kept, so direction is read from it alone: if neither
			// radio is selected, the level counts as ascending.
			asc1 = !btnOrderFirstDesc.getSelection();		
		}
		else if (btnOrderSecondDesc == s) {
			asc2 = !btnOrderSecondDesc.getSelection();		
		}
		else if (btnOrderThirdDesc == s) {
			asc3 = !btnOrderThirdDesc.getSelection();		
		}
	}
	
	public String getReportTitle() {
		// Before disposal the live text is returned; after it, the value saved in widgetDisposed.
		return txtTitle.isDisposed() ? reportTitle : txtTitle.getText();
	}
		
	/**
	 * 
	 * @param title
	 */
	public void setReportTitle(String title) {
		txtTitle.setText(title);
	}
		
	@Override
	protected void initControls() {
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		
		// A Group with no caption frames the title row; its two-column grid puts the label in the
		// first column and the stretching text field in the second.
		Composite cmpTitle = new org.eclipse.swt.widgets.Group(this, SWT.NONE);				 		
		cmpTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpTitle.setLayout(new GridLayout(2, false));
		
		Label lblTitle = new Label(cmpTitle, SWT.NONE);		
		lblTitle.setText(Resources.getString("VReportSetup.lblTitle"));
		lblTitle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));	
		txtTitle = new Text(cmpTitle, SWT.BORDER);
		txtTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		txtTitle.addDisposeListener(this);
		
		org.eclipse.swt.widgets.Group grpSort = new org.eclipse.swt.widgets.Group(this, SWT.NONE);				 
		grpSort.setText(Resources.getString("VReportSetup.grpSort"));
		grpSort.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns per sort row: label, combo wrapped by its viewer, and a nested two-column
		// composite holding the ascending and descending radios.
		grpSort.setLayout(new GridLayout(3, false));
		
		Label lblOrderFirst = new Label(grpSort, SWT.NONE);		
		lblOrderFirst.setText(Resources.getString("VReportSetup.lblOrderFirst"));
		lblOrderFirst.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));	
		cmbOrderFirst = new Combo(grpSort, SWT.BORDER);
		cmbOrderFirst.addDisposeListener(this);
		cmbOrderFirst.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrOrderFirst = new DomComboViewer<DomReportField>(cmbOrderFirst);
		Composite cmpOrderFirst = new Composite(grpSort, SWT.NONE);
		cmpOrderFirst.setLayout(new GridLayout(2, false));
		// The ascending button is not stored or listened to; it lets the user move the radio pair
		// off descending, and the direction is then read from the descending button.
		Button btnOrderFirstAsc = new Button(cmpOrderFirst, SWT.RADIO);		
		btnOrderFirstAsc.setText(Resources.getString("VReportSetup.btnOrderFirstAsc"));
 		btnOrderFirstDesc = new Button(cmpOrderFirst, SWT.RADIO);				
		btnOrderFirstDesc.addDisposeListener(this);
		btnOrderFirstDesc.setText(Resources.getString("VReportSetup.btnOrderFirstDesc"));		
		
		Label lblOrderSecond = new Label(grpSort, SWT.NONE);		
		lblOrderSecond.setText(Resources.getString("VReportSetup.lblOrderSecond"));
		lblOrderSecond.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));	
		cmbOrderSecond = new Combo(grpSort, SWT.BORDER);
		cmbOrderSecond.addDisposeListener(this);
		cmbOrderSecond.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		vwrOrderSecond = new DomComboViewer<DomReportField>(cmbOrderSecond);
		Composite cmpOrderSecond = new Composite(grpSort, SWT.NONE);
		cmpOrderSecond.setLayout(new GridLayout(2, false));
		Button btnOrderSecondAsc = new Button(cmpOrderSecond, SWT.RADIO);		
		btnOrderSecondAsc.setText(Resources.getString("VReportSetup.btnOrderSecondAsc"));
 		btnOrderSecondDesc = new Button(cmpOrderSecond, SWT.RADIO);	
 		btnOrderSecondDesc.addDisposeListener(this);
 		btnOrderSecondDesc.setText(Resources.getString("VReportSetup.btnOrderSecondDesc"));		
		
 		Label lblOrderThird = new Label(grpSort, SWT.NONE);		
		lblOrderThird.setText(Resources.getString("VReportSetup.lblOrderThird"));
		lblOrderThird.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));	
		cmbOrderThird = new Combo(grpSort, SWT.BORDER);
		cmbOrderThird.addDisposeListener(this);
		cmbOrderThird.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		vwrOrderThird = new DomComboViewer<DomReportField>(cmbOrderThird);
		Composite cmpOrderThird = new Composite(grpSort, SWT.NONE);
		cmpOrderThird.setLayout(new GridLayout(2, false));
		Button btnOrderThirdAsc = new Button(cmpOrderThird, SWT.RADIO);		
		btnOrderThirdAsc.setText(Resources.getString("VReportSetup.btnOrderThirdAsc"));
 		btnOrderThirdDesc = new Button(cmpOrderThird, SWT.RADIO);	
 		btnOrderThirdDesc.addDisposeListener(this);
 		btnOrderThirdDesc.setText(Resources.getString("VReportSetup.btnOrderThirdDesc"));
 		
 		this.addDisposeListener(this);			
	}

	public Map<String, Object> getReportParameters() {
		Map<String, Object> m = new HashMap<String, Object>();
		// Only the title is passed as a report parameter, under the key "TITLE".
		m.put("TITLE", getReportTitle());
		
		return m;
	}
	
	/**
	 * Each level takes its field from the viewer while the combo exists, otherwise from the saved
	 * value. Empty levels are skipped, so the list position does not match the level: with the
	 * first level unset and the third set to a field with descending chosen, the result is a
	 * one-element list holding that field with asc false.
	 */
	public List<DomReportField> getOrderFields() {		
		List<DomReportField> list = new ArrayList<DomReportField>();
		
		DomReportField field;
		
		if (cmbOrderFirst.isDisposed()) {
			field = f1;
		} else {
			field = vwrOrderFirst.getSelectedObject();
		}		
		
		if (field != null) {
			boolean asc;
			
			if (btnOrderFirstDesc.isDisposed()) {
				asc = asc1;
			} else {
				asc = !btnOrderFirstDesc.getSelection();
			}
			
			// The direction is written onto the field object itself, so the returned elements
			// carry their sort order; if one field is chosen at two levels, it ends with the later
			// level's direction.
			field.setAsc(asc);
			list.add(field);		
		}
		
		if (cmbOrderSecond.isDisposed()) {
			field = f2;
		} else {
			field = vwrOrderSecond.getSelectedObject();
		}				
		
		if (field != null) {
			boolean asc;
			
			if (btnOrderSecondDesc.isDisposed()) {
				asc = asc2;
			} else {
				asc = !btnOrderSecondDesc.getSelection();
			}
			
			field.setAsc(asc);
			list.add(field);		
		}
		
		if (cmbOrderThird.isDisposed()) {
			field = f3;
		} else {
			field = vwrOrderThird.getSelectedObject();
		}						

		if (field != null) {
			boolean asc;
			
			if (btnOrderThirdDesc.isDisposed()) {
				asc = asc3;
			} else {
				asc = !btnOrderThirdDesc.getSelection();
			}
			
			field.setAsc(asc);
			list.add(field);		
		}
		
		return list;
	}	
	
	/**
	 * 	 
	 * @param fields
	 */
	public void setOrderFields(List<DomReportField> fields) {						
		// All three viewers get the same field list, so any field can be picked at any level.
		vwrOrderFirst.setSource(fields);				
		vwrOrderSecond.setSource(fields);
		vwrOrderThird.setSource(fields);		
	}		
	
	/**
	 * Created in initControls; the getters and setters reach the controls through these fields.
	 */
	private Text txtTitle;
	
	private Combo cmbOrderFirst;
	private DomComboViewer<DomReportField> vwrOrderFirst;
	private Button btnOrderFirstDesc;
	
	private Combo cmbOrderSecond;
	private DomComboViewer<DomReportField> vwrOrderSecond;
	private Button btnOrderSecondDesc;
	
	private Combo cmbOrderThird;
	private DomComboViewer<DomReportField> vwrOrderThird;
	private Button btnOrderThirdDesc;	
}

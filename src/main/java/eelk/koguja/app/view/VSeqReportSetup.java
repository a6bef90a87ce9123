/*
 * Builds a report setup panel with a title field and three sort levels, each a combo of report
 * fields plus ascending and descending radio buttons. The view listens for the disposal of its key
 * controls and copies their state into plain fields at that moment. This lets getReportTitle,
 * getOrderFields and setOrderFields keep working after the widgets are gone, because each checks
 * isDisposed and uses either the live widget or the saved field. setOrderableFields gives all
 * three combos the same list of fields.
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

public class VSeqReportSetup extends View implements DisposeListener
{
	/**
	 * Copies of control values saved in widgetDisposed and read once the controls are disposed. f1
	 * to f3 and asc1 to asc3 belong to sort levels one to three.
	 */
	private String reportTitle;
	private DomReportField f1, f2, f3;
	private boolean asc1, asc2, asc3;

	private Text txtTitle;

	private Combo cmbOrderFirst;
	private DomComboViewer<DomReportField> vwrOrderFirst;
	private Button btnOrderFirstAsc;
	private Button btnOrderFirstDesc;

	private Combo cmbOrderSecond;
	private DomComboViewer<DomReportField> vwrOrderSecond;
	private Button btnOrderSecondAsc;
	private Button btnOrderSecondDesc;

	private Combo cmbOrderThird;
	private DomComboViewer<DomReportField> vwrOrderThird;
	private Button btnOrderThirdAsc;
	private Button btnOrderThirdDesc;

	public VSeqReportSetup(Composite parent)
	{
		super(parent);
	}

	public VSeqReportSetup(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	public void widgetDisposed(DisposeEvent e)
	{
		// Each registered control reports its own disposal, so the source tells which value to
		// save. The view itself is also registered but matches no branch.
		Object s = e.getSource();
		if(txtTitle == s)
			reportTitle = txtTitle.getText();
		else if(cmbOrderFirst == s)
			f1 = vwrOrderFirst.getSelectedObject();
		else if(cmbOrderSecond == s)
			f2 = vwrOrderSecond.getSelectedObject();
		else if(cmbOrderThird == s)
			f3 = vwrOrderThird.getSelectedObject();
		else if(btnOrderFirstDesc == s)
			asc1 = !btnOrderFirstDesc.getSelection();
		else if(btnOrderSecondDesc == s)
			asc2 = !btnOrderSecondDesc.getSelection();
		else if(btnOrderThirdDesc == s)
			asc3 = !btnOrderThirdDesc.getSelection();
	}

	public String getReportTitle()
	{
		// Uses the live text while the field exists and falls back to the copy saved in
		// widgetDisposed after that.
		return txtTitle.isDisposed()? reportTitle : txtTitle.getText();
	}

	public void setReportTitle(String title)
	{
		// Writes straight to the text control, so it has to be called while the controls still
		// exist.
		txtTitle.setText(title);
	}

	@Override
	protected void initControls()
	{
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);

		final Composite cmpTitle = new Group(this, SWT.NONE);
		cmpTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpTitle.setLayout(new GridLayout(2, false));
		Label lblTitle = new Label(cmpTitle, SWT.NONE);
		lblTitle.setText(Resources.getString("VSeqReportSetup.lblTitle"));
		lblTitle.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtTitle = new Text(cmpTitle, SWT.BORDER);
		txtTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtTitle.addDisposeListener(this);

		final Group grpSort = new Group(this, SWT.NONE);
		grpSort.setText(Resources.getString("VSeqReportSetup.grpSort"));
		grpSort.setLayoutData(new GridData(GridData.FILL_BOTH));
		grpSort.setLayout(new GridLayout(3, false));
		Label lblOrderFirst = new Label(grpSort, SWT.NONE);
		lblOrderFirst.setText(Resources.getString("VSeqReportSetup.lblOrderFirst"));
		lblOrderFirst.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// Each combo and each descending button registers the dispose listener so its value is
		// saved. The ascending buttons are not registered, since direction is read only from the
		// descending button.
		cmbOrderFirst = new Combo(grpSort, SWT.BORDER);
		cmbOrderFirst.addDisposeListener(this);
		cmbOrderFirst.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrOrderFirst = new DomComboViewer<DomReportField>(cmbOrderFirst);
		Composite cmpFirst = new Composite(grpSort, SWT.NONE);
		cmpFirst.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpFirst.setLayout(new GridLayout(2, false));
		btnOrderFirstAsc = new Button(cmpFirst, SWT.RADIO);
		btnOrderFirstAsc.setText(Resources.getString("VSeqReportSetup.btnOrderFirstAsc"));
		btnOrderFirstDesc = new Button(cmpFirst, SWT.RADIO);
		btnOrderFirstDesc.addDisposeListener(this);
		btnOrderFirstDesc.setText(Resources.getString("VSeqReportSetup.btnOrderFirstDesc"));
		Label lblOrderSecond = new Label(grpSort, SWT.NONE);
		lblOrderSecond.setText(Resources.getString("VSeqReportSetup.lblOrderSecond"));
		lblOrderSecond.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		cmbOrderSecond = new Combo(grpSort, SWT.BORDER);
		cmbOrderSecond.addDisposeListener(this);
		cmbOrderSecond.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrOrderSecond = new DomComboViewer<DomReportField>(cmbOrderSecond);
		Composite cmpSecond = new Composite(grpSort, SWT.NONE);
		cmpSecond.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpSecond.setLayout(new GridLayout(2, false));
		btnOrderSecondAsc = new Button(cmpSecond, SWT.RADIO);
		btnOrderSecondAsc.setText(Resources.getString("VSeqReportSetup.btnOrderSecondAsc"));
		btnOrderSecondDesc = new Button(cmpSecond, SWT.RADIO);
		btnOrderSecondDesc.addDisposeListener(this);
		btnOrderSecondDesc.setText(Resources.getString("VSeqReportSetup.btnOrderSecondDesc"));
		Label lblOrderThird = new Label(grpSort, SWT.NONE);
		lblOrderThird.setText(Resources.getString("VSeqReportSetup.lblOrderThird"));
		lblOrderThird.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		cmbOrderThird = new Combo(grpSort, SWT.BORDER);
		cmbOrderThird.addDisposeListener(this);
		cmbOrderThird.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		vwrOrderThird = new DomComboViewer<DomReportField>(cmbOrderThird);
		Composite cmpThird = new Composite(grpSort, SWT.NONE);
		cmpThird.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpThird.setLayout(new GridLayout(2, false));
		btnOrderThirdAsc = new Button(cmpThird, SWT.RADIO);
		btnOrderThirdAsc.setText(Resources.getString("VSeqReportSetup.btnOrderThirdAsc"));
		btnOrderThirdDesc = new Button(cmpThird, SWT.RADIO);
		btnOrderThirdDesc.addDisposeListener(this);
		btnOrderThirdDesc.setText(Resources.getString("VSeqReportSetup.btnOrderThirdDesc"));

		this.addDisposeListener(this);
	}

	public Map<String, Object> getReportParameters()
	{
		Map<String, Object> m = new HashMap<String, Object>();
		// The title is the only report parameter, stored under the key TITLE. Sort order is read
		// separately through getOrderFields.
		m.put("TITLE", getReportTitle());
		return m;
	}

	public void setOrderableFields(List<DomReportField> fields)
	{
		vwrOrderFirst.setSource(fields);
		vwrOrderSecond.setSource(fields);
		vwrOrderThird.setSource(fields);
	}

	public List<DomReportField> getOrderFields()
	{
		// Builds the list level by level and skips any level with no field, so the result holds
		// zero to three fields in level order. For example, an empty first combo and a second
		// combo set to field A with descending chosen give the one-element list [A] with asc
		// false.
		List<DomReportField> list = new ArrayList<DomReportField>();
		DomReportField field;
		boolean asc;
		if(cmbOrderFirst.isDisposed())
			field = f1;
		else
			field = vwrOrderFirst.getSelectedObject();
		if(field != null)
		{
			if(btnOrderFirstDesc.isDisposed())
				asc = asc1;
			else
				asc = !btnOrderFirstDesc.getSelection();
			// setAsc changes the returned field object itself; no copy is made here.
			field.setAsc(asc);
			list.add(field);
		}
		if(cmbOrderSecond.isDisposed())
			field = f2;
		else
			field = vwrOrderSecond.getSelectedObject();
		if(field != null)
		{
			if(btnOrderSecondDesc.isDisposed())
				asc = asc2;
			else
				asc = !btnOrderSecondDesc.getSelection();
			field.setAsc(asc);
			list.add(field);
		}
		if(cmbOrderThird.isDisposed())
			field = f3;
		else
			field = vwrOrderThird.getSelectedObject();
		if(field != null)
		{
			if(btnOrderThirdDesc.isDisposed())
				asc = asc3;
			else
				asc = !btnOrderThirdDesc.getSelection();
			field.setAsc(asc);
			list.add(field);
		}
		return list;
	}

	public void setOrderFields(List<DomReportField> fields)
	{
		// A null list changes nothing. A shorter list, or a null entry, leaves the matching levels
		// as they were.
		if(fields == null)
			return;

		if(fields.size() > 0 && fields.get(0) != null)
		{
			if(cmbOrderFirst.isDisposed())
				f1 = fields.get(0);
			else
				vwrOrderFirst.setSelectedObject(fields.get(0).getId());
			// If either radio button is gone, the direction is stored in asc1. Otherwise both
			// buttons are set, so exactly one of them ends up selected.
			if(btnOrderFirstAsc.isDisposed() || btnOrderFirstDesc.isDisposed())
				asc1 = fields.get(0).isAsc();
			else
			{
				btnOrderFirstAsc.setSelection(fields.get(0).isAsc());
				btnOrderFirstDesc.setSelection(!fields.get(0).isAsc());
			}
		}
		if(fields.size() > 1 && fields.get(1) != null)
		{
			if(cmbOrderSecond.isDisposed())
				f2 = fields.get(1);
			else
				vwrOrderSecond.setSelectedObject(fields.get(1).getId());
			if(btnOrderSecondAsc.isDisposed() || btnOrderSecondDesc.isDisposed())
				asc2 = fields.get(1).isAsc();
			else
			{
				btnOrderSecondAsc.setSelection(fields.get(1).isAsc());
				btnOrderSecondDesc.setSelection(!fields.get(1).isAsc());
			}
		}
		if(fields.size() > 2 && fields.get(2) != null)
		{
			if(cmbOrderThird.isDisposed())
				f3 = fields.get(2);
			else
				vwrOrderThird.setSelectedObject(fields.get(2).getId());
			if(btnOrderThirdAsc.isDisposed() || btnOrderThirdDesc.isDisposed())
				asc3 = fields.get(2).isAsc();
			else
			{
				btnOrderThirdAsc.setSelection(fields.get(2).isAsc());
				btnOrderThirdDesc.setSelection(!fields.get(2).isAsc());
			}
		}
	}
}

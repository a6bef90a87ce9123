/*
 * Bar of four equal-width buttons, laid out left to right as Clear, Add, Modify and Delete. No
 * listeners are attached here. Owning code fetches the buttons through the getters and wires up
 * their actions.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class VAddModDel extends View {
	private Button btnAdd, btnModify, btnDelete, btnClear;

	public Button getBtnAdd() {return btnAdd;}
	public Button getBtnClear() {return btnClear;}
	public Button getBtnDelete() {return btnDelete;}
	public Button getBtnModify() {return btnModify;}
	
	public VAddModDel(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VAddModDel(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void initControls() {
		// Four equal columns put all the buttons in one row, and the creation order below sets
		// their left-to-right order.
		setLayout(new GridLayout(4, true));
		btnClear = new Button(this, SWT.NONE);
		btnClear.setText(Resources.getGenString("Clear"));
		btnClear.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnAdd = new Button(this, SWT.NONE);
		btnAdd.setText(Resources.getGenString("Add"));
		btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnModify = new Button(this, SWT.NONE);
		btnModify.setText(Resources.getGenString("Modify"));
		btnModify.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnDelete = new Button(this, SWT.NONE);
		btnDelete.setText(Resources.getGenString("Delete"));
		btnDelete.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
}

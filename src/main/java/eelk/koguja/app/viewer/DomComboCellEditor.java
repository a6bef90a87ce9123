/*
 * Cell editor that shows a read-only combo of business objects and uses an object id as its value.
 * doSetValue selects the object with that Integer id, and doGetValue returns the selected object's
 * id or null. The CellEditor constructor calls createControl, so the combo and its viewer exist
 * before setSource is used.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DomComboCellEditor<D extends BusinessObject> extends CellEditor {

	private Combo cmbCombo;
	private DomComboViewer<D> vwrCombo;
	
	public DomComboCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		cmbCombo = new Combo(parent, SWT.READ_ONLY);
		vwrCombo = new DomComboViewer<D>(cmbCombo);
		return cmbCombo;
	}

	public DomComboViewer<D> getViewer() {
		return vwrCombo;
	}
	
	@Override
	public void doSetFocus() {
		cmbCombo.setFocus();
	}
	
	public void setSource(List<D> source) {
		vwrCombo.setSource(source);
	}

	@Override
	protected void doSetValue(Object value) {
		// The value must be an Integer or null; null clears the selection.
		vwrCombo.setSelectedObject((Integer)value);
	}
	
	@Override
	protected Object doGetValue() {
		D d = vwrCombo.getSelectedObject();
		return (d==null) ? null : Integer.valueOf(d.getId());
	}

}

/*
 * Base view that lists persons in a four-column table and records the one the user picks. A single
 * click stores the selected row in person. A double click also stores it, sets wasDblClickSelect
 * and closes the shell, so the owner can read the choice afterwards. Subclasses supply the rows
 * through setPersons, which needs the viewer that initControls creates and clears any earlier
 * choice.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public abstract class VAbstractSelectPerson extends View implements SelectionListener, ILoad, MouseListener {
	/**
	 * The last selected row, or null before any selection and after setPersons.
	 */
	private DomPerson person = null;
	/**
	 * Only a double click sets this, and setPersons does not clear it, so once true it stays true.
	 */
	private boolean wasDblClickSelect = false;
	private DomTableViewer <DomPerson> vwrPersons;
	private TableEx tblPersons;

	public DomPerson getPerson() {return person;}
	
	public boolean wasDblClickSelect() {return wasDblClickSelect;}
	
	@Override
	public Integer getObjectID() {
		// The ID comes from the current selection, so it is null when no person is chosen.
		return getPerson() != null? getPerson().getId() : null;
	}
	@Override
	public void setObjectID(Integer i) {}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// The source check limits this to the person table's own events.
		if (tblPersons.getTable() == e.getSource()) {
			person = vwrPersons.getSelectedObject();
			wasDblClickSelect = true;
			this.getShell().close();
		}
	}
	@Override
	public void mouseDown(MouseEvent e) {}
	@Override
	public void mouseUp(MouseEvent e) {}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (tblPersons.getTable() == e.getSource()) {
			// A single click updates the choice without closing, so person always tracks the
			// latest selected row.
			person = vwrPersons.getSelectedObject();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}
	
	public VAbstractSelectPerson(Composite parent) {
		super(parent);
	}

	public VAbstractSelectPerson(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(1, false));
		tblPersons = new TableEx(this, SWT.BORDER | SWT.FULL_SELECTION);
		tblPersons.setLayoutData(new GridData(GridData.FILL_BOTH));
		tblPersons.setHeaderVisible(true);
		tblPersons.setLinesVisible(true);
		tblPersons.getTable().addSelectionListener(this);
		tblPersons.getTable().addMouseListener(this);
		// Column order must match the indices in getColumnText below: last name, first name, birth
		// date, death date.
		TableColumn colName1 = new TableColumn(tblPersons.getTable(), SWT.CENTER); colName1.setText(Resources.getString("VSelectPerson.colName1"));
		TableColumn colName2 = new TableColumn(tblPersons.getTable(), SWT.CENTER); colName2.setText(Resources.getString("VSelectPerson.colName2"));
		TableColumn colName3 = new TableColumn(tblPersons.getTable(), SWT.CENTER); colName3.setText(Resources.getString("VSelectPerson.colName3"));
		TableColumn colName4 = new TableColumn(tblPersons.getTable(), SWT.CENTER); colName4.setText(Resources.getString("VSelectPerson.colName4"));
		vwrPersons = new DomTableViewer <DomPerson>(tblPersons.getTable(), 
				new DomLabelProvider <DomPerson>() {
					@Override
					public String getColumnText(Object element, int columnIndex) {
						if (element == null) return "";
						DomPerson person = (DomPerson) element;
						switch (columnIndex) {
							case 0: return person.getLastName();
							case 1: return person.getFirstName();
							case 2: return Util.dateToStr(person.getBirthDate());
							case 3: return Util.dateToStr(person.getDeathDate());
						}
						// Any index beyond the four columns gets an empty cell.
						return "";
					}
				});
	}

	protected void setPersons(List <DomPerson> value) {
		vwrPersons.setSource(value);
		// Clearing the selection and person keeps the choice from pointing at a row of the
		// previous list.
		vwrPersons.setSelectedObject(null);
		person = null;
	}
}

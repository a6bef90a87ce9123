/*
 * Shows a column of six toggle buttons, one per SearchMode, that behave like a radio group for
 * choosing what the main view searches. Each button carries its mode as widget data; a click reads
 * that mode, makes the clicked button the selected one through setMode, and passes the mode on to
 * the main view given by setMain. Persons is selected at start.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class VNavi extends View implements SelectionListener {

	/**
	 * Current mode; setMode compares against it, so initControls sets it along with the first
	 * button.
	 */
	private SearchMode mode;
	private VMain vwMain;

	private Button btnPersons;
	private Button btnBaptisms;
	private Button btnConfirmations;
	private Button btnWeddings;
	private Button btnFunerals;
	private Button btnDonations;

	public VNavi(Composite parent) {
		super(parent);
	}

	/**
	 * Returns early when the mode is unchanged; otherwise it selects each button whose data equals
	 * the new mode and clears the rest.
	 */
	public void setMode(SearchMode mode) {
		if (this.mode == mode) {
			return;
		}

		this.mode = mode;
		btnPersons.setSelection(mode.equals(btnPersons.getData()));
		btnBaptisms.setSelection(mode.equals(btnBaptisms.getData()));
		btnConfirmations.setSelection(mode.equals(btnConfirmations.getData()));
		btnWeddings.setSelection(mode.equals(btnWeddings.getData()));
		btnFunerals.setSelection(mode.equals(btnFunerals.getData()));
		btnDonations.setSelection(mode.equals(btnDonations.getData()));
	}

	public VMain getMain() {
		return vwMain;
	}

	public void setMain(VMain vw) {
		vwMain = vw;
	}

	/**
	 * Does nothing until setMain has been called. A toggle flips on every click, so clicking the
	 * already active button would deselect it; that case is set back to selected, because setMode
	 * returns early and would not restore it. The main view is told the mode on every click, even
	 * when it is unchanged.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (vwMain == null) {
			return;
		}

		if (e.getSource() instanceof Button) {
			Button btn = (Button) e.getSource();
			SearchMode mode = (SearchMode) btn.getData();
			if (mode == this.mode) {
				btn.setSelection(true);
			}
			setMode(mode);
			vwMain.setMode(this.mode);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(1, false));

		// Isikud
		btnPersons = new Button(this, SWT.TOGGLE);
		btnPersons.setText(Resources.getString("VNavi.btnPersons"));
		btnPersons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnPersons.setData(SearchMode.PERSON);
		btnPersons.addSelectionListener(this);
		// Persons starts pressed and mode is set directly rather than through setMode, so a later
		// setMode with PERSON does nothing.
		btnPersons.setSelection(true);
		mode = SearchMode.PERSON;

		// Ristimised
		btnBaptisms = new Button(this, SWT.TOGGLE);
		btnBaptisms.setText(Resources.getString("VNavi.btnBaptisms"));
		btnBaptisms.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnBaptisms.setData(SearchMode.BAPTISM);
		btnBaptisms.addSelectionListener(this);

		// Konfirmeerimised
		btnConfirmations = new Button(this, SWT.TOGGLE);
		btnConfirmations.setText(Resources.getString("VNavi.btnConfirmations"));
		btnConfirmations.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnConfirmations.setData(SearchMode.CONFIRMATION);
		btnConfirmations.addSelectionListener(this);

		// Laulatused
		btnWeddings = new Button(this, SWT.TOGGLE);
		btnWeddings.setText(Resources.getString("VNavi.btnWeddings"));
		btnWeddings.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnWeddings.setData(SearchMode.WEDDING);
		btnWeddings.addSelectionListener(this);

		// Matused
		btnFunerals = new Button(this, SWT.TOGGLE);
		btnFunerals.setText(Resources.getString("VNavi.btnFunerals"));
		btnFunerals.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnFunerals.setData(SearchMode.FUNERAL);
		btnFunerals.addSelectionListener(this);

		// Annetuste loetelu
		btnDonations = new Button(this, SWT.TOGGLE);
		btnDonations.setText(Resources.getString("VNavi.btnDonations"));
		btnDonations.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnDonations.setData(SearchMode.DONATION);
		btnDonations.addSelectionListener(this);
	}
}

/*
 * Shows a single-selection list of addresses tied to a person id and keeps the address the user
 * picks. The caller sets the id with setObjectID. load then fetches the relatives' addresses
 * through the lookup service, and refresh pushes them into the list viewer. Data access stays in
 * load and widget work in refresh. Each selection event copies the viewer's selected object into
 * address, which getAddress returns.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomListViewer;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.AddressLookupService;
import eelk.koguja.lib.service.ServiceResult;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class VSelectAddress extends View implements ILoad, SelectionListener
{
	private DomAddress address;
	private Integer personId;
	private List<DomAddress> addresses;

	private DomListViewer<DomAddress> vwrAddresses;

	private org.eclipse.swt.widgets.List lstAddresses;

	public VSelectAddress(Composite parent)
	{
		this(parent, SWT.NONE);
	}

	public VSelectAddress(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	protected void initControls()
	{
		setLayout(new GridLayout(1, false));

		lstAddresses = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		lstAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
		lstAddresses.addSelectionListener(this);
		vwrAddresses = new DomListViewer<DomAddress>(lstAddresses);
	}

	public DomAddress getAddress()
	{
		return address;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Only events from the list update address. A double-click or Enter arrives through
		// widgetDefaultSelected and takes the same path.
		if(lstAddresses == e.getSource())
			address = vwrAddresses.getSelectedObject();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
		widgetSelected(e);
	}

	@Override
	public Integer getObjectID()
	{
		return personId;
	}

	@Override
	public void setObjectID(Integer value)
	{
		personId = value;
	}

	private static final AddressLookupService addressLookupService = new AddressLookupService();

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound
	{
		// Without a person id there is nothing to look up. addresses keeps its previous value,
		// which is null before the first load, so refresh leaves the list alone.
		if(getObjectID() == null)
			return;

		ServiceResult<List<DomAddress>> result = addressLookupService.listRelativesAddresses(personId);
		// A failed service result becomes an SQLException with the error's message and cause,
		// matching the checked exceptions that load declares.
		if(result.isFailure())
			throw new SQLException(result.getError().getMessage(), result.getError().getCause());
		addresses = result.getValue();
	}

	@Override
	public void refresh()
	{
		if(addresses != null)
		{
			vwrAddresses.setSource(addresses);
			vwrAddresses.getViewer().refresh();
		}
	}
}

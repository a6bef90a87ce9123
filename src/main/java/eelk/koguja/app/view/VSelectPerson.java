/*
 * Lists public persons that match criteria supplied by the caller and shows them in the inherited
 * person list. The caller sets the criteria with setSearchCond before load. load queries the
 * person service and keeps the result in lstPersons, and refresh passes that list to setPersons.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

public class VSelectPerson extends VAbstractSelectPerson
{
	private static final PersonReadService personReadService = new PersonReadService();
	private String srchFirstName;
	private String srchLastName;
	private Date srchDate;
	private String srchCode;
	private boolean srchAll;

	private List<DomPerson> lstPersons;

	public VSelectPerson(Composite parent)
	{
		super(parent);
	}

	public VSelectPerson(Composite parent, int style)
	{
		super(parent, style);
	}

	public void setSearchCond(String firstName, String lastName, Date date, String code, boolean all)
	{
		srchFirstName = firstName;
		srchLastName = lastName;
		srchDate = date;
		srchCode = code;
		srchAll = all;
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound
	{
		p.beginTask(Resources.getMsgString("Load.PersonsForSelecting"), IProgressMonitor.UNKNOWN);

		// Only the first load queries the service. Once lstPersons is set, later loads keep the
		// cached list whatever criteria setSearchCond has stored since.
		if(lstPersons == null)
		{
			ServiceResult<List<DomPerson>> result = personReadService.listPublicPersons(srchFirstName, srchLastName,
					srchDate, srchCode, srchAll);
			if(result.isFailure())
				throw new SQLException(result.getError().getMessage(), result.getError().getCause());
			lstPersons = result.getValue();
		}
		p.done();
	}

	@Override
	public void refresh()
	{
		setPersons(lstPersons);
	}

	@Override
	protected void initControls()
	{
		super.initControls();
	}
}

/*
 * Lets the user search for officiants by first and last name and shows the matches in the person
 * list inherited from VAbstractSelectPerson. Pressing Search copies the two text fields and the
 * checkbox into fields. It then runs load through Operation.run with a progress monitor and calls
 * refresh, which hands the officiants list to setPersons. With the checkbox unticked, the search
 * covers users of the session's congregation. With it ticked, public persons are queried instead.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.DefaultServiceSessionProvider;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.UserReadService;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VSelectOfficiant extends VAbstractSelectPerson
{
	public static final Logger logger = LogManager.getLogger(VSelectOfficiant.class);

	private static final PersonReadService personReadService = new PersonReadService();
	private static final UserReadService userReadService = new UserReadService();

	/**
	 * Result of the last successful load. It is null until a search has run and is passed as is to
	 * setPersons.
	 */
	private List<DomPerson> officiants;
	/**
	 * Search criteria are taken from the controls when Search is pressed, so load works from those
	 * fixed values rather than reading the widgets.
	 */
	private String firstName = null;
	private String lastName = null;
	private boolean searchAll = false;

	public VSelectOfficiant(Composite parent)
	{
		super(parent);
	}

	public VSelectOfficiant(Composite parent, int style)
	{
		super(parent, style);
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound
	{
		// The amount of work is not known in advance, so the monitor runs as indeterminate.
		p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);

		if(searchAll)
		{
			// The two nulls leave the date and code criteria unset, and true is passed as the all
			// flag. This follows the same argument order VSelectPerson uses.
			ServiceResult<List<DomPerson>> result = personReadService.listPublicPersons(firstName, lastName, null,
					null, true);
			if(result.isFailure())
				throw new SQLException(result.getError().getMessage(), result.getError().getCause());
			officiants = result.getValue();
		} else
		{
			// The congregation id comes from a new session provider, asked on every load.
			int congId = new DefaultServiceSessionProvider().requireCongregationId();
			ServiceResult<List<DomPerson>> result = userReadService.congregationUsers(congId, firstName, lastName);
			if(result.isFailure())
				throw new SQLException(result.getError().getMessage(), result.getError().getCause());
			officiants = result.getValue();
		}
		p.done();
	}

	@Override
	public void refresh()
	{
		setPersons(officiants);
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// The superclass handles its own widgets first. The event source then decides between
		// searching and clearing the name fields.
		super.widgetSelected(e);

		if(btnSearch == e.getSource())
			search();
		else if(btnClear == e.getSource())
			clearSearchControls();
	}

	private Text txtLastName;
	private Text txtFirstName;
	private Button chkAllPersons;
	private Button btnSearch;
	private Button btnClear;

	@Override
	protected void initControls()
	{
		Composite cmpConditions = new Composite(this, SWT.NONE);
		cmpConditions.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpConditions.setLayout(new GridLayout(3, false));

		Label lblLastName = new Label(cmpConditions, SWT.NONE);
		lblLastName.setText(Resources.getString("VSelectOfficiant.lblLastName"));
		lblLastName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtLastName = new Text(cmpConditions, SWT.BORDER);
		txtLastName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnSearch = new Button(cmpConditions, SWT.PUSH);
		btnSearch.setText(Resources.getGenString("Search"));
		btnSearch.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnSearch.addSelectionListener(this);
		Label lblFirstName = new Label(cmpConditions, SWT.NONE);
		lblFirstName.setText(Resources.getString("VSelectOfficiant.lblFirstName"));
		lblFirstName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		txtFirstName = new Text(cmpConditions, SWT.BORDER);
		txtFirstName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnClear = new Button(cmpConditions, SWT.PUSH);
		btnClear.setText(Resources.getGenString("Clear"));
		btnClear.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnClear.addSelectionListener(this);
		new Label(cmpConditions, SWT.NONE);
		chkAllPersons = new Button(cmpConditions, SWT.CHECK);
		chkAllPersons.setText(Resources.getString("VSelectOfficiant.chkAllPersons"));
		chkAllPersons.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Called after the search row is built, so the inherited controls are created after it.
		super.initControls();
	}

	private void search()
	{
		firstName = txtFirstName.getText();
		lastName = txtLastName.getText();
		searchAll = chkAllPersons.getSelection();
		// load throws the checked SQLException and ObjectNotFound, which this run method cannot
		// pass on. Both are caught inside the runnable, the monitor is closed, and the error goes
		// to SwtExceptionHandler with a matching message.
		Operation.run(getShell(), true, new IRunnableWithProgress()
		{
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException
			{
				try
				{
					load(p);
					p.done();
				} catch(SQLException ex)
				{
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Search"));
				} catch(ObjectNotFound ex)
				{
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}
		});
		// Runs after Operation.run returns and shows whatever officiants now holds. If load failed
		// before assigning, that is still the previous result.
		refresh();
	}

	private void clearSearchControls()
	{
		// Only the name fields are cleared; the checkbox and the shown results stay as they are.
		txtFirstName.setText("");
		txtLastName.setText("");
	}
}

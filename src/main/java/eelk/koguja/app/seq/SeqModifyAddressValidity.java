/*
 * Runs a two-dialog sequence that changes the validity period of an address. exec first shows the
 * address and the persons using it. When more than one person uses the address, the user chooses
 * whether to apply the change to all of them, which sets the global flag; otherwise the flag is
 * false. The user then edits a from/to range, seeded from validFrom/validTo, and the result is
 * stored back in those fields. Only when the flag is set does save write the range for every
 * person on the address, through the lookup service inside a progress operation.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSetValidityPeriodAddress;
import eelk.koguja.app.dlg.DlgValidityAddress;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.AddressLookupService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyAddressValidity extends SeqManageAddress
{
	public static final Logger logger = LogManager.getLogger(SeqModifyAddressValidity.class);
	/**
	 * One service instance is shared by every instance of this sequence.
	 */
	private static final AddressLookupService addressLookupService = new AddressLookupService();

	private Date validFrom;
	private Date validTo;

	/**
	 * The anonymous runnable in save cannot assign a local variable, so it reports its outcome
	 * here and save reads the field once Operation.run returns.
	 */
	private boolean saveSucceeded;

	/**
	 * Both dialogs are built on the first exec and reused on later runs.
	 */
	private DlgValidityAddress dlgValidityAddress;
	private DlgSetValidityPeriodAddress dlgValidityPeriod;

	public SeqModifyAddressValidity(Shell parent)
	{
		super(parent);
	}

	public Date getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(Date value)
	{
		validFrom = value;
	}

	public Date getValidTo()
	{
		return validTo;
	}

	public void setValidTo(Date value)
	{
		validTo = value;
	}

	@Override
	protected SeqResult exec()
	{
		if (dlgValidityAddress == null)
			dlgValidityAddress = new DlgValidityAddress(modalParent.getShell());
		dlgValidityAddress.setAddressText(getAddress().toString());
		List<DomPerson> lstPersonsOnAddress = getPersonsUsingAddress();
		// A null list means the person lookup failed, so the sequence ends as failed rather than
		// cancelled.
		if (lstPersonsOnAddress == null)
			return SeqResult.SeqFailed;
		dlgValidityAddress.setPersons(lstPersonsOnAddress);

		// Ask the user whether to change the validity for all persons
		if (lstPersonsOnAddress.size() > 1)
		{
			// Cancelling the choice dialog ends the whole sequence before the period dialog is
			// shown.
			if (dlgValidityAddress.open() != Window.OK)
				return SeqResult.SeqCancelled;
			setGlobal(dlgValidityAddress.validateAll());
		}
		else
			setGlobal(false);

		// Ask the user for new validity range
		if (dlgValidityPeriod == null)
			dlgValidityPeriod = new DlgSetValidityPeriodAddress(modalParent.getShell());
		// create runs on every exec, before the view is seeded with the current dates.
		dlgValidityPeriod.create();
		dlgValidityPeriod.getView().setValidFrom(getValidFrom());
		dlgValidityPeriod.getView().setValidTo(getValidTo());
		dlgValidityPeriod.getView().refresh();
		if (dlgValidityPeriod.open() != Window.OK)
			return SeqResult.SeqCancelled;
		setValidFrom(dlgValidityPeriod.getView().getValidFrom());
		setValidTo(dlgValidityPeriod.getView().getValidTo());

		// Modify the assigned validity range to all assigned persons
		if (isGlobal())
			if (!save())
				return SeqResult.SeqFailed;

		return SeqResult.SeqCompleted;
	}

	private boolean save()
	{
		// This is reset on each call so an earlier failure does not carry over; only the catch
		// block clears it.
		saveSucceeded = true;
		Operation.run(parent, true, new IRunnableWithProgress()
		{
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException,
					InterruptedException
			{
				try
				{
					p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);

					Date from = getValidFrom();
					Date to = getValidTo();
					// Each java.util.Date becomes a java.sql.Date with the same millisecond value;
					// a null bound stays null.
					ServiceResult<Void> result = addressLookupService.modifyAllAddressValidity(getAddress().getId(),
							from == null ? null : new java.sql.Date(from.getTime()),
							to == null ? null : new java.sql.Date(to.getTime()));

					p.done();
					// A failed service result is rethrown as an SQLException, so it goes through
					// the same catch path as a thrown one: it is reported, logged and flagged as a
					// failure.
					if (result.isFailure())
						throw new SQLException(result.getError().getMessage(), result.getError().getCause());
				}
				catch (SQLException ex)
				{
					// beginTask was called, so the monitor is also closed on the error path.
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					saveSucceeded = false;
				}
			}
		});
		return saveSucceeded;
	}
}

package eelk.koguja.app.util.util;

import eelk.koguja.lib.service.AuthorizationService;
import eelk.koguja.lib.service.DocumentNumberService;
import eelk.koguja.lib.service.ServiceError;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Database checking utilities for the application GUI layer.
 */
public class DbUtil implements IDbUtil
{
	/**
	 * Shared by every check; the flags and error below are likewise static, so all checks in this
	 * class share one set of state.
	 */
	private static final Logger logger = LogManager.getLogger(DbUtil.class);
	private static final AuthorizationService authorizationService = new AuthorizationService();
	private static final DocumentNumberService documentNumberService = new DocumentNumberService();
	
	/**
	 * Each flag carries the outcome of a runnable back to its caller, since run() cannot return a
	 * value. It is written inside the runnable and read after Operation.run.
	 */
	private static boolean isSuperuser;
	private static boolean checkUserCong;
	private static boolean checkUserPerson;
	private static boolean checkUserBaptism;
	private static boolean checkUserConfirmation;
	private static boolean checkUserWedding;
	private static boolean checkUserFuneral;
	private static boolean checkUserDonation;
	/**
	 * Set by applyResult inside a runnable, then reported and cleared by showLastError. Every
	 * check shares this one slot, so each check reports it before the next check can overwrite it.
	 */
	private static ServiceError lastError;

	// ----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Checks if user is a superuser.
	 * <p>
	 * If user is not a superuser, this function shows message dialog about restricted operation.
	 * 
	 * @param shell Shell for message dialog
	 * @return True if user is a superuser.
	 */
	public static boolean isSuperuser(Shell shell)
	{
		return isSuperuser(shell, true);
	}
	
	/**
	 * Checks if user is a superuser.
	 * 
	 * @param shell Shell for message dialog
	 * @param isErrorRaised True if message dialog is wanted when user is not a superuser.
	 * @return True if user is a superuser.
	 */
	public static boolean isSuperuser(Shell shell, boolean isErrorRaised)
	{
		// The service call runs inside a progress operation. Its result reaches this method only
		// through the isSuperuser field and lastError.
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("CreatingObject"), -1);

				ServiceResult<Boolean> result = authorizationService.isSuperuser();
				applyResult(result, Boolean.FALSE);
				// Only a successful result holding TRUE grants superuser status. A failed call or
				// a null value counts as not superuser.
				isSuperuser = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		// Any service failure is reported before the restricted-operation dialog. After a failure
		// the user sees the error first and then the denial.
		showLastError();
		
		// Passing false for isErrorRaised lets callers test the status without any dialog. A
		// service error is still reported by showLastError.
		if(!isSuperuser && isErrorRaised)
		{
			MessageDialog.openInformation(shell, Resources.getInfoMsgTitle(), Resources.getErrString("RestrictedOperation")); //$NON-NLS-1$
		}
		return isSuperuser;
	}

	// ----------------------------------------------------------------------------------------------------------------

	
	/**
	 * Checks if user has permission to access congregation data. Shows information dialog if access is denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserCong(final Permission permission, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString(""), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserCong(permission);
				applyResult(result, Boolean.FALSE);
				// A failed service call leaves the flag false. The no-access dialog below then
				// appears even though the cause was an error, not a denial.
				checkUserCong = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		showLastError();
		
		if(!checkUserCong)
		{
			// msgKey stays empty for any permission other than the four listed.
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Congregation"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Congregation"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Congregation"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Congregation"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserCong;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks if user has permission to access data of specified person. Shows information dialog if access is denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param personId ID of person to access.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserPerson(final Permission permission, final int personId, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("Load.PersonAccess"), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserPerson(permission, personId);
				applyResult(result, Boolean.FALSE);
				// As in the congregation check, only a successful TRUE grants access. Failure and
				// null both deny.
				checkUserPerson = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		// Reported before the no-access dialog, so on failure the user sees both, in that order.
		showLastError();
		
		if(!checkUserPerson)
		{
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Person"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Person"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Person"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Person"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserPerson;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks if user has permission to access data of specified baptism. Shows information dialog if access is denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param baptismId ID of baptism to access.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserBaptism(final Permission permission, final int baptismId, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("Load.BaptismAccess"), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserBaptism(permission, baptismId);
				applyResult(result, Boolean.FALSE);
				checkUserBaptism = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		showLastError();
		
		if(!checkUserBaptism)
		{
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Baptism"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Baptism"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Baptism"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Baptism"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserBaptism;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks if user has permission to access data of specified confirmation. Shows information dialog if access is
	 * denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param confirmationId ID of confirmation to access.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserConfirmation(final Permission permission, final int confirmationId, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("Load.ConfirmationAccess"), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserConfirmation(permission, confirmationId);
				applyResult(result, Boolean.FALSE);
				checkUserConfirmation = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		showLastError();
		
		if(!checkUserConfirmation)
		{
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Confirmation"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Confirmation"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Confirmation"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Confirmation"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserConfirmation;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks if user has permission to access data of specified wedding. Shows information dialog if access is denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param weddingId ID of wedding to access.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserWedding(final Permission permission, final int weddingId, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("Load.WeddingAccess"), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserWedding(permission, weddingId);
				applyResult(result, Boolean.FALSE);
				checkUserWedding = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		showLastError();
		
		if(!checkUserWedding)
		{
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Wedding"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Wedding"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Wedding"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Wedding"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserWedding;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks if user has permission to access data of specified funeral. Shows information dialog if access is denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param funeralId ID of funeral to access.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserFuneral(final Permission permission, final int funeralId, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("Load.FuneralAccess"), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserFuneral(permission, funeralId);
				applyResult(result, Boolean.FALSE);
				checkUserFuneral = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		showLastError();
		
		if(!checkUserFuneral)
		{
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Funeral"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Funeral"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Funeral"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Funeral"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserFuneral;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks if user has permission to access data of specified donation. Shows information dialog if access is denied.
	 * 
	 * @param permission Permission type to access data.
	 * @param donationId ID of donation to access.
	 * @param shell Shell for message dialog
	 * @return True if user has permission to access data.
	 */
	public static boolean checkUserDonation(final Permission permission, final int donationId, Shell shell)
	{
		IRunnableWithProgress r = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getMsgString("Load.DonationAccess"), -1); //$NON-NLS-1$

				ServiceResult<Boolean> result = authorizationService.checkUserDonation(permission, donationId);
				applyResult(result, Boolean.FALSE);
				checkUserDonation = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				p.done();
			}
		};
		Operation.run(shell, true, r);
		showLastError();
		
		if(!checkUserDonation)
		{
			String msgKey = ""; //$NON-NLS-1$
			if(permission == Permission.Read)
				msgKey = "Err.NoReadAccess.Donation"; //$NON-NLS-1$
			else if(permission == Permission.Write)
				msgKey = "Err.NoWriteAccess.Donation"; //$NON-NLS-1$
			else if(permission == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Donation"; //$NON-NLS-1$
			else if(permission == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Donation"; //$NON-NLS-1$
			GuiUtil.informationDialog(shell, msgKey);
		}
		return checkUserDonation;
	}
	
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Calculates next doc nr for passed current doc nr.
	 * 
	 * @param docNr Current doc nr to calculate next one.
	 * @return Next doc nr for passed current one.
	 * @throws SQLException
	 */
	public static String getNextDocNr(String docNr) throws SQLException
	{
		// Failures surface as SQLException. An SQLException cause is rethrown as is; any other
		// failure is wrapped with the service message. A null result gets the generic message.
		ServiceResult<String> result = documentNumberService.getNextDocNr(docNr);
		if(result != null && result.isSuccess())
			return result.getValue();
		ServiceError error = result == null ? null : result.getError();
		// Rethrowing the original keeps its SQL state and vendor error code.
		if(error != null && error.getCause() instanceof SQLException)
			throw (SQLException)error.getCause();
		throw new SQLException(error == null ? "Loading next document number failed." : error.getMessage(), //$NON-NLS-1$
				error == null ? null : error.getCause());
	}

	/**
	 * Remembers error of passed service result to be shown later by {@link #showLastError()}.
	 */
	private static <T> void applyResult(ServiceResult<T> result, T fallbackValue)
	{
		if(result == null)
		{
			// A null result is still recorded as an error, so showLastError has something to
			// report.
			lastError = eelk.koguja.lib.service.ServiceError.infrastructure("Database operation failed: empty service result."); //$NON-NLS-1$
			return;
		}
		// Replaces, rather than adds to, any error already remembered.
		lastError = result.getError();
	}

	/**
	 * Reports remembered service error, if any, and clears it.
	 */
	private static void showLastError()
	{
		if(lastError == null)
			return;
		// The exception handler needs a Throwable. When the error has no cause, a RuntimeException
		// carrying its message takes its place.
		Throwable cause = lastError.getCause() == null ? new RuntimeException(lastError.getMessage()) : lastError.getCause();
		SwtExceptionHandler.instance().Ex(cause, logger, lastError.getMessage());
		// Cleared so that the next check does not report the same error again.
		lastError = null;
	}
}

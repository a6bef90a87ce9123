/*
 * Base for address sequences. It holds the address being worked on, the owning person id and a
 * global flag. It also looks up, through PersonReadService, the public persons that use the
 * current address. Both lookup helpers dereference getAddress(), so an address must be set before
 * calling them.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqManageAddress extends Sequence
{
	public static final Logger logger = LogManager.getLogger(SeqManageAddress.class);
	private static final PersonReadService personReadService = new PersonReadService();
	private DomAddress address;
	/**
	 * An Integer, so the absence of a person is represented as null.
	 */
	private Integer personId;
	private boolean isGlobal = false;
	
	public SeqManageAddress(Shell parent) 
	{
		super(parent);
	}
	
	public DomAddress getAddress()
	{
		return address;
	}
	
	public void setAddress(DomAddress value)
	{
		address = value;
	}
	
	/**
	 * Counts the persons using the current address. A failed lookup is reported and counted as 0,
	 * and so is a null list.
	 */
	@Deprecated
	protected int getAddressUsedCount()
	{
		try
		{
			var result = personReadService.listPublicPersonsWithAddress(getAddress().getId());
			if (result.isFailure()) {
				throw new SQLException(result.getError().getMessage(), result.getError().getCause());
			}
			return result.getValue() == null ? 0 : result.getValue().size();
		}
		catch (SQLException ex)
		{
			SwtExceptionHandler.instance().Ex(ex, logger, Resources.getString("Load"));
			return 0;
		}
	}
	
	/**
	 * Returns the list as the service gives it, or null after reporting a failure.
	 */
	protected List<DomPerson> getPersonsUsingAddress() 
	{
		try
		{
			var result = personReadService.listPublicPersonsWithAddress(getAddress().getId());
			if (result.isFailure()) {
				throw new SQLException(result.getError().getMessage(), result.getError().getCause());
			}
			return result.getValue();
		}
		catch (SQLException ex)
		{
			SwtExceptionHandler.instance().Ex(ex, logger, Resources.getString("Load"));
			return null;
		}
	}
	
	public Integer getPersonId() {
		return personId;
	}

	public void setPersonId(Integer value) {
		this.personId = value;
	}
	
	public boolean isGlobal()
	{
		return isGlobal;
	}
	
	/**
	 * Only subclasses may change the flag; other code can only read it.
	 */
	protected void setGlobal(boolean value)
	{
		isGlobal = value;
	}
}

package eelk.koguja.lib.util;

import org.apache.logging.log4j.Logger;

/**
 * Haldab errori tekitanud olukorda. Teeb sellest sirvalt mingisuguse logi
 */
public class ExceptionHandler implements iExceptionHandler
{
	private static ExceptionHandler instance = null;
	
	public static ExceptionHandler instance() 
	{
		// Created on first use; later calls return the same instance.
		if (instance == null)
		{
			instance = new ExceptionHandler();
		}
		
		return instance;
	}
	
	/**
	 * Teateid ei kuvata.
	 */
	@Override
	public void showMessage(String msg)
	{
		
	}
	
	@Override
	public void Ex(Throwable t, Logger l, String msg, Object... arguments)
	{
		// Delegates to the shared static handler, passing this instance as the handler.
		iExceptionHandler.handleException(t, l, this, msg, arguments);
	}
}

/*
 * Looks up interface strings in one properties bundle held in a static field. loadResources must
 * succeed before lookups return real text. Until then, and for any key that is absent, every
 * getter returns "?". The Gen, Err and Msg helpers add a prefix and a dot to the key before
 * calling getString. The caption getters read fixed keys under the Gen prefix.
 */
package eelk.koguja.lib.util;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * Keelestringide jaoks.
 * 
 */
public class Resources
{
    public static final String CANNOT_LOAD_RESOURCES = "Unable to load resources! Program will shut down immediately.";

    public static final String MISSING_STRING_VALUE = "?";

    private final static String RESOURCES_FILE = "eelk/koguja/lang/koguja_et.properties";

	private final static String DEFAULT_ERROR_CAPTION = "Error";
	public final static Logger logger = LogManager.getLogger(Resources.class);

    /**
     * Shared by all callers and null until a load succeeds. The field is assigned only after the
     * bundle has been read, so a failed later load leaves the earlier bundle in use.
     */
    private static PropertyResourceBundle resources;

	private static final String ERR_MSG_KEY = "ErrorCaption";
	private static final String INFO_MSG_KEY = "InformationCaption";
	private static final String WARN_MSG_KEY = "WarningCaption";
	private static final String QST_MSG_KEY = "QuestionCaption";	

	/**
	 * Ressursivõtme prefiks (üldised stringid, tõeväärtused jmt).
	 */
	private static final String GENERAL_STRING = "Gen";
	
	/**
	 * Ressursivõtme prefiks (erroristringid).
	 */
	private static final String ERROR_STRING = "Err";
	
	/**
	 * Ressursivõtme prefiks (teatestringid).
	 */
	private static final String MESSAGE_STRING = "Msg";	
		
    public static boolean loadResources()
    {
    	return loadResources(RESOURCES_FILE);
    }
    
    public static boolean loadResources(String fileName)
    {
    	try
    	{
            // Util.getResource tries the class path first and then a file path. For a blank name
            // it returns null, so openStream fails and the catch below returns false.
            URL t = Util.getResource(fileName);
            resources = new PropertyResourceBundle(t.openStream());

            return true;
        }
        catch (Exception ex)
        {
        	iExceptionHandler.handleException(ex, logger, null, "Failed to load resource file {0}", fileName);
        	
            return false;
        }
    }

    public static String getString(String key)
    {
    	if (resources == null)
    	{
    		return MISSING_STRING_VALUE;
    	}

        try
        {
            // An absent key throws MissingResourceException, which is caught below and turned into
            // "?".
            return resources.getString(key);
        }
        catch (MissingResourceException ex)
        {
        	return MISSING_STRING_VALUE;
        }
    }

    public static String getGenString(String key)
    {
    	// For example, getGenString("true") looks up the key "Gen.true".
    	return getString(GENERAL_STRING + "." + key);
    }
    
    public static String getErrString(String key)
    {
    	return getString(ERROR_STRING + "." + key);
    }    
    
    /**
     * Tagastab veateate pealkirja.
     */
    public static String getErrMsgTitle()
    {
    	String result = getGenString(ERR_MSG_KEY);

        // Only the error caption falls back to "Error". The info, warning and question captions
        // return "?" when their key is absent.
        if (result.equals(MISSING_STRING_VALUE))
            return DEFAULT_ERROR_CAPTION;
        else
            return result;
    }

    public static String getInfoMsgTitle()
    {
    	return getGenString(INFO_MSG_KEY);
    }

    public static String getWarnMsgTitle()
    {
    	return getGenString(WARN_MSG_KEY);
    }

    public static String getQuestMsgTitle()
    {
    	return getGenString(QST_MSG_KEY);
    }

    public static String getMsgString(String key)
    {
    	return getString(MESSAGE_STRING + "." + key);
    }
    
    public static ResourceBundle getBundle()
    {
    	// Returns null until loadResources has succeeded.
    	return resources;
    }
}

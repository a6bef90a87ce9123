package eelk.koguja.app.preference.preference;

import eelk.koguja.lib.preference.IPreference;
import eelk.koguja.lib.preference.IPreferenceStore;

import java.io.File;
import java.io.IOException;

/**
 * This class implements an IPreference
 * 
 */
public class Preferences implements IPreference
{
    /**
     * The singleton instance of this class.
     */
    private static final Preferences mPrefs = new Preferences();
    /**
     * The internal storage of this class.
     */
    private PreferenceStore store;

    /**
     * Do not create an instance of this class.
     */
    private Preferences()
    {
        // Do nothing.
    }

    /**
     * Get the internal preference storage.
     * 
     * @return the internal preference storage.
     */
    public static IPreferenceStore getStore()
    {
        return mPrefs.mGetStore();
    }

    /**
     * Serialize the internal preference storage on disk.
     */
    public static void save()
    {
        mPrefs.mSave();
    }

    public IPreferenceStore mGetStore()
    {
        if (store == null)
        {
            // The store is created on first request and backed by .koguja/koguja-preferences under
            // the user's home directory.
            String fileName = System.getProperty("user.home") + File.separator
                + ".koguja" + File.separator + "koguja-preferences";
            store = new PreferenceStore(fileName);
            File file = new File(fileName);
            try
            {
                if (file.exists())
                {
                    store.load();
                }
                else
                {
                    File parentDir = file.getParentFile();
                    if (!parentDir.exists())
                    {
                        parentDir.mkdirs();
                    }
                    // A missing file is created empty so that a later save has a file to write to.
                    file.createNewFile();
                }
            }
            catch (IOException e)
            {
                // I/O errors are only printed, and the store is still returned; it will be empty
                // if loading failed.
                e.printStackTrace();
            }
        }
        return store;
    }

    /**
     * @see Preferences#save
     */
    public void mSave()
    {
        // If the store was never requested, there is nothing to save.
        if (store == null)
        {
            return;
        }
        try
        {
            store.save();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

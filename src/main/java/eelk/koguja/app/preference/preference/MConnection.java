/*
 * Connects connection settings to two sources: JVM system properties and the shared preference
 * store. The single instance is reached through instance(). init() copies any non-empty db.*
 * system properties into a DomConnectionConfiguration. load() does the same from the store, and
 * save() writes the configuration back to the store. Each method sets only the keys that have a
 * value, so a value already in the configuration or store survives an empty source.
 */
package eelk.koguja.app.preference.preference;

import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.preference.IConnection;
import eelk.koguja.lib.preference.IPreferenceStore;

import java.util.Properties;

public class MConnection implements IConnection
{
    /**
     * The singleton instance of this class.
     */
    private static MConnection instance;
    /**
     * Resolved once, when the class is initialised; Preferences.getStore() then loads the
     * preference file, or creates it if it does not exist.
     */
    private static final IPreferenceStore store = Preferences.getStore();

    /**
     * Do not create an instance of this class. Get the singleton instance.
     */
    private MConnection()
    {
        // Do nothing.
    }

    /**
     * Returns the singleton instance of <code>MConnection</code>.
     * 
     * @return the singleton instance of <code>MConnection</code>.
     */
    public static IConnection instance()
    {
        // The instance is created on the first call and reused after that.
        if (instance == null)
        {
            instance = new MConnection();
        }
        return instance;
    }

    /**
     * Fill <code>DomConnectionConfiguration</code> with states taken from system properties.
     * 
     * @param connection The <code>DomConnectionConfiguration</code> to fill.
     */
    public void init(DomConnectionConfiguration connection)
    {
        // System properties override a field only when they are present and non-empty; for
        // example, db.port="" leaves the configuration's port unchanged.
        Properties p = System.getProperties();
        // Check if connection properties is set by system properties.
        if (p.getProperty("db.driver") != null
            && !p.getProperty("db.driver").isEmpty())
        {
            connection.setDriver(p.getProperty("db.driver"));
        }
        if (p.getProperty("db.host") != null
            && !p.getProperty("db.host").isEmpty())
        {
            connection.setHost(p.getProperty("db.host"));
        }
        if (p.getProperty("db.port") != null
            && !p.getProperty("db.port").isEmpty())
        {
            connection.setPort(p.getProperty("db.port"));
        }
        if (p.getProperty("db.name") != null
            && !p.getProperty("db.name").isEmpty())
        {
            connection.setDatabaseName(p.getProperty("db.name"));
        }
        if (p.getProperty("db.ssl") != null
            && !p.getProperty("db.ssl").isEmpty())
        {
            // SSL is switched on only when the value contains the substring "true"; "false" or
            // "yes" switch it off.
            connection.setHasSsl(p.getProperty("db.ssl").contains("true"));
        }
    }

    /**
     * Load the preference states from internal preference storage into
     * <code>DomConnectionConfiguration</code>.
     * 
     * @param connection
     */
    public void load(DomConnectionConfiguration connection)
    {
        // The store is checked with contains() and a length test, so a key stored as an empty
        // string is treated like a missing key.
        if (store.contains("db.driver") && store.getString("db.driver").length() > 0)
        {
            connection.setDriver(store.getString("db.driver"));
        }
        if (store.contains("db.host") && store.getString("db.host").length() > 0)
        {
            connection.setHost(store.getString("db.host"));
        }
        if (store.contains("db.port") && store.getString("db.port").length() > 0)
        {
            connection.setPort(store.getString("db.port"));
        }
        if (store.contains("db.name") && store.getString("db.name").length() > 0)
        {
            connection.setDatabaseName(store.getString("db.name"));
        }
        if (store.contains("db.ssl") && store.getString("db.ssl").length() > 0)
        {
            connection.setHasSsl(store.getString("db.ssl").contains("true"));
        }
    }

    /**
     * Empty strings are skipped, so clearing a field does not erase a value saved earlier; db.ssl,
     * however, is always written as "true" or "false".
     */
    public void save(DomConnectionConfiguration connection)
    {
        if (!connection.getDriver().isEmpty())
        {
            store.setValue("db.driver", connection.getDriver());
        }
        if (!connection.getHost().isEmpty())
        {
            store.setValue("db.host", connection.getHost());
        }
        if (!connection.getPort().isEmpty())
        {
            store.setValue("db.port", connection.getPort());
        }
        if (!connection.getDatabaseName().isEmpty())
        {
            store.setValue("db.name", connection.getDatabaseName());
        }
        store.setValue("db.ssl",
            connection.getHasSsl().booleanValue() ? "true" : "false");
    }
}

/*
 * Typed key-value store contract: save and load act on the whole set and may throw IOException,
 * contains tests a key, and the getters and setters handle int, boolean or string values.
 */
package eelk.koguja.lib.preference;

import java.io.IOException;

public interface IPreferenceStore {
	public void save() throws IOException;
	
	public void load() throws IOException;
	
	public boolean contains(String key);
	
	public int getInt(String key);
	
	public String getString(String key);
	
	public boolean getBoolean(String key);
	
	public void setValue(String key, int value);
	
	public void setValue(String key, boolean value);
	
	public void setValue(String key, String value);
}

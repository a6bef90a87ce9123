/*
 * Declares mSave and access, through mGetStore, to an IPreferenceStore.
 */
package eelk.koguja.lib.preference;

public interface IPreference {
	void mSave();
	IPreferenceStore mGetStore();
}

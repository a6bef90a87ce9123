/*
 * Adapts the JFace file-backed PreferenceStore to IPreferenceStore without adding behaviour.
 */
package eelk.koguja.app.preference.preference;

import eelk.koguja.lib.preference.IPreferenceStore;

public class PreferenceStore extends org.eclipse.jface.preference.PreferenceStore
    implements IPreferenceStore
{

    public PreferenceStore(String fileName)
    {
        super(fileName);
    }
}

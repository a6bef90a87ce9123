/*
 * Builds the main window's toolbars by creating action objects, giving each one a string from the
 * resource bundle, and adding them to a ToolBarManager supplied by the caller. Each builder method
 * returns that same manager, so callers can chain or reuse it. Buttons appear in the order their
 * add calls run. Only the new-file and modify-file actions are kept in static fields, so other
 * code can reach them through the getters once createFileToolBar has run. Every other action can
 * be reached only through the toolbar it was added to.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.action.ToolBarManager;

public class MainToolBar
{
// Fields ------------------------------------------------------------------------------------------------------------------------------------------------

// Buttons -----------------------------------------------------------------------------------------------------------------------------------------------

    // File actions
    private static AFileNew actFileNew;
    /**
     * Static, so every caller sees the action objects from the most recent createFileToolBar call.
     */
    private static AFileModify actFileMod;

// Methods -----------------------------------------------------------------------------------------------------------------------------------------------

// File toolbar -------------------------------------------------------------------------------------------------------------------------------------------

    public static ToolBarManager createFileToolBar(DlgMain mainWnd, ToolBarManager toolBar)
    {
        // One resource key supplies both the constructor argument and the tooltip, so changing a
        // key's text changes both at once.
        actFileNew = new AFileNew(mainWnd, Resources.getString("MainToolbar.actFileNew.tip"));
        actFileNew.setToolTipText(Resources.getString("MainToolbar.actFileNew.tip"));
        // Storing into the static field before adding lets getActFileNew return this instance, and
        // a later call replaces it.
        toolBar.add(actFileNew);

        // The view action stays local, so code outside this class can reach it only through the
        // toolbar manager.
        final AFileView actFileView = new AFileView(mainWnd, Resources.getString("MainToolbar.actFileView.tip"));
        actFileView.setToolTipText(Resources.getString("MainToolbar.actFileView.tip"));
        toolBar.add(actFileView);

        actFileMod = new AFileModify(mainWnd, Resources.getString("MainToolbar.actFileMod.tip"));
        actFileMod.setToolTipText(Resources.getString("MainToolbar.actFileMod.tip"));
        toolBar.add(actFileMod);

        return toolBar;
    }

// Edit toolbar -------------------------------------------------------------------------------------------------------------------------------------------

    public static ToolBarManager createEditToolBar(DlgMain mainWnd, ToolBarManager toolBar)
    {
        // The edit actions are built without the main window, so they receive only their resource
        // string.
        final AEditCut actEditCut = new AEditCut(Resources.getString("MainToolbar.actEditCut.tip"));
        actEditCut.setToolTipText(Resources.getString("MainToolbar.actEditCut.tip"));
        toolBar.add(actEditCut);

        final AEditCopy actEditCopy = new AEditCopy(Resources.getString("MainToolbar.actEditCopy.tip"));
        actEditCopy.setToolTipText(Resources.getString("MainToolbar.actEditCopy.tip"));
        toolBar.add(actEditCopy);

        final AEditPaste actEditPaste = new AEditPaste(Resources.getString("MainToolbar.actEditPaste.tip"));
        actEditPaste.setToolTipText(Resources.getString("MainToolbar.actEditPaste.tip"));
        toolBar.add(actEditPaste);

        return toolBar;
    }

// Person toolbar -----------------------------------------------------------------------------------------------------------------------------------------

    public static ToolBarManager createPersonToolBar(DlgMain mainWnd, ToolBarManager toolBar)
    {
        final AGroupMembers actGroupMembers = new AGroupMembers(mainWnd, Resources.getString("MainToolbar.actGroupMembers.tip"));
        actGroupMembers.setToolTipText(Resources.getString("MainToolbar.actGroupMembers.tip"));
        toolBar.add(actGroupMembers);

        final AEstRelationship actEstRelationship = new AEstRelationship(mainWnd, Resources.getString("MainToolbar.actEstRelationship.tip"));
        actEstRelationship.setToolTipText(Resources.getString("MainToolbar.actEstRelationship.tip"));
        toolBar.add(actEstRelationship);

        final ACreateFamily actCreateFamily = new ACreateFamily(mainWnd, Resources.getString("MainToolbar.actCreateFamily.tip"));
        actCreateFamily.setToolTipText(Resources.getString("MainToolbar.actCreateFamily.tip"));
        toolBar.add(actCreateFamily);

                // Unlike the other person actions, the constructor gets a caption key while the
                // tooltip comes from a separate tip key.
                final ARelativesButton actRelativesButton = new ARelativesButton(mainWnd, Resources.getString("MainToolbar.RelativesButton.Caption"));
        actRelativesButton.setToolTipText(Resources.getString("MainToolbar.actRelativesButton.tip"));
        toolBar.add(actRelativesButton);
        
        return toolBar;
    }

// User toolbar -----------------------------------------------------------------------------------------------------------------------------------------

    public static ToolBarManager createUserToolBar(DlgMain mainWnd, ToolBarManager toolBar)
    {
        // No tooltip is set for the user toolbar actions; they get only the caption passed to
        // their constructors.
        final ACongregationButton actCongregationButton = new ACongregationButton(mainWnd, Resources.getString("MainToolbar.User.CongregationButton.Caption"));
        toolBar.add(actCongregationButton);
    
        final AUserButton actUserButton = new AUserButton(mainWnd, Resources.getString("MainToolbar.User.UserButton.Caption"));
        toolBar.add(actUserButton);
    
        return toolBar;
    }
    
// Getter/Setter --------------------------------------------------------------------------------------------------------------------------------------------

    public static AFileNew getActFileNew()
    {
        // Null until createFileToolBar has run at least once.
        return actFileNew;
    }

    public static AFileModify getActFileMod()
    {
        // Null until createFileToolBar has run, like getActFileNew.
        return actFileMod;
    }

}

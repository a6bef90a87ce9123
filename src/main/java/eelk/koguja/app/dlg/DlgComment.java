package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VComment;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for editing user's log comment.
 */
public class DlgComment extends OKCancelDialog
{
	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 200;
	
	/** The value as the user edited it */
	private String commentText;
	
	/** Reference to the panel holding the UI. */
	private VComment vwComment;
	
	/**
	 * Constructs the comment dialog.
	 * 
	 * @param parentShell
	 *            the shell provider for this dialog.
	 */
	public DlgComment(Shell parentShell)
	{
		super(parentShell);
	}

	/**
	 * Constructs the comment dialog.
	 * 
	 * @param parent
	 *            the shell provider for this dialog.
	 */
	public DlgComment(IShellProvider parent)
	{
		super(parent);
	}

	@Override
	public Control createContents(Composite parent)
	{
		Composite panel = (Composite)super.createContents(parent);
		
		// The shell exists at this point, so its title and minimum size can be set here.
		getShell().setText(Resources.getString("DlgComment"));		
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		
		return panel;
	}
	
	/**
	 * Returns the comment text. Once the view is disposed, the stored text is returned. 
	 * 
	 * @return the comment text.
	 */
	public String getCommentText()
	{
		// Before close() this reads the live widget. After close() the widgets are disposed, so
		// the text stored by okPressed or cancelPressed is returned instead. The dialog area must
		// already exist, since vwComment is null until createDialogArea runs.
		return vwComment.isDisposed() ? commentText : vwComment.getCommentText();
	}
	
	/** 
	 * OK button is pressed. Stores the entered text and closes the dialog.  
	 */
	@Override
	protected void okPressed()
	{
		// The text is copied before close(), because close() disposes the view and its text can no
		// longer be read afterwards.
		commentText = vwComment.getCommentText();
		setReturnCode(OK);
		close();
	}

	/**
	 * Cancel button is pressed. Stores the entered text and closes the dialog.
	 */
	@Override
	protected void cancelPressed()
	{
		// Cancel keeps the edited text as well, so callers can still read it after the dialog
		// closes with CANCEL.
		commentText = vwComment.getCommentText();
		setReturnCode(CANCEL);
		close();
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		vwComment = new VComment(parent);
		
		return parent;
	}
}

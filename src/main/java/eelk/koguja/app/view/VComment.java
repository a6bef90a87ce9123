/*
 * Fills its parent with one bordered text area that scrolls vertically; getCommentText returns
 * whatever has been typed.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * VComment is a view component with a multi-line text field for entering a comment.
 */
public class VComment extends View {
	
	private Text txtComments;
	
	public VComment(Composite parent) {
		super(parent, SWT.NONE);
	}
	
	public VComment(Composite parent, int aStyle) {
		super(parent, aStyle);
	}

	public String getCommentText() {
		return txtComments.getText();
	}
	
	@Override
	protected void initControls() {
		setLayoutData(new GridData(GridData.FILL_BOTH));
		setLayout(new FillLayout());

		txtComments = new Text(this, SWT.MULTI |
		SWT.BORDER | SWT.V_SCROLL);
		// Typed input is capped at 240 characters.
		txtComments.setTextLimit(240);
	}
}

/*
 * Base for SWT composite views. The constructor sets the foreground colour and forced background
 * inheritance, then calls initControls, so a subclass builds its widgets during super
 * construction, before its own field initialisers and constructor body run.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class View extends Composite {
	
	protected final static int DEFAULT_STYLE = SWT.NONE;
	
	protected String title;
	
	public View(Composite parent) {
		this(parent, DEFAULT_STYLE);
	}
	
	public View(Composite parent, int style) {
		super(parent, style);
		
		setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		
		//Ensure background will be drawn
		setBackgroundMode(SWT.INHERIT_FORCE);

		initControls();
	}
	
	protected abstract void initControls();
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

}

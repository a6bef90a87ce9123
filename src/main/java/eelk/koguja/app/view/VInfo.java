/*
 * About panel that shows the build version and build time from Configuration in a two-column grid,
 * with a localized caption to the left of each value. The listener methods and the mode and
 * mandatory-field hooks have empty bodies here, so the panel shows these values without any
 * editing.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VInfo extends View implements DisposeListener, ModifyListener {
	private int selectedItemId;

	public VInfo(Composite parent) {
		this(parent, 0);
	}

	public VInfo(Composite parent, int style) {
		super(parent, style);
		
		// setMode has an empty body here, so this call does nothing for this view.
		setMode();
	}

	// Interface DisposeListener
	public void widgetDisposed(DisposeEvent e) {
	}

	@Override
	protected void initControls() {
		// Column one holds right-aligned captions and column two holds values that stretch to fill
		// the remaining width.
		setLayout(new GridLayout(2, false));
		
		Label lblBuildVersionLabel = new Label(this, SWT.NONE); 
		lblBuildVersionLabel.setText(Resources.getString("VInfo.lblBuildVersion"));
		lblBuildVersionLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Label lblVersion = new Label(this, SWT.NONE); 
		lblVersion.setText(Configuration.mainVersion);
		lblVersion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lblBuildDateLabel = new Label(this, SWT.NONE); 
		lblBuildDateLabel.setText(Resources.getString("VInfo.lblBuildDate"));
		lblBuildDateLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Label lblBuildDate = new Label(this, SWT.NONE); 
		lblBuildDate.setText(Configuration.buildTime);
		lblBuildDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	protected void setMode() {
	}

	protected void checkMandatory() {
	}

	public void modifyText(ModifyEvent e) {
	}
}

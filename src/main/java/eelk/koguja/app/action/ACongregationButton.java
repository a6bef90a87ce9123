/*
 * Shows a read-only drop-down of the congregations held in the shared Configuration state and lets
 * the user switch the active one. updateItems refills the list in the order of
 * Configuration.congregations and shows the current congregation; update calls it before the
 * superclass update. Choosing a different entry sets Configuration.congregation, passes it to the
 * session service with the session token, updates the main dialog title, reloads the main view
 * under a progress operation and then refreshes it.
 */
package eelk.koguja.app.action;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.service.SessionService;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ACongregationButton extends AAbstractControl {
	private Combo mCongregationCombo;
	
	/**Instantiate new control for selecting the congregation. 
	 * @param dlgMain ref.
	 * @param id of the control
	 */
	public ACongregationButton(DlgMain dlgMain,String id) {
		super(dlgMain,id);
		// Registers this instance with the main dialog as its congregation button.
		getDlgMain().setCongButton(this);
	}

	protected Control createControl(Composite parent) {
		parent.setRedraw(true);

		// Create and setup a GridLayout.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout glContainer = new GridLayout(1, false);
		glContainer.marginTop = -1;
		glContainer.marginHeight = 0;
		glContainer.verticalSpacing = 0;
		glContainer.horizontalSpacing = 0;
		glContainer.marginWidth = 0;
		container.setLayout(glContainer);

		// Congregation combo
		GridData glReader = new GridData(SWT.FILL, SWT.FILL, false, false);
		glReader.widthHint = 250;
		// READ_ONLY limits the user to the listed items, so a selection index always matches a
		// position in Configuration.congregations, because updateItems adds the names in that
		// list's order.
		mCongregationCombo = new Combo(container, SWT.READ_ONLY|SWT.DROP_DOWN|SWT.BORDER);
		mCongregationCombo.setLayoutData(glReader);
		mCongregationCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {//call change congregation service
				try{
					// Stays -1 when the event source is not a Combo, and then no list position
					// matches, so nothing is switched.
					int sel = -1;
					if(e.getSource() instanceof Combo){
						sel = ((Combo)e.getSource()).getSelectionIndex();
					}
					List<DomCongregation> cl =  Configuration.congregations;
					int i = 0;
					// i counts list positions in step with combo item indexes; picking the third
					// item gives sel 2, which matches when i reaches 2.
					for (DomCongregation cong : cl) {
						// only switch when a different congregation than the current one is chosen
						if(sel==i && Configuration.congregation != null
								&& !cong.getName().equals(Configuration.congregation.getName())){
							// The shared field is set first so that the session call, the title
							// update and the view reload all see the new congregation.
							Configuration.congregation = cong;
							(new SessionService()).setCongregation(Configuration.sessionToken, cong);
							getDlgMain().updateTitle();
							IRunnableWithProgress r =  new IRunnableWithProgress(){
								public void run( final IProgressMonitor monitor ){
										try {
											// A SQLException from the load is printed, and the
											// monitor is still marked done in both paths.
											getMainView().load(monitor);
											monitor.done();
										}catch (SQLException e) {
											monitor.done();
											e.printStackTrace();
										}
									}
							};
							// refresh runs only after Operation.run returns, once the load has
							// been started with this runnable.
							Operation.run(getMainView().getShell(), false, r);
							getMainView().refresh();
							// Stops after the first match, so at most one switch happens per
							// selection.
							return;
						}
						++i;
					}
				}
				catch(Exception ex){ex.printStackTrace();}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e){
				List<DomCongregation> cl = Configuration.congregations;
			}	
		});
		return container;
	}

	/**The control has no action of its own; selection is handled by the combo.
	 */
	public void run(){
	
	}
	
	/**
	 * This control is dynamic.
	 */
	public boolean isDynamic(){
		return true;
	}

	/**
	 * Refill the congregation combo and select the current congregation.
	 */
	public int updateItems(int force) {
		try{
			// With no current congregation the list is not rebuilt; a single blank entry is added
			// and shown instead.
			if(Configuration.congregation!=null){
				if(mCongregationCombo.getItemCount()>0)
					mCongregationCombo.removeAll();
				List<DomCongregation> cl = Configuration.congregations;
				if(cl != null && cl.size()>0){
					int i = 0; 
					for (DomCongregation cong : cl) {
						mCongregationCombo.add(cong.getName());
						// Names are compared, not objects; if no name matches the current one, the
						// combo shows no selected text.
						if(cong.getName().equals(Configuration.congregation.getName())){
							mCongregationCombo.setText(cong.getName());
						}
						++i;
					}
				}
			}
			else{
				mCongregationCombo.add(" ");
				mCongregationCombo.setText(" ");
			}
		}
		catch(Exception e){e.printStackTrace();}
		return 0;
	}
	
	/* Update congregations list.
	 */
	@Override
	public void update() {
		updateItems(0);
		super.update();
	}

}

/*
 * Shows the information dialog and reports completion whatever the user does in it.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public class SeqInfo extends Sequence
{
	public static final Logger logger = LogManager.getLogger(SeqInfo.class);
	private DlgInfo dlgInfo;

	public SeqInfo(Shell parent) 
	{		
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		// Created on the first run and reused by later runs of the same sequence object.
		if (dlgInfo == null) 
		{
			dlgInfo = new DlgInfo(modalParent);
		}		
		dlgInfo.open();		
		return SeqResult.SeqCompleted;
	}
	
}

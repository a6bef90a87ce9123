package eelk.koguja.app.seq;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for a sequence of several controller actions.
 * 
 * Sequence can contain a dialog that is used to gather input data.
 */
public abstract class Sequence {
	
	protected final Shell parent;
	protected final IShellProvider modalParent;
	
	public static enum SeqResult{
		SeqCompleted, SeqProceeded, SeqFailed, SeqCancelled
	}
	
	public Sequence(Shell parent){
		
		this.parent = parent;
		// Gives dialogs that take an IShellProvider the same parent shell.
		this.modalParent = new IShellProvider() {
			@Override
			public Shell getShell() {
				return parent;
			}
		};
	}

	/**
	 * Starts the sequence 
	 */
	public static SeqResult execSequence(Sequence s){
		// Calls exec directly, so the result is whatever the sequence returns.
		return s.exec();
	}
	
	/**
	 * Execute sequence
	 * 
	 * @return result of the sequence
	 */
	protected abstract SeqResult exec();

}

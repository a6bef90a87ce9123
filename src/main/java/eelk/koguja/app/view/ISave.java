/*
 * Contract for views that gather user input, then save it in add or update mode.
 */
package eelk.koguja.app.view;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISave {
	public enum SaveMode {SaveAdd, SaveUpdate}; 
	
	SaveMode getMode();
	boolean save(IProgressMonitor monitor) throws SQLException;
	boolean collect();
}

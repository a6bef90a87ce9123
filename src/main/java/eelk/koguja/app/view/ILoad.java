/*
 * Contract for views that load an object by its ID under a progress monitor, then refresh their
 * controls.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.ObjectNotFound;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILoad {
	Integer getObjectID();
	void setObjectID(Integer ID);
	void load(IProgressMonitor monitor) throws SQLException, ObjectNotFound;
	void refresh();
}

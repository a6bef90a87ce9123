/*
 * Writes user-to-congregation access levels through the set_user_cong stored procedure, one call
 * per entry, and returns an int. It returns 0 for a null or empty list or a finished run, and -1
 * when the monitor is cancelled. Commit follows the loop; a cancel calls rollback first.
 */
package eelk.koguja.app.dao.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MUser;
import eelk.koguja.lib.model.DomUserCongregation;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MUserSwt extends MUser {

	@SuppressWarnings("boxing")
	public static int setUserCong( final List<DomUserCongregation> list, IProgressMonitor p ) throws SQLException {
		if (list == null || list.isEmpty()) {
			return 0;
		}
		final String sql = "{call set_user_cong(?,?,?)}";
		Integer permission = null;
		try (Connection connection = Session.sconnection();
				CallableStatement cs = Session.prepareCall(connection, sql);) {
			if (cs != null) {
				for( DomUserCongregation object : list ) {
					if( p.isCanceled() ) {
						connection.rollback();
						cs.close();
						return -1;
					}
					int id = 0;
					cs.setObject(++id, object.getUserId(), Types.INTEGER);
					cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
					// Cleared for each row; when no flag is set, NULL is passed as the permission.
					permission = null;
					if (object.isReadAccess()) {
						permission = 0;
					}
					if (object.isWriteAccess()) {
						permission = 1;
					}
					// Admin is checked last so it outranks write and read; for example, write plus
					// admin yields 2.
					if (object.isAdminAccess()) {
						permission = 2;
					}
					cs.setObject(++id, permission, Types.INTEGER);
					cs.execute();
					p.worked( 1 );
				}
				connection.commit();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		// Also reached when prepareCall returns null, so 0 can come back even though no rows were
		// written.
		return 0;

	}
}

/*
 * Sends congregation-person access levels to the set_cong_person stored procedure, one call per
 * list entry, and ticks the progress monitor once per entry. Commit runs only after the whole list
 * has been sent; cancelling rolls back and returns early.
 */
package eelk.koguja.app.dao.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.model.DomCongregationPerson;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MPersonSwt extends MPerson {

	public static void setCongPersonAccess( final List<DomCongregationPerson> list, IProgressMonitor p ) throws SQLException {
		final String sql = "{call set_cong_person(?, ?, ?)}";
		Integer permission = null;
		try (Connection connection = Session.sconnection();
				CallableStatement cs = Session.prepareCall(connection, sql);) {
			if (cs != null)
			{
				for( DomCongregationPerson object : list ) {
					if( p.isCanceled() ) {
						connection.rollback();
						cs.close();
						return;
					}
					int id = 0;
					cs.setObject(++id, object.getCongregationId(), Types.INTEGER);
					cs.setObject(++id, object.getPersonId(), Types.INTEGER);
					// Reset for each row so that a row with no access flag sends NULL rather than
					// the previous row's level.
					permission = null;
					// Later checks override earlier ones, so the highest flag wins: with read and
					// admin both set, 2 is sent.
					if (object.isReadAccess()) {
						permission = 0;
					}
					if (object.isWriteAccess()) {
						permission = 1;
					}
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
	}
}

/*
 * Applies a list of group membership changes through the set_person_group stored procedure, one
 * call per entry. Each entry reports one unit of progress. Commit runs once after the loop; a
 * cancel or SQLException calls rollback instead.
 */
package eelk.koguja.app.dao.dao;

import eelk.koguja.lib.Session;
import eelk.koguja.lib.dao.MGroup;
import eelk.koguja.lib.model.DomGroupMember;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MGroupSwt extends MGroup {

	@SuppressWarnings("boxing")
	public static void setMemberShip( List<DomGroupMember> mbs, IProgressMonitor p ) throws SQLException {
		if( mbs == null ) {
			return;
		}
		final String sql = "{call set_person_group(?, ?, ?, ?)}";

		try (Connection connection = Session.sconnection()) {
			if (connection != null) {
				try (CallableStatement cs = Session.prepareCall(connection, sql)) {
					if (cs != null) {
						for( DomGroupMember d : mbs ) {
							// Cancelling rolls back the calls already executed in this method and
							// returns without throwing.
							if( p.isCanceled() ) {
								connection.rollback();
								cs.close();
								return;
							}
							int id = 0;

							cs.setBoolean(++id, d.isMember());

							cs.setInt(++id, d.getPersonId());
							cs.setInt(++id, d.getGroupId());
							// Using setObject with Types.INTEGER lets a null role id be sent as
							// SQL NULL, which setInt cannot do.
							cs.setObject(++id, d.getRoleId(), Types.INTEGER);
							cs.execute();
							p.worked( 1 );
						}
						connection.commit();
					}
				}
				catch( final SQLException e ) {
					connection.rollback();
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
}

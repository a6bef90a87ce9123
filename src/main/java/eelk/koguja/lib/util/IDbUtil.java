package eelk.koguja.lib.util;

/**
 * Database side utilities; holds the access permissions the check_user_* functions take.
 */
public interface IDbUtil {

	/**
	 * Access permission, coded as the database functions expect it: read 0, write 1 and admin 2 as
	 * set_user_cong and set_cong_person store them; delete 3, which check_user_* grant with write access.
	 */
	enum Permission {
		Read(0),
		Write(1),
		Admin(2),
		Delete(3);

		private final int code;

		Permission(int code) {
			this.code = code;
		}

		/**
		 * Callers pass this code to the database, not the ordinal, so keep the codes when
		 * reordering.
		 */
		public int getCode() {
			return code;
		}
	}
}

package eelk.koguja.lib.util;

/**
 * Database side utilities; holds the access permissions the check_user_* functions take.
 */
public interface IDbUtil {

	/** Access permission, coded as the database functions expect it */
	enum Permission {
		Read(0),
		Write(1),
		Admin(2),
		Delete(3);

		private final int code;

		Permission(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}

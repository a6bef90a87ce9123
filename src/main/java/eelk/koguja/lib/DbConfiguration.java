package eelk.koguja.lib;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Database product and driver of the current connection
 */
@Getter
@Setter
@ToString
public class DbConfiguration {

	private String dbProductName;

	private String dbProductVersion;

	private String dbDriverName;

	private String dbDriverVersion;

	/**
	 * Major part of dbDriverVersion, e.g. "42.7.3" gives 42.
	 */
	private int dbDriverVersionMain;
}

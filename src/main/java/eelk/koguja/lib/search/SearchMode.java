/*
 * Lists the search kinds, each with a numeric mode, 0 to 5 in declaration order, and a lowercase
 * name.
 */
package eelk.koguja.lib.search;

public enum SearchMode {
	BAPTISM (0, "baptism"),
	CONFIRMATION (1, "confirmation"),
	DONATION(2, "donation"),
	FUNERAL (3, "funeral"),
	PERSON (4, "person"),
	WEDDING(5, "wedding");

	private final int mode;
	private final String name;

	SearchMode(int value, String Name) {
		mode = value;
		name = Name;
	}

	public int getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}
}

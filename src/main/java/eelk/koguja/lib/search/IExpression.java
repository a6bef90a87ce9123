/*
 * Defines the contract for search expressions, the three reserved characters of their text form,
 * the escape and restore helpers, and a factory that maps a search mode to a new expression.
 */
package eelk.koguja.lib.search;

import java.util.Map;

public interface IExpression {

	final String P_DELIMITER = ";";
	final String P_SET = "=";
	final String P_ESCAPE = "%";

	Map<String, Criterion<?>> getCriteria();

	void addCriterion(Criterion<?> c);

	void decode(String s);

	String encode();

	String toString();

	static String escapeChars(String input) {
		String result = input;
		// The escape character is doubled first so that the escapes added for = and ; are not
		// doubled again: 'a%=b' becomes 'a%%=b', then 'a%%%=b'.
		result = result.replace(P_ESCAPE, P_ESCAPE + P_ESCAPE);
		result = result.replace(P_SET, P_ESCAPE + P_SET);
		result = result.replace(P_DELIMITER, P_ESCAPE + P_DELIMITER);
		return result;
	}

	static String restoreChars(String input) {
		String result = input;
		// Restoring 'a%%%=b' first turns the leading %% into %, giving 'a%%=b'; then %= becomes =,
		// giving 'a%=b'.
		result = result.replace(P_ESCAPE + P_ESCAPE, P_ESCAPE);
		result = result.replace(P_ESCAPE + P_SET, P_SET);
		result = result.replace(P_ESCAPE + P_DELIMITER, P_DELIMITER);
		return result;
	}

	static Expression getExpression(SearchMode m) {
		if (m == SearchMode.PERSON)
			return new PersonExpression();

		else if (m == SearchMode.BAPTISM)
			return new BaptismExpression();

		else if (m == SearchMode.CONFIRMATION)
			return new ConfirmationExpression();

		else if (m == SearchMode.FUNERAL)
			return new FuneralExpression();

		else if (m == SearchMode.DONATION)
			return new DonationExpression();

		else if (m == SearchMode.WEDDING)
			return new WeddingExpression();

		// Any mode other than the six listed returns null.
		return null;
	}
}

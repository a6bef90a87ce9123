/*
 * Holds search criteria keyed by system name and converts them to and from a flat text form of
 * name=value pairs. Each pair ends with the delimiter, and reserved characters inside it are
 * escaped. encode writes only the criteria whose value is set, decode reads such a string back
 * into the criteria already registered, and toString builds the summary shown to users.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class Expression implements IExpression {

	protected final Map<String, Criterion<?>> criteria = new HashMap<>();

	public Map<String, Criterion<?>> getCriteria() {
		return criteria;
	}

	public void addCriterion(Criterion<?> c) {
		if (c == null)
			throw new IllegalArgumentException("Criteria cannot be null");
		// A second criterion with the same system name replaces the first.
		criteria.put(c.getSystemName(), c);
	}

	public void decode(String s) {

		int pos;
		int begin = 0;
		int pos2;
		int localBegin;

		String currentPair;
		String currentSysName;
		String currentValue;

		Criterion<?> cri;

		pos = s.indexOf(P_DELIMITER, begin);
		// Example: 'lastname=O%;K;' finds ';' at 11, sees '%' before it and moves to 13, giving
		// the name 'lastname' with the value 'O;K'. Text after the last delimiter is not read.
		while (pos != -1) {

			while (String.valueOf(s.charAt(pos - 1)).equals(P_ESCAPE)) {
				pos = s.indexOf(P_DELIMITER, pos + 1);
			}

			currentPair = s.substring(begin, pos);
			localBegin = 0;
			pos2 = currentPair.indexOf(P_SET, localBegin);

			if (String.valueOf(currentPair.charAt(pos2 - 1)).equals(P_ESCAPE)) {
				pos2 = currentPair.indexOf(P_SET, pos2 + 1);
			}

			currentSysName = currentPair.substring(0, pos2);
			currentValue = IExpression.restoreChars(currentPair.substring(pos2 + 1));
			// Unknown names are skipped, and criteria not named in the string keep their current
			// values.
			cri = criteria.get(currentSysName);
			if (cri != null)
				cri.setEncodedValue(currentValue);
			begin = pos + 1;
			pos = s.indexOf(P_DELIMITER, begin);
		}
	}

	public String encode() {
		StringBuilder result = new StringBuilder();

		Set<String> keySet = criteria.keySet();
		// Iteration follows HashMap order, so the order of pairs in the output is not fixed.
		for (String systemName : keySet) {
			Criterion<?> c = criteria.get(systemName);
			if (c.getValue() != null)
				result.append(IExpression.escapeChars(c.getSystemName()))
					.append(P_SET)
					.append(IExpression.escapeChars(c.getEncodedValue()))
					.append(P_DELIMITER);
		}

		return result.toString();
	}

	public String toString() {

		StringBuilder result = new StringBuilder();

		Set<String> keySet = criteria.keySet();
		for (String systemName : keySet) {
			Criterion<?> c = criteria.get(systemName);
			if (c.getValue() != null && (Util.c(c.toString()) != null))
				result.append(c).append(P_DELIMITER);
		}

		// Returns early when Util.c reports nothing, since trimming an empty builder below would
		// request substring(0, -1).
		if (Util.c(result.toString()) == null)
			return "";

		return result.substring(0, result.length() - 1); // Remove the last P_DELIMITER
	}
}

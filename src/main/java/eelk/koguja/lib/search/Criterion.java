package eelk.koguja.lib.search;

/**
 * Kriteeriumi liideste abstraktsioon.
 * Igal kriteeriumil on 
 * <ul>
 *   <li>systeemne nimetus
 *   <li>kasutajapoolsne (lokaliseeritud) nimetus, mida kuvatakse kasutajaliidestes
 *   <li>väärtus
 * </ul>
 *
 * @param <D> väärtuse tüüp
 */
public abstract class Criterion<D> {
	protected String systemName;
	protected String userName;
	private D value;

	public Criterion() {
	}

	public Criterion(String systemName, String userName) {
		this.systemName = systemName;
		this.userName = userName;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getUserName() {
		return userName;
	}
	
	/**
	 * decode and encode should round-trip, since the encoded form is turned back into the value.
	 */
	public abstract D decode(String val);
	
	public abstract String encode(D val);
	
	/**
	 * @return Väärtus kodeeritud string kujul.
	 */
	public String getEncodedValue() {
		// An unset value reaches encode as null, so encode must accept null.
		return encode(value);
	}

	public void setEncodedValue(String encodedValue) {
		// decode runs before the assignment, so if it throws, the old value is kept.
		setValue(decode(encodedValue));
	}
	
	public D getValue() {
		return value;
	}

	public void setValue(D value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return getUserName() + "=" + encode(getValue());
	}
}

/*
 * String criterion that turns null into empty text both ways, so decode never returns null and a
 * null value encodes as "".
 */
package eelk.koguja.lib.search;

public class CriterionStr extends Criterion<String> {
	
	public CriterionStr(String systemid, String userName){
		super(systemid, userName);
	}
	
	@Override
	public String decode(String s) {
		if(s == null)
			return "";
		else
			return s;
	}


	@Override
	public String encode(String v) {
		if(v == null)
			return "";
		
		return v;
	}
}

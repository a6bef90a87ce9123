/*
 * Integer criterion: empty, null or non-numeric text such as "12a" decodes to null, and a null
 * value encodes as empty text, so null round-trips.
 */
package eelk.koguja.lib.search;

public class CriterionInt extends Criterion<Integer> {
	
	public CriterionInt(String systemid, String userName){
		super(systemid, userName);
	}
	
	@Override
	public Integer decode(String s) {
		if(s == null || s.equals(""))
			return null;
		else
			try {
				return Integer.valueOf(s);
			}catch( NumberFormatException e ){
				return null;
			}
	}


	@Override
	public String encode(Integer v) {
		if(v == null)
			return "";
		
		return v.toString();
	}
}

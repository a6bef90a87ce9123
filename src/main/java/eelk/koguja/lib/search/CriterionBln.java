/*
 * Boolean criterion: null or empty text decodes to null, other text through Boolean.valueOf, so
 * "TRUE" is true and "yes" false.
 */
package eelk.koguja.lib.search;

public class CriterionBln extends Criterion<Boolean> {
	
	public CriterionBln(String systemid, String userName){
		super(systemid, userName);
	}
	
	@Override
	public Boolean decode(String s) {
		if(s == null || s.equals(""))
			return null;
		else
			return Boolean.valueOf(s);
	}


	@Override
	public String encode(Boolean v) {
		if(v == null)
			return "";
		
		return Boolean.toString(v);
	}
}

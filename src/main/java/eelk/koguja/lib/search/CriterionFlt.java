/*
 * Float criterion whose text conversion in both directions is delegated to Util's float helpers.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.util.Util;

public class CriterionFlt extends Criterion<Float> {
	
	public CriterionFlt(String systemid, String userName){
		super(systemid, userName);
	}
	
	@Override
	public Float decode(String s) {
		return Util.strToFloat(s);
	}

	@Override
	public String encode(Float v) {
		return Util.floatToStr(v);
	}
}

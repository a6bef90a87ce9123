package eelk.koguja.lib.search;

public class BaptismExpression extends IndividualEventExpression {
	@Override
	protected int getType() {
		return 0;
	}
}

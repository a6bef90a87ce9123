package eelk.koguja.lib.search;

@SuppressWarnings("serial")
public class FuneralExpression extends IndividualEventExpression {
	
	@Override
	protected int getType() {
		return 2;
	}
}

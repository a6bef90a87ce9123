package eelk.koguja.lib.search;

public class ConfirmationExpression extends IndividualEventExpression {
	@Override
	protected int getType() {
		return 1;
	}
}

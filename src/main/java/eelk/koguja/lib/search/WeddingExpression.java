/*
 * Defines the search criteria for a wedding event: the constructor creates six criteria, each
 * pairing a key with a label read through Resources, registers them with the inherited
 * addCriterion, and getType marks the expression as a wedding search.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.util.Resources;

public class WeddingExpression extends EventExpression {
	public final CriterionStr brideFirstName;
	public CriterionStr brideLastName;
	public final CriterionStr groomFirstName;
	public CriterionStr groomLastName;
	public final CriterionDdt brideBirthDate;
	public final CriterionDdt groomBirthDate;
	
	/**
	 * Criteria are registered in this order: bride surname, first names and birth date, then the
	 * same three for the groom. Each field keeps the instance passed to addCriterion.
	 */
	public WeddingExpression() {
		// bride surname
		brideLastName = new CriterionStr("bridelastname",  Resources.getString("VIndividualEventSearchAdvanced.lblBrideSurename"));
		addCriterion(brideLastName);

		// bride firstnames
		brideFirstName = new CriterionStr("bridefirstname",  Resources.getString("VIndividualEventSearchAdvanced.lblBrideName"));
		addCriterion(brideFirstName);

		// bride's bday 
		brideBirthDate = new CriterionDdt("birthdate",  Resources.getString("VIndividualEventSearchAdvanced.lblBrideDateOfBirth"));
		addCriterion(brideBirthDate);

		// groom surname
		groomLastName = new CriterionStr("groomlastname",  Resources.getString("VIndividualEventSearchAdvanced.lblGroomSurename"));
		addCriterion(groomLastName);

		// groom firstnames
		groomFirstName = new CriterionStr("groomfirstname",  Resources.getString("VIndividualEventSearchAdvanced.lblGroomName"));
		addCriterion(groomFirstName);

		// groom's bday 
		groomBirthDate = new CriterionDdt("groombirthdate",  Resources.getString("VIndividualEventSearchAdvanced.lblGroomDateOfBirth"));
		addCriterion(groomBirthDate);

	}

	/**
	 * Reports DomEvent.WEDDING as the event type for these criteria.
	 */
	@Override
	protected int getType() {
		return DomEvent.WEDDING;
	}
	
	
}

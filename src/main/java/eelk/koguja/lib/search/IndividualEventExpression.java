/*
 * Search criteria shared by single-person events: names, birth date, age range and sex. Each one
 * is registered in the criteria map during construction so that encode and decode can reach it by
 * system name.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.util.Resources;

@SuppressWarnings("serial")
public abstract class IndividualEventExpression extends EventExpression {

	/**
	 * Initialised before the constructor body runs, then registered there as the first criterion.
	 */
	public CriterionStr lastName = new CriterionStr("lastname", Resources.getString("VIndividualEventSearchAdvanced.lblSurename"));
	public CriterionStr firstName;
	public final CriterionDdt birthDate;
	public CriterionInt ageFrom;
	public CriterionInt ageTo;
	public CriterionInt sex;

	public IndividualEventExpression() {
		super();

		addCriterion(lastName);

		firstName = new CriterionStr("firstname", Resources.getString("VIndividualEventSearchAdvanced.lblGivenName"));
		addCriterion(firstName);

		birthDate = new CriterionDdt("birthdate", Resources.getString("VIndividualEventSearchAdvanced.lblDateOfBirth"));
		addCriterion(birthDate);

		ageFrom = new CriterionInt("agefrom", Resources.getString("VIndividualEventSearchAdvanced.criAgeFrom"));
		addCriterion(ageFrom);

		ageTo = new CriterionInt("ageto", Resources.getString("VIndividualEventSearchAdvanced.criAgeTo"));
		addCriterion(ageTo);

		// Shows 0 as male and any other value as female. Expression.toString calls this only once
		// a value is set.
		sex = new CriterionInt("sex", Resources.getString("VIndividualEventSearchAdvanced.lblSex")) {
			public String toString() {
				if (getValue().intValue() == 0)
					return getUserName() + "=" + Resources.getGenString("Male");
				else
					return getUserName() + "=" + Resources.getGenString("Female");
			}
		};
		addCriterion(sex);
	}
}

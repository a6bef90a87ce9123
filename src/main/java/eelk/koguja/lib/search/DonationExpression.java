/*
 * Holds the criteria of an advanced donation search: the kind of donator, donator last and first
 * name, group and congregation ids, donation date and amount ranges, and a history search flag
 * with its own date range. Each criterion is a public final field built with a system name and a
 * localized label, and the constructor registers them all through addCriterion. The history dates
 * reuse the donation date labels, so only their system names tell them apart.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.dao.MGroup;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.util.Resources;

public class DonationExpression extends IndividualEventExpression {
	/**
	 * Annetusega seotud isik:
	 * <ul>
	 * 	<li value="0">isik
	 * 	<li value="1">grupp
	 * 	<li value="2">anonüümne
	 * </ul>
	 */
	public final CriterionInt donationFrom = new CriterionInt("donationfrom", Resources.getString("VDonationSearchAdvanced.grpDonator")){
		@Override
		public String toString(){
			// Shows the donator choice as its localized label rather than the number; a value
			// matching none of the three donator constants gives an empty string.
			switch(getValue()){
			case DomDonation.P_DONATOR_PERSON:
				return getUserName() +"="+ Resources.getString("VDonationSearchAdvanced.rdbPerson");
			case DomDonation.P_DONATOR_GROUP:
				return getUserName() +"="+ Resources.getString("VDonationSearchAdvanced.rdbGroup");
			case DomDonation.P_DONATOR_ANON:
				return getUserName() +"="+ Resources.getString("VDonationSearchAdvanced.rdbAnonymus");
			default:
				return "";
			}
		}
	};

	/**
	 * Grupi id või null
	 */
	public final CriterionInt group = new CriterionInt("group", Resources.getString("VDonationSearchAdvanced.rdbGroup")) {
		@Override
		public String toString() {
			// Looks the group up by id in the MGroup cache so the description shows its name; when
			// the cache has no such group the criterion yields an empty string.
			DomGroup g = MGroup.instance().getCashed(getValue());
			if (g == null) {
				return "";
			}
			return getUserName() + "=" + g.getName();
		}
	};

	/**
	 * Kogudus id või null
	 */
	public final CriterionInt congregation = new CriterionInt("congregation", Resources.getString("VDonationSearchAdvanced.lblCongregation"));

	
	/**
	 * Kuupäev alates
	 */
	public final CriterionDdt dateFrom = new CriterionDdt("datefrom", Resources.getString("VDonationSearchAdvanced.criDateFrom"));

	/**
	 * Kuupäev kuni
	 */
	public final CriterionDdt dateTo = new CriterionDdt("dateto", Resources.getString("VDonationSearchAdvanced.criDateTo"));
	
	/**
	 * Summa alates
	 */
	public final CriterionFlt amountFrom = new CriterionFlt("amountfrom", Resources.getString("VDonationSearchAdvanced.criAmountFrom"));

	/**
	 * Summa kuni
	 */
	public final CriterionFlt amountTo = new CriterionFlt("amountto", Resources.getString("VDonationSearchAdvanced.criAmountTo"));
	
	/**
	 * Otsing ajaloost
	 */
	public final CriterionBln searchHistory = new CriterionBln("searchhistory", Resources.getString("VDonationSearchAdvanced.lblSearchHistory"));

	/**
	 * Ajaloo algus
	 */
	public final CriterionDdt historyFrom = new CriterionDdt("historyfrom", Resources.getString("VDonationSearchAdvanced.criDateFrom"));

	/**
	 * Ajaloo lõpp
	 */
	public final CriterionDdt historyTo = new CriterionDdt("historyto", Resources.getString("VDonationSearchAdvanced.criDateTo"));

	
	public DonationExpression() {
		addCriterion(donationFrom);
		
		// lastName and firstName are inherited fields, created here with donation-search labels
		// before being registered like the rest.
		lastName = new CriterionStr("lastname", Resources.getString("VDonationSearchAdvanced.lblSurename"));
		addCriterion(lastName);
		firstName = new CriterionStr("firstname", Resources.getString("VDonationSearchAdvanced.lblGivenName"));
		addCriterion(firstName);

		addCriterion(group);
		addCriterion(congregation);
		
		addCriterion(dateFrom);
		addCriterion(dateTo);
		
		addCriterion(amountFrom);
		addCriterion(amountTo);
		
		addCriterion(searchHistory);
		addCriterion(historyFrom);
		addCriterion(historyTo);
	}
	
	/**
	 * Marks this search as one over donation events.
	 */
	@Override
	protected int getType() {
		return DomEvent.DONATION;
	}

}

/*
 * Full person search criteria, extending the individual-event set with identity, congregation,
 * membership, birthday range, address, notes, attribute, group, donation, death and event filters.
 * Each criterion is created with a system name and a localised label, then added to the shared
 * criteria map; an equal system name replaces the inherited entry. Several criteria override
 * toString to turn stored ids into names from cached lookups for the summary line, while encode
 * and decode keep the raw values.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.dao.MAttribute;
import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MGroup;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.util.Resources;

import java.util.Calendar;
import java.util.StringTokenizer;

@SuppressWarnings("serial")
public class PersonExpression extends IndividualEventExpression {

	/**
	 * Separates attribute names in the summary text. P_DELIMITER, by contrast, separates the
	 * attribute ids inside the stored value.
	 */
	public static final String P_ATTR_DELIM = ",";

	public final CriterionStr code;
	public final CriterionInt congregation;
	public CriterionBln fullMember;
	public final CriterionBln fullMemberThisYear;
	public final CriterionBln fullMemberLastYear;
	public final CriterionInt dayOfBirthFrom;
	public final CriterionInt monthOfBirthFrom;
	public final CriterionInt dayOfBirthTo;
	public final CriterionInt monthOfBirthTo;
	public final CriterionStr city;
	public final CriterionStr postcode;
	public final CriterionStr comment;
	public final CriterionStr positiveAttributes;
	public final CriterionStr negativeAttributes;
	public final CriterionInt group;

	public final CriterionFlt donationFrom;
	public final CriterionFlt donationTo;
	public final CriterionDdt donationDateFrom;
	public final CriterionDdt donationDateTo;
	public final CriterionInt donationType;

	public final CriterionDdt deathDateFrom;
	public final CriterionDdt deathDateTo;
	public final CriterionInt eventType;
	public final CriterionDdt eventDateFrom;
	public final CriterionDdt eventDateTo;

	public PersonExpression() {
		super();

		// Uses the same system name as the inherited criterion, so the map entry is replaced and
		// the field now holds the person-search label.
		lastName = new CriterionStr("lastname", Resources.getString("VPersonSearchAdvanced.lblSurename"));
		addCriterion(lastName);

		firstName = new CriterionStr("firstname", Resources.getString("VPersonSearchAdvanced.lblGivenName"));
		addCriterion(firstName);

		code = new CriterionStr("code", Resources.getString("VPersonSearchAdvanced.lblIdNumber"));
		addCriterion(code);

		// The summary shows the cached congregation name for the stored id, or nothing when the
		// cache has no entry for it.
		congregation = new CriterionInt("congregation", Resources.getString("VPersonSearchAdvanced.lblCongregation")) {
			@Override
			public String toString() {
				DomCongregation c = MCongregation.instance().getCashed(getValue().intValue());
				if (c == null)
					return "";
				return getUserName() + "=" + c.getName();
			}
		};
		addCriterion(congregation);
		
		// The year is read once per construction and is part of the membership criteria keys. An
		// expression built in a later year therefore uses different keys, and decode skips pairs
		// stored under the older ones.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		
		// The prefix is the previous year followed by a space. The system name then adds '
		// fullmember', which leaves two spaces between the year and the word.
		String fullMemberPrefix = (currentYear - 1) + " ";
		fullMemberLastYear = new CriterionBln(
				fullMemberPrefix + " fullmember", 
				fullMemberPrefix + Resources.getString("VPersonSearchAdvanced.chkFullMember")) {
			@Override
			public String toString() {
				// An unticked box adds nothing to the summary. A ticked one shows its label and
				// the localised text for the encoded value.
				if (!getValue())
					return "";
				return getUserName() + "=" + Resources.getGenString(encode(getValue()));
			}
		};
		// Because the value starts at false rather than null, encode writes this pair even when
		// the box is unticked; encode skips only null values.
		fullMemberLastYear.setValue(false);
		addCriterion(fullMemberLastYear);

		// The same scheme, applied to the current year.
		fullMemberPrefix = currentYear + " ";
		fullMemberThisYear = new CriterionBln(
				fullMemberPrefix + " fullmember", 
				fullMemberPrefix + Resources.getString("VPersonSearchAdvanced.chkFullMember")) {
			@Override
			public String toString() {
				if (!getValue())
					return "";
				return getUserName() + "=" + Resources.getGenString(encode(getValue()));
			}
		};
		fullMemberThisYear.setValue(false);
		addCriterion(fullMemberThisYear);

		// Replaces the inherited agefrom entry, since the system names match.
		ageFrom = new CriterionInt("agefrom", Resources.getString("VPersonSearchAdvanced.criAgeFrom"));
		addCriterion(ageFrom);

		ageTo = new CriterionInt("ageTo", Resources.getString("VPersonSearchAdvanced.criAgeTo"));
		addCriterion(ageTo);

		dayOfBirthFrom = new CriterionInt("dayofbirthfrom", Resources.getString("VPersonSearchAdvanced.criDayOfBirthFrom"));
		addCriterion(dayOfBirthFrom);

		monthOfBirthFrom = new CriterionInt("monthofbirthfrom", Resources.getString("VPersonSearchAdvanced.criMonthOfBirthFrom"));
		addCriterion(monthOfBirthFrom);

		dayOfBirthTo = new CriterionInt("dayofbirthto", Resources.getString("VPersonSearchAdvanced.criDayOfBirthTo"));
		addCriterion(dayOfBirthTo);

		monthOfBirthTo = new CriterionInt("monthofbirthto", Resources.getString("VPersonSearchAdvanced.criMonthOfBirthTo"));
		addCriterion(monthOfBirthTo);

		city = new CriterionStr("city", Resources.getString("VPersonSearchAdvanced.lblPlace"));
		addCriterion(city);

		postcode = new CriterionStr("postcode", Resources.getString("VPersonSearchAdvanced.lblPostal"));
		addCriterion(postcode);

		comment = new CriterionStr("comment", Resources.getString("VPersonSearchAdvanced.lblNotes"));
		addCriterion(comment);
		
		// Replaces the inherited sex criterion with one labelled for person search. 0 still shows
		// as male and any other value as female.
		sex = new CriterionInt("sex", Resources.getString("VPersonSearchAdvanced.lblSex")) {
			@Override
			public String toString() {
				if (getValue().intValue() == 0)
					return getUserName() + "=" + Resources.getGenString("Male");
				else
					return getUserName() + "=" + Resources.getGenString("Female");
			}
		};
		addCriterion(sex);

		// The value holds attribute ids separated by P_DELIMITER, and encode escapes those
		// separators so they survive inside the outer pair list. Example: '3;7' is shown as the
		// label followed by the cached entries for 3 and 7, joined by a comma.
		positiveAttributes = new CriterionStr("positiveattributes", Resources.getString("VPersonSearchAdvanced.criAttrPos")) {
			@Override
			public String toString() {
				StringBuilder result = new StringBuilder(getUserName() + "=");
				StringTokenizer st = new StringTokenizer(getValue(), P_DELIMITER);
				// An empty id list shows nothing rather than a bare label.
				if (!st.hasMoreTokens())
					return "";
				while (st.hasMoreTokens()) {
					// Each token must be an integer, because parseInt throws NumberFormatException
					// on a non-numeric token.
					int i = Integer.parseInt(st.nextToken());
					result.append(MAttribute.instance().getCashed(i)).append(P_ATTR_DELIM);
				}
				return result.substring(0, result.length() - 1); // Remove the last attribute delimiter
			}
		};
		addCriterion(positiveAttributes);

		// Same stored format and display as positiveAttributes.
		negativeAttributes = new CriterionStr("negativeattributes", Resources.getString("VPersonSearchAdvanced.criAttrNeg")) {
			@Override
			public String toString() {
				StringBuilder result = new StringBuilder(getUserName() + "=");
				StringTokenizer st = new StringTokenizer(getValue(), P_DELIMITER);
				if (!st.hasMoreTokens())
					return "";
				while (st.hasMoreTokens()) {
					int i = Integer.parseInt(st.nextToken());
					result.append(MAttribute.instance().getCashed(i)).append(P_ATTR_DELIM);
				}
				return result.substring(0, result.length() - 1); // Remove the last attribute delimiter
			}
		};
		addCriterion(negativeAttributes);

		// Shows the cached group name for the stored id, or nothing when no group is cached under
		// it.
		group = new CriterionInt("group", Resources.getString("VPersonSearchAdvanced.lblGroup")) {
			@Override
			public String toString() {
				DomGroup g = MGroup.instance().getCashed(getValue().intValue());
				if (g == null)
					return "";
				return getUserName() + "=" + g.getName();
			}
		};
		addCriterion(group);

		donationFrom = new CriterionFlt("donationfrom", Resources.getString("VPersonSearchAdvanced.criDonationFrom"));
		addCriterion(donationFrom);

		donationTo = new CriterionFlt("donationTo", Resources.getString("VPersonSearchAdvanced.criDonationTo"));
		addCriterion(donationTo);

		donationDateFrom = new CriterionDdt("donationdatefrom", Resources.getString("VPersonSearchAdvanced.criDonationDateFrom"));
		addCriterion(donationDateFrom);

		donationDateTo = new CriterionDdt("donationdateTo", Resources.getString("VPersonSearchAdvanced.criDonationDateTo"));
		addCriterion(donationDateTo);

		donationType = new CriterionInt("donationType", Resources.getString("VPersonSearchAdvanced.criDonationType"));
		addCriterion(donationType);

		deathDateFrom = new CriterionDdt("deathdatefrom", Resources.getString("VPersonSearchAdvanced.criDeathDateFrom"));
		addCriterion(deathDateFrom);

		deathDateTo = new CriterionDdt("deathdateTo", Resources.getString("VPersonSearchAdvanced.criDeathDateTo"));
		addCriterion(deathDateTo);

		eventType = new CriterionInt("eventtype", Resources.getString("VPersonSearchAdvanced.lblEventType"));
		addCriterion(eventType);

		eventDateFrom = new CriterionDdt("eventdatefrom", Resources.getString("VPersonSearchAdvanced.criEventDateFrom"));
		addCriterion(eventDateFrom);

		eventDateTo = new CriterionDdt("eventdateto", Resources.getString("VPersonSearchAdvanced.criEventDateTo"));
		addCriterion(eventDateTo);
	}
	
	/**
	 * Reports the person type in place of an event kind.
	 */
	@Override
	protected int getType() {
		return DomEvent.PERSON;
	}
}

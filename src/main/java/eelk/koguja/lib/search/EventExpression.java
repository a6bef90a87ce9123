/*
 * Abstract base for event searches, holding the criteria every event kind shares: congregation,
 * document number range, participant names, record state and excluded state, application and event
 * date ranges, event time range and place. Each criterion is a public final field with a system
 * name and a localized label, registered by the constructor through addCriterion. Id-valued
 * criteria override toString to show a name from a cached lookup, and the state criteria name
 * their value by the event type each subclass supplies through getType.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.dao.MCongregation;
import eelk.koguja.lib.dao.MEventLocation;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomEventLocation;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.util.Resources;

public abstract class EventExpression extends Expression {
	/**
	 * Kogudus
	 */
	public final CriterionInt congregation = new CriterionInt("congregation", Resources.getString("VEventSearchAdvanced.lblCongregation")) {
		// Resolves the congregation id through the MCongregation cache; when none is found the
		// description part is empty rather than the raw id.
		@Override
		public String toString() {
			DomCongregation congregation = MCongregation.instance().getCashed(getValue());
			if (congregation == null) {
				return "";
			}
			return getUserName() + "=" + congregation.getName();
		}
	}; 
	
	/**
	 * Toimingu number alates
	 */
	public final CriterionStr documentNumberFrom = new CriterionStr("documentNumberFrom", Resources.getString("VEventSearchAdvanced.criDocumentNumberFrom"));

	/**
	 * Toimingu number kuni
	 */
	public final CriterionStr documentNumberTo = new CriterionStr("documentNumberTo", Resources.getString("VEventSearchAdvanced.criDocumentNumberTo"));

	/**
	 * Toimingu kirjete olek
	 */
	public final CriterionInt state = new CriterionInt("state", Resources.getString("VEventSearchAdvanced.lblState")) {
		@Override
		public String toString() {
			// Criterion has no getType, so this call reaches the enclosing EventExpression's
			// abstract getType, making the state name depend on which subclass was instantiated.
			return getUserName() + "=" + DomEventState.nameOf(getType(), getValue());
		}
	};
	
	/**
	 * Toimingu kirjete olekut ei võeta arvesse
	 */
	public final CriterionInt stateExcept = new CriterionInt("stateexcept", Resources.getString("VEventSearchAdvanced.lblStateExcept")) {
		@Override
		public String toString() {
			// Names the excluded state the same way, through the subclass's event type.
			return getUserName() + "=" + DomEventState.nameOf(getType(), getValue());
		}
	};

	/**
	 * Avalduse esitamise kuupäev algus
	 */
	public final CriterionDdt appDateStart = new CriterionDdt("appdatestart", Resources.getString("VEventSearchAdvanced.criAppDateStart"));

	/**
	 * Avalduse esitamise kuupäev lõpp
	 */
	public final CriterionDdt appDateEnd = new CriterionDdt("appdateend", Resources.getString("VEventSearchAdvanced.criAppDateEnd"));

	/**
	 * Toimingu kuupäev algus
	 */
	public final CriterionDdt eventDateStart = new CriterionDdt("eventdatestart", Resources.getString("VEventSearchAdvanced.criEventDateStart"));

	/**
	 * Toimingu kuupäev lõpp
	 */
	public final CriterionDdt eventDateEnd = new CriterionDdt("eventdateendt", Resources.getString("VEventSearchAdvanced.criEventDateEnd"));

	/**
	 * Kellaaeg alates
	 */
	public final CriterionTim eventTimeStart = new CriterionTim("eventtimestart", Resources.getString("VEventSearchAdvanced.criEventTimeStart"));
	
	/**
	 * Kellaaeg kuni
	 */
	public final CriterionTim eventTimeEnd = new CriterionTim("eventtimeend", Resources.getString("VEventSearchAdvanced.criEventTimeEnd"));	
	
	/**
	 * Toimumiskoht
	 */
	public final CriterionInt place = new CriterionInt("place", Resources.getString("VEventSearchAdvanced.lblPlace")) {
		@Override
		public String toString() {
			// Shows the place name from the MEventLocation cache, or an empty string when the id
			// has no cached location.
			DomEventLocation l = MEventLocation.instance().getCashed(getValue());
			if (l == null) {
				return "";
			}
			return getUserName() + "=" + l.getName();
		}
	};
	
	/**
	 * Osaleja eesnimi
	 */
	public final CriterionStr participantFirstName = new CriterionStr("participantFirstName", Resources.getString("VEventSearchAdvanced.lblParticipantFirstName"));
	
	/**
	 * Osaleja perekonnanimi
	 */
	public final CriterionStr participantLastName = new CriterionStr("participantLastName", Resources.getString("VEventSearchAdvanced.lblParticipantLastName"));

	/**
	 * Field initializers run before this body, so every criterion exists when registered;
	 * participant names are added before the state criteria although declared last.
	 */
	public EventExpression() {
		addCriterion(congregation);
		
		addCriterion(documentNumberFrom);
		addCriterion(documentNumberTo);
		addCriterion(participantFirstName);
		addCriterion(participantLastName);

		addCriterion(state);
		addCriterion(stateExcept);
		
		addCriterion(appDateStart);
		addCriterion(appDateEnd);
		
		addCriterion(eventDateStart);
		addCriterion(eventDateEnd);
		
		addCriterion(eventTimeStart);
		addCriterion(eventTimeEnd);
		
		addCriterion(place);
	}
	
	/**
	 * Event type code for this search, used when the state criteria turn their values into names.
	 */
	protected abstract int getType();
}

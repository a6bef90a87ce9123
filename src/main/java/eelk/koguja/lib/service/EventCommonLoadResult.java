/*
 * Holds the lookup data an event form needs, filled by EventCommonLoadService. Lombok generates a
 * getter and setter for each field.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomLocation;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRole;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EventCommonLoadResult {
	private List<DomLocation> locations;
	private List<DomPerson> officiants;
	private List<DomCongregation> congregations;
	private List<DomRole> participantRoles;
	/**
	 * Stays null when the event has no officiant or the officiant cannot be found.
	 */
	private DomPerson selectedOfficiant;
}

/*
 * Holds everything PersonPreviewService gathers for a read-only view of one person. That covers
 * the person, active address, congregation, group roles, events, two kinds of history, spouse,
 * parents, children, other relatives, donation totals and attributes. Each field is set once from
 * its own lookup, and no field is derived from another, so fields can be read in any order.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomDonationsSum;
import eelk.koguja.lib.model.DomGroupMember;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonEventHistory;
import eelk.koguja.lib.model.DomPersonHistory;
import eelk.koguja.lib.model.DomPersonWithRelationType;
import eelk.koguja.lib.model.DomShortEvent;

import java.util.List;

public class PersonPreviewLoadResult {
	/**
	 * Filled from getPersonsActiveAddress.
	 */
	private DomAddress address;
	/**
	 * Set straight from getAttributes, without the empty-list substitution the edit load applies,
	 * so it holds whatever the DAO returned, including null.
	 */
	private List<DomAttribute> attributes;
	private List<DomPerson> children;
	/**
	 * Null when the person has no congregation id; otherwise it holds the value of the
	 * congregation lookup's result.
	 */
	private DomCongregation congregation;
	/**
	 * Filled from listMyDonationsSumByYear.
	 */
	private List<DomDonationsSum> donations;
	private List<DomShortEvent> events;
	private DomPerson father;
	/**
	 * Filled from listGroupsRoles with a null second argument.
	 */
	private List<DomGroupMember> groupMemberships;
	/**
	 * Event history from listEventHistory, kept apart from personHistory.
	 */
	private List<DomPersonEventHistory> history;
	private DomPerson mother;
	/**
	 * Filled from getPersonHistory, a separate list from the event history.
	 */
	private List<DomPersonHistory> personHistory;
	/**
	 * Filled from getOtherRelatives, alongside the separate spouse, father, mother and children
	 * fields.
	 */
	private List<DomPersonWithRelationType> relatives;
	/**
	 * The person being previewed, read first by the service.
	 */
	private DomPerson selectedPerson;
	private DomPerson spouse;

	public DomAddress getAddress() {
		return address;
	}

	public void setAddress(DomAddress address) {
		this.address = address;
	}

	public List<DomAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<DomAttribute> attributes) {
		this.attributes = attributes;
	}

	public List<DomPerson> getChildren() {
		return children;
	}

	public void setChildren(List<DomPerson> children) {
		this.children = children;
	}

	public DomCongregation getCongregation() {
		return congregation;
	}

	public void setCongregation(DomCongregation congregation) {
		this.congregation = congregation;
	}

	public List<DomDonationsSum> getDonations() {
		return donations;
	}

	public void setDonations(List<DomDonationsSum> donations) {
		this.donations = donations;
	}

	public List<DomShortEvent> getEvents() {
		return events;
	}

	public void setEvents(List<DomShortEvent> events) {
		this.events = events;
	}

	public DomPerson getFather() {
		return father;
	}

	public void setFather(DomPerson father) {
		this.father = father;
	}

	public List<DomGroupMember> getGroupMemberships() {
		return groupMemberships;
	}

	public void setGroupMemberships(List<DomGroupMember> groupMemberships) {
		this.groupMemberships = groupMemberships;
	}

	public List<DomPersonEventHistory> getHistory() {
		return history;
	}

	public void setHistory(List<DomPersonEventHistory> history) {
		this.history = history;
	}

	public DomPerson getMother() {
		return mother;
	}

	public void setMother(DomPerson mother) {
		this.mother = mother;
	}

	public List<DomPersonHistory> getPersonHistory() {
		return personHistory;
	}

	public void setPersonHistory(List<DomPersonHistory> personHistory) {
		this.personHistory = personHistory;
	}

	public List<DomPersonWithRelationType> getRelatives() {
		return relatives;
	}

	public void setRelatives(List<DomPersonWithRelationType> relatives) {
		this.relatives = relatives;
	}

	public DomPerson getSelectedPerson() {
		return selectedPerson;
	}

	public void setSelectedPerson(DomPerson selectedPerson) {
		this.selectedPerson = selectedPerson;
	}

	public DomPerson getSpouse() {
		return spouse;
	}

	public void setSpouse(DomPerson spouse) {
		this.spouse = spouse;
	}
}

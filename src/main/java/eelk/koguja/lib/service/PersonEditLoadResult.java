/*
 * Plain holder for everything a person edit form loads: the person, their attributes, their church
 * events and two ids. The accessors are written by hand and only store and return values, without
 * validation or copying.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;

import java.util.List;

public class PersonEditLoadResult {
	/**
	 * The list is stored as given, so changes made through either reference are seen by both.
	 */
	private List<DomAttribute> attributes;
	private DomBaptism baptism;
	/**
	 * citizenshipId and congregationId are Integer objects, so they may be null when not set.
	 */
	private Integer citizenshipId;
	private DomConfirmation confirmation;
	private Integer congregationId;
	private DomFuneral funeral;
	private DomPerson person;
	private DomWedding wedding;

	public List<DomAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<DomAttribute> attributes) {
		this.attributes = attributes;
	}

	public DomBaptism getBaptism() {
		return baptism;
	}

	public void setBaptism(DomBaptism baptism) {
		this.baptism = baptism;
	}

	public Integer getCitizenshipId() {
		return citizenshipId;
	}

	public void setCitizenshipId(Integer citizenshipId) {
		this.citizenshipId = citizenshipId;
	}

	public DomConfirmation getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(DomConfirmation confirmation) {
		this.confirmation = confirmation;
	}

	public Integer getCongregationId() {
		return congregationId;
	}

	public void setCongregationId(Integer congregationId) {
		this.congregationId = congregationId;
	}

	public DomFuneral getFuneral() {
		return funeral;
	}

	public void setFuneral(DomFuneral funeral) {
		this.funeral = funeral;
	}

	public DomPerson getPerson() {
		return person;
	}

	public void setPerson(DomPerson person) {
		this.person = person;
	}

	public DomWedding getWedding() {
		return wedding;
	}

	public void setWedding(DomWedding wedding) {
		this.wedding = wedding;
	}
}

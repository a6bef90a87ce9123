/*
 * Holds a person, their congregation and their active address, with Lombok accessors on each
 * field.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomPerson;

import lombok.Getter;
import lombok.Setter;

public class PersonDataLoadResult {
	@Getter
	@Setter
	private DomPerson person;

	@Getter
	@Setter
	private DomCongregation congregation;

	@Getter
	@Setter
	private DomAddress activeAddress;
}

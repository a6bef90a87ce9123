/*
 * Holds a person together with the congregations they can and cannot access. Lombok generates the
 * getters and setters.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomCongregationPerson;
import eelk.koguja.lib.model.DomPerson;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PersonAccessLoadResult {
	private DomPerson person;
	private List<DomCongregationPerson> accessibleCongregations;
	private List<DomCongregationPerson> inaccessibleCongregations;
}

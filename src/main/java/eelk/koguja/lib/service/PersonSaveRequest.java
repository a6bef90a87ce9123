/*
 * Carries the input for PersonSaveService.saveCorePerson: the person object, two flags that decide
 * how the person row is written, and the citizenship, congregation, addresses and attributes. Each
 * of these is passed on to its DAO setter unchanged. The class is a plain mutable holder with no
 * checks.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomAttribute;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;

import java.util.List;

public class PersonSaveRequest {
    private DomPerson person;
    /**
     * When true, the save creates a new person row, and updatePersonData is then ignored.
     */
    private boolean createMode;
    /**
     * Used only when createMode is false. If both flags are false, the person row is not written,
     * but citizenship, congregation, addresses and attributes are still saved under the person's
     * existing id.
     */
    private boolean updatePersonData;
    /**
     * May be null; it is passed as is to setCitizenship, so how null is handled depends on that
     * DAO method.
     */
    private Integer citizenshipId;
    private Integer congregationId;
    /**
     * Passed to setPersonAddresses as given, including null or an empty list.
     */
    private List<DomPersonAddress> addresses;
    private List<DomAttribute> attributes;

    public List<DomPersonAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<DomPersonAddress> addresses) {
        this.addresses = addresses;
    }

    public List<DomAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<DomAttribute> attributes) {
        this.attributes = attributes;
    }

    public Integer getCitizenshipId() {
        return citizenshipId;
    }

    public void setCitizenshipId(Integer citizenshipId) {
        this.citizenshipId = citizenshipId;
    }

    public Integer getCongregationId() {
        return congregationId;
    }

    public void setCongregationId(Integer congregationId) {
        this.congregationId = congregationId;
    }

    public DomPerson getPerson() {
        return person;
    }

    public void setPerson(DomPerson person) {
        this.person = person;
    }

    public boolean isCreateMode() {
        return createMode;
    }

    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
    }

    public boolean isUpdatePersonData() {
        return updatePersonData;
    }

    public void setUpdatePersonData(boolean updatePersonData) {
        this.updatePersonData = updatePersonData;
    }
}

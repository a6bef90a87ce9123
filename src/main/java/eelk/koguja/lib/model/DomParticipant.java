/*
 * Represents a person taking part in an event in some role, built from a JDBC row whose person
 * columns are folded into a partial DomPerson. The person id is not a field of its own:
 * getPersonId and setPersonId read and write it through that DomPerson, and equals, hashCode and
 * hasEqualFields all build on it. eventId is never read from the row; it is set only through its
 * setter or clone.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomParticipant extends BusinessObject {

    private Integer eventId;
    private Integer roleId;
    /**
     * Only id, first and last name and death date are filled from the row; null when the row has
     * no person.
     */
    private DomPerson person;

    public DomParticipant() {
    }

    public DomParticipant(ResultSet rs) throws SQLException {
        super(rs);
        if (rs.getObject("person_id") == null) {
            this.person = null;
        } else {
            this.person = new DomPerson();
            this.person.setId(rs.getInt("person_id"));
            this.person.setFirstName(rs.getString("person_firstname"));
            this.person.setLastName(rs.getString("person_lastname"));
            // This constructor reads the death date from a column named deathdate, while the
            // labelled one reads person_deathdate.
            this.person.setDeathDate(rs.getDate("deathdate"));
        }
        this.roleId = (rs.getObject("role_id") == null ? null : rs.getInt("role_id"));
    }

    public DomParticipant(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);

        if (columnLabels.contains("person_id")) {
            if (rs.getObject("person_id") == null) {
                this.person = null;
            } else {
                this.person = new DomPerson();
                this.person.setId(rs.getInt("person_id"));
                this.person.setFirstName(rs.getString("person_firstname"));
                this.person.setLastName(rs.getString("person_lastname"));
                if (columnLabels.contains("person_deathdate")) {
                    this.person.setDeathDate(rs.getDate("person_deathdate"));
                }
            }
        }

        if (columnLabels.contains("role_id")) {
            this.roleId = (rs.getObject("role_id") == null ? null : rs.getInt("role_id"));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof DomParticipant)) {
            return false;
        }

        final DomParticipant p = (DomParticipant) obj;

        // Only the person id counts, so two participants without a person are equal whatever their
        // role.
        return Objects.equals(p.getPersonId(), getPersonId());
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses only the person id, matching equals; e.g. person 12 gives 37*5+12 = 197, no person
        // gives 185.
        hash = 37 * hash + Objects.hashCode(this.getPersonId());
        return hash;
    }

    @Override
    public Object clone() {
        DomParticipant rv = new DomParticipant();
        rv.setId(this.getId());
        // The copy shares the same DomPerson object, so changes to its names show in both.
        rv.setPerson(this.getPerson());
        rv.setRoleId(this.getRoleId());
        rv.setEventId(this.getEventId());
        return rv;
    }

    /**
     * Compares the person id and the role id of two DomParticipant objects.
     * @param other the participant to compare with
     * @return true if both ids are equal.
     */
    public boolean hasEqualFields(DomParticipant other) {
        // Person ids match when both are null or equal; role ids match when both are null or the
        // non-null role id equals the other's. other must not be null.
        return ((this.getPersonId() != null && this.getPersonId().equals(other.getPersonId())) || Objects.equals(getPersonId(), other.getPersonId()))
                && ((this.getRoleId() != null && this.getRoleId().equals(other.getRoleId())) || this.getRoleId() == other.getRoleId());
    }

    public Integer getPersonId() {
        return person == null ? null : person.getId();
    }

    public void setPersonId(Integer value) {
        // A null id drops the whole person, names included; a non-null id creates an empty
        // DomPerson if needed and otherwise keeps the existing names under the new id.
        if (value == null) {
            this.person = null;
        } else {
            if (this.person == null) {
                this.person = new DomPerson();
            }
            if (this.person.getId() != value) {
                this.person.setId(value);
            }
        }
    }
}

/*
 * Represents one person's link to one group, with a membership flag and an optional role, read
 * from a JDBC row whose columns are named by the P_ constants. The same constants key the generic
 * setProperty and getProperty accessors, so a caller can read or write any field by column name.
 * Identity for equals and hashCode is the person and group pair alone, ignoring role and flag.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomGroupMember extends BusinessObject {

    /**
     * Column labels of the query row, reused as property names in setProperty and getProperty.
     */
    public static final String P_IS_MEMBER = "is_member";
    public static final String P_PERSON_ID = "person_id";
    public static final String P_GROUP_ID = "group_id";
    public static final String P_GROUP_NAME = "group_name";
    public static final String P_ROLE_ID = "role_id";
    public static final String P_ROLE_NAME = "role_name";

    private int personId;
    private int groupId;
    private String groupName;
    private boolean isMember;
    /**
     * Boxed so that a member without a role keeps null instead of 0.
     */
    private Integer roleId;
    private String roleName;


    public DomGroupMember(ResultSet rs, Set<String> columnLabels) throws SQLException {
        super(rs, columnLabels);
        
        if (columnLabels.contains(P_PERSON_ID)) {
            this.personId = rs.getInt(P_PERSON_ID);
        }
        if (columnLabels.contains(P_GROUP_ID)) {
            this.groupId = rs.getInt(P_GROUP_ID);
        }
        if (columnLabels.contains(P_IS_MEMBER)) {
            this.isMember = rs.getBoolean(P_IS_MEMBER);
        }
        if (columnLabels.contains(P_ROLE_ID)) {
            // getObject keeps SQL NULL as null, where getInt would give 0.
            this.roleId = (Integer) rs.getObject(P_ROLE_ID);
        }
        if (columnLabels.contains(P_GROUP_NAME)) {
            this.groupName = rs.getString(P_GROUP_NAME);
        }
        if (columnLabels.contains(P_ROLE_NAME)) {
            this.roleName = rs.getString(P_ROLE_NAME);
        }
    }

    /**
     * Two DomGroupMember objects are equal iff they have same {person,group}_id.
     * @param obj An object to be compared to
     * @return true, if this member is equal to obj. false, otherwise.
     */
    @Override
    public boolean equals(Object obj) { 
        if (obj == null) {
            return false;
        }
        
        if (!(obj instanceof DomGroupMember)) {
            return false;
        }
        
        final DomGroupMember other = (DomGroupMember) obj;
        
        return other.getPersonId() == getPersonId() && other.getGroupId() == getGroupId();
    }

    @Override
    public int hashCode() {
        // Combines the same two ids that equals compares, so equal members hash alike; e.g. person
        // 2 in group 5 gives 31*2+5 = 67.
        return 31 * getPersonId() + getGroupId();
    }

    @Override
    public void setProperty(String name, Object value) {
        // Unknown or null names are ignored without error; person_id and group_id need a non-null
        // Integer, since the value is unboxed into an int field.
        if (name == null) {
            return;
        }
        
        if (name.equals(P_PERSON_ID)) {
            this.setPersonId((Integer) value);
        } else if (name.equals(P_GROUP_ID)) {
            this.setGroupId((Integer) value);
        } else if (name.equals(P_IS_MEMBER)) {
            // Lombok names the accessors of the boolean isMember field setMember and isMember.
            this.setMember((Boolean) value);
        } else if (name.equals(P_ROLE_ID)) {
            this.setRoleId((Integer) value);
        } else if (name.equals(P_GROUP_NAME)) {
            this.setGroupName((String) value);
        } else if (name.equals(P_ROLE_NAME)) {
            this.setRoleName((String) value);
        }
    }

    @Override
    public Object getProperty(String name) {
        // Returns null both for unknown names and for properties whose value is null, so a caller
        // cannot tell these apart.
        if (name == null) {
            return null;
        }
        
        if (name.equals(P_PERSON_ID)) {
            return this.getPersonId();
        } else if (name.equals(P_GROUP_ID)) {
            return this.getGroupId();
        } else if (name.equals(P_IS_MEMBER)) {
            return this.isMember();
        } else if (name.equals(P_ROLE_ID)) {
            return this.getRoleId();
        } else if (name.equals(P_GROUP_NAME)) {
            return this.getGroupName();
        } else if (name.equals(P_ROLE_NAME)) {
            return this.getRoleName();
        } else {
            return null;
        }
    }
}

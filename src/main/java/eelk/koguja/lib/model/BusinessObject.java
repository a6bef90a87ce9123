/*
 * Abstract base for the domain objects, holding the row id and the last modification time and
 * user. Constructors can fill these from a ResultSet row or copy them from another object.
 * Equality and hashing depend only on the id, and subclasses may override the name-based property
 * access.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public abstract class BusinessObject {
    /**
     * A new object has id -1, so any two unsaved objects compare equal under equals below.
     */
    @Getter @Setter private int id = -1;
    @Getter @Setter private Date modified_on;
    @Getter @Setter private String modified_by;

    /**
     * Column names that BaseMapper reads when no column set is given.
     */
    public static String fields[] = new String[]{"id","modified_on","modified_by"};

    public BusinessObject() {
    }

    public BusinessObject(ResultSet rs) throws SQLException {
        // Reads all three base columns, so each must be present in the result set.
        this(rs, Util.createStringSet("id","modified_on","modified_by"));
    }

    /**
     * cols must not be null; only the named columns are read.
     */
    public BusinessObject(ResultSet rs, Set<String> cols) throws SQLException {
        if (cols.contains("id")) setId(rs.getInt("id"));
        if (cols.contains("modified_on")) setModified_on(Util.timeStampToSqlDate(rs.getTimestamp("modified_on")));
        if (cols.contains("modified_by")) setModified_by(rs.getString("modified_by"));
    }

    public BusinessObject(BusinessObject b) {
        // A null source leaves the defaults in place (id -1).
        if (b == null) return;
        setId(b.getId());
        setModified_on(b.getModified_on());
        setModified_by(b.getModified_by());
    }

    //
    // static methods
    //
    public static BusinessObject find(List<? extends BusinessObject> objects, Integer id) {
        if (objects == null || id == null) return null;
        for (BusinessObject o : objects)
            if (o.getId() == id) return o;
        return null;
    }

    //
    // methods
    //

    @Override
    public boolean equals(Object o) {
        // Objects of different subclasses with the same id compare equal here.
        if (o == null) return false;
        if (!(o instanceof BusinessObject)) return false;
        return (((BusinessObject) o).getId() == this.getId());
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + getId();
        return hash;
    }

    /**
     * Does nothing here; DomAttributeSearch overrides it for name-based edits.
     */
    public void setProperty(String property, Object value) {
    }

    /**
     * Returns null for every property unless a subclass overrides it.
     */
    public Object getProperty(String property) {
        return null;
    }
}

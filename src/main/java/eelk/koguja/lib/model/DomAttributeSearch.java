/*
 * Attribute with a three-state search filter: not used, used as "yes", or used as "no".
 * switchUsedInSearch steps through these states in a cycle, and setProperty routes edits of the
 * used_in_search property into that cycle. Instances compare by search state and name, and sort by
 * rank and then name.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;

public class DomAttributeSearch extends DomAttribute implements Comparable<DomAttribute> {
    public static final String P_USED_IN_SEARCH = "used_in_search";
    public static final String P_IS_YES = "is_yes";

    /**
     * When usedInSearch is false, isYes is kept false by setUsedInSearch.
     */
    @Getter private boolean usedInSearch;
    @Getter private boolean isYes;

    public DomAttributeSearch() {}

    public DomAttributeSearch(ResultSet rs) throws SQLException {
        super(rs);
        // used_in_search is set before is_yes, because setting it to false clears isYes; reading
        // is_yes afterwards keeps the stored value.
        setUsedInSearch(rs.getBoolean("used_in_search"));
        setYes(rs.getBoolean("is_yes"));
    }

    public DomAttributeSearch(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        if (cols.contains("used_in_search")) setUsedInSearch(rs.getBoolean("used_in_search"));
        if (cols.contains("is_yes")) setYes(rs.getBoolean("is_yes"));
    }

    @Override
    public DomAttributeSearch clone() {
        DomAttributeSearch clone = new DomAttributeSearch();
        clone.setId(getId());
        clone.setRank(getRank());
        clone.setName(getName());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        // Copies the used flag before the yes flag so that a cleared used flag cannot wipe the
        // copied yes value.
        clone.setUsedInSearch(isUsedInSearch());
        clone.setYes(isYes());
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof DomAttributeSearch)) return false;
        DomAttributeSearch m = (DomAttributeSearch)o;
        // Ignores the id and rank; the other object's name must not be null, or this throws
        // NullPointerException.
        return (m.getName().equals(getName()))
                && (m.isUsedInSearch() == isUsedInSearch())
                && (m.isYes() == isYes());
    }

    //
    // methods
    //
    public void setYes(boolean isYes) {
        this.isYes = isYes;
    }

    public void setUsedInSearch(boolean usedInSearch) {
        this.usedInSearch = usedInSearch;
        if (!usedInSearch) setYes(false);
    }

    /**
     * Cycles off, then used and yes, then used and no, then back to off. For example, starting
     * from used=false: first call sets used=true and yes=true, second sets yes=false, third sets
     * used=false.
     */
    public void switchUsedInSearch() {
        if (!usedInSearch) {
            setUsedInSearch(true);
            setYes(true);
        }
        else if (usedInSearch && isYes)
            setYes(false);
        else
            setUsedInSearch(false);
    }

    //
    // interface BusinessObject
    //
    @Override
    public void setProperty(String property, Object value) {
        // For used_in_search the value is ignored and the state advances one step in the cycle.
        if (property == null) return;
        if (property.equals(P_NAME))
            setName((String)value);
        else if (property.equals(P_USED_IN_SEARCH))
            switchUsedInSearch();
        else if (property.equals(P_IS_YES))
            setYes((Boolean)value);
    }

    @Override
    public Object getProperty(String property) {
        if (property == null) return null;
        if (property.equals(P_NAME))
            return getName();
        if (property.equals(P_USED_IN_SEARCH))
            return isUsedInSearch();
        if (property.equals(P_IS_YES))
            return isYes();
        return null;
    }

    //
    // Comparable
    //
    @Override
    public int compareTo(DomAttribute attribute) {
        // Orders by rank first and falls back to name only when the ranks compare equal through
        // Util.compare.
        if (Util.compare(getRank(), attribute.getRank()) != 0)
            return Util.compare(getRank(), attribute.getRank());
        return Util.compare(getName(), attribute.getName());
    }
}

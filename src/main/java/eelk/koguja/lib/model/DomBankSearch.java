/*
 * Bank record extended with two search flags, filled from a JDBC row either completely or from a
 * chosen set of columns. The two flags form a three-state cycle: unused, used as "yes", used as
 * "no". setUsedInSearch(false) also resets isYes. The string-keyed setProperty and getProperty map
 * the column names to fields, except that setting used_in_search ignores its value and advances
 * the cycle instead. Ordering uses iban, swift, full name and name, while equality uses name and
 * the two flags.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * Search criteria related part of bank info
 *
 */
public class DomBankSearch extends DomBank implements Comparable<eelk.koguja.lib.model.DomBank> {

    /**
     * Each name serves both as the result-set column read by the constructors and as the key for
     * setProperty and getProperty.
     */
    public static final String P_USED_IN_SEARCH = "used_in_search";
    public static final String P_IS_YES = "is_yes";

    private boolean usedInSearch;
    private boolean isYes;

    public DomBankSearch() {
    }

    public DomBankSearch(ResultSet rs) throws SQLException {
        super(rs);
        // usedInSearch is set before isYes, so a row with used_in_search false and is_yes true
        // keeps isYes true; in the reverse order setUsedInSearch(false) would reset it.
        setUsedInSearch(rs.getBoolean(P_USED_IN_SEARCH));
        setYes(rs.getBoolean(P_IS_YES));
    }

    /**
     * Initialize object by columns listed in construct call
     *
     * @param rs view on data
     * @param cols columns that should be used from resultset
     * @throws SQLException error occurred with the db
     */
    public DomBankSearch(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);

        // Flags whose column is not in cols stay at their default false.
        if (cols.contains(P_USED_IN_SEARCH)) {
            setUsedInSearch(rs.getBoolean(P_USED_IN_SEARCH));
        }
        if (cols.contains(P_IS_YES)) {
            setYes(rs.getBoolean(P_IS_YES));
        }
    }

    /**
     * Copies each field through its setter; isYes is set last so the reset inside setUsedInSearch
     * cannot undo it.
     */
    @Override
    public DomBankSearch clone() {
        DomBankSearch clone = new DomBankSearch();
        clone.setId(getId());
        clone.setIban(getIban());
        clone.setSwift(getSwift());
        clone.setFullName(getFullName());
        clone.setName(getName());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        clone.setUsedInSearch(isUsedInSearch());
        clone.setYes(isYes());
        return clone;
    }

    /**
     * Equality looks only at name and the two flags, so records with different id, iban or swift
     * but the same name and flags count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof DomBankSearch)) {
            return false;
        }
        DomBankSearch m = (DomBankSearch) o;

        return m.getName().equals(getName())
                && m.isUsedInSearch() == isUsedInSearch()
                && m.isYes() == isYes();
    }

    public boolean isYes() {
        return isYes;
    }

    public void setYes(boolean isYes) {
        this.isYes = isYes;
    }

    public boolean isUsedInSearch() {
        return usedInSearch;
    }

    public void setUsedInSearch(boolean usedInSearch) {
        this.usedInSearch = usedInSearch;
        if (!usedInSearch) {
            setYes(false);
        }
    }

    // cycles: unused -> used as "yes" -> used as "no" -> unused
    public void switchUsedInSearch() {
        // The three branches trace the cycle: unused becomes used with yes, used with yes becomes
        // used with no, and used with no becomes unused, where setUsedInSearch(false) also clears
        // isYes.
        if (!usedInSearch) {
            setUsedInSearch(true);
            setYes(true);
        } else if (usedInSearch && isYes) {
            setYes(false);
        } else {
            setUsedInSearch(false);
        }
    }

    /**
     * Unknown keys and a null key are ignored; values are cast to the field type, so a value of
     * the wrong type throws ClassCastException.
     */
    @Override
    public void setProperty(String property, Object value) {
        if (property == null) {
            return;
        }
        if (property.equals("name")) {
            setName((String) value);
        } else if (property.equals("fullname")) {
            setFullName((String) value);
        } else if (property.equals("iban")) {
            setIban((String) value);
        } else if (property.equals("swift")) {
            setSwift((String) value);
        } else if (property.equals(P_USED_IN_SEARCH)) {
            // The passed value is ignored and each call advances the cycle by one step, so two
            // calls with true go from unused to "yes" and then to "no".
            switchUsedInSearch();
        } else if (property.equals(P_IS_YES)) {
            // A null value is unboxed to boolean and throws NullPointerException.
            setYes((Boolean) value);
        }
    }

    /**
     * Unknown keys and a null key return null; the boolean flags come back boxed as Boolean.
     */
    @Override
    public Object getProperty(String property) {
        if (property == null) {
            return null;
        }
        if (property.equals("name")) {
            return getName();
        }
        if (property.equals("fullname")) {
            return getFullName();
        }
        if (property.equals("swift")) {
            return getSwift();
        }
        if (property.equals("iban")) {
            return getIban();
        }
        if (property.equals(P_USED_IN_SEARCH)) {
            return isUsedInSearch();
        }
        if (property.equals(P_IS_YES)) {
            return isYes();
        }
        return null;
    }

    /**
     * The first field that differs decides the order. For example, with equal ibans and swift "A"
     * against "B", the swift comparison is returned. compareTo and equals use different fields, so
     * a result of 0 does not imply equals.
     */
    @Override
    public int compareTo(DomBank bank) {

        if (Util.compare(getIban(), bank.getIban()) != 0) {
            return Util.compare(getIban(), bank.getIban());
        }
        if (Util.compare(getSwift(), bank.getSwift()) != 0) {
            return Util.compare(getSwift(), bank.getSwift());
        }
        if (Util.compare(getFullName(), bank.getFullName()) != 0) {
            return Util.compare(getFullName(), bank.getFullName());
        }
        return Util.compare(getName(), bank.getName());
    }
}

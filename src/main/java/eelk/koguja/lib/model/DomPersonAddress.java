/*
 * Links a person id to an address, with an optional validity period from valid_from to valid_to,
 * loaded from a JDBC row or built in code. The address id is not a field of its own: it is read
 * from and written to the nested DomAddress, so setting it to null removes the whole address.
 * Equality, copying and toString cover the dates, the address and both ids.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class DomPersonAddress extends BusinessObject {
    /**
     * Column labels read by the ResultSet constructors.
     */
    public static final String PERSON_ID  = "person_id";
    public static final String ADDRESS_ID = "address_id";
    
    public static final String VALID_FROM = "valid_from";
    public static final String VALID_TO   = "valid_to";

    @Getter
    @Setter
    private Integer personId;
    @Getter
    @Setter
    private DomAddress address;
    @Getter
    @Setter
    private Date validFrom;
    @Getter
    @Setter
    private Date validTo;
    
    /**
     * Creates the link with no address and no validity dates.
     */
    public DomPersonAddress(Integer personId) {
        setPersonId(personId);
    }

    public DomPersonAddress(Integer personId, DomAddress address) {
        this(personId);
        setAddress(address);
    }
    
    public DomPersonAddress(ResultSet result) throws SQLException {
        super(result);
        // The address is built from the same row first. The address_id that follows then sets its
        // id, and if that column is NULL the address just built is dropped.
        setAddress(new DomAddress(result));
        setAddressId(result.getObject(ADDRESS_ID) == null ? null : result.getInt(ADDRESS_ID));
        setPersonId(result.getObject(PERSON_ID) == null ? null : result.getInt(PERSON_ID));
        setValidFrom(result.getDate(VALID_FROM));
        setValidTo(result.getDate(VALID_TO));
    }
    
    /**
     * cols decides which columns are read. If address_id is not among them, setAddressId(null)
     * discards the address built from cols, so partial queries that need the address must select
     * address_id. Person id and dates stay null when their columns are missing.
     */
    public DomPersonAddress(ResultSet result, Set<String> cols) throws SQLException {
        super(result, cols);
        if (cols.contains(VALID_FROM)) setValidFrom(result.getDate(VALID_FROM));
        if (cols.contains(VALID_TO)) setValidTo(result.getDate(VALID_TO));
        setAddress(new DomAddress(result, cols));
        if (cols.contains(ADDRESS_ID)) setAddressId(result.getObject(ADDRESS_ID) == null ? null : result.getInt(ADDRESS_ID));
        else setAddressId(null);
        if (cols.contains(PERSON_ID)) setPersonId(result.getObject(PERSON_ID) == null ? null : result.getInt(PERSON_ID));
        if (cols.contains(VALID_FROM)) setValidFrom(result.getDate(VALID_FROM));
        if (cols.contains(VALID_TO)) setValidTo(result.getDate(VALID_TO));
    }
    
    /**
     * Makes an independent copy: the dates are cloned and the address goes through the DomAddress
     * copy constructor. The source must be non-null, because its getters are called directly. The
     * address id is set again afterwards, so a source address whose id is null ends up as a null
     * address in the copy.
     */
    public DomPersonAddress(DomPersonAddress personAddress) {
        super(personAddress);
        if (personAddress.getValidFrom() != null) {
            setValidFrom((Date)personAddress.getValidFrom().clone());
        } else {
            setValidFrom(null);
        }
        if (personAddress.getValidTo() != null) {
            setValidTo((Date)personAddress.getValidTo().clone());
        } else {
            setValidTo(null);
        }
        if (personAddress.getAddress() != null) {
            setAddress(new DomAddress(personAddress.getAddress()));
        } else {
            setAddress(null);
        }
        if (personAddress.getAddressId() != null) {
            setAddressId(personAddress.getAddressId());
        } else {
            setAddressId(null);
        }
        if (personAddress.getPersonId() != null) {
            setPersonId(personAddress.getPersonId());
        } else {
            setPersonId(null);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Any object that is not a DomPersonAddress is unequal; otherwise the inherited equality
        // and all five values must match.
        DomPersonAddress personAddress = o instanceof DomPersonAddress ? (DomPersonAddress)o : null;
        if (personAddress == null)
            return false;
        return super.equals(o) &&
               Util.equals(getValidFrom(), personAddress.getValidFrom()) &&
               Util.equals(getValidTo(), personAddress.getValidTo()) &&
               Util.equals(getAddress(), personAddress.getAddress()) &&
               Util.equals(getAddressId(), personAddress.getAddressId()) &&
               Util.equals(getPersonId(), personAddress.getPersonId());
    }

    @Override
    public String toString() {
        // Null dates print as "...". For example, an address with only valid_from gives the
        // address text followed by [ date ] - [ ... ].
        return (getAddress() == null ? "" : getAddress().toString()) +
                " [ " +
                (getValidFrom() == null ? "..." : Util.dateToStr(getValidFrom())) +
                " ] - [ " +
                (getValidTo() == null ? "..." : Util.dateToStr(getValidTo())) +
                " ]";
    }

    /**
     * Compares only the two dates and ignores person and address; a null argument is never equal.
     */
    public boolean hasEqualValidityPeriod(DomPersonAddress address) {
        if (address == null)
            return false;
        return (Util.compare(getValidFrom(), address.getValidFrom()) == 0) &&
               (Util.compare(getValidTo(), address.getValidTo()) == 0);
    }

    public Integer getAddressId() {
        return address == null ? null : address.getId();
    }
    
    /**
     * When there is no address yet, an empty DomAddress is created to hold a non-null id, so the
     * id can be set before or without the full address.
     */
    public void setAddressId(Integer value) {
        if (value == null) {
            address = null;
            return;
        }
        if (address == null)
            address = new DomAddress();
        address.setId(value);
    }
}

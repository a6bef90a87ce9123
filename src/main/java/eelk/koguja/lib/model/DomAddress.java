/*
 * Holds one postal address with phone and comment, built from a full or partial ResultSet row or
 * copied from another address. The id and modification data come from BusinessObject. Equality
 * needs the same id and the same value in all eight address fields, and toString joins the postal
 * parts into one line.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * The P_ property names are the same strings as the column names read below.
 */
public class DomAddress extends BusinessObject {

    public static final String DEFAULT_COUNTRY = "Eesti";

    public static final String P_ID = "id";
    public static final String P_COUNTY = "county";
    public static final String P_COUNTRY = "country";
    public static final String P_CITY = "city";
    public static final String P_STREET = "street";
    public static final String P_HOUSE = "house";
    public static final String P_POSTCODE = "postcode";
    public static final String P_PHONE = "phone";
    public static final String P_COMMENT = "comment";
    
    @Getter @Setter private String county;
    @Getter @Setter private String country;
    @Getter @Setter private String city;
    @Getter @Setter private String street;
    @Getter @Setter private String house;
    @Getter @Setter private String postcode;
    @Getter @Setter private String phone;
    @Getter @Setter private String comment;

    /**
     * Holds only the address columns; the id and modification columns come from
     * BusinessObject.fields.
     */
    public static String fields[] = new String[]{
        "county","country","city","street","house","postcode","phone","comment"};

    public DomAddress() {}

    /**
     * The base constructor reads id, modified_on and modified_by, so all eleven columns must exist
     * in the result set or getString throws SQLException.
     */
    public DomAddress(ResultSet rs) throws SQLException {
        super(rs);
        setCounty(rs.getString("county"));
        setCountry(rs.getString("country"));
        setCity(rs.getString("city"));
        setStreet(rs.getString("street"));
        setHouse(rs.getString("house"));
        setPostcode(rs.getString("postcode"));
        setPhone(rs.getString("phone"));
        setComment(rs.getString("comment"));
    }

    /**
     * cols must not be null, since contains is called on it both here and in the base constructor.
     */
    public DomAddress(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);

        // The base constructor has already set the id when cols contains "id", so this reads it a
        // second time.
        if (cols.contains("id")) setId(rs.getInt("id"));
        if (cols.contains("county")) setCounty(rs.getString("county"));
        if (cols.contains("country")) setCountry(rs.getString("country"));
        if (cols.contains("city")) setCity(rs.getString("city"));
        if (cols.contains("street")) setStreet(rs.getString("street"));
        if (cols.contains("house")) setHouse(rs.getString("house"));
        if (cols.contains("postcode")) setPostcode(rs.getString("postcode"));
        if (cols.contains("phone")) setPhone(rs.getString("phone"));
        if (cols.contains("comment")) setComment(rs.getString("comment"));
    }

    public DomAddress(DomAddress address) {
        // address must not be null. The base copy returns early on null, but the next line then
        // calls a getter on it.
        super(address);
        // Null source fields are skipped, which leaves the copy's fields at null, the same value.
        if (address.getCounty() != null) setCounty(address.getCounty());
        if (address.getCountry() != null) setCountry(address.getCountry());
        if (address.getCity() != null) setCity(address.getCity());
        if (address.getStreet() != null) setStreet(address.getStreet());
        if (address.getHouse() != null) setHouse(address.getHouse());
        if (address.getPostcode() != null) setPostcode(address.getPostcode());
        if (address.getPhone() != null) setPhone(address.getPhone());
        if (address.getComment() != null) setComment(address.getComment());
    }

    //
    // methods
    //
    @Override
    public String toString() {
        // Joins street, house, postcode, city and country with single spaces and skips null parts;
        // county, phone and comment are left out. For example, street "Pikk", house "5", no
        // postcode, city "Tartu" and no country give "Pikk 5 Tartu".
        StringBuilder buf = new StringBuilder();
        boolean space = false;
        if (getStreet() != null) { 
            buf.append(getStreet());
            space = true;
        }
        if (getHouse() != null) {
            // The space flag means a separator goes only between parts, never before the first
            // one.
            if (space) buf.append(" ");
            buf.append(getHouse());
            space = true;
        }
        if (getPostcode() != null) {
            if (space) buf.append(" ");
            buf.append(getPostcode());
            space = true;
        }
        if (getCity() != null) {
            if (space) buf.append(" ");
            buf.append(getCity());
            space = true;
        }
        if (getCountry() != null) {
            if (space) buf.append(" ");
            buf.append(getCountry());
            space = true;
        }
        return buf.toString();
    }

    /**
     * Removes only space characters, so "12 34 56" becomes "123456"; other separators stay.
     */
    public String getPhoneNum() {
        return phone != null ? phone.replace(" ", "") : null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DomAddress)) {
            return false;
        }
        DomAddress address = (DomAddress)o;
        // super.equals requires the same id; the eight address fields are then compared through
        // Util.equals.
        return super.equals(o)
               && Util.equals(getCounty(), address.getCounty())
               && Util.equals(getCountry(), address.getCountry())
               && Util.equals(getCity(), address.getCity())
               && Util.equals(getStreet(), address.getStreet())
               && Util.equals(getHouse(), address.getHouse())
               && Util.equals(getPostcode(), address.getPostcode())
               && Util.equals(getPhone(), address.getPhone())
               && Util.equals(getComment(), address.getComment());
    }

    @Override
    public int hashCode() {
        // The hash covers the eight address fields but not the id, so equal objects, whose fields
        // all match, get equal hashes.
        int hash = 5;
        hash = 37 * hash + (this.county != null ? this.county.hashCode() : 0);
        hash = 37 * hash + (this.country != null ? this.country.hashCode() : 0);
        hash = 37 * hash + (this.city != null ? this.city.hashCode() : 0);
        hash = 37 * hash + (this.street != null ? this.street.hashCode() : 0);
        hash = 37 * hash + (this.house != null ? this.house.hashCode() : 0);
        hash = 37 * hash + (this.postcode != null ? this.postcode.hashCode() : 0);
        hash = 37 * hash + (this.phone != null ? this.phone.hashCode() : 0);
        hash = 37 * hash + (this.comment != null ? this.comment.hashCode() : 0);
        return hash;
    }
}

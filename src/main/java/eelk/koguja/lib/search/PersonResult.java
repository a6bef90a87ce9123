/*
 * Person search row, built either from a DomPerson with an optional address or from a database row
 * selected with fieldList. In both cases age is a string computed by MPerson.getAge from the
 * person's dates.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.dao.MPerson;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class PersonResult extends Result {

    public String lastName;
    public String firstName;
    public String street;
    public String house;
    public String postCode;
    public String city;
    public String county;
    public String age;

    public PersonResult() {
        super();
    }

    public PersonResult(DomPerson person, DomAddress address) {
        setId(person.getId());
        lastName = person.getLastName();
        firstName = person.getFirstName();

        age = MPerson.getAge(person);

        // A null address leaves all five address fields null instead of failing.
        if (address == null) {
            street = null;
            house = null;
            postCode = null;
            city = null;
            county = null;
        } else {
            street = address.getStreet();
            house = address.getHouse();
            postCode = address.getPostcode();
            city = address.getCity();
            county = address.getCounty();
        }
    }

    public PersonResult(ResultSet rs) throws SQLException {
        super(rs);
        // Columns are read by position, so the select list must keep the order that fieldList
        // returns.
        setId(rs.getInt(1));
        lastName = rs.getString(2);
        firstName = rs.getString(3);
        street = rs.getString(4);
        house = rs.getString(5);
        postCode = rs.getString(6);
        city = rs.getString(7);
        county = rs.getString(8);

        // Only the birth and death dates and their fuzzy ends are copied into this temporary
        // person, which is all this row supplies to getAge.
        DomPerson tempPerson = new DomPerson();
        tempPerson.setBirthDate(rs.getDate(9));
        tempPerson.setBirthDateFuzzyEnd(rs.getDate(10));
        tempPerson.setDeathDate(rs.getDate(11));
        tempPerson.setDeathDateFuzzyEnd(rs.getDate(12));

        age = MPerson.getAge(tempPerson);
    }

    public static String fieldList() {
        return "id, lastname, firstname, street, house, postcode, city, county, birthdate, birthdate_fuzzy_end, deathdate, deathdate_fuzzy_end";
    }

    /**
     * Advances the cursor through every remaining row. The result set is not closed here, so the
     * caller still owns it.
     */
    public static List<PersonResult> fromResultSet(ResultSet rs) throws SQLException {
        List<PersonResult> list = new ArrayList<PersonResult>();
        while (rs.next())
            list.add(new PersonResult(rs));
        return list;
    }
}

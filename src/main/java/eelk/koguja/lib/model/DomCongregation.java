/*
 * Congregation record holding name, deanery, location, email, address and an automailer flag.
 * clone copies each of these fields along with id and the modification stamps, and toString
 * returns the name, which is null when unset.
 */
package eelk.koguja.lib.model;

import lombok.Getter;
import lombok.Setter;

public class DomCongregation extends BusinessObject {
    @Getter @Setter private String name;
    @Getter @Setter private int deaneryId;
    @Getter @Setter private String location;
    @Getter @Setter private String eMail;
    @Getter @Setter private Integer addressId;
    /**
     * Starts as false instead of null, though the boxed type still lets a setter store null.
     */
    @Getter @Setter private Boolean automailerEnabled = false;

    /**
     * Lists the field names in snake case, in the same order as the fields declared above.
     */
    public static String[] fields = {"name", "deanery_id", "location", "email", "address_id", "automailer_enabled"};
    
    public DomCongregation() {
    }    

    @Override
    public String toString() {
        return name;
    }
    
    @Override
    public DomCongregation clone(){
        DomCongregation clone = new DomCongregation();        
        clone.setId(getId());
        clone.setName(getName());
        clone.setDeaneryId(getDeaneryId());
        clone.setLocation(getLocation());
        clone.setEMail(getEMail());
        clone.setAddressId(getAddressId());
        clone.setAutomailerEnabled(getAutomailerEnabled());
        
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        
        return clone;
    }        
}

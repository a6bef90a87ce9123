/*
 * Model for a named donation method tied to a congregation, with a bank id, an account number and
 * a comment. It is loaded from a JDBC result set either in full or from the listed columns only,
 * shown by its name, and copied field by field by clone.
 */
package eelk.koguja.lib.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DomDonationMethod extends BusinessObject {

    private String name;

    private Integer congregationId;

    private Integer bankId;

    private String bankAccountNo;

    private String comment;

    public DomDonationMethod() {
    }

    public DomDonationMethod(ResultSet rs) throws SQLException {
        super(rs);
        setName(rs.getString("name")); //NOI18N
        // getInt returns 0 for SQL NULL and there is no getObject check here, so a missing
        // congregation or bank id is loaded as 0, not null.
        setCongregationId(rs.getInt("congregation_id")); //NOI18N
        setBankId(rs.getInt("bank_id")); //NOI18N
        setBankAccountNo(rs.getString("bank_account_no")); //NOI18N
        setComment(rs.getString("comment")); //NOI18N
    }

    /**
     * Reads only the columns named in cols; fields for absent columns stay null.
     */
    public DomDonationMethod(ResultSet rs, Set<String> cols) throws SQLException {
        super(rs, cols);
        if (cols.contains("name")) { //NOI18N
            setName(rs.getString("name")); //NOI18N
        }
        if (cols.contains("congregation_id")) { //NOI18N
            setCongregationId(rs.getInt("congregation_id")); //NOI18N
        }
        if (cols.contains("bank_id")) { //NOI18N
            setBankId(rs.getInt("bank_id")); //NOI18N
        }
        if (cols.contains("bank_account_no")) { //NOI18N
            setBankAccountNo(rs.getString("bank_account_no")); //NOI18N
        }
        if (cols.contains("comment")) { //NOI18N
            setComment(rs.getString("comment")); //NOI18N
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public DomDonationMethod clone() {
        // Creates a new instance and copies every field, modification fields included, instead of
        // relying on Object.clone.
        DomDonationMethod clone = new DomDonationMethod();
        clone.setId(getId());
        clone.setName(getName());
        clone.setCongregationId(getCongregationId());
        clone.setBankId(getBankId());
        clone.setBankAccountNo(getBankAccountNo());
        clone.setComment(getComment());
        clone.setModified_by(getModified_by());
        clone.setModified_on(getModified_on());
        return clone;
    }

}

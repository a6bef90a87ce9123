/*
 * Holds one wedding row for search listings. It can be filled from a DomWedding model or from a
 * JDBC row whose ten columns follow the order returned by fieldList. fromResultSet walks a result
 * set and builds one result per row.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomWedding;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeddingResult extends Result {
	public String docNr;
	
	public int state;
	
	public Date date;
	
	public Time start;
	
	public Time end;
	
	public String brideLastName;
	
	public String brideFirstName;
	
	public String groomLastName;
	
	public String groomFirstName;
	
	public WeddingResult(DomWedding w) {
		this.setId(w.getId());
		this.docNr = w.getDocNr();
		// A null state on the model becomes 0, which is also what ResultSet.getInt returns for an
		// SQL NULL, so both constructors agree.
		this.state = null == w.getState() ? 0 : w.getState().intValue();
		this.date = w.getApplicationDate();
		this.start = w.getEventStart();
		this.end = w.getEventEnd();
		this.brideLastName = w.getBrideLastName();
		this.brideFirstName = w.getBrideFirstName();
		this.groomLastName = w.getGroomLastName();
		this.groomFirstName = w.getGroomFirstName();
	}
	
	public WeddingResult(ResultSet rs) throws SQLException {
		super(rs);
		
		// Columns are read by position, so a query's select list must match fieldList exactly: id
		// first, then document number, state, date, start, end and the four names.
		this.setId(rs.getInt(1));
		this.docNr = rs.getString(2);
		this.state = rs.getInt(3);
		this.date = rs.getDate(4);
		this.start = rs.getTime(5);
		this.end = rs.getTime(6);
		this.brideLastName = rs.getString(7);
		this.brideFirstName = rs.getString(8);
		this.groomLastName = rs.getString(9);
		this.groomFirstName = rs.getString(10);
	}

	public static List<WeddingResult> fromResultSet(ResultSet rs) throws SQLException {
		List<WeddingResult> lst = new ArrayList<WeddingResult>();
		
		while (rs.next()) {
			lst.add(new WeddingResult(rs));
		}
		
		return lst;
	}

	public static String fieldList() {
		// The trailing space keeps the column list apart from whatever SQL text is appended after
		// it.
		return  "id, doc_nr, state, event_date, event_start, event_end, bride_lastname, bride_firstname, groom_lastname, groom_firstname ";
	}

}

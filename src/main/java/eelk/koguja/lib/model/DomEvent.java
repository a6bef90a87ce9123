/*
 * Common data of a recorded church event (congregation, document number, state, dates and times,
 * officiant, location, register book and page) loaded from a JDBC row in full or by a chosen
 * column set. It is copied by a copy constructor and compared field by field, and subclasses add
 * their own columns on top. The state and event-type codes declared here are the values
 * DomEventState turns into display names.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public abstract class DomEvent extends BusinessObject {

    /**
     * State codes as stored in the state column; DomEventState.listAll lists them in this order.
     */
    public static final int REGISTERED = 0;
    public static final int READY = 1;
    public static final int COMPLETED = 2;
    public static final int CANCELLED = 3;
 
    /**
     * Event-type codes; DomEventState.nameOf gives only the first four a type-specific completed
     * label.
     */
    public static final int BAPTISM = 0;
    public static final int CONFIRMATION = 1;
    public static final int FUNERAL = 2;
    public static final int WEDDING = 3;
	public static final int DONATION = 4;
    public static final int PERSON = 5;
	
	/**
	 * Neither row constructor fills location; only the copy constructor carries it over, and
	 * hasEqualFields ignores it.
	 */
	public String location;
	
	/**
	 * Wrapper types keep SQL NULL apart from 0.
	 */
	private Integer congregationId;
	private String docNr;
    private String congregationName;
	
	private Date applicationDate;
	private Integer state;
	
	private Date eventDate;
	private Date eventFuzzyDate;
	/** event start time */
	private Time eventStart;
	/** event end time */
	private Time eventEnd;
	private String scripturalPassage;
	private String legitimation;
	/**
	 * Filled from the officiant_id column.
	 */
	private Integer offciantId;
	private Integer locationId;
	private String comment;
	private String book;
	private String page;
	
	public DomEvent() {
	}

	public DomEvent(ResultSet rs) throws SQLException {
		super(rs);
		// getObject is checked first because getInt returns 0 for SQL NULL, which would turn an
		// absent congregation into id 0.
		setCongregationId(rs.getObject("congregation_id") == null ? null : rs.getInt("congregation_id"));
        setCongregationName(rs.getString("congregation_name"));
		setDocNr(rs.getString("doc_nr"));
		setApplicationDate(rs.getDate("application_date"));
		setState(rs.getObject("state") == null ? null : rs.getInt("state"));
		setEventDate(rs.getDate("event_date"));
		setEventFuzzyDate(rs.getDate("event_date_fuzzy_end"));
		setEventStart(rs.getTime("event_start"));
		setEventEnd(rs.getTime("event_end"));
		// Text columns pass through Util.c here; the column-set constructor below stores them as
		// read.
		setScripturalPassage(Util.c(rs.getString("scriptural_passage")));
		setLegitimation(Util.c(rs.getString("legitimation")));
		setOffciantId(rs.getObject("officiant_id") == null ? null : rs.getInt("officiant_id"));
		setLocationId(rs.getObject("location_id") == null ? null : rs.getInt("location_id"));
		setComment(Util.c(rs.getString("comment")));
		setBook(Util.c(rs.getString("book")));
		setPage(Util.c(rs.getString("page")));
	}

	/**
	 * Reads only the columns named in cols; every other field stays null.
	 */
	public DomEvent(ResultSet rs, Set<String> cols) throws SQLException {
		super(rs, cols);
		if (cols.contains("congregation_id")) setCongregationId(rs.getObject("congregation_id") == null ? null : rs.getInt("congregation_id"));
        if (cols.contains("congregation_name")) setCongregationName(rs.getString("congregation_name"));
		if (cols.contains("doc_nr")) setDocNr(rs.getString("doc_nr"));
		if (cols.contains("application_date")) setApplicationDate(rs.getDate("application_date"));
		if (cols.contains("state")) setState(rs.getObject("state") == null ? null : rs.getInt("state"));
		if (cols.contains("event_date")) setEventDate(rs.getDate("event_date"));
		if (cols.contains("event_date_fuzzy_end")) setEventFuzzyDate(rs.getDate("event_date_fuzzy_end"));
		if (cols.contains("event_start")) setEventStart(rs.getTime("event_start"));
		if (cols.contains("event_end")) setEventEnd(rs.getTime("event_end"));
		if (cols.contains("scriptural_passage")) setScripturalPassage(rs.getString("scriptural_passage"));
		if (cols.contains("legitimation")) setLegitimation(rs.getString("legitimation"));
		if (cols.contains("officiant_id")) setOffciantId(rs.getObject("officiant_id") == null ? null : rs.getInt("officiant_id"));
		if (cols.contains("location_id")) setLocationId(rs.getObject("location_id") == null ? null : rs.getInt("location_id"));
		if (cols.contains("comment")) setComment(rs.getString("comment"));
		if (cols.contains("book")) setBook(rs.getString("book"));
		if (cols.contains("page")) setPage(rs.getString("page"));
	}
	
	public DomEvent(DomEvent event) {
		// A null source yields an event with all fields unset.
		if (event == null) return;
        setId(event.getId());
		congregationId = event.congregationId;
		docNr = event.docNr;
	    congregationName = event.congregationName;
		// Dates and times are shared by reference, not copied.
		applicationDate = event.applicationDate;
		state = event.state;
		eventDate = event.eventDate;
		eventFuzzyDate = event.eventFuzzyDate;
		eventStart = event.eventStart;
		eventEnd = event.eventEnd;
		scripturalPassage = event.scripturalPassage;
		legitimation = event.legitimation;
		offciantId = event.offciantId;
		locationId = event.locationId;
		location = event.location;
		comment = event.comment;
		book = event.book;
		page = event.page;
    }
	
	public boolean hasEqualFields(DomEvent event) {
		// Requires BusinessObject.equals to hold first, then compares each field with
		// Util.compare; congregationName and location take no part.
		return equals(event) && Util.compare(congregationId, event.congregationId) == 0 && Util.compare(docNr, event.docNr) == 0
			&& Util.compare(applicationDate, event.applicationDate) == 0 && Util.compare(state, event.state) == 0
			&& Util.compare(eventDate, event.eventDate) == 0 && Util.compare(eventFuzzyDate, event.eventFuzzyDate) == 0
			&& Util.compare(eventStart, event.eventStart) == 0 && Util.compare(eventEnd, event.eventEnd) == 0
			&& Util.compare(scripturalPassage, event.scripturalPassage) == 0 && Util.compare(legitimation, event.legitimation) == 0
			&& Util.compare(offciantId, event.offciantId) == 0 && Util.compare(locationId, event.locationId) == 0
			&& Util.compare(comment, event.comment) == 0 && Util.compare(book, event.book) == 0
			&& Util.compare(page, event.page) == 0;
		
	}
	
}

/*
 * Holds the shared state of the per-person event search sequences. The caller sets the person and
 * event date; during exec a subclass fills in the event and the new-or-found flag, which the
 * caller reads afterwards.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomPerson;

import java.util.Date;

import org.eclipse.swt.widgets.Shell;

/**
 * Base class for person and event search sequences
 * (search for an existing event of a person)
 *
 */
public abstract class SeqPersonEventSearch<T extends DomEvent> extends Sequence {
	/**
	 * State value that each subclass writes into the default event it builds.
	 */
	protected static final int DEFAULT_STATE = 2;
	
	private DomPerson person;
	private T event;
	private Date eventDate;
	private boolean isNewEvent;

	public SeqPersonEventSearch(Shell parent) {
        super(parent);
    }
	
	public DomPerson getPerson() {
		return person;
	}
	
	public void setPerson(DomPerson value) {
		person = value;
	}
	
	public T getEvent() {
		return event;
	}
	
	protected void setEvent(T value) {
		event = value;
	}
	
	public Date getEventDate() {
		return eventDate;
	}
	
	public void setEventDate(Date value) {
		eventDate = value;
	}
	
	public boolean isNewEvent() {
		return isNewEvent;
	}
	
	protected void setIsNewEvent(boolean value) {
		isNewEvent = value;
	}
}

/*
 * Turns event state codes into display text. Each instance pairs a state code, kept as its id,
 * with a localized name fetched from Resources at construction. listAll builds the four states for
 * one event type, while the static nameOf and abbrOf map a code straight to text and fall back to
 * "<unknown>" for null or unrecognised codes.
 */
package eelk.koguja.lib.model;

import eelk.koguja.lib.util.Resources;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class DomEventState extends BusinessObject {
	
	private String name;
	
	/**
	 * The id holds the state code, not a database key.
	 */
	private DomEventState(int typeId, int stateId) {
		setId(stateId);
		name = nameOf(typeId, stateId);
	}
	
	public DomEventState() {
	}

	/**
	 * Returns a new list in the order registered, ready, completed, cancelled.
	 */
	public static List<DomEventState> listAll(int eventType) {
		List<DomEventState> allStates = new ArrayList<>();
		allStates.add(new DomEventState(eventType, DomEvent.REGISTERED));
		allStates.add(new DomEventState(eventType, DomEvent.READY));
		allStates.add(new DomEventState(eventType, DomEvent.COMPLETED));
		allStates.add(new DomEventState(eventType, DomEvent.CANCELLED));
		return allStates;
	}
	
	public static String nameOf(int typeId, Integer stateId) {
		if (stateId == null) return "<unknown>";
		
		// Types without a case, such as DONATION, keep an empty suffix.
		String typeStr = "";
		switch (typeId) {
			case DomEvent.BAPTISM: typeStr = ".Baptism"; break;
			case DomEvent.CONFIRMATION: typeStr = ".Confirmation"; break;
			case DomEvent.FUNERAL: typeStr = ".Funeral"; break;
			case DomEvent.WEDDING: typeStr = ".Wedding"; break;
		}
		
		switch (stateId.intValue()) {
			case DomEvent.REGISTERED: return Resources.getString("Event.State.Registered");
			case DomEvent.READY: return Resources.getString("Event.State.Ready");
			// Only the completed label depends on type, e.g. FUNERAL reads key
			// Event.State.Completed.Funeral.
			case DomEvent.COMPLETED: return Resources.getString("Event.State.Completed" + typeStr);
			case DomEvent.CANCELLED: return Resources.getString("Event.State.Cancelled");
			default: return "<unknown>";
		}
	}
	
	/**
	 * Static method without typeId will return event state without an event type suffix
	 */
	public static String nameOf(Integer stateId) {
		if (stateId == null) return "<unknown>";
		
		switch (stateId.intValue()) {
			case DomEvent.REGISTERED: return Resources.getString("Event.State.Registered");
			case DomEvent.READY: return Resources.getString("Event.State.Ready");
			case DomEvent.COMPLETED: return Resources.getString("Event.State.Completed");
			case DomEvent.CANCELLED: return Resources.getString("Event.State.Cancelled");
			default: return "<unknown>";
		}
	}
	
	/**
	 * Short forms come from keys ending in .Short and never vary by type.
	 */
	public static String abbrOf(Integer stateId) {
		if (stateId == null) return "<unknown>";
		
		switch (stateId.intValue()) {
			case DomEvent.REGISTERED: return Resources.getString("Event.State.Registered.Short");
			case DomEvent.READY: return Resources.getString("Event.State.Ready.Short");
			case DomEvent.COMPLETED: return Resources.getString("Event.State.Completed.Short");
			case DomEvent.CANCELLED: return Resources.getString("Event.State.Cancelled.Short");
			default: return "<unknown>";
		}
	}
	
    @Override
    public String toString() {
    	// Null for instances made by the public no-arg constructor.
    	return name;
    }

}

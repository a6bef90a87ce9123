/*
 * Supplies column headers, cell text and sort keys for a table of EventResult rows from an event
 * search. Cell text and sort keys read the same fields, but states sort by their display name and
 * the date column sorts by one Date combined from the date and time values. Subclasses give the
 * event type that names states.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.search.EventResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class VEventResult extends VResult{

  public VEventResult(Composite parent)
  {
    this(parent, SWT.NONE);
  };

  public VEventResult(Composite parent, int style)
  {
    super(parent, style);
  };

  /**
   * Type code that DomEventState.nameOf uses to name the numeric state.
   */
  protected abstract int getEventType();

  @Override
  protected String[] getColumns()
  {
    return new String[]{
        Resources.getString("VEventResult.colDocNr"),
        Resources.getString("VEventResult.colState"),
        Resources.getString("VEventResult.colEventDateTime"),
        Resources.getString("VEventResult.colName"),
        Resources.getString("VEventResult.colFirstName"),
        Resources.getString("VEventResult.colDateOfBirth"),
    };
  }

  @Override
  public String getColumnLabel(Object o, int column)
  {
    String res = "";
    if (o == null) return res;

    // Rows must be EventResult; any other object fails this cast.
    EventResult result = (EventResult) o;

    switch (column)
    {
      case 0:
        res = result.docNr;
        break;
      case 1:
        res = DomEventState.nameOf(getEventType(), result.state);
        break;
      case 2:
        String date = Util.dateToStr(result.date);
        String timeStart = Util.timeToStr(result.start);
        String timeEnd = Util.timeToStr(result.end);
        // No date gives an empty cell even when times exist; a date with neither time shows alone;
        // otherwise "date start - end" is built from the formatted strings as they come.
        if (Util.c(date) == null) res = "";
        else if (Util.c(timeStart) == null && Util.c(timeEnd) == null) res = date;
        else res = date + " " + timeStart + " - " + timeEnd;
        break;
      case 3:
        res = result.lastName;
        break;
      case 4:
        res = result.firstName;
        break;
      case 5:
        res = Util.dateToStr(result.birthdate);
        break;
    };
    return res;
  }

  @Override
  protected AbstractSorter getSorter()
  {
    return new AbstractSorter()
    {
      @Override
      public Comparable getSortValue(Object o, int column)
      {
        if (o == null) return null;

        EventResult eventResult = (EventResult) o;

        switch (column)
        {
          case 0:
            return eventResult.docNr;
          case 1:
            // Sorts by state name, not by the numeric code.
            return DomEventState.nameOf(getEventType(), eventResult.state);
          case 2:
            // Adds the millisecond values of date and start, or of date and end when start is
            // null; e.g. date D ms and start T ms give new Date(D + T). With no date the time
            // alone is used, and with nothing set the key is null.
            Date date = null;
            if (eventResult.date != null)
            {
              if (eventResult.start != null) date = new Date(eventResult.date.getTime() + eventResult.start.getTime());
              else if (eventResult.end != null) date = new Date(eventResult.date.getTime() + eventResult.end.getTime());
              else date = new Date(eventResult.date.getTime());
            }
            else
            {
              if (eventResult.start != null) date = new Date(eventResult.start.getTime());
              else if (eventResult.end != null) date = new Date(eventResult.end.getTime());
            }
            return date;
          case 3:
            return eventResult.lastName;
          case 4:
            return eventResult.firstName;
          case 5:
            return eventResult.birthdate;
        }
        // Column numbers outside 0 to 5 have no sort key.
        return null;
      }
    };
  }

  ;
}

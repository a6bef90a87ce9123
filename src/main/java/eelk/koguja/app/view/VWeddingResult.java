/*
 * Turns WeddingResult rows into column text and sort keys for the wedding search result list.
 * getColumns defines seven headers, and getColumnLabel and the sorter's getSortValue map the same
 * column indexes 0 to 6 onto a row's fields. The event date column is shown as formatted text but
 * sorted as a Date that combines the date with a time. getMode binds the view to
 * SearchMode.WEDDING.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.lib.model.DomEvent;
import eelk.koguja.lib.model.DomEventState;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.search.WeddingResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Vaade ehte otsitulemuses.
 */
public class VWeddingResult extends VResult {
    public VWeddingResult(Composite parent) {
        this(parent, SWT.NONE);
    }

    public VWeddingResult(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected String[] getColumns() {
        return new String[] {
                Resources.getString("VEventResult.colDocNr"),
                Resources.getString("VEventResult.colState"),
                Resources.getString("VEventResult.colEventDateTime"),
                Resources.getString("VWeddingResult.colBrideName"),
                Resources.getString("VWeddingResult.colBrideFirstName"),
                Resources.getString("VWeddingResult.colGroomName"),
                Resources.getString("VWeddingResult.colGroomFirstName")
        };
    }

    @Override
    public String getColumnLabel(Object o, int column) {
        String res = "";
        if (o == null) return res;

        WeddingResult result = (WeddingResult) o;
        switch (column) {
            case 0: res = result.docNr; break; // Dokumendi number
            case 1: res = DomEventState.nameOf(DomEvent.WEDDING, result.state); break; // State
            case 2: {// sündmuse kuupäev
                String date = Util.dateToStr(result.date);
                String timeStart = Util.timeToStr(result.start);
                String timeEnd = Util.timeToStr(result.end);

                // Empty date text gives an empty cell even if times exist. Both times empty gives
                // the date alone. Otherwise the cell is "date start - end", and when only one time
                // is present the other part is whatever timeToStr returned for it.
                if (Util.c(date) == null)
                    res = "";
                else if (Util.c(timeStart) == null && Util.c(timeEnd) == null)
                    res = date;
                else
                    res = date + " " + timeStart + " - " + timeEnd;
                break;
            }
            case 3: res = result.brideLastName; break;  // pruudi perenimi
            case 4: res = result.brideFirstName; break; // pruudi eesnimi
            case 5: res = result.groomLastName; break;  // peigmehe perenimi
            case 6: res = result.groomFirstName; break; // peigmehe eesnimi

        }
        return res;
    }

    @Override
    protected AbstractSorter getSorter() {
        return new AbstractSorter() {
            @Override
            public Comparable getSortValue(Object o, int column) {
                if (o == null)
                    return null;

                WeddingResult weddingResult = (WeddingResult)o;
                switch (column) {
                    case 0: return weddingResult.docNr; // Dokumendi number
                    case 1: return DomEventState.nameOf(DomEvent.WEDDING, weddingResult.state); // State
                    case 2: {
                        // Adds the millisecond values of the date and the start time, or the end
                        // time if there is no start. For example, date 1000 ms plus start 500 ms
                        // gives 1500 ms. Without a date it falls back to the start time, then the
                        // end time, and it returns null when all three are missing.
                        Date date = null;
                        if (weddingResult.date != null) {
                            if (weddingResult.start != null)
                                date = new Date(weddingResult.date.getTime() + weddingResult.start.getTime());
                            else if (weddingResult.end != null)
                                date = new Date(weddingResult.date.getTime() + weddingResult.end.getTime());
                            else
                                date = new Date(weddingResult.date.getTime());
                        } else if (weddingResult.start != null)
                            date = new Date(weddingResult.start.getTime());
                        else if (weddingResult.end != null)
                            date = new Date(weddingResult.end.getTime());

                        return date;
                    }
                    case 3: return weddingResult.brideLastName;  // pruudi perenimi
                    case 4: return weddingResult.brideFirstName; // pruudi eesnimi
                    case 5: return weddingResult.groomLastName;  // peigmehe perenimi
                    case 6: return weddingResult.groomFirstName; // peigmehe eesnimi
                }
                return null;
            }
        };
    }

    @Override
    public SearchMode getMode() {
        return SearchMode.WEDDING;
    }
}

package eelk.koguja.app.view;

import eelk.koguja.lib.search.Expression;
import eelk.koguja.lib.search.SearchMode;
import eelk.koguja.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Base for search panels built around an expression type S. History is kept newest first; the
 * standard list is filled by the subclass.
 */
public abstract class VSearch<S extends Expression> extends View {

	public final String P_SEARCH_PREF = "search.";
	public final int HISTORY_SIZE = 10;

	protected Composite cmpButtons;
	private final List<S> history = new ArrayList<S>();
	private final List<S> standard = new ArrayList<S>();

	public VSearch(Composite parent) {
		this(parent, 0);
	}

    public VSearch(Composite parent, int style) {
		super(parent, style);
		// Runs inside the superclass constructor, so subclass field initializers have not run yet
		// when fillStandardList is called.
		fillStandardList();
	}

    public void registerSubmitOnEnter(KeyListener keyListener) {
        // subclasses override
    }

    //Should extract from the GUI all components that are required for s to recreate the search.
    //ie, what you need to successfully call loadExp(S s) later in time to restore search state.
    public abstract void fillExp(S exp);

    //Should create a GUI state based on exp.
    public abstract void loadExp(S exp);

    //createExp should return an instance of S that holds default values
    public abstract S createExp();

    //returns a fully filled expression
    public S getExp() {
    	S exp = createExp();  //exp has default values
    	//exp now holds values required to define our current search
    	fillExp(exp);
    	return exp;
    }
    
    //returns search panel bottom buttons panel
    public Composite getButtonPanel() {
        return cmpButtons;
    }

    //loads an expression with default values - will result in empty form
    public void clearFields() {
    	S exp = createExp();
    	this.loadExp(exp);
    }

    public abstract SearchMode getMode();

    //assume e has a valid useable string value
    public void addHistoryItem(final S e) {
        // Inserted at index 0, so the newest entry comes first. Nothing is removed or
        // de-duplicated here; an item is skipped only when Util.c of its string is null.
        if (Util.c(e.toString()) != null) history.add(0, e);
    }

    public void addEncodedHistoryItem(String item) {
        S exp = createExp();
        // Decoding starts from a default expression, so parts missing from the encoded string keep
        // their defaults.
        exp.decode(item);
        addHistoryItem(exp);        
    }

    public void loadHistoryItem(final int index) {
        // An out-of-range index is silently ignored and the form is left unchanged.
        if (index < 0 || index >= history.size() ) return;
        loadExp(history.get(index));
    }

    public void loadStandardItem(final int index) {
        if (index < 0 || index >= standard.size() ) return;
        loadExp(standard.get(index));
    }

    public void setDefaults() {};

    protected abstract void fillStandardList();

    public List<S> getHistory() {
        return history;
    }

    public List<S> getStandard() {
        return standard;
    }

    public void updateControls() {}
}

package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.viewer.AbstractSorter;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.app.viewer.LabelSorter;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.search.SearchMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * class for presenting a result list
 */
public abstract class VResult extends View {	
	ITableLabelProvider labelProvider = null;
	private List<Result> results = new ArrayList<Result>();
		
	private TableEx tblResult;
	private DomTableViewer<Result> vwrResult;
	
	/**
	 * 	 
	 * @param parent the parent composite
	 */
	public VResult(Composite parent) {
		this(parent, SWT.NONE);		
	}		
	
	/**
	 * 	 
	 * @param parent the parent composite
	 * @param style the style
	 */
	public VResult(Composite parent, int style) {
		super(parent, style);		
	}
	
	/**
	 * set a list of result items to the list
	 * @param results the result items
	 * @param modifier how the given items are combined with the existing ones
	 */
	public void setResults(List<? extends Result> results, ResultMode modifier) {
		// A null list leaves the current results and the viewer untouched.
		if (results == null) return;
		
		if (this.results == null) {
			this.results = new ArrayList<Result>();
			this.results.addAll(results);
			return;
		} else if (modifier == ResultMode.ClearExisting) {
			this.results.clear();
			this.results.addAll(results);
		} else if (modifier == ResultMode.KeepExisting) {
			// Drains the passed list: each item is removed from it, so the caller's list ends up
			// empty and must be modifiable. Items already held are not added twice.
			while (!results.isEmpty()) {
				Result rs = results.remove(0);
				if (!this.results.contains(rs)) {
					this.results.add(rs);
				}
			} 
		} else if (modifier == ResultMode.IntersectExisting) {
			// Keeps only existing items that also appear in the passed list; passed items not
			// already held are never added.
			for (Iterator<Result> i = this.results.iterator(); i.hasNext(); ) {
				if (!results.contains(i.next())) {
					i.remove();					
				}				
			}
		} else if (modifier == ResultMode.Subtract) {
			// List.remove drops only the first equal element for each passed item.
			for (Result result : results) {
				this.results.remove(result);
			}
		}
		
		vwrResult.setSource(this.results);
	}
	
	/**
	 * remove all existing results
	 */
	public void clearResults() {
		// Goes through setResults so the viewer is refreshed as well.
		List<Result> r = new ArrayList<Result>();
		this.setResults(r, ResultMode.ClearExisting);
	}	
	
	/**
	 * 
	 * @return captions of the result columns
	 */
	protected abstract String[] getColumns();
	
	/**
	 * generate a descriptive text for column using a result blob for the table
	 * @param o an object (usually dom. object)
	 * @param column the ordinal of the column
	 * @return a string
	 */
	protected abstract String getColumnLabel(Object o, int column);
	
	/**
	 * get result rows that are currently selected
	 * @return a list of result items 
	 */
	public List<Result> getSelectedResults() {
		return vwrResult.getSelectedObjects();
	}
	
	/**
	 * get all result items added to this view (selected or not)
	 * @return a list of result items
	 */
	public List<Result> getResults() {
		return results;
	}
	
	public void removeSelectedResults() {
		vwrResult.getSource().removeAll(getSelectedResults());				
		vwrResult.getViewer().refresh();
	}
	
	public void removeResults(List<Result> r) {
		vwrResult.getSource().removeAll(r);				
		vwrResult.getViewer().refresh();
	}
	
	/**
	 * add a result item
	 * @param value
	 */
	public void addResult(Result value) {
		// Unlike KeepExisting, no duplicate check is made here.
		results.add(value);
		vwrResult.setSource(results);
	}
		
	@Override
	protected void initControls() {
		setLayout(new FillLayout());
		
		tblResult = new TableEx(this, SWT.FULL_SELECTION | SWT.MULTI);
		
		tblResult.setHeaderVisible(true);
		tblResult.setLinesVisible(true);
		
		String[] cols = getColumns();				
		TableColumn col;
		
		for (int i = 0, j = cols.length; i < j; i++) {
			col = new TableColumn(tblResult.getTable(), SWT.CENTER);
			col.setText(cols[i]);
			col.pack();						
		}
		
		// Must be assigned before getSorter() runs, because the default sorter is built from this
		// field and would otherwise receive null.
		labelProvider = getLabelProvider();
		vwrResult = new DomTableViewer<Result>(tblResult.getTable(), labelProvider, getSorter()); 
		tblResult.getTable().addKeyListener(new KeyListener() {			
			public void keyPressed(KeyEvent e) {							
			}
			
			public void keyReleased(KeyEvent e) {				
				// Releasing the Delete key removes the selected rows from the table.
				if (e.keyCode == SWT.DEL) {
					removeSelectedResults();
				}				
			}
		});
	}
	
	protected AbstractSorter getSorter() {
		return new LabelSorter(labelProvider);
	}
	
	private ITableLabelProvider getLabelProvider() {
		return new DomLabelProvider() {
			@Override
			public String getColumnText(Object o, int column) {				
				// The subclass supplies the column text through getColumnLabel.
				return getColumnLabel(o, column);
			}
		};
	}
	
	public Table getTblResult() {
		return tblResult.getTable();
	}
	
	/**
	 * get search mode
	 */
	public abstract SearchMode getMode();
	
	public static enum ResultMode {
		ClearExisting,		
		KeepExisting,
		IntersectExisting,
		Subtract
	}
}

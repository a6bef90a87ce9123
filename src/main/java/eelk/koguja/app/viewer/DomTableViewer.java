package eelk.koguja.app.viewer;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.preference.IPreferenceStore;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table viewer that packs columns to fit their content until the user resizes them. It can also
 * save resized widths in preferences.
 */
public class DomTableViewer <D extends BusinessObject> extends DomAbstractStrucuredViewer <D> 
	implements ControlListener, SelectionListener {
	
	private Table table;
	private TableViewer tableViewer;
	private boolean[] colResized;
	private boolean isPackingColumns;
	private DomCellModifier<D> cellModifier;
	//MessageFormat pattern of the column width preference ({0} = column index); enables persisting column widths on change
	private String colWidthPref = null;
	
	public DomTableViewer(Table table) {
		// createViewer can be overridden and runs here. An override runs before its own class's
		// field initializers.
		createViewer(table);
	}
	
	public DomTableViewer(Table table, ITableLabelProvider labelProvider) {
		super(labelProvider);
		createViewer(table);
	}
	
	public DomTableViewer(Table table, ITableLabelProvider labelProvider, AbstractSorter sorter) {
		super(labelProvider, sorter);
		createViewer(table);
	}
	
	protected void createViewer(Table table) {
		
		//Create viewer
		this.table = table;
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(this.contentProvider);
		tableViewer.setLabelProvider(this.labelProvider);
		cellModifier = new DomCellModifier<D>(tableViewer);
		tableViewer.setCellModifier(cellModifier);
		tableViewer.setInput(this);
		isPackingColumns = false;
		
		//Register this instance as table column listener
		TableColumn[] tc = this.table.getColumns();
		String[] cp = new String[tc.length];
		CellEditor[] ce = new CellEditor[tc.length];
		colResized = new boolean[tc.length];
		for(int i=0; i<tc.length; i++) {
			tc[i].addControlListener(this);
			tc[i].addSelectionListener(this);
			// Header texts become the column properties. That is the property name passed to the
			// cell modifier and on to getProperty/setProperty.
			cp[i] = tc[i].getText();
			// Null editors leave every column uneditable until editors are set on the viewer.
			ce[i] = null;
			colResized[i] = false; //Mark as not resized
		}
		tableViewer.setColumnProperties(cp);
		tableViewer.setCellEditors(ce);
	}
	
	public DomCellModifier<D> getCellModifier() {
		return cellModifier;
	}

	protected void setCellModifier(DomCellModifier<D> value) {
		this.cellModifier = value;
	}

	@Override
	public void setSource(List<D> source) {
		super.setSource(source);
		// Edits tracked for the previous list are discarded.
		cellModifier.clearModified();
		packColumns(); //Reset temporary column size
	}
	
	/**
	 *  Pack columns except those already resized
	 */
	public void packColumns() {
		// While this flag is set, controlResized ignores the resize events that pack fires.
		// Otherwise packing would mark every column resized and store its width.
		isPackingColumns = true;
		TableColumn[] tc = table.getColumns();
		for(int i=0; i<tc.length; i++) {
			// Columns resized by the user or restored from preferences keep their width.
			if(!colResized[i]) tc[i].pack();
		}
		isPackingColumns = false;
	}
	
	/**
	 * Set new column width and note that it was resized
	 * @param column Index of the column in the table
	 * @param width New width of the column in pixels
	 */
	protected void setColumnWidth(int column, int width) {
		// Indexes past the columns known at creation are rejected.
		if(column >= colResized.length) 
			throw new IllegalArgumentException("Column index out of bounds: " + column);
		table.getColumn(column).setWidth(width);
		// setWidth fires a resize event, so controlResized also stores this width when a pattern
		// is set.
		colResized[column] = true;
	}
	
	/**
	 * Restore column widths from previously saved preferences
	 */
	protected void restoreColumnWidths() {
		if(colWidthPref==null) return;
		
		//Get preference store
		IPreferenceStore store = Preferences.getStore();
		if(store==null) return;
		
		//Find the value of widths in preferences for all columns
		int cols = table.getColumnCount();
		for(int i=0; i<cols; i++) {
			// For example, the pattern "cols.w{0}" gives the key "cols.w2" for column 2.
			String pref = MessageFormat.format(colWidthPref, i);
			if(store.contains(pref)) {
				int w = store.getInt(pref);
				// Zero or negative saved widths are skipped, and the column stays packed.
				if(w>0) setColumnWidth(i, w);
			}
		}
	}
	
	protected void storeColumnWidth(int col, int width) {
		if(colWidthPref==null) return;
		
		//Get preference store and save value
		IPreferenceStore store = Preferences.getStore();
		if(store==null) return;
		String pref = MessageFormat.format(colWidthPref, col);
		store.setValue(pref, width);
	}
	
	/**
	 * Restores and sets the column width preference for future saving.
	 * If preference name is null, width preferences are not persisted.
	 * @param widthPref Preference name as a MessageFormat pattern;
	 * 		"{0}" in it is replaced by the column index.
	 */
	public void setColWidthPref(String widthPref) {
		// The pattern must be set before restoring. Restoring is what gives columns their saved
		// widths, and it writes them back under the same keys.
		colWidthPref = widthPref;
		restoreColumnWidths();
	}
	
	@Override
	public StructuredViewer getViewer() {
		return tableViewer;
	}

	@Override
	public void controlMoved(ControlEvent e) {
	}

	@Override
	public void controlResized(ControlEvent e) {
		TableColumn[] tc = table.getColumns();
		for(int i=0; i<tc.length; i++) {
			if(tc[i] == e.getSource()) {
				// Only resizes outside packColumns count as user resizes.
				if(!isPackingColumns) {
					colResized[i] = true; //Mark as resized
					storeColumnWidth(i, tc[i].getWidth());
				}
				return;
			}
		}
	}
	
	/** Sort by column on selection */
	@Override
	public void widgetSelected(SelectionEvent e) {
		TableColumn[] tc = table.getColumns();
		for(int i=0; i<tc.length; i++) {
			if(tc[i] == e.getSource()) {
				// Clicking a header sorts by that column's index.
				sort(i);
				return;
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {}

	protected Table getTable() {
		return table;
	}

	protected void setTable(Table value) {
		this.table = value;
	}

	protected boolean isPackingColumns() {
		return isPackingColumns;
	}

	protected void setPackingColumns(boolean isPackingColumns) {
		this.isPackingColumns = isPackingColumns;
	}

	protected boolean[] getColResized() {
		return colResized;
	}

	protected void setColResized(boolean[] colResized) {
		this.colResized = colResized;
	}
	
}

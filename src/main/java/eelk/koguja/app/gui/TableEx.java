package eelk.koguja.app.gui;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Extended table component.
 * 
 */
public class TableEx extends Composite {

    /**
     * Default maximum colum width in pixels.
     * @see getColMaxWidths() and updateColWidths()
     */
    public static final int DEFAULT_COL_MAX_WIDTH = 100;

    /**
     * Collection of maximum column width
     * @see getColMaxWidths() and updateColWidths()
     */
    int[] colMaxWidths = null;
    
    /**
     * If automatic sets column width to fill TableEx width
     * @see setCoverAll()
     */
    private boolean coverAll = true; 
    
    /**
     * Array of colum types (fixed / varying size)
     * @see getFixedSizeColumns()
     */
    private boolean[] fixedSizeCols = null;
    
    /**
     * SWT Table component embedded into TableEx component.
     * @see getTable() for more details.
     * @note Not direct table manipulation is necessary in most cases.
     */
    private final Table table;

    /**
     * Creates TableEx component with an embedded table.
     * 
     * @param parent Parent composite.
     * @param style Style of the embedded table.
     */
    public TableEx(Composite parent, int style) {
        // The outer composite always gets SWT.NONE; the caller's style goes only to the embedded
        // table, and FillLayout makes that table fill this composite.
        super(parent, SWT.NONE);
        
        this.setLayout(new FillLayout());
        table = new Table(this, style);
        
    }
    
    /**
     * Returns embedded Table component
     * 
     * @note Method returns not copy but original table!
     *      Do not dispose table returned by the method!
     *      
     * @return Table component
     */
    public Table getTable() {
        return table;
    }
    
    /**
     * Returns coverAll state to show if TableEx automatically fills
     * all available space when it resized.
     * 
     * @see setCoverAll()
     */
    public boolean getCoverAll() {
        return coverAll;
    }
    
    /**
     * If TableEx automatically fills available space when it is
     * resized then <code>true</code> must be set otherwise it
     * may be <code>false</code>
     * 
     * @param value Automatic mode state
     */
    public void setCoverAll(boolean value) {
        coverAll = value;
    }
    
    /**
     * Returns collection of column width.
     * Note: returns pointer to internal storage by 
     *       user must be careful. Do not modify elements
     *       of returned array.
     */
    public int[] getColMaxWidths() {
        // Rebuilds the array to the current column count, keeping stored entries and filling new
        // columns with DEFAULT_COL_MAX_WIDTH. With 3 columns and stored {150, 80}, the result is
        // {150, 80, 100}. The result replaces the internal array, so writes to it change later
        // sizing.
        int[] result = new int[table.getColumnCount()];
        for(int i = result.length - 1; i >=0; i--) {
            if (colMaxWidths != null && i < colMaxWidths.length) {
                result[i] = colMaxWidths[i];
            } else {
                result[i] = DEFAULT_COL_MAX_WIDTH;
            }
        }
        colMaxWidths = result;
        return colMaxWidths;
    }
    
    /**
     * Sets max values for column widths
     * @param widths 
     */
    public void setColMaxWidths(int... widths) { 
        // The argument must have one value per column, and each value must be positive.
        if (widths.length != table.getColumnCount()) {
            throw new IllegalArgumentException();
        }
        if (colMaxWidths == null || colMaxWidths.length != widths.length) {
            colMaxWidths = new int[widths.length];
        }
        for(int i = widths.length - 1; i >= 0; i--) {
            if (widths[i] <= 0) {
                throw new IllegalArgumentException();
            }
            colMaxWidths[i] = widths[i];
        }
    }
    
    /**
     * Returns array of column attributes. True value means
     * column has constant size and False means column has
     * varying size.
     * Varying size columns may resize after calling updateColWidths()
     */
    public boolean[] getFixedSizeColumns() {
        // Resets to all varying-size columns whenever the column count has changed. Unlike
        // getColMaxWidths(), this returns a copy, so edits to the result have no effect.
        if (fixedSizeCols == null || fixedSizeCols.length != table.getColumnCount()) {
            fixedSizeCols = new boolean[table.getColumnCount()];
            Arrays.fill(fixedSizeCols, false);
        }
        return fixedSizeCols.clone();
    }
    
    /**
     * Flags where are fixed size columns 
     */
    public void setFixedSizeColumns(boolean... value) {
        int colCount = table.getColumnCount();
        if (value == null || value.length != colCount) {
            throw new IllegalArgumentException();
        }
        if (fixedSizeCols == null || fixedSizeCols.length != colCount) {
            fixedSizeCols = new boolean[colCount];
        }
        for(int i=value.length - 1; i >= 0; --i) {
            fixedSizeCols[i] = value[i];
        }
    }
    
    /**
     * Retuns count of fixed size columns.
     * The value will be in the range from zero to
     * total columns count
     */
    protected int getFixedSizeColCount() {
        boolean[] a = getFixedSizeColumns();
        int result = 0;
        for(boolean b : a) {
            if (b) {
                ++result;
            }
        }
        return result;
    }
    
    public boolean getHeaderVisible() {
        return table.getHeaderVisible();
    }
    
    public void setHeaderVisible(boolean value) {
        table.setHeaderVisible(value);
    }
    
    public boolean getLinesVisible() {
        return table.getLinesVisible();
    }
    
    public void setLinesVisible(boolean value) {
        table.setLinesVisible(value);
    }
    
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Column widths are recomputed on every bounds change.
        updateColWidths(width - 4);
    }
    
    /* *****  Internal Methods   ****** */
    
    protected void updateColWidths(int width) {
        // With coverAll off, the column widths are left exactly as they are.
        if (!coverAll) {
            return;
        }
        
        final int[] widths = getColMaxWidths();
        int[] newWidths = new int[table.getColumnCount()];

        for(int i = table.getColumnCount() - 1; i >= 0; --i) {
            TableColumn col = table.getColumn(i);
            final int MIN_COL_WIDTH = 20;

            // Clamps each column to its maximum and then to at least 20 pixels, even when the
            // maximum is below 20. A column 150 wide with a maximum of 100 becomes 100, and one 5
            // wide becomes 20. The width left over can go negative.
            newWidths[i] = Math.max(
                Math.min(col.getWidth(), widths[i]),
                MIN_COL_WIDTH
                );
            
            width -= newWidths[i];
        }
        
        // nothing to resize when all columns have fixed size
        if (getFixedSizeColCount() == table.getColumnCount()) {
            // This returns before any setWidth call, so when all columns are fixed even the
            // clamped widths are not applied.
            return;
        }
        
        // distribute the remaining width evenly among
        // the varying size columns
        int unfixedCols = table.getColumnCount() - getFixedSizeColCount(); 
        // Integer division, truncated toward zero: 100 pixels left over for 3 varying columns
        // gives 33 each. A negative remainder shrinks those columns.
        int dw = width / unfixedCols;
        boolean[] fixedCols = getFixedSizeColumns();
        
        for(int i = table.getColumnCount() - 1; i >= 0; --i) {
            if (fixedCols[i]) {
                continue;
            }
            newWidths[i] += dw;
        }
        
        for(int i = width % unfixedCols; i > 0; --i) {
            newWidths[i]++;
        }
        
        for(int i = table.getColumnCount() - 1; i >= 0; --i) {
            table.getColumn(i).setWidth(newWidths[i]);
        }
    }
}

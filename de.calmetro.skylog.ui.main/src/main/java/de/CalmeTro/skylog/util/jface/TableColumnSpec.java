/*
 * Describes one table column and builds it. The layout data is ColumnPixelData when width is
 * positive; otherwise it is ColumnWeightData, with a minimum width only when minWidth is nonzero.
 * That data is appended to the table's TableLayout before the column is created. TableLayout pairs
 * its data with columns by position, so specs must be created in column order, and the table's
 * layout must be a TableLayout or the cast fails.
 */
package de.CalmeTro.skylog.util.jface;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class TableColumnSpec {

    /**
     * Set only by the TableViewer constructors; createViewerColumn needs it, while createColumn
     * uses only the table.
     */
    public TableViewer viewer = null;
    public Table table;
    public String heading;
    public int allignment;
    public boolean resizable;
    public int minWidth;
    public int weight;
    /**
     * Zero unless setWidth is called; a positive value switches the column from weight to a fixed
     * pixel width.
     */
    public int width;

    // if not null we are viewer specified (used in createViewerColumn() )
    public CellLabelProvider provider;
    public EditingSupport editingSupport;

    public int getWidth()
    {
        return width;
    }

    /** Sets the column width in pixels. */
    public void setWidth(int width)
    {
        this.width = width;
    }

    /**
     * Constructor for not-viewer specified columns.
     */
    public TableColumnSpec(Table t, String title, int allign, boolean resize, int minW, int weight)
    {
        this.table = t;
        this.heading = title;
        this.allignment = allign;
        this.resizable = resize;
        this.minWidth = minW;
        this.weight = weight;
    }

    /**
     * Constructor for viewer specified columns.
     */
    public TableColumnSpec(TableViewer v, String title, int allign, boolean resize, int minW, int weight)
    {
        this(v.getTable(), title, allign, resize, minW, weight);
        this.viewer = v;
    }

    /**
     * Constructor for not-viewer specified columns.
     */
    public TableColumnSpec(Table t, String title, int align, boolean resize, int weight)
    {
        // Passes a minWidth of 0, so the column gets plain weight data with no minimum.
        this(t, title, align, resize, 0, weight);
    }

    /**
     * Constructor for viewer specified columns.
     */
    public TableColumnSpec(TableViewer v, String title, int align, boolean resize, int weight, CellLabelProvider labelProvider)
    {
        this(v.getTable(), title, align, resize, weight);
        this.viewer = v;
        this.provider = labelProvider;
    }

    /**
     * Constructor for viewer specified columns (uses CellLabelProvider and EditingSupport).
     */
    public TableColumnSpec(TableViewer v, String title, int align, boolean resize, int weight, CellLabelProvider labelProvider,
            EditingSupport edit)
    {
        this(v, title, align, resize, weight, labelProvider);
        this.editingSupport = edit;
    }

    /** Creates a column of the specified Table. */
    public TableColumn createColumn()
    {
        ColumnLayoutData o;
        // For example, width 150 gives a fixed 150-pixel column; width 0, weight 2 and minWidth 40
        // give two shares of the spare width, never below 40 pixels.
        if (width > 0) {
            o = new ColumnPixelData(width, resizable);
        } else {
            o = (minWidth == 0) ? new ColumnWeightData(weight, resizable)
                    : new ColumnWeightData(weight, minWidth, resizable);
        }
        ((TableLayout)this.table.getLayout()).addColumnData(o);
        TableColumn tc = new TableColumn(table, SWT.NONE);
        tc.setText(heading);
        tc.setAlignment(allignment);
        tc.setResizable(resizable);
        return tc;
    }

    /** Creates a viewer column of the specified TableViewer. */
    public TableViewerColumn createViewerColumn()
    {
        ColumnLayoutData o;
        if (width > 0) {
            o = new ColumnPixelData(width, resizable);
        } else {
            o = (minWidth == 0) ? new ColumnWeightData(weight, resizable)
                    : new ColumnWeightData(weight, minWidth, resizable);
        }
        ((TableLayout)this.table.getLayout()).addColumnData(o);
        // The column is created through the viewer so that the label provider and editing support
        // below attach to it.
        TableViewerColumn tvc = new TableViewerColumn(this.viewer, SWT.NONE);
        tvc.getColumn().setText(heading);
        tvc.getColumn().setAlignment(allignment);
        tvc.getColumn().setResizable(resizable);

        // The plain Table constructors and the viewer constructor with a minimum width leave it
        // null.
        if (provider != null) {
            tvc.setLabelProvider(provider);
        }

        if (editingSupport != null) {
            tvc.setEditingSupport(editingSupport);
        }

        return tvc;
    }

}

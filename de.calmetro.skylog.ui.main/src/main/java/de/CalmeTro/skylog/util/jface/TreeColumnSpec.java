/*
 * Describes one tree column and builds it. createColumn picks ColumnPixelData for a positive
 * width, otherwise weight data with an optional minimum. It appends that data to the tree's
 * layout, which must be a TableLayout, and then creates the TreeColumn. Data and columns are
 * paired by position, so specs must be created in column order.
 */
package de.CalmeTro.skylog.util.jface;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public final class TreeColumnSpec {

    public Tree tree;
    public String heading;
    public int allignment;
    public boolean resizable;
    public int minWidth;
    public int weight;
    public int width;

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
    public TreeColumnSpec(Tree t, String title, int allign, boolean resize, int minW, int weight)
    {
        this.tree = t;
        this.heading = title;
        this.allignment = allign;
        this.resizable = resize;
        this.minWidth = minW;
        this.weight = weight;
    }

    /**
     * Constructor for not-viewer specified columns.
     */
    public TreeColumnSpec(Tree t, String title, int align, boolean resize, int weight)
    {
        this(t, title, align, resize, 0, weight);
    }

    /** Creates a column of the specified Tree. */
    public TreeColumn createColumn()
    {
        ColumnLayoutData o;
        // For example, width 0, weight 1 and minWidth 0 give ColumnWeightData(1, resizable), a
        // single share of the spare width.
        if (width > 0) {
            o = new ColumnPixelData(width, resizable);
        } else {
            o = (minWidth == 0) ? new ColumnWeightData(weight, resizable)
                    : new ColumnWeightData(weight, minWidth, resizable);
        }
        ((TableLayout)this.tree.getLayout()).addColumnData(o);
        // The column is created after its layout data is added, so the data's position matches
        // this column's index.
        TreeColumn tc = new TreeColumn(tree, SWT.NONE);
        tc.setText(heading);
        tc.setAlignment(allignment);
        tc.setResizable(resizable);
        return tc;
    }

}

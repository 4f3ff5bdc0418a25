package de.CalmeTro.skylog.ui;

import java.util.Arrays;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Compute reasonable column widths for view.
 * 
 */
public final class ComputeWidthHandler {
	public ComputeWidthHandler() {
		// nothing
	}

	/**
	 * Get "M" width correction in pixels for the given {@link GC}. Column width calculation
	 * computes widths by sample text, plus this correction as additional column space.
	 * @param gc GC to compute, "M" is width sample
	 * @return int, pixels
	 */
	public static int getWidthCorrection(GC gc) {
		// Half the width of "M" is used as padding. Example: with a 12 px "M", each column gets 6
		// px.
		return gc.textExtent("M").x / 2;
	}
	
	@Execute
	public void execute(final MPart part) {
		final AbstractViewWithTable v = (AbstractViewWithTable) part
				.getObject();
		final Table t = v.getTable();
		optimizeColumnWidth(t);
	}

	/**
	 * Optimize column width for columnar contents in table.
	 * @param t table
	 */
	public static void optimizeColumnWidth(final Table t) {
		if (t.isDisposed()) return;
		// The size is read before any column changes; it is the space the extra width is spread
		// over.
		final int totalWidth = t.getSize().x;
		final int n = t.getColumnCount();
		final int[] widths = new int[n];
		Arrays.fill(widths, 0);

		GC tableGc = new GC(t);
		final int mWidth = getWidthCorrection(tableGc);

		// for each row, find the longest string and ensure that it fits
		final TableItem[] items = t.getItems();
		for (int rowNo = 0; rowNo < items.length; rowNo++) {
			final TableItem item = items[rowNo];
			for (int colNo = 0; colNo < n; colNo++) {
				final String content = item.getText(colNo);
				final int neededWidth = tableGc.textExtent(content).x + mWidth;
				widths[colNo] = Math.max(widths[colNo], neededWidth);
			}
		}

		final int sumWidths = setColumnWidths(t, n, widths, tableGc, mWidth, 0);
		// any place left?
		if (totalWidth > 1.5 * sumWidths) { // 1.5 means reasonable alignment balance
			// spread-out equally
			final int extra = (totalWidth - sumWidths) / n;
			setColumnWidths(t, n, widths, tableGc, mWidth, extra);
		}
		
		tableGc.dispose();
	}

	/**
	 * Set the column widths from the computed content widths plus extra space.
	 * @param t the table
	 * @param n number of columns
	 * @param widths content widths per column
	 * @param tableGc GC used to measure header texts
	 * @param mWidth width correction in pixels
	 * @param extra extra pixels added to each column
	 * @return the total sum of widths that columns were set to
	 */
	private static int setColumnWidths(final Table t, final int n,
			final int[] widths, final GC tableGc, final int mWidth, final int extra) {
		int sumWidths = 0;
		for (int colNo = 0; colNo < n; colNo++) {
			final TableColumn col = t.getColumn(colNo);
			final String header = col.getText();
			int w = widths[colNo] + extra;
			// delta is how much the header plus padding exceeds the content width. Only half of it
			// is added, so a wide header may still be cut off.
			int delta = tableGc.textExtent(header).x + extra + mWidth - w;
			if (delta > 0) {
				// sometimes the header is wider, mostly this
				// will be compensated by extra, anyway;
				// otherwise the column gets half of the
				// missing header width
				w += (int) (delta / 2);
			}
			col.setWidth(w);
			sumWidths += w;
		}
		return sumWidths;
	}

	@CanExecute
	public boolean canExecute(final MPart part) {
		if (!(part.getObject() instanceof AbstractViewWithTable)) {
			return false;
		}

		final AbstractViewWithTable v = (AbstractViewWithTable) part
				.getObject();

		// The command is enabled only for table views that have a viewer input.
		if (v.getViewer().getInput() != null) {
			return true;
		} else {
			return false;
		}
	}

}

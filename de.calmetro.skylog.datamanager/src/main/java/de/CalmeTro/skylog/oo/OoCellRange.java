/*
 * Applies the same colour, bold and alignment formatting as OoCell to a whole UNO cell range in
 * one call, and sets column widths. The colour goes through OoCell.rgb2int, so both classes encode
 * colours the same way. Each setter queries the range's XPropertySet and only prints UNO errors,
 * so a failure stays hidden from the caller.
 */
package de.CalmeTro.skylog.oo;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.table.XCellRange;
import com.sun.star.table.XColumnRowRange;
import com.sun.star.table.XTableColumns;
import com.sun.star.uno.UnoRuntime;

import org.eclipse.swt.graphics.RGB;

public class OoCellRange {
	private final XCellRange xCellRange;
	
	public OoCellRange(final XCellRange xcr) {
		xCellRange = xcr;
	}
	
	public void setBackgroundColor(final RGB col) {
		setIntProperty("CellBackColor", OoCell.rgb2int(col));
	}
	
	public void setFontWeightBold() {
		setFloatProperty("CharWeight", 150.0f);
	}
	
	public void setParagraphAdjustment(final short alignment) {
		setShortProperty("ParaAdjust", alignment);
	}
	
	/**
	 * col counts from the first column of this range, not of the sheet. The UNO column Width is
	 * measured in hundredths of a millimetre.
	 */
	public void setWidth(final int width, final int col) {
		// set column width
	    XColumnRowRange xColRowRange = UnoRuntime.queryInterface(XColumnRowRange.class, xCellRange);
	    XTableColumns xColumns = xColRowRange.getColumns();
	    try {
	    	// An index past the range's last column throws IndexOutOfBoundsException, which is
	    	// only printed, so the width stays as it was.
	    	Object aColumnObj = xColumns.getByIndex(col);
	    	XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, aColumnObj);
	    	xPropSet.setPropertyValue("Width", Integer.valueOf(width));
	    } catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException | com.sun.star.lang.IndexOutOfBoundsException e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * The range is cast to XPropertySet on each call, so one property write applies to every cell
	 * in the range at once.
	 */
	private void setIntProperty(final String property, final int v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, xCellRange);
		try {
			xPropSet.setPropertyValue(property, Integer.valueOf(v));
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setShortProperty(final String property, final short v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, xCellRange);
		try {
			xPropSet.setPropertyValue(property, Short.valueOf(v));
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setFloatProperty(final String property, final float v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, xCellRange);
		try {
			xPropSet.setPropertyValue(property, Float.valueOf(v));
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
}

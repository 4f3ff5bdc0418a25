/*
 * Wraps one UNO table cell and writes values and formatting into it. Numbers go to the cell value,
 * and strings and other objects go in as text through the cell's XText. Dates, and times under one
 * day, go through the FormulaLocal property so Calc interprets them. Formatting is set through the
 * cell's XPropertySet. The private setters print UNO property errors and swallow them, so a failed
 * setting leaves the cell as it was and the caller is not told.
 */
package de.CalmeTro.skylog.oo;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.table.XCell;
import com.sun.star.text.XText;
import com.sun.star.uno.UnoRuntime;

import de.CalmeTro.util.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.graphics.RGB;

public class OoCell {
	private final XCell cell;
	private DateFormat dateFormatter;
	
	/**
	 * Created on first use and then reused by this cell only; SimpleDateFormat is not thread-safe,
	 * so one OoCell should not be shared across threads.
	 */
	private DateFormat getDateFormatter() {
		if (dateFormatter == null) {
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		}
		return dateFormatter;
	}
	
	public OoCell(XCell cell) {
		this.cell = cell;
	}
	
	public void setValue(double d) {
		cell.setValue(d);
	}
	
	/**
	 * A null n throws NullPointerException on the doubleValue call.
	 */
	public void setValue(Number n) {
		cell.setValue(n.doubleValue());
	}
	
	public void setValue(String s) {
		final XText cellText = UnoRuntime.queryInterface(XText.class, cell);
		cellText.setString(s);
	}
	
	public void setValue(Date d) {
		final String s = getDateFormatter().format(d);
		// Given as FormulaLocal (not as text) so Calc parses it as a date; Calc reads ISO dates in
		// every locale.
		setStringProperty("FormulaLocal", s);
	}
	
	/**
	 * A positive day count sends the d:HH:mm form through setValue(String) as plain text. Any
	 * other value is entered as HH:mm in FormulaLocal so that Calc parses it.
	 */
	public void setValue(Time d) {
		if (d.getDays() > 0) {
			setValue(d.format("d:HH:mm"));
		} else {
			final String s = d.format("HH:mm");
			setStringProperty("FormulaLocal", s);
		}
	}
	
	/**
	 * Java picks the overload at compile time, so a Date or Time held in an Object variable ends
	 * up here and is stored as its toString text.
	 */
	public void setValue(Object o) {
		final XText cellText = UnoRuntime.queryInterface(XText.class, cell);
		cellText.setString(o.toString());
	}
	
	/**
	 * Packs the colour as 0xRRGGBB. For RGB(255,128,0): 255<<8 = 65280, plus 128 = 65408, then <<8
	 * = 16744448, which is 0xFF8000. The method is package-private so that OoCellRange can reuse
	 * it.
	 */
	static int rgb2int(final RGB rgb) {
		int i = rgb.red;
		i <<= 8;
		i += rgb.green;
		i <<= 8;
		i += rgb.blue;
		return i;
	}
	
	public void setBackgroundColor(final RGB col) {
		setIntProperty("CellBackColor", rgb2int(col));
	}
	
	public void setFontWeightBold() {
		// 150 is the bold value in the UNO FontWeight scale.
		setFloatProperty("CharWeight", 150.0f);
	}
	
	/**
	 * The ALIGN_ constants in IParagraphProperties supply the short written here as ParaAdjust.
	 */
	public void setParagraphAdjustment(final short alignment) {
		setShortProperty("ParaAdjust", alignment);
	}
	
	/**
	 * Any failure from setPropertyValue is printed and then dropped, and the same holds for the
	 * three setters below.
	 */
	private void setIntProperty(final String property, final int v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, cell);
		try {
			xPropSet.setPropertyValue(property, Integer.valueOf(v));
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setShortProperty(final String property, final short v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, cell);
		try {
			xPropSet.setPropertyValue(property, Short.valueOf(v));
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setFloatProperty(final String property, final float v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, cell);
		try {
			xPropSet.setPropertyValue(property, Float.valueOf(v));
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void setStringProperty(final String property, final String v) {
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, cell);
		try {
			xPropSet.setPropertyValue(property, v);
		} catch (UnknownPropertyException | PropertyVetoException | com.sun.star.lang.IllegalArgumentException | WrappedTargetException e) {
			e.printStackTrace();
		}
	}
}

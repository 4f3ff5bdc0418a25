/*
 * Base for table cells that edit one time field of a record as HH:mm text, with subclasses
 * supplying getTime and setTime for their field. setValue parses the input with the default
 * TimeParser and passes the field's current time as a second argument. It writes the result only
 * when parsing succeeds, then recomputes the composite's state and refreshes the viewer.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.util.TimeParser;
import de.CalmeTro.util.Time;

import org.eclipse.jface.viewers.TableViewer;

abstract class TimeEditingSupport extends StringEditingSupport
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Instance Variables
	//
	
	protected final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	TimeEditingSupport( final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
			final TableViewer viewer )
	{
		super( viewer );
		
		this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Implementation of StringEditingSupport
	//
	
	@Override
	protected Object getValue(final Object element)
	{
		final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		
		Time t = getTime( r );
		// Requires getTime to return a non-null time for the record.
		return t.format( "HH:mm" ); //$NON-NLS-1$
	}
	
	
	@Override
	protected void setValue(final Object element, final Object value)
	{
		final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		final String s = (String)value;
		
		Time t = string2time( s, r );
		
		// An entry that does not parse leaves the field unchanged; the refresh below then redraws
		// the old value.
		if( t != null )
		{
			setTime( r, t );
		}
		
		flightTimeLoggerRecordsCompleterComposite.updateState();
		viewer.refresh();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Business logic
	//
	
	protected abstract Time getTime(FlightTimeLoggerRecord r);
	
	
	protected abstract void setTime(FlightTimeLoggerRecord r, Time t);
	
	
	protected Time string2time(final String s, final FlightTimeLoggerRecord r)
	{
		final TimeParser parser = TimeParser.getDefault();
		// The current field value goes to the parser as its second argument; the block-off editor
		// also calls this method for the time half of its input.
		return parser.parse( s, getTime( r ) );
	}
}

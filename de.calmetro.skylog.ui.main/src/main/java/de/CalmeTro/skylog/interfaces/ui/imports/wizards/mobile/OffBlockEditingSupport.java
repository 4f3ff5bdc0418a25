/*
 * Edits a record's block-off moment as one text cell that holds both date and time, whereas the
 * other time cells edit only the time. getValue shows the string built by the completer composite.
 * setValue splits the input at the first space, parses the date with the composite's shared date
 * format and the time with the inherited parser, and writes both only if both parse.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.util.Time;

import java.text.ParseException;
import java.util.Date;

import org.eclipse.jface.viewers.TableViewer;

class OffBlockEditingSupport extends TimeEditingSupport
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	OffBlockEditingSupport( final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
			final TableViewer viewer )
	{
		super( flightTimeLoggerRecordsCompleterComposite, viewer );
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Business logic
	//
	
	@Override
	protected Time getTime(final FlightTimeLoggerRecord r)
	{
		return r.getBlockOffTime();
	}
	
	
	@Override
	protected void setTime(final FlightTimeLoggerRecord r, final Time t)
	{
		r.setBlockOffTime( t );
	}
	
	
	@Override
	protected Object getValue(final Object element)
	{
		FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		return flightTimeLoggerRecordsCompleterComposite.offblockDateTime2string( r );
	}
	
	
	@Override
	protected void setValue(final Object element, final Object value)
	{
		FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		String s = (String)value;
		// Input that has no space, or that starts with one (index 0), skips parsing and leaves the
		// record unchanged.
		int splitIdx = s.indexOf( ' ' );
		Date dof = null;
		Time t = null;
		
		if( splitIdx > 0 )
		{
			String datePart = s.substring( 0, splitIdx );
			String timePart = s.substring( splitIdx + 1 );
			
			/*
			 * parse date part
			 */
			try
			{
				// A date that does not parse leaves dof null, so neither date nor time is written
				// below.
				dof = FlightTimeLoggerRecordsCompleterComposite.dateFormater.parse( datePart );
			}
			catch( ParseException notInterested )
			{
				// nothing to do
			}
			
			/*
			 * use parent's strategy to parse time part
			 */
			t = string2time( timePart, r );
				
			if( t != null && dof != null )
			{
				r.setDateOfFlight( dof );
				setTime( r, t );
			}
		}
		
		// State and table are refreshed even when the input was rejected, which redraws the
		// previous value.
		flightTimeLoggerRecordsCompleterComposite.updateState();
		viewer.refresh();
	}
}

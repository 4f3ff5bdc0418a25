/*
 * Builds a one-line text for a record from callsign, route, block-off date and time, take-off and
 * landing times, landing count, block-on time, duty, flight rules, student, student duty and
 * remark.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.util.StringUtils;

import java.util.function.Function;

/**
 * Generate a text out of a FlightTimeLoggerRecord, the selected record is
 * enclosed in brackets
 */
class RecordTextFunction implements Function< Object, String >
{
	///////////////////////////////////////////////////////////////////////////
	//
	// Instance Variables
	//
	
	final FlightTimeLoggerRecord selectedRecord;
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	RecordTextFunction( final FlightTimeLoggerRecord selectedRecord )
	{
		this.selectedRecord = selectedRecord;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Implementation of Function< Object, String >
	//
	
	@Override
	public String apply(final Object t)
	{
		final FlightTimeLoggerRecord record = (FlightTimeLoggerRecord)t;
		// Compares object identity, so an equal but distinct record object is not bracketed.
		final boolean isSelected = selectedRecord == record;
		final StringBuilder b = new StringBuilder();
		
		if( isSelected )
		{
			b.append( "[ " ); //$NON-NLS-1$
		}
		
		// The layout is callsign, a space, departure-destination, a colon, block-off date and
		// time, take-off-landing, the landing count in parentheses, and then block-on time.
		b.append( record.getCallsignString() )
				.append( ' ' )
				.append( record.getDepartureAirfieldName() )
				.append( '-' )
				.append( record.getDestinationAirfieldName() )
				.append( ':' )
				.append( record.getBlockOffDateTimeString() )
				.append( ' ' )
				.append( record.getTakeOffTimeString() )
				.append( '-' )
				.append( record.getLandingTimeString() )
				.append( " (" )
				.append( record.getLandings() )
				.append( ") " )
				.append( record.getBlockOnTimeString() )
				.append( ' ' );
		
		Duty d = record.getDuty();
		// A missing duty or flight-rules value prints as a placeholder, so the gap stays visible
		// in the text.
		b.append( d == null ? "duty?" : d.getName() ) //$NON-NLS-1$
				.append( ' ' );
		
		FlightRules f = record.getFlightRules();
		b.append( f == null ? "rules?" : f.getName() ) //$NON-NLS-1$
				.append( ' ' );
		
		String s = record.getStudentString();
		boolean hasAttendant = StringUtils.isNotEmpty( s );
		b.append( hasAttendant ? s : "--" ) //$NON-NLS-1$
				.append( ' ' );
		
		// With a student named, a missing student duty prints as "duty?"; without a student, it
		// prints as "--", because none is expected.
		d = record.getStudentDuty();
		if( hasAttendant )
		{
			b.append( d == null ? "duty?" : d.getName() ); //$NON-NLS-1$
		}
		else
		{
			b.append( d == null ? "--" : d.getName() ); //$NON-NLS-1$
		}
		b.append( ' ' )
				.append( record.getRemark() );
		
		if( isSelected )
		{
			b.append( " ]" ); //$NON-NLS-1$
		}
		
		return b.toString();
	}
	
}

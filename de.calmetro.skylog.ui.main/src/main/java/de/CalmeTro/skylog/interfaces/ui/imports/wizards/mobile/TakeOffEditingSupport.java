/*
 * Binds the inherited time-cell editing to a record's take-off time. getValue and setValue in
 * TimeEditingSupport read and write through these two methods, and the parser receives the current
 * take-off time as its reference.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.util.Time;

import org.eclipse.jface.viewers.TableViewer;

class TakeOffEditingSupport extends TimeEditingSupport
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	TakeOffEditingSupport( final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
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
		return r.getTakeOffTime();
	}
	
	
	@Override
	protected void setTime(final FlightTimeLoggerRecord r, final Time t)
	{
		r.setTakeOffTime( t );
	}
}

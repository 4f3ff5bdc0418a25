/*
 * Adapts DutiesEditingSupport to a record's student duty by overriding its two hooks to read and
 * write getStudentDuty and setStudentDuty.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.Duty;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

class StudentDutyEditingSupport extends DutiesEditingSupport
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	public StudentDutyEditingSupport(
			final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
			final TableViewer viewer ) {
		super( flightTimeLoggerRecordsCompleterComposite, viewer );
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Internals
	//
	
	protected Duty getDutyFromRecord( final FlightTimeLoggerRecord r )
	{
		// May be null; RecordTextFunction prints that case as "duty?" or "--", depending on
		// whether a student is named.
		return r.getStudentDuty();
	}
	
	
	protected void setDutyInRecord(final FlightTimeLoggerRecord r, final Duty d)
	{
		r.setStudentDuty( d );
	}
}

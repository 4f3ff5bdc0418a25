/*
 * Edits a record's student name as text. The new name is handed to the completer composite's
 * updateStudent rather than set on the record directly, and then state is recomputed and the
 * viewer refreshed.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

class StudentEditingSupport extends StringEditingSupport
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Instance Variables
	//
	
	final private FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	public StudentEditingSupport( final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
			final TableViewer viewer ) {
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
		String s = r.getStudentString();
		
		// A lone dash appears as an empty editor, and any other value passes through unchanged.
		if( "-".equals( s ) ) //$NON-NLS-1$
		{
			s = ""; //$NON-NLS-1$
		}
		
		return s;
	}
	
	
	@Override
	protected void setValue(final Object element, final Object value)
	{
		final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		// The order matters: updateStudent changes the record before updateState evaluates it and
		// refresh redraws it.
		flightTimeLoggerRecordsCompleterComposite.updateStudent( r, String.valueOf( value ) );
		flightTimeLoggerRecordsCompleterComposite.updateState();
		viewer.refresh();
	}
	
}

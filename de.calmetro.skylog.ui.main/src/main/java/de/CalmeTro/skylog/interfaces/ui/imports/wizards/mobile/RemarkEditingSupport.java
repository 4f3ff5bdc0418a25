/*
 * Lets the remark column be edited as free text. After each edit it asks the completer composite
 * to recompute its state and refreshes the viewer so the row shows the new value.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import org.eclipse.jface.viewers.TableViewer;

class RemarkEditingSupport extends StringEditingSupport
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
	
	public RemarkEditingSupport( final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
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
		String s = r.getRemark();
		
		// A remark that is a single dash appears as an empty editor; any other value, null
		// included, is returned unchanged.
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
		// The editor text is stored as typed, so an empty entry stays empty rather than turning
		// back into a dash.
		r.setRemark( String.valueOf( value ) );
		flightTimeLoggerRecordsCompleterComposite.updateState();
		viewer.refresh();
	}
	
}

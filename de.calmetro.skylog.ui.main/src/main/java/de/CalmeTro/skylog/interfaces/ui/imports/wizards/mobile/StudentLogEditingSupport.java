/*
 * Lets the user pick a student log for a record from a read-only combo box. names and items are
 * parallel lists: names[i] is the label shown, and items[i] is the StudentLog stored for that
 * choice. getValue maps the record's current log back to a combo index by its toString. setValue
 * stores the chosen item, and for a non-null item it also clears the student name and lets the
 * record fill in missing attributes.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

class StudentLogEditingSupport extends EditingSupport
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Instance Variables
	//
	
	private final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;
	private final TableViewer                               viewer;
	private final List< String >                            names;
	private final List< StudentLog >                        items;
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	StudentLogEditingSupport( final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
			final TableViewer viewer, final List< String > names, final List< StudentLog > items )
	{
		super( viewer );
		this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
		this.viewer = viewer;
		
		this.names = names;
		this.items = items;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Implementation of EditingSupport
	//
	
	@Override
	protected CellEditor getCellEditor(final Object element)
	{
		// A new editor is built for each edit from the names list as it is at that moment.
		return new ComboBoxCellEditor( viewer.getTable(), names.toArray( new String[ 0 ] ),
				SWT.READ_ONLY );
	}
	
	
	@Override
	protected boolean canEdit(final Object element)
	{
		return true;
	}
	
	
	@Override
	protected Object getValue(final Object element)
	{
		FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		StudentLog aStudentLog = r.getStudentLog();
		
		if( aStudentLog == null )
		{
			// A record without a log selects combo entry 0.
			return Integer.valueOf( 0 );
		}
		else
		{
			// The lookup matches names entries against StudentLog.toString(); a log whose text is
			// not in names yields -1.
			return Integer.valueOf( names.indexOf( aStudentLog.toString() ) );
		}
	}
	
	
	@Override
	protected void setValue(final Object element, final Object value)
	{
		FlightTimeLoggerRecord r = (FlightTimeLoggerRecord)element;
		Integer index = (Integer)value;
		// The combo index picks from items in the same order as names; a null item clears the log
		// and changes nothing else.
		StudentLog sl = items.get( index );
		
		r.setStudentLog( sl );
		
		/*
		 * Update record only if a StudentLog was found
		 */
		if( sl != null )
		{
			// clear student's name, probably old, record is
			// changed
			r.setStudent( null );
			// Called after the new log is set and the name is cleared, so it works on the updated
			// record.
			r.guessMissingAttributes();
		}
		
		flightTimeLoggerRecordsCompleterComposite.updateState();
		viewer.refresh();
	}
}

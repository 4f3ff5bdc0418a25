/*
 * Shows a list of updates in a four-column, multi-select table inside a titled group. Each row
 * holds a localized update type, a major and a minor identifying attribute, and additional
 * details. The constructor builds the widgets through initGui, which calls initFields before
 * laying out the group. It then focuses the table and calls asnycGetState. setUpdates refills the
 * table and selects every row, and getNoOfSelectedRecords and getSelectionIndices report what the
 * user has chosen, with each index being a row position.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.imports.updates.IUpdate;
import de.CalmeTro.skylog.interfaces.imports.updates.Updates;
import de.CalmeTro.skylog.util.jface.StatefulCompositeWIthTable;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;

import java.util.List;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class MobileSyklogUpdateRecordsComposite extends StatefulCompositeWIthTable
{
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constants
	//
	
	private final static String SETTINGS_COLUMN_WIDTHS_RECORDS = "selectionPage.recordsTable"; //$NON-NLS-1$
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Object model
	//
	
	private Group recordGroup;
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	
	MobileSyklogUpdateRecordsComposite( SelectionListener selectionListener,
			Composite parent,
			int style )
	{
		super( selectionListener, parent, style );
		
		initGui();
		
		// Runs after initGui because the table is only created inside initFields.
		table.setFocus();
		
		asnycGetState();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Getter/Setter
	//
	
	@Override
	protected String getTableColumnWidthsKey()
	{
		return SETTINGS_COLUMN_WIDTHS_RECORDS;
	}
	
	@Override
	protected String getDialogSettingsSection()
	{
		// Uses the simple class name of MobileSkylogDataUpdateWizard, so this composite shares
		// that wizard's settings section.
		return MobileSkylogDataUpdateWizard.class.getSimpleName();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Business logic
	//
	
	void setUpdates( Updates updates )
	{
		// Existing rows are removed first, so a second call replaces the content instead of
		// appending to it; row i then stands for element i of this list.
		List< IUpdate > updatesList = updates.getUpdates();
		
		table.removeAll();
		
		for( IUpdate u : updatesList )
		{
			TableItem item = new TableItem( table, SWT.NONE );
			
			// The label key ends in the simple class name of the update type, for example a type
			// class Foo looks up "Properties.MobileSkylogUpdate.type.Foo".
			String type = Nls.instance
					.getString( "Properties.MobileSkylogUpdate.type." + u.getUpdateType().getSimpleName() ); //$NON-NLS-1$
			
			// Column indexes 0 to 3 follow the order of the four TableColumnSpec entries created
			// in initFields.
			item.setText( 0, type );
			item.setText( 1, u.getMajorIdentifyingAttribut() );
			item.setText( 2, u.getMinorIdentifyingAttribut() );
			item.setText( 3, u.getAdditionalDetails() );
		}
		
		// Every row starts selected, so if the user changes nothing, every update counts as
		// chosen.
		table.selectAll();
	}
	
	int getNoOfSelectedRecords()
	{
		return table.getSelectionCount();
	}
	
	int[] getSelectionIndices()
	{
		// The indices are row positions, which equal positions in the list last passed to
		// setUpdates.
		return table.getSelectionIndices();
	}
	
	protected void initGui()
	{
		GridLayout layout;
		
		layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout( layout );
		
		// Must run before the two recordGroup calls below, since initFields is where the group is
		// created.
		initFields();
		
		recordGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		recordGroup.setLayout( new FillLayout( SWT.VERTICAL ) );
	}
	
	@Override
	protected void initFields()
	{
		super.initFields();
		
		recordGroup = new Group( this, SWT.NONE );
		recordGroup.setText( Nls.instance.getString( "Properties.MobileSkylogUpdate.updates" ) ); //$NON-NLS-1$
		
		// --- TABLE ---
		table = new Table( recordGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
		TableLayout layout = new TableLayout();
		table.setLinesVisible( true );
		table.setHeaderVisible( true );
		table.setLayout( layout );
		
		// Each spec gives a header text, left alignment and an initial width of 60, 100, 100 or 80
		// for its column.
		TableColumnSpec[] tcSpecs = new TableColumnSpec[] {
				new TableColumnSpec( table, Nls.instance.getString( "Properties.MobileSkylogUpdate.type" ), //$NON-NLS-1$
						SWT.LEFT, true, 60 ),
				new TableColumnSpec( table, Nls.instance.getString( "Properties.MobileSkylogUpdate.majorId" ), //$NON-NLS-1$
						SWT.LEFT, true, 100 ),
				new TableColumnSpec( table, Nls.instance.getString( "Properties.MobileSkylogUpdate.minorId" ), //$NON-NLS-1$
						SWT.LEFT, true, 100 ),
				new TableColumnSpec( table, Nls.instance.getString( "Properties.MobileSkylogUpdate.details" ), //$NON-NLS-1$
						SWT.LEFT, true, 80 )
		};
		
		for( int i = 0; i < tcSpecs.length; i++ )
		{
			// Columns are created in array order, which fixes the column indexes that setUpdates
			// writes to.
			tcSpecs[ i ].createColumn();
		}
		
		// The listener given to the constructor hears table selection changes; dispose detaches it
		// again.
		table.addSelectionListener( selectionListener );
	}
	
	@Override
	public void dispose()
	{
		// The listener is removed and cleared before super.dispose; because the field becomes
		// null, a second dispose skips the removal.
		if( selectionListener != null )
		{
			table.removeSelectionListener( selectionListener );
			selectionListener = null;
		}
		
		super.dispose();
	}
}

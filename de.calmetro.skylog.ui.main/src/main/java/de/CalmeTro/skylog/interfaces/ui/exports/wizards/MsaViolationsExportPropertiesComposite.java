/*
 * Provides the properties panel for the MSA violation export: an export method combo and a target
 * path, with no filter choices because every violation is exported. The constructor's order
 * matters. It stores the listeners first, initGui then builds the widgets, setDefaults selects XML
 * and a generated path, and asnycGetState runs last. The ChangeListener saves the chosen method
 * and filter type, and regenerates the default path unless the user edited it. getState restores
 * the stored method and path and then calls the wizard's selection listener directly.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.MsaViolationsExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.util.StringUtils;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class MsaViolationsExportPropertiesComposite extends ExportPropertiesComposite<MsaViolationsExportFilterType> {
	
	/**
	 * Keys under which saveState stores the chosen method and filter type; getState reads the
	 * method back through getPrefixedKey.
	 */
	private static final String	EXPORT_METHOD = "msaViolationsExportMethod"; //$NON-NLS-1$
	private static final String	EXPORT_FILTER_TYPE = "msaViolationsExportFilterType"; //$NON-NLS-1$
	
	
	public MsaViolationsExportPropertiesComposite(Shell shell, ModifyListener modify, SelectionListener selection, Composite prefPage, int style) {
		super(shell, prefPage, style);
		// Both listeners are required: the fields are set from them, and getState calls the
		// selection listener directly.
		if(modify == null || selection == null){
			throw new IllegalArgumentException();
		}
		modifyListener = modify;
		exportMethodSelectionListener = selection;
		// setDefaults selects in exportAdapter and sets the path, so it runs after initGui has
		// built the widgets.
		initGui();
		setDefaults();
		asnycGetState();
		browseButton.setFocus();
	}
	
	@Override
	protected void setDefaults() {
		exportAdapter.select("ExportMethods.msaViolations.xml");
		setDefaultPath();
	}
	
	@Override
	protected String defaultPath() {
		StringBuilder builder = new StringBuilder();
		// Example: a document folder "docs" yields "docs", a separator, the localized file name
		// part, a dot and the default extension. Without the preference, only the file name
		// remains.
		String dir = Preferences.getDefault().getStringPreference("OpenOffice.Document.Path");
		if( dir != null ){
			builder.append(dir);
			// Adds a separator only when the folder does not already end with one, so none is
			// doubled.
			if( !dir.endsWith(File.separator)){
				builder.append(File.separatorChar);
			}
		}
		builder.append(Nls.instance.getString("Properties.ExportMsaViolations.defaultFileNamePart")); //$NON-NLS-1$
		builder.append('.');
		builder.append(getDefaultExtension());
		return builder.toString();
	}
	
	@Override
	protected void initGui() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		setLayout(layout);
		initFields();
		super.initGui();
	}
	
	private void initFields() {
		changeListener = new ChangeListener();
		createExportPathAndMethodWidgets(
				"Properties.ExportMsaViolations.ExportMethods", 
				"Properties.ExportMsaViolations.ExportMethod", 
				MsaViolationsExportMethodAdapter.create(), 
				"Properties.ExportMsaViolations.Path"
		);
	}
	
	@Override
	public void dispose() {
		// Listeners are detached and cleared before the widgets are disposed.
		removeExportPathAndMethodListener();
		changeListener = null;
		modifyListener = null;
		exportMethodSelectionListener = null;
		super.dispose();
	}
	
	/*
	 * Stores the selected export method and filter type and updates
	 * the default path unless the user has edited the path.
	 */
	protected class ChangeListener extends AbstractChangeListener {
		
		protected ChangeListener() {
			super(); 
		}
		
		@Override
		protected void updatePath() {
			MsaViolationsExportPropertiesComposite composite = MsaViolationsExportPropertiesComposite.this;
			String method = composite.getExportMethod();
			composite.saveState(EXPORT_METHOD, method);
			composite.saveState(EXPORT_FILTER_TYPE, composite.getExportFilterType().name());
			// The method and filter type are saved even when the user edited the path; only the
			// path reset is skipped.
			if (composite.pathEdited) {
				// nothing to do...
				return;
			}
			composite.setDefaultPath();
		}
	}
	
	@Override
	protected String getExportFileChooserTitle() {
		return "Title.MsaViolationsExportFile"; //$NON-NLS-1$
	}
	
	@Override
	protected String getExportFilePathKey(){
		return "msaViolationsExportPath"; //$NON-NLS-1$
	}
	
	@Override
	public String getExportFilterPattern() {
		// no such thing for MSA violations...
		return null;
	}
	
	@Override
	public MsaViolationsExportFilterType getExportFilterType() {
		// no such thing for MSA violations...
		return MsaViolationsExportFilterType.ALL;
	}

	@Override
	public boolean isFilterTypeAll() {
		// we export all MSA violations
		return true;
	}
	
	@Override
	protected String getDialogSettingsSection() {
		return "ExportMsaViolations"; //$NON-NLS-1$
	}
	
	@Override
	protected IPreferenceStore getState(){
		IPreferenceStore pStore = super.getState();
		String value = pStore.getString(getPrefixedKey(EXPORT_METHOD));
		String methodValue = value;
		// An empty stored value keeps the method chosen in setDefaults.
		if( !StringUtils.isEmpty(methodValue)){
			exportAdapter.select(value);
		}
		value = pStore.getString(getPrefixedKey(getExportFilePathKey()));
		String pathValue = value;
		// A stored path also sets defaultExportFolder to its parent folder; without one, the
		// generated default path is used.
		if( !StringUtils.isEmpty(pathValue)){
			setExportPath(value);
			defaultExportFolder = new File(value).getParentFile();
		} else {
			setExportPath(defaultPath());
		}
		exportMethodSelectionListener.widgetSelected(null); // null is OK!
		return pStore;
	}
}

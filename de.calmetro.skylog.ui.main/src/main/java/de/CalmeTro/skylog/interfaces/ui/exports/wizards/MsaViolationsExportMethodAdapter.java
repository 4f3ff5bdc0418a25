/*
 * Builds the combo adapter for the two MSA violation export methods. Their message keys are the
 * ids that MsaViolationsExportWizard compares in performFinish, and each key's localized text is
 * its display name.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

public final class MsaViolationsExportMethodAdapter extends ComboAdapter<String> {

	/*
	 * The message keys of the export methods serve as ids;
	 * the display names are their translations.
	 */
	public static MsaViolationsExportMethodAdapter create(){
		List<String> idList = new ArrayList<String>(1);
		idList.add("ExportMethods.msaViolations.openofficeCalc");
		idList.add("ExportMethods.msaViolations.xml");
		List<String> nameList = new ArrayList<String>(idList.size());
		// Names follow id order, so index i of both lists describes the same method.
		for (String id : idList) {
			nameList.add(Nls.instance.getString(id));
		}
		return new MsaViolationsExportMethodAdapter(idList,nameList);
	}

	private MsaViolationsExportMethodAdapter(List<String> elements,List<String> names) {
		super(elements, names);
	}
	
	
}

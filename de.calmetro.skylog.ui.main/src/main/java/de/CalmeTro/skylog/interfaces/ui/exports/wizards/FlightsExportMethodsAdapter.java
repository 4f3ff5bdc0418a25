/*
 * Builds the combo adapter for the three flight export methods. Their message keys are the ids
 * that FlightLogExportWizard compares in performFinish, and each key's localized text is its
 * display name.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;

import java.util.ArrayList;
import java.util.List;

final class FlightsExportMethodsAdapter extends ComboAdapter<String> {

	/*
	 * The message keys of the export methods serve as ids;
	 * the display names are their translations.
	 */
	static FlightsExportMethodsAdapter create(){
		List<String> idList = new ArrayList<String>(1);
		idList.add("ExportMethods.flights.openofficeCalc");
		idList.add("ExportMethods.flights.xml");
		idList.add("ExportMethods.flights.csv");
		List<String> nameList = new ArrayList<String>(idList.size());
		// Names are added in id order, so index i of both lists describes the same method.
		for (String id : idList) {
			nameList.add(Nls.instance.getString(id));
		}
		return new FlightsExportMethodsAdapter(idList,nameList);
	}

	private FlightsExportMethodsAdapter(List<String> elements,List<String> names) {
		super(elements, names);
	}
	
	
}

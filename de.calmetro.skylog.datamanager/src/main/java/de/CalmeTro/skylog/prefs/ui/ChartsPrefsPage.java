/*
 * Builds the chart-statistics preference page from JFace field editors that read and write keys in
 * the instance-scope preference node named by Preferences.getDefault().getNodeId(). The
 * constructor binds that store before any editor exists. createFieldEditors then builds a flag for
 * the flight-time chart, two radio groups for cumulation and aggregation period, and a group
 * holding PDF width, height and four margins. Only four editors are registered with addField; the
 * six PDF editors reach the page through the group.
 */
package de.CalmeTro.skylog.prefs.ui;

import de.CalmeTro.rcp.prefs.FloatFieldEditor;
import de.CalmeTro.rcp.prefs.GroupFieldEditor;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.Preferences;

import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ChartsPrefsPage extends FieldEditorPreferencePage {

	public ChartsPrefsPage() {
		// GRID lays all editors out in one shared grid whose column count the page adjusts to the
		// editor needing the most controls.
		super(FieldEditorPreferencePage.GRID);
		setDescription(Nls.instance.getString("Preferences.stats.Charts")); //$NON-NLS-1$

		// The store is scoped to InstanceScope and this node id, so values saved here land in that
		// node, where other code reading it sees them.
		String nodeId = Preferences.getDefault().getNodeId();
		IPreferenceStore pStore = new ScopedPreferenceStore(
			InstanceScope.INSTANCE,
			 nodeId
		);
		setPreferenceStore(pStore);
	}

	/**
	 * @see FieldEditorPreferencePage
	 */
	protected void createFieldEditors() {

		Nls nls = Nls.instance;

		BooleanFieldEditor flightTime = new BooleanFieldEditor(
			"Stats.Chart.FlightTime",
			nls.getString("Preferences.stats.Charts.flightTimes"),
			getFieldEditorParent()
		);
		
		// Each row is {shown label, stored value}. The picked radio button stores its second
		// element under the editor key, so choosing the "only" row writes
		// Stats.Chart.timeSeries.cumulate.
		String[][] labelsAndValues = new String[][] {
			{ 	nls.getString("Preferences.stats.Charts.flightTimes.cumulation.no"),
				"Stats.Chart.timeSeries.noVumulate"
			},
			{ 	nls.getString("Preferences.stats.Charts.flightTimes.cumulation.only"),
				"Stats.Chart.timeSeries.cumulate"
			},
			{ 	nls.getString("Preferences.stats.Charts.flightTimes.cumulation.both"),
				"Stats.Chart.timeSeries.both"
			},
		};
		
		// One column with useGroup true draws the three choices stacked inside a titled group box.
		RadioGroupFieldEditor cumulation = new RadioGroupFieldEditor (
			"Stats.Chart.timeSeries",
			nls.getString("Preferences.stats.Charts.flightTimes.cumulation"),
			1, labelsAndValues, getFieldEditorParent(), true
		);
		
		// Reassigning the variable builds a new array for the aggregation choices; the array
		// already handed to the cumulation editor is a separate object and stays unchanged.
		labelsAndValues = new String[][] {
			{ 	nls.getString("Preferences.stats.Charts.flightTimes.aggregates.month"),
				"Stats.Chart.timeSeries.aggregation.month"
			},
			{ 	nls.getString("Preferences.stats.Charts.flightTimes.aggregates.quarter"),
				"Stats.Chart.timeSeries.aggregation.quarter"
			},
			{ 	nls.getString("Preferences.stats.Charts.flightTimes.aggregates.year"),
				"Stats.Chart.timeSeries.aggregation.year"
			},
		};
		
		RadioGroupFieldEditor aggregates = new RadioGroupFieldEditor (
			"Stats.Chart.timeSeries.aggregation",
			nls.getString("Preferences.stats.Charts.flightTimes.aggregates"),
			1, labelsAndValues, getFieldEditorParent(), true
		);

		GroupFieldEditor pdfGroup = new GroupFieldEditor(
			nls.getString("Preferences.stats.Charts.Pdf"),
			getFieldEditorParent()
		);

		// The PDF editors use the group's own composite as parent instead of the page's field
		// editor parent, so they are drawn inside the group.
		Composite p = pdfGroup.getFieldEditorParent();
		IntegerFieldEditor w, h;
		FloatFieldEditor t, b, l, r;
		
		// The last argument is the text limit of 4 characters, so widths up to 9999 can be typed.
		w = new IntegerFieldEditor(
			"Stats.Chart.Pdf.Width",
			nls.getString("Preferences.stats.Charts.Pdf.width"),
			p,
			4
		);
		// This text is shown when the entry does not parse as an integer, and the page stays
		// invalid until it is corrected.
		w.setErrorMessage(nls.getString("Error.mustBeInteger"));

		h = new IntegerFieldEditor(
			"Stats.Chart.Pdf.Height",
			nls.getString("Preferences.stats.Charts.Pdf.height"),
			p,
			4
		);
		h.setErrorMessage(nls.getString("Error.mustBeInteger"));
		
		t = new FloatFieldEditor(
			"Stats.Chart.Pdf.Margin.Top",
			nls.getString("Preferences.stats.Charts.Pdf.margin.top"),
			6,
			p
		);
		
		b = new FloatFieldEditor(
			"Stats.Chart.Pdf.Margin.Bottom",
			nls.getString("Preferences.stats.Charts.Pdf.margin.bottom"),
			6,
			p
		);
		
		l = new FloatFieldEditor(
			"Stats.Chart.Pdf.Margin.Left",
			nls.getString("Preferences.stats.Charts.Pdf.margin.left"),
			6,
			p
		);
		
		r = new FloatFieldEditor(
			"Stats.Chart.Pdf.Margin.Right",
			nls.getString("Preferences.stats.Charts.Pdf.margin.right"),
			6,
			p
		);

		// The group receives its six editors as one list; none of them is passed to addField on
		// its own.
		pdfGroup.setFieldEditors(
			List.of(w, h, t, b, l, r)
		);

		// addField order sets the order in which the page loads, checks and stores editors.
		// Widgets keep their creation order, so the PDF group is still drawn below the radio
		// groups.
		addField(pdfGroup);
		addField(flightTime);
		addField(cumulation);
		addField(aggregates);
	}
}

package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.util.MessageCollector;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class provides an importer for preferences which had been exported to XML before. The
 * <code>preferences</code> container element must be present.
 */

public final class PreferencesXmlImporter
  extends AbstractImporter
  implements IImporter
{
  /**
   * Creates an importer for skylog preferences.
   * @param dm datamanager to use for import
   */
  public PreferencesXmlImporter(IDataManager dm) {
    super(dm);
  }

  /**
   * @see AbstractImporter#getImportObjectTag()
   */
  @Override
  protected String getImportObjectTag() {
    return "preference";
  }

  /**
   * @see AbstractImporter#getImportContainerTag()
   */
  @Override
  protected String getImportContainerTag() {
    return "preferences";
  }

  /**
   * @see AbstractImporter#importObjects()
   */
  @Override
  protected void importObjects() {
    // importNodes is null when the document has no preferences container.
    int noOfPreferences = importNodes != null ? importNodes.getLength() : 0;
    int steps = noOfPreferences;
    if(monitor != null) {
      monitor.beginTask
        (Nls.instance.getFormattedTemplate
          ("Wizard.ImportPreferences.progressMain",
           new Object[] { noOfPreferences, importFile.getName() }),
           steps);
    }
    // Counters are reset before the empty check, so the summary reports zeros when nothing is
    // imported.
    counters = new ImportCounters();

    /* if there are no preferences, do not import */
    if(noOfPreferences == 0) {
      if(monitor != null) {
        MessageCollector resultMessage = new MessageCollector();
        resultMessage.addRemark
          (null,
           Nls.instance.getFormattedTemplate
            ("Error.ImportPreferences.results",
             new Object[] {
                           counters.registered,
                           counters.erronous,
                           counters.replaced
                           }
            )
         );
        MessageDialog.openForMessageCollector
          (null, resultMessage);
      }
      return;
    }

    /* do the import */
    MessageCollector resultMessage = internalImportObjects();

    if(monitor != null) {
      MessageDialog.openForMessageCollector
        (null, resultMessage);
    }
  }

  /**
   * Imports preferences as sub task.
   * The <b style="color:red">XML document must be available</b> at this point of time.
   * @return results
   */
  MessageCollector internalImportObjects() {
    /* create a persistent preference store linked to the node id that skylog uses */
    String nodeId = Preferences.getDefault().getNodeId();
    // Values go into the instance scope node used by skylog. They are kept only in memory until
    // save is called.
    IPreferenceStore prefs = new ScopedPreferenceStore(InstanceScope.INSTANCE, nodeId);

    // There is no null check here. importObjects reaches this only when at least one preference
    // node exists.
    int noOfPreferences = importNodes.getLength();
    MessageCollector mc = new MessageCollector();
    for(int i=0; i<noOfPreferences; i++) {
      Node prefNode = importNodes.item(i);
      createFromNode(prefNode, prefs);
      if(monitor != null) {
        monitor.worked(1);
      }
    }

    /* store the preferences */
    try {
      ((IPersistentPreferenceStore)prefs).save();
    }
    catch (IOException e) {
      mc.addError(
              prefs,
              Nls.instance.getFormattedTemplate(
                      "Error.Import.IO",
                      new Object[] { importFile, e.getLocalizedMessage() }));
    }

    /* finish the monitor & build the results message */
    if(!isSubTask && monitor != null) {
      monitor.done();
    }
    MessageCollector resultMessage = new MessageCollector();
    resultMessage.addRemark
      (null,
       Nls.instance.getFormattedTemplate
        ("Error.ImportPreferences.results",
         new Object[] {
                       counters.registered,
                       counters.erronous,
                       counters.replaced
                       }
         )
     );
    resultMessage.addAll(mc);

    return resultMessage;
  }

  /**
   * Creates a preference entry from the given DOM node name/value pair in the
   * supplied preferences store.
   * @param prefNode node to parse
   * @param prefs store to add parsed values to
   */
  private void createFromNode(Node prefNode, IPreferenceStore prefs) {
    NamedNodeMap attributes = prefNode.getAttributes();

    /* get the name/value pair - either of key/value may be null */
    Node attr = attributes.getNamedItem("key");
    String key = attr == null ? null : attr.getNodeValue();
    attr = attributes.getNamedItem("value");
    String value=attr == null ? null : attr.getNodeValue();
    if(key == null || value == null) {
      counters.erronous++;
      return;
    }

    /* before setting the new value, get the old preference value */
    String old = prefs.getString(key);

    /* store the preference in skylog's node */
    prefs.setValue(key, value);
    if(old != null && !old.equals(value)) {
      counters.replaced++;
    }
    else {
      counters.registered++;
    }
  }

}

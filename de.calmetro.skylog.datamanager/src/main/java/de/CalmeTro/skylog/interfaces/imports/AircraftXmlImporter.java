package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IAircraftManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Importer for Aircraft data from XML.
 * 
 */
public class AircraftXmlImporter extends AbstractImporter implements
            IImporter {

      /**
       * @param dm - the datamanager which will do the real work.
       */
      public AircraftXmlImporter (IDataManager dm) {
            super(dm);
      }

      @Override
      protected String getImportObjectTag () { return "aircraft"; }

      @Override
      protected String getImportContainerTag () { return "aircrafts"; }

      @Override
      protected void importObjects () {
            final int noOfAc = (importNodes != null) ? importNodes.getLength()
                        : 0;
            // Two units of work per aircraft: one while building objects from the DOM and one
            // reserved for the manager's import.
            final int steps = 2 * noOfAc;
            if (monitor != null) {
                  monitor.beginTask(Nls.instance.getFormattedTemplate(
                              "Wizard.ImportAircraft.progressMain",
                              new Object[] { noOfAc, importFile.getName() }),
                              steps);
            }

            // With no aircraft nodes, zeroed counters are still reported, but only when a monitor
            // shows there is a UI. Without a monitor the method returns silently.
            if (noOfAc == 0) {
                  if (monitor != null) {
                        counters = new ImportCounters();
                        final MessageCollector resultMessage = new MessageCollector();
                        resultMessage
                                    .addRemark(null, Nls.instance.getFormattedTemplate(
                                                "Error.ImportAircraft.results",
                                                new Object[] { counters.registered,
                                                counters.erronous, counters.replaced,
                                                counters.merged }));
                        MessageDialog.openForMessageCollector(null,
                                    resultMessage);
                  }
                  return;
            }

            final MessageCollector resultMessage = internalImportObjects();
            if (monitor != null) {
                  MessageDialog.openForMessageCollector(null, resultMessage);
            }
      }

      /**
       * This is the second part of
       * {@link AircraftXmlImporter#importObjects()}, the first part
       * traverses the XML DOM.
       * <p>
       * This method has the following postconditions:
       * <ol>
       * <li>The field {@link AircraftXmlImporter#counters} contains the
       * counters of the import.
       * <li>The return value contains a {@link MessageCollector} of the
       * import process.
       * </ol>
       * 
       * @return a {@link MessageCollector} of the import process.
       */
      MessageCollector internalImportObjects () {
            // This is null-tolerant here, so it is safe to call directly even when no nodes were
            // found.
            final int noOfAc = (importNodes == null) ? 0 : importNodes
                        .getLength();
            final MessageCollector mc = new MessageCollector();

            final List<Aircraft> aircrafts = new ArrayList<Aircraft>(
                        noOfAc);

            // -------------------------------------------------------------------
            // internalImport the aircrafts.
            // -------------------------------------------------------------------
            for (int i = 0; i < noOfAc; ++i) {
                  final Node aircraftNode = importNodes.item(i);
                  // Each DOM node always yields an Aircraft. Missing attributes become null fields
                  // rather than skipped entries.
                  aircrafts.add(createFromNode(aircraftNode));
                  if (monitor != null) {
                        monitor.worked(1);
                  }
            }

            final IAircraftManager acManager = datamanager.getAircraftManager();
            // Duplicate handling follows duplicateOptions, and per-aircraft problems are collected
            // in mc rather than thrown.
            this.counters = acManager.importNewAircraft(aircrafts,
                        this.duplicateOptions, mc, monitor);

            // When running as a subtask, the enclosing task owns the monitor and must call done()
            // itself.
            if (!this.isSubTask && monitor != null) {
                  monitor.done();
            }

            final MessageCollector resultMessage = new MessageCollector();
            // The summary remark comes first, ahead of the detailed messages from mc.
            resultMessage.addRemark(null, Nls.instance
                        .getFormattedTemplate("Error.ImportAircraft.results",
                                    new Object[] { this.counters.registered,
                                    this.counters.erronous,
                                    this.counters.replaced,
                                    this.counters.merged }));
            resultMessage.addAll(mc);

            return resultMessage;
      }

      /**
       * create an {@link Aircraft} object from an XML Element.
       * 
       * @param aircraftNode is the XML Node object where all the
       *            information for the {@link Aircraft} object to create is
       *            stored.
       * @return a new {@link Aircraft} object, never <code>null</code>.
       */
      private Aircraft createFromNode (final Node aircraftNode) {
            NamedNodeMap attributes = aircraftNode.getAttributes();

            // -------------------------------------------------------------------
            // Get all attributes of the aircraft.
            // -------------------------------------------------------------------
            Node attr = attributes.getNamedItem("registration");
            String registration = (attr == null) ? null : attr.getNodeValue();

            attr = attributes.getNamedItem("class");
            String acClassName = (attr == null) ? null : attr.getNodeValue();
            // acClassName may be null when the attribute is absent. It is passed through
            // unchanged.
            AircraftClass acClass = AircraftClass.forName(acClassName);

            attr = attributes.getNamedItem("detailType");
            String detailType = (attr == null) ? "" : attr.getNodeValue();

            attr = attributes.getNamedItem("manufacturer");
            String manufacturer = (attr == null) ? null : attr.getNodeValue();

            attr = attributes.getNamedItem("name");
            String name = (attr == null) ? null : attr.getNodeValue();

            attr = attributes.getNamedItem("type");
            String type = (attr == null) ? null : attr.getNodeValue();

            // -------------------------------------------------------------------
            // set all found values.
            // -------------------------------------------------------------------
            final Aircraft ac = new Aircraft(registration, acClass, type,
                        manufacturer);
            ac.setAcDetailType(detailType);
            // Without these attributes the aircraft gets the constructor's defaults ("" and the type).
            ac.setAcName(name == null ? type : name);

            return ac;
      }
}

/*
 * Reads airfield elements from an XML DOM and hands them to the airfield manager as one batch.
 * importObjects sizes the progress task from importNodes. internalImportObjects then builds one
 * Airfield per node with createFromNode, passes the list and the duplicate options to the manager,
 * stores the returned counters and builds a result message. createFromNode takes the ICAO and name
 * attributes and, when present, a position child whose latitude and longitude attributes give
 * hemisphere, degrees, minutes and seconds. The result is shown in a dialog only when a monitor is
 * set.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Latitude;
import de.CalmeTro.fly.Longitude;
import de.CalmeTro.fly.Position;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IAirfieldManager;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.MessageCollector;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Importer for Airfield data from XML.
 * 
 */
public class AirfieldXmlImporter extends AbstractImporter implements
            IImporter {

      /**
       * @param dm - the datamanager which will do the real work.
       */
      public AirfieldXmlImporter (IDataManager dm) {
            super(dm);
      }

      @Override
      protected String getImportObjectTag () { return "airfield"; }

      @Override
      protected String getImportContainerTag () { return "airfields"; }

      @Override
      protected void importObjects () {
            // A null importNodes counts as zero airfields rather than failing.
            final int noOfAf = (importNodes != null) ? importNodes.getLength()
                        : 0;
            // Two units per airfield: the parsing loop reports one per node, and the same monitor
            // is also passed to the airfield manager.
            final int steps = 2 * noOfAf;
            if (monitor != null) {
                  monitor.beginTask(
                              Nls.instance.getFormattedTemplate(
                                          "Wizard.ImportAirfields.progressMain",
                                          new Object[] { noOfAf, importFile.getName() }),
                              steps);
            }

            // Unlike the aircraft importer, zero nodes still go through the full import, so the
            // manager runs on an empty list and the summary dialog still appears when a monitor is
            // set.
            final MessageCollector resultMessage = internalImportObjects();
            if (monitor != null) {
                  MessageDialog.openForMessageCollector(null, resultMessage);
            }
      }

      /**
       * This is the second part of
       * {@link AirfieldXmlImporter#importObjects()}, the first part
       * traverses the XML DOM tree.
       * <p>
       * This method has the following postconditions:
       * <ol>
       * <li>The field {@link AirfieldXmlImporter#counters} contains the
       * counters of the import.
       * <li>The return value contains a {@link MessageCollector} of the
       * import process.
       * </ol>
       * 
       * @return a {@link MessageCollector} of the import process.
       */
      MessageCollector internalImportObjects () {
            // The count is taken again here so this method does not depend on importObjects having
            // run first.
            final int noOfAf = (importNodes == null) ? 0 : importNodes
                        .getLength();
            final MessageCollector mc = new MessageCollector();

            final List<Airfield> airfields = new ArrayList<Airfield>(
                        noOfAf);

            // -------------------------------------------------------------------
            // internalImport the airfields.
            // -------------------------------------------------------------------
            for (int i = 0; i < noOfAf; ++i) {
                  final Node airfieldNode = importNodes.item(i);
                  airfields.add(createFromNode(airfieldNode));
                  if (monitor != null) {
                        monitor.worked(1);
                  }
            }

            final IAirfieldManager afManager = datamanager.getAirfieldManager();
            // The manager's counters replace the field, which meets the first postcondition; its
            // messages collect in mc.
            this.counters = afManager.importNewAirfields(airfields,
                        this.duplicateOptions, mc, monitor);

            // A subtask leaves the monitor open so the caller can keep using it.
            if (!this.isSubTask && monitor != null) {
                  monitor.done();
            }

            // The summary remark with the registered, erroneous, replaced and merged counts goes
            // first, followed by everything the manager reported.
            final MessageCollector resultMessage = new MessageCollector();
            resultMessage.addRemark(null, Nls.instance
                        .getFormattedTemplate("Error.ImportAirfields.results",
                                    new Object[] { this.counters.registered,
                                    this.counters.erronous,
                                    this.counters.replaced,
                                    this.counters.merged }));
            resultMessage.addAll(mc);
            return resultMessage;
      }

      /**
       * create an {@link Airfield} object from an XML Element.
       * 
       * @param afNode is the XML Node object corresponding to the
       *            <code>airfield</code> tag.
       * @return a new {@link Airfield} object, never <code>null</code>.
       */
      private Airfield createFromNode (final Node afNode) {
            NamedNodeMap afAttrs = afNode.getAttributes();

            // -------------------------------------------------------------------
            // Get all attributes of the airfield.
            // -------------------------------------------------------------------
            Node attr = afAttrs.getNamedItem("ICAO");
            // A missing attribute yields null, which is passed as is to the Airfield constructor.
            String icao = (attr == null) ? null : attr.getNodeValue();
            attr = afAttrs.getNamedItem("name");
            String name = (attr == null) ? null : attr.getNodeValue();
            Airfield af = new Airfield(icao, name);

            // -------------------------------------------------------------------
            // Get the common sub tag <position>.
            // -------------------------------------------------------------------
            String ns = "http://www.skylog.example/skylog";
            // The node must be an Element. The position search below is namespace-aware, so
            // position tags outside this namespace are not found.
            Element afElement = (Element) afNode;
            NodeList children = afElement
                        .getElementsByTagNameNS(ns, "position");
            // Without a position child, the airfield is returned with only its ICAO and name set.
            if (children.getLength() == 0) { return af; }
            Node positionNode = children.item(0);

            Element positionElement = (Element) positionNode;
            children = positionElement
                        .getElementsByTagNameNS(ns, "latitude");
            // getElementsByTagNameNS searches all descendants, so the first latitude at any depth
            // under position is used.
            Node latNode = children.item(0);

            afAttrs = latNode.getAttributes();
            attr = afAttrs.getNamedItem("hemisphere");
            String hemisphere = attr.getNodeValue();
            // Only a value starting with 'N' means north; any other first letter, e.g. 'S', gives
            // south.
            Latitude lat = (hemisphere.charAt(0) == 'N') ? Latitude.NORTH
                        : Latitude.SOUTH;

            int latD = intAttrFromMap(afAttrs, "degree");
            int latM = intAttrFromMap(afAttrs, "minutes");
            int latS = intAttrFromMap(afAttrs, "seconds");

            children = positionElement
                        .getElementsByTagNameNS(ns, "longitude");
            Node lonNode = children.item(0);

            afAttrs = lonNode.getAttributes();
            attr = afAttrs.getNamedItem("hemisphere");
            hemisphere = attr.getNodeValue();
            // Only a leading 'W' gives west; anything else, e.g. 'E', gives east.
            Longitude lon = (hemisphere.charAt(0) == 'W') ? Longitude.WEST
                        : Longitude.EAST;

            int lonD = intAttrFromMap(afAttrs, "degree");
            int lonM = intAttrFromMap(afAttrs, "minutes");
            int lonS = intAttrFromMap(afAttrs, "seconds");

            // Degrees, minutes and seconds go in as read; for example, hemisphere N with 50, 2 and
            // 0 becomes north 50 degrees 2 minutes 0 seconds.
            Position position = new Position(lat, latD, latM, latS, lon, lonD,
                        lonM, lonS);
            af.setPosition(position);

            return af;
      }

}

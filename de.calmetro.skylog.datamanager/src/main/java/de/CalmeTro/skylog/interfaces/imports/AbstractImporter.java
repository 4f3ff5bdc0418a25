/*
 * Imports an XML file, which may be encrypted, into the data manager. It first decrypts the file
 * to a temporary cleartext copy, then parses and validates it against a bundled schema, and
 * finally hands the matching elements to a subclass. The run method drives the sequence:
 * decryption, createDomParser, parse, computeImportNodes and the abstract importObjects, skipping
 * the later steps once errors have been collected. The parser, DOM document, node list and the
 * shared parseErrors collector are kept in fields so subclasses can read them during
 * importObjects. Subclasses name the container and object tags and use the attribute helpers to
 * turn element attributes into typed values.
 */
package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.fly.FlightRules;
import de.CalmeTro.fly.Gender;
import de.CalmeTro.fly.LaunchMethod;
import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.crypto.CryptoFactory;
import de.CalmeTro.skylog.crypto.IStreamingCryptography;
import de.CalmeTro.skylog.crypto.Secrets;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;
import de.CalmeTro.util.Time;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Abstract base class for all importers.
 */
public abstract class AbstractImporter implements IRunnableWithProgress {

      /**
       * Store that importObjects writes converted objects into; also used for person lookups by
       * name.
       */
      protected IDataManager datamanager;
      /**
       * File read by parse; during run it temporarily points at the decrypted cleartext copy and
       * is restored afterwards.
       */
      protected File importFile = null;
      protected DuplicateOptions duplicateOptions;
      /**
       * Collects errors from secret loading, schema validation and parsing; once it holds errors,
       * run stops before importObjects.
       */
      protected MessageCollector parseErrors;
      protected IProgressMonitor monitor; // Facade for ProgressDialog or
                                          // subtask of a combined import.
      protected ImportCounters counters;
      /**
       * Null when schema or parser setup failed.
       */
      protected DocumentBuilder docBuilder; // The parser
      protected SkylogSaxErrorHandler errorHandler;
      /**
       * Null until a file has been parsed, and after a failed parse.
       */
      protected Document domDocument; // Content tree
      /**
       * Elements found by computeImportNodes; null when the document has no container element.
       */
      protected NodeList importNodes;

      /**
       * Called by run only after parsing finished with no collected errors.
       */
      protected abstract void importObjects(); // Convert the DOM nodes into
                                               // POJO and store them into
                                               // datamanager

      protected boolean isSubTask = false;

      /**
       * Marks this importer as part of a combined import and hands it a shared monitor; run still
       * replaces the monitor field with the monitor it receives.
       */
      void setMonitorForSubTask(IProgressMonitor theMonitor) {
            this.isSubTask = true;
            this.monitor = theMonitor;
      }

      public AbstractImporter(IDataManager dm) {
            this.datamanager = dm;
            this.parseErrors = new MessageCollector();
            // init runs inside this constructor, so in a subclass it runs before that subclass's
            // own field initializers and constructor body.
            this.init();
      }

      /**
       * Hook for subclasses for additional initialization.
       */
      protected void init() {

      }

      /**
       * importFile must be set, since its absolute path goes into the message.
       */
      protected void reportFileError(Exception e) {
            MessageDialog.openError(null, Nls.instance
                        .getString("Title.Error"), Nls.instance
                        .getFormattedTemplate("Error.Import.IO", new Object[] {
                                    importFile.getAbsolutePath(),
                                    e.getLocalizedMessage() }));
      }

      protected void reportDomSaxInitError(Exception e) {
            MessageDialog.openError(null, Nls.instance
                        .getString("Title.Error"), Nls.instance
                        .getFormattedTemplate("Error.Import.DomSaxInit",
                                    new Object[] { e.getLocalizedMessage() }));
      }

      public File getImportFile() {
            return importFile;
      }

      public void setImportFile(File importFile) {
            this.importFile = importFile;
      }

      /**
       * Set the DOM document directly.
       */
      void setDocument(Document d) {
            this.domDocument = d;
      }

      public DuplicateOptions getDuplicateOptions() {
            return duplicateOptions;
      }

      public void setDuplicateOptions(DuplicateOptions duplicateOptions) {
            this.duplicateOptions = duplicateOptions;
      }

      /**
       * Created lazily on first request; later calls return the same instance.
       */
      public ImportCounters getCounters() {
            if (counters == null)
                  counters = new ImportCounters();
            return counters;
      }

      public MessageCollector getParseErrors() {
            return parseErrors;
      }

      /**
       * Builds a namespace-aware parser that validates each document against the bundled schema
       * while parsing and reports problems to the given handler. Returns null, after showing a
       * dialog, when the schema or the builder cannot be created.
       */
      protected DocumentBuilder createDomParser(ErrorHandler handler) {
            DocumentBuilder aDocBuilder;
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                        .newInstance();
            dbFactory.setNamespaceAware(true);

            // DTD validation stays off; validation comes from the schema set below.
            dbFactory.setValidating(false);
            try {
                  // Full schema checking is a parser-specific feature; if the parser rejects it,
                  // the exception is ignored and parsing continues without it.
                  dbFactory
                              .setFeature(
                                          "http://apache.org/xml/features/validation/schema-full-checking",
                                          true);
            } catch (ParserConfigurationException e3) {
            }
            // Turns off external general entities, external parameter entities and external DTD
            // loading, so parsing an imported file does not pull in other resources. If one
            // feature is unsupported, the exception skips the remaining settings in this block.
            try {
                  // keep external entities out of imported files
                  dbFactory.setFeature(
                              "http://xml.org/sax/features/external-general-entities",
                              false);
                  dbFactory.setFeature(
                              "http://xml.org/sax/features/external-parameter-entities",
                              false);
                  dbFactory.setFeature(
                              "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                              false);
            } catch (ParserConfigurationException e4) {
            }
            // Entity references stay as reference nodes instead of being replaced by their
            // content.
            dbFactory.setExpandEntityReferences(false);
            SchemaFactory sFactory = SchemaFactory
                        .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

            // The same handler receives errors both while the schema itself is compiled and while
            // documents are parsed.
            try {
                  // set my error handler
                  sFactory.setErrorHandler(handler);

                  // load schema
                  URL schemaUrl = getClass().getResource(
                              "/de/CalmeTro/skylog/interfaces/skylog.xsd");
                  Schema schema = sFactory.newSchema(schemaUrl);

                  // set schema
                  dbFactory.setSchema(schema);

                  aDocBuilder = dbFactory.newDocumentBuilder();
                  aDocBuilder.setErrorHandler(handler);
            } catch (ParserConfigurationException | SAXException e1) {
                  reportDomSaxInitError(e1);
                  return null;
            }

            return aDocBuilder;
      }

      /**
       * Returns null when parsing fails. SAX errors are added to parseErrors keyed by the builder,
       * while I/O errors only open a dialog and leave parseErrors unchanged.
       */
      protected Document parseXml(DocumentBuilder docBuilder) {
            Document doc = null;
            try {
                  doc = docBuilder.parse(importFile); // May throw SAXException
                                                      // or IOException
            } catch (SAXException e) {
                  parseErrors
                              .addError(
                                          docBuilder,
                                          Nls.instance.getFormattedTemplate(
                                                      "Wizard.Import.SAXError",
                                                      new Object[] { e
                                                                  .getLocalizedMessage() }));
            } catch (IOException e) {
                  reportFileError(e);
            }
            return doc;

      }

      /**
       * The handler writes into parseErrors, so validation messages from parsing end up in the
       * same collector that run checks.
       */
      protected void createDomParser() {
            errorHandler = new SkylogSaxErrorHandler(parseErrors);
            docBuilder = createDomParser(errorHandler);
      }

      protected void parse() {
            domDocument = parseXml(docBuilder);
      }

      /**
       * The attribute must exist, or getNodeValue on null throws NullPointerException; a
       * non-numeric value such as "12a" throws NumberFormatException.
       */
      protected int intAttrFromMap(NamedNodeMap attributes, String attr) {
            Node n = attributes.getNamedItem(attr);
            String s = n.getNodeValue();
            return Integer.parseInt(s);
      }

      /**
       * If you need it: Provide a ProgressMonitor for the three steps here:<br>
       * parsing and validate XML-file against schema,<br>
       * constructing POJO's out of the DOM nodes<br>
       * and storing into the DB or checking in-memory storage.
       */
      @Override
      public
                  void
                  run(IProgressMonitor monitor) {
            // Overwrites any monitor set by setMonitorForSubTask; the message dialog further down
            // only opens when this is non-null.
            this.monitor = monitor;
            File encryptedImportFile = null;
            boolean encrypted = IStreamingCryptography
                        .isEncrypted(importFile);
            try {
                  // Decryption needs the key file and the secret from Secrets. If loading them
                  // produced errors, those errors are copied into parseErrors and the file stays
                  // encrypted, and the check below then skips parsing.
                  if (encrypted) {
                        Secrets secrets;
                        secrets = new Secrets();
                        parseErrors.addAll(secrets.getErrors());
                        if (!secrets.hasErrors()) {
                              File clearText = IStreamingCryptography
                                          .uniqueCleartextName(importFile);
                              IStreamingCryptography crypto = CryptoFactory
                                          .cryptographyForStreaming();
                              crypto.decrypt(importFile, clearText,
                                          secrets.getKeyFile(),
                                          secrets.getSecret());
                              // Remembering the original file marks that a cleartext copy exists
                              // and must be removed in the finally block.
                              encryptedImportFile = importFile;
                              importFile = clearText;
                        }
                  }

                  // Stops here when secret loading has put errors into the collector.
                  if (!parseErrors.hasErrors()) { // Abort, if local presettings
                                                  // wrong
                        createDomParser();
                        parse();
                        if (domDocument != null) {
                              computeImportNodes();
                        }
                        // Shows the collected messages whenever the collector is not empty, but
                        // only when a monitor was passed in.
                        if (!parseErrors.isEmpty() && this.monitor != null) {
                              MessageDialog.openForMessageCollector(null,
                                          parseErrors);
                        }
                        // Validation errors reported through the handler during parse land in
                        // parseErrors and keep importObjects from running.
                        if (!parseErrors.hasErrors()) { // Abort, if parse errors
                                                        // found
                              importObjects();
                        }
                  }
            } catch (GeneralSecurityException e) {
                  e.printStackTrace();
                  MessageDialog.openError(null, Nls.instance
                              .getString("Title.Error"),
                              Nls.instance.getFormattedTemplate(
                                          "Error.Crypto.failedIOperation",
                                          new Object[] { e
                                                      .getLocalizedMessage() }));
            } catch (IOException e) {
                  e.printStackTrace();
                  MessageDialog.openError(null, Nls.instance
                              .getString("Title.Error"),
                              Nls.instance.getFormattedTemplate(
                                          "Error.Crypto.decrypt.io",
                                          new Object[] { e
                                                      .getLocalizedMessage() }));
            } finally {
                  // Deletes the temporary cleartext file and points importFile back at the
                  // encrypted original, so callers see the field unchanged after run.
                  if (encryptedImportFile != null) {
                        importFile.delete();
                        importFile = encryptedImportFile;
                  }
            }
      }

      /**
       * Retrieve the name of the tags of the objects to be imported.
       */
      protected abstract String getImportObjectTag();

      /**
       * Retrieve the name of the top tag of nodes to be imported.
       */
      protected abstract String getImportContainerTag();

      /**
       * Uses only the first container element in the skylog namespace. getElementsByTagNameNS then
       * collects matching object elements at any depth below it, not just direct children.
       */
      void computeImportNodes() {
            NodeList containers = domDocument.getElementsByTagNameNS(
                        "http://www.skylog.example/skylog",
                        getImportContainerTag());
            if (containers.getLength() == 0) {
                  importNodes = null;
            }
            else {
                  Element container = (Element) containers.item(0);
                  importNodes = container.getElementsByTagNameNS(
                              "http://www.skylog.example/skylog",
                              getImportObjectTag());
            }
      }

      /**
       * Returns 0 both when no container was found and before computeImportNodes has run.
       */
      int getNoOfImportNodes() {
            return importNodes == null ? 0 : importNodes.getLength();
      }

      /**
       * Returns null when the attribute is absent; a present but unparsable value also yields null
       * through getRequiredTimeAttribute.
       */
      protected Time getOptionalTimeAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            if (n == null)
                  return null;
            else
                  return getRequiredTimeAttribute(attributes, attr);

      }

      /**
       * Expects the form HH:mm:ss, for example "14:05:30". A value that fails to parse gives null
       * rather than an exception, while a missing attribute throws NullPointerException.
       */
      protected Time getRequiredTimeAttribute(NamedNodeMap attributes,
                  String attr) {
            Time result = null;
            Node n = attributes.getNamedItem(attr);
            String s = n.getNodeValue();
            try {
                  result = Time.parse("HH:mm:ss", s);
            } catch (ParseException e) {
            }
            return result;
      }

      /**
       * On a parse failure the stack trace is printed and the assert fires only when assertions
       * are enabled; otherwise null is returned.
       */
      protected Date getRequiredDateAttribute(NamedNodeMap attributes,
                  String attr, SimpleDateFormat dateFormatter) {
            Date result = null;
            Node n = attributes.getNamedItem(attr);
            String s = n.getNodeValue();
            try {
                  result = dateFormatter.parse(s);
            } catch (ParseException e) {
                  e.printStackTrace();
                  assert (false); // Must not happen
            }
            return result;
      }

      /**
       * An absent attribute gives null; a present value goes through the same formatter and
       * failure handling as the required variant.
       */
      protected Date getOptionalDateAttribute(NamedNodeMap attributes,
                  String attr, SimpleDateFormat dateFormatter) {
            Node n = attributes.getNamedItem(attr);
            if (n == null) {
                  return null;
            }
            else {
                  return getRequiredDateAttribute(attributes, attr,
                              dateFormatter);
            }
      }

      /**
       * An absent attribute gives null; a present non-numeric value still throws
       * NumberFormatException.
       */
      protected Integer getOptionalIntAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            if (n == null) {
                  return null;
            }
            else {
                  return getRequiredIntAttribute(attributes, attr);
            }
      }

      /**
       * Returns null only when the attribute is absent; an empty attribute value comes back as an
       * empty string.
       */
      protected String getOptionalStringAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            if (n == null) {
                  return null;
            }
            else {
                  return n.getNodeValue();
            }
      }

      /**
       * The caller must make sure the attribute exists; otherwise this throws
       * NullPointerException.
       */
      protected String getRequiredStringAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            return n.getNodeValue();
      }

      /**
       * Returns a boxed Integer, unlike intAttrFromMap, with the same NumberFormatException on
       * non-numeric text.
       */
      protected Integer getRequiredIntAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            String s = n.getNodeValue();
            return Integer.valueOf(s);
      }

      /**
       * Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" become
       * false.
       */
      protected boolean getRequiredBoolAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            String s = n.getNodeValue();
            return Boolean.valueOf(s);
      }

      /**
       * Returns null for a missing attribute, otherwise applies the same true/false rule as the
       * required variant.
       */
      protected Boolean getOptionalBoolAttribute(NamedNodeMap attributes,
                  String attr) {
            Node n = attributes.getNamedItem(attr);
            if (n == null)
                  return null;
            String s = n.getNodeValue();
            if (s == null)
                  return null;
            return Boolean.valueOf(s);
      }

      /**
       * An unknown name makes fromName throw IllegalArgumentException, which is caught, so callers
       * receive null for unrecognised values.
       */
      protected FlightRules getRequiredFlightRulesAttribute(
                  NamedNodeMap attributes, String attr) {
            Node l = attributes.getNamedItem(attr);
            String n = l.getNodeValue();
            FlightRules result = null;
            try {
                  result = FlightRules.fromName(n);
            } catch (IllegalArgumentException e) {
            }
            return result;
      }

      /**
       * Works like the flight-rules helper: an unknown name gives null instead of an exception.
       */
      protected LaunchMethod getRequiredLaunchMethodAttribute(
                  NamedNodeMap attributes, String attr) {
            Node l = attributes.getNamedItem(attr);
            String n = l.getNodeValue();
            LaunchMethod result = null;
            try {
                  result = LaunchMethod.fromName(n);
            } catch (IllegalArgumentException e) {
            }
            return result;
      }

      /**
       * Returns a new formatter on each call because SimpleDateFormat keeps mutable state while
       * parsing and is not thread-safe; the pattern is the year-month-day form with four-digit
       * year.
       */
      protected SimpleDateFormat getXmlDateParser() {
            return new SimpleDateFormat("yyyy-MM-dd");
      }

      /**
       * logName serves both as the first template argument and as the key under which the error is
       * stored.
       */
      protected void reportMissingPerson(String logName, MessageCollector mc,
                  String name, String firstName, String middleName) {
            String msg = Nls.instance
                        .getFormattedTemplate(
                                    "Error.ImportFlightLogs.referencedPersonMissing",
                                    new Object[] { logName, name, firstName,
                                                middleName });
            mc.addError(logName, msg);
      }

      /**
       * The probe Person always carries Gender.FEMALE; only the three name parts come from the
       * caller. The result is whatever queryByName returns, and queryPersonFromRefElement treats
       * null as not found.
       */
      protected Person queryPersonFromRef(String name, String firstName,
                  String middleName) {
            Person query = new Person(name, firstName, middleName,
                        Gender.FEMALE);
            Person result;
            result = datamanager.getPersonManager().queryByName(query);
            return result;
      }

      /**
       * The name and firstName attributes are required and throw NullPointerException if absent; a
       * missing middleName becomes an empty string, not null. When no person matches, the miss is
       * recorded in importResults under logName and null is returned.
       */
      Person queryPersonFromRefElement(Element element,
                  MessageCollector importResults, String logName) {
            Person person;
            NamedNodeMap attributes = element.getAttributes();
            String holderName = attributes.getNamedItem("name").getNodeValue();
            String holderFirstName = attributes.getNamedItem("firstName")
                        .getNodeValue();
            Node node = attributes.getNamedItem("middleName");
            String holderMiddleName = (node == null) ? "" : node
                        .getNodeValue();
            person = queryPersonFromRef(holderName, holderFirstName,
                        holderMiddleName);
            if (null == person) {
                  reportMissingPerson(logName, importResults, holderName,
                              holderFirstName, holderMiddleName);
            }
            return person;
      }

}

package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.MessageCollector;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads a FlightTimeLogger file of readUTF-encoded fields separated by ";" tokens into records
 * ordered by their natural ordering.
 */
public class FlightTimeLoggerImporter {
      private final IDataManager                 dataManager;
      private final File                         importFile;

      private final MessageCollector             errors;
      /**
       * Records are kept in a TreeSet, so records that compare equal collapse into one.
       */
      private final SortedSet<FlightTimeLoggerRecord> records;

      /**
       * @return The default character encoding for FlightTimeLogger files.
       */
      public static Charset getDefaultEncoding () {
            // Only reported as a default. parse itself decodes with DataInputStream.readUTF.
            return StandardCharsets.UTF_16;
      }

      public FlightTimeLoggerImporter (IDataManager dm, File f) {
            this.dataManager = dm;
            this.importFile = f;

            this.errors = new MessageCollector();
            this.records = new TreeSet<FlightTimeLoggerRecord>();
      }

      /**
       * @return a messages object containing error messages for errors
       *         during parsing and import process.
       */
      public final MessageCollector getErrors () {
            return this.errors;
      }

      /**
       * @return <code>true</code>, if there exists at least one error
       *         message.
       */
      public final boolean hasErrors () {
            return this.errors.hasErrors();
      }

      /**
       * Parse the input data file.
       * 
       * @param monitor is the progress {@link IProgressMonitor} for this
       *            import operation, or <code>null</code> if no monitoring
       *            is selected.
       */
      public void parse (final IProgressMonitor monitor) {
            if (monitor != null) {
                  monitor.beginTask(Nls.instance
                              .getString("Message.flightTimeLogger.parsing"),
                              -1);
            }

            try (FileInputStream fis = new FileInputStream(
                        this.importFile)) {
                  String s; // Scratch pad.
                  DataInputStream dis = new DataInputStream(fis);
                  // available() > 0 serves as the end-of-file test, and each pass reads one full
                  // record followed by its MSAV list.
                  while (dis.available() > 0) {
                        FlightTimeLoggerRecord data = new FlightTimeLoggerRecord(
                                    this.dataManager);
                        s = readField(dis, true);
                        data.setCallsign(s);
                        s = readField(dis, true);
                        data.setDepartureAirfieldName(s);
                        s = readField(dis, true);
                        data.setDestinationAirfieldName(s);
                        s = readField(dis, true);
                        data.setBlockOffTime(s);
                        s = readField(dis, true);
                        data.setTakeOffTime(s);
                        s = readField(dis, true);
                        data.setLandingTime(s);
                        s = readField(dis, true);
                        data.setLandings(s);
                        s = readField(dis, true);
                        data.setBlockOnTime(s);
                        // The student name is the last field and has no ";" after it.
                        s = readField(dis, false);
                        data.setStudentName(s);
                        // The record is added before its MSAV list is parsed. That list still
                        // updates the same object afterward.
                        this.records.add(data);
                        parseMsav(dis, data);
                  }
            } catch (FileNotFoundException /* NOT hidden by IOException */e) {
                  String msg = Nls.instance.getFormattedTemplate(
                              "Error.FlightTimeLogger.FileNotFound",
                              new Object[] { this.importFile.getAbsolutePath() });
                  this.errors.addError(this.importFile, msg);
            } catch (NumberFormatException e) {
                  this.errors.addError(this.importFile,
                              Nls.instance
                                          .getString("Error.FlightTimeLogger.Format"));
            } catch (IOException e) {
                  String msg = Nls.instance.getFormattedTemplate(
                              "Error.FlightTimeLogger.IO",
                              new Object[] { this.importFile.getAbsolutePath(),
                              e.getLocalizedMessage() });
                  this.errors.addError(this.importFile, msg);
            }

            if (monitor != null) {
                  monitor.done();
            }
      }

      /**
       * Parse the MSAV list at the end of record #data.
       * 
       * @param dis - the input stream to read.
       * @param data - the record corresponding to the read Msav table.
       */
      private void parseMsav (DataInputStream dis,
                  FlightTimeLoggerRecord data) throws IOException {
            String s = " ";
            // The MSAV list ends at a field starting with '\n'. Stray ';' tokens are skipped. Each
            // entry has the form time ; altitude ; location.
            while (s.charAt(0) != '\n') {
                  // An empty UTF string would make charAt(0) throw
                  // StringIndexOutOfBoundsException.
                  s = dis.readUTF();
                  char c = s.charAt(0);
                  if (c == '\n' || c == ';') { continue; }

                  FlightTimeLoggerMsavRecord msav = new FlightTimeLoggerMsavRecord(
                              data);
                  msav.setTime(s);

                  s = dis.readUTF();
                  if (s.charAt(0) != ';') { throw new IOException(
                              "; expected!"); }
                  s = readField(dis, true);
                  msav.setAlt(s);
                  s = readField(dis, false);
                  msav.setLocation(s);
                  data.addMsaViolation(msav);
                  // Resetting to a blank keeps the loop going after a location field that begins
                  // with '\n'.
                  s = " ";
            }
      }

      /**
       * Read a FlightTimeLogger data field from the input file.
       * 
       * @param di - the stream to be read.
       * @param sep - <code>true</code> if a ";" separator should follow
       *            after the field, <code>false</code> if no separator is
       *            read after the field.
       */
      private String readField (DataInputStream di, boolean sep)
                  throws IOException {
            // Defaults to ";" so that the check passes when no separator is read.
            String c = ";";
            String s = di.readUTF();
            if (sep) {
                  c = di.readUTF();
            }
            if (c.charAt(0) == ';') { return s; }
            throw new IOException("; expected!");
      }

      /**
       * @return a sorted enumeration of all imported records.
       */
      public SortedSet<FlightTimeLoggerRecord> getRecords () {
            // Returns a copy, so callers cannot change the importer's own set.
            return new TreeSet<FlightTimeLoggerRecord>(this.records);
      }
}

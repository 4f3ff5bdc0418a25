/*
 * Writes the airfields picked by the inherited filter (all of them by default) as a skylog XML
 * document, then hands the finished file to the inherited encrypt-and-upload step. run opens the
 * file, writes the header, the nested airfields element and the footer, and then shows any
 * collected messages. writeAirfields and writeAirfield share the inherited out writer and indent
 * counter; each level raises indent before writing and lowers it afterwards, so the nesting stays
 * balanced. A progress monitor, if given, gets one unit after the header and one per airfield.
 */
package de.CalmeTro.skylog.interfaces.exports;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.Position;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.Nls;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class AirfieldsXmlExporter extends AbstractAirfieldExporter {

    public static final String TAG_AIRFIELD = "airfield";
    public static final String TAG_AIRFIELDS = "airfields";
    public static final String TAG_POSITION = "position";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    
    public static final String ATTR_ICAO = "ICAO";
    public static final String ATTR_NAME = AbstractExporter.ATTR_NAME;
    public static final String ATTR_HEMISPHERE = "hemisphere";
    public static final String ATTR_DEGREE = "degree";
    public static final String ATTR_MINUTES = "minutes";
    public static final String ATTR_SECONDS = "seconds";

    public AirfieldsXmlExporter(IDataManager dm) {
        super(dm);
    }


    /**
     * Creates an exporter writing to the given writer instead of a file.
     * 
     * @param dm
     * @param monitor
     *            not used
     * @param out
     *            Output Stream to write to
     */
    AirfieldsXmlExporter(IDataManager dm, IProgressMonitor monitor,
            OutputStreamWriter out) {
        // out is set after super because the super constructor runs init; run would replace this
        // writer through prepareFile, so this constructor suits direct calls to writeAirfields.
        super (dm);
        this.out = out;
    }

    @Override
    protected void init () {
        // Runs from the superclass constructor; with ALL, getAirfieldsToExport returns the
        // manager's collection unfiltered until setFilterType changes it.
        filterType = AirfieldExportFilterType.ALL;        
    }

    @Override
    public void run(IProgressMonitor monitor) {
        this.monitor = monitor;
        Collection<Airfield> airfields = getAirfieldsToExport();

        // 1 step before writing, then 1 step for each airfield to export.
        int steps = 2 + airfields.size();
        // For example, 3 airfields give a task of 5 units, and the message shows 4; exportFile
        // must be set before run, since prepareFile always opens it.
        if (this.monitor != null) {
            this.monitor.beginTask(
                    Nls.instance.getFormattedTemplate(
                    "Wizard.ExportAirfields.progress", 
                        new Object[] {steps - 1, exportFile.getName()}),
                    steps);
        }

        try {
            prepareFile();
            writeXmlHeader();
            if (this.monitor != null) {
                this.monitor.worked(1);
            }
            Iterator<Airfield> airfieldIterator = airfields.iterator();
            writeAirfields(airfieldIterator);
            writeXmlFooter();
            // encryptAndUpload closes the file first, so encryption and upload see the whole
            // document including the footer.
            reportMessages(encryptAndUpload(monitor, exportFile));
            if (this.monitor != null) {
                this.monitor.done();
            }
        } catch (IOException e) {
            reportFileError(e);
        } finally {
            // Closing runs even after a write error, and a close failure is reported the same way
            // as a write failure.
            try {
                closeFile();
            } catch (IOException e) {
                reportFileError(e);
            }
        }
    }


    /**
     * A null ICAO or name leaves that attribute out instead of writing it empty, and a null
     * position gives a self-closing tag. Called at indent 1 with tabWidth 4, the airfield line
     * gets 8 spaces, position 12 and latitude 16.
     */
    void writeAirfield(Airfield af) throws IOException {
        indent++;
        StringBuilder b = new StringBuilder();
        addOpeningTag(b, TAG_AIRFIELD);
        if (af.getIcao() != null) {
            addAttribute(b, ATTR_ICAO, af.getIcao());
        }
        if (af.getName() != null) {
            addAttribute(b, ATTR_NAME, af.getName());
        }
        Position p = af.getPosition();
        b.append((p == null) ? "/>" : ">");
        writeIndentedLine(b.toString());
        if (p != null) {
            indent++;
            writeIndentedXmlOpenTag(TAG_POSITION);
            indent++;
            // Clears the airfield tag text so the builder can be reused for the latitude element.
            b.delete(0, b.length());
            addOpeningTag(b, TAG_LATITUDE);
            addAttribute(b, ATTR_HEMISPHERE, p.getLatRegion().getAbv());
            addAttribute(b, ATTR_DEGREE, Integer.toString(p.getDegreesLat()));
            addAttribute(b, ATTR_MINUTES, Integer.toString(p.getMinutesLat()));
            addAttribute(b, ATTR_SECONDS, Integer.toString(p.getSecondsLat()));
            b.append("/>");
            writeIndentedLine(b.toString());
            b.delete(0, b.length());
            addOpeningTag(b, TAG_LONGITUDE);
            addAttribute(b, ATTR_HEMISPHERE, p.getLongRegion().getAbv());
            addAttribute(b, ATTR_DEGREE, Integer.toString(p.getDegreesLong()));
            addAttribute(b, ATTR_MINUTES, Integer.toString(p.getMinutesLong()));
            addAttribute(b, ATTR_SECONDS, Integer.toString(p.getSecondsLong()));
            b.append("/>");
            writeIndentedLine(b.toString());
            indent--;
            writeIndentedXmlClosingTag(TAG_POSITION);
            indent--;
            // Reached only when the tag above was left open, because a position exists.
            writeIndentedXmlClosingTag(TAG_AIRFIELD);
        }
        indent--;
    }


    /**
     * Consumes the whole iterator; if it is empty, only the opening and closing airfields tags are
     * written.
     */
    void writeAirfields(
				Iterator<Airfield> airfieldIterator
			) throws IOException {
        indent++;
        writeIndentedXmlOpenTag(TAG_AIRFIELDS);
        while (airfieldIterator.hasNext()) {
            Airfield af = airfieldIterator.next();
            writeAirfield(af);
            if (monitor != null) {
                monitor.worked(1);
            }
        }
        writeIndentedXmlClosingTag(TAG_AIRFIELDS);
        indent--;
    }

}

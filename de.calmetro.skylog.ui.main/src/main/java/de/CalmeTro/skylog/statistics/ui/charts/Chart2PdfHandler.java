package de.CalmeTro.skylog.statistics.ui.charts;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.CalmeTro.rcp.errorhandler.IErrorHandlerService;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.IDataManagerService;
import de.CalmeTro.skylog.prefs.Preferences;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Named;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jfree.chart.JFreeChart;

/**
 * Menu handler that exports the active chart view's chart as a single-page PDF file.
 */
public final class Chart2PdfHandler {

  /**
   * Exports the <code>JFreeChart</code> of the active view to a PDF document.
   *
   * @param dms
   *            Der Datenmanager-Service
   * @param ehs
   *            Der Fehlerbehandlungs-Service
   * @param shell
   *            Die aktive Shell
   * @param part
   *            Der aktive Part mit dem Chart
   */
  @Execute
  public void execute(final IDataManagerService dms, final IErrorHandlerService ehs, @Named(IServiceConstants.ACTIVE_SHELL) final Shell shell,
      final MPart part) {

        // Zeige Standarddialog für Speichern an
        final IJFreeChartStatisticsView view = (IJFreeChartStatisticsView) part.getObject();
        File aFile = askFile(shell, view);
        if (aFile == null) {
          return; // Abbruch
        }

        // Prüfe, ob Datei schon existiert
        boolean overwrite = false;
        // Repeats until the user confirms overwriting or chooses a file that does not exist;
        // cancelling at any point aborts the export.
        while (!overwrite && aFile.exists()) {
          overwrite = MessageDialog.openQuestion(shell, Nls.instance.getString("Title.overwriteWithDocument"), Nls.instance
                  .getFormattedTemplate("Messages.overwriteWithNewDocument", aFile.getPath()), false);
          if (!overwrite) {
            aFile = askFile(shell, view);
            if (aFile == null) {
              return; // Abbruch
            }
          }
        }

        // Erzeuge PDF-Dokument
        try {
          final Preferences p = Preferences.getDefault();
          // Page size in PDF units is read from the preferences; the chart is drawn to fill this
          // exact area.
          final int width = p.getIntPreference("Stats.Chart.Pdf.Width");
          final int height = p.getIntPreference("Stats.Chart.Pdf.Height");
          saveChartAsPDF(aFile, view.getChart(), width, height, new DefaultFontMapper(), ehs);
        } catch (final IOException e) {
          ehs.handleProgramError(IStatus.ERROR, e, getClass());
        }
  }

  /**
   * Zeigt einen Standarddialog zum Speichern von Dateien an, damit der User eine PDF-Datei
   * auswählen kann
   *
   * @param s
   *            Der Parent
   * @param view
   *            View des Charts
   * @return Die ausgewählte Datei zum Speichern oder <code>null</code>, wenn keine Datei ausgewählt
   *         wurde
   */
  protected File askFile(final Shell s, final IJFreeChartStatisticsView view) {
    final FileDialog diag = new FileDialog(s, SWT.SAVE | SWT.APPLICATION_MODAL);
    diag.setText(Nls.instance.getString("Title.SaveChartPdf"));
    final String ext = view.getPdfExtension();
    diag.setFilterExtensions(new String[] { "*" + ext });
    File path = view.getExportPath();
    // The proposed file is derived from the stored export path and the PDF extension.
    File exportFile = view.getChartFile(path, ext);

    // Setze Suchpfad und Dateinamen
    if (path != null) {
      // Uses exportFile's parent although only path was checked for null.
      diag.setFilterPath(exportFile.getParent());
    }
    if (exportFile != null) {
      diag.setFileName(exportFile.getName());
    }

    // Datei ausfindig machen
    if (diag.open() == null) {
      return null;
    }

    // Prüfe, ob eine gültige Datei ausgewählt wurde
    final String name = diag.getFileName();
    // An empty file name counts as a cancel.
    if (name.length() == 0) {
      return null;
    }
    final String parent = diag.getFilterPath();
    exportFile = new File(parent, name);

    // Setze den Pfad als neuen
    path = exportFile.getParentFile();
    if (path != null) {
      // The chosen folder becomes the view's export path, so the next dialog starts there.
      view.setExportPath(path);
    }

    return exportFile;
  }

  /**
   * Writes a chart to an output stream in PDF format.
   *
   * @param out
   *            the output stream (<code>null</code> not permitted).
   * @param chart
   *            The chart.
   * @param width
   *            the width.
   * @param height
   *            the height.
   * @param mapper
   *            the font mapper (<code>null</code> not permitted).
   */
  protected void writeChartAsPDF(final OutputStream out, final JFreeChart chart, final int width, final int height,
      final FontMapper mapper, final IErrorHandlerService ehs) {

    final Rectangle pagesize = new Rectangle(width, height);
    final Preferences p = Preferences.getDefault();

    // Erzeuge das Dokument und öffne es. Gib dabei die Margins aus den Einstellungen mit
    final float marginLeft = p.getFloatPreference("Stats.Chart.Pdf.Margin.Left");
    final float marginRight = p.getFloatPreference("Stats.Chart.Pdf.Margin.Right");
    final float marginTop = p.getFloatPreference("Stats.Chart.Pdf.Margin.Top");
    final float marginBottom = p.getFloatPreference("Stats.Chart.Pdf.Margin.Bottom");
    final Document document = new Document(pagesize, marginLeft, marginRight, marginTop, marginBottom);

    try {
      // The writer must be attached before open(); metadata added after open() would be ignored.
      final PdfWriter writer = PdfWriter.getInstance(document, out);
      document.addAuthor("JFreeChart");
      document.addSubject("Skylog chart");
      document.open();

      // Erzeuge Layout
      final PdfContentByte cb = writer.getDirectContent();
      // The chart is drawn into a template of the full page size and placed at the origin, so the
      // margins do not shift it.
      final PdfTemplate tp = cb.createTemplate(width, height);
      final Graphics2D g2 = tp.createGraphics(width, height, mapper);
      final Rectangle2D r2D = new Rectangle2D.Double(0, 0, width, height);
      chart.draw(g2, r2D);
      // The graphics must be disposed before the template is added, or the drawing is not
      // completed.
      g2.dispose();

      // Füge in Dokument ein
      cb.addTemplate(tp, 0, 0);
    } catch (final DocumentException de) {
      ehs.handleProgramError(IStatus.ERROR, de, getClass());
    }

    // Runs even after a DocumentException, so a partial document is still closed.
    document.close();
  }

  /**
   * Saves a chart to a file in PDF format.
   *
   * @param file
   *            the file (<code>null</code> not permitted).
   * @param chart
   *            the chart.
   * @param width
   *            the chart width.
   * @param height
   *            the chart height.
   * @param mapper
   *            the font mapper (<code>null</code> not permitted).
   *
   * @throws IOException
   *             if there is an I/O problem.
   */
  protected void saveChartAsPDF(final File file, final JFreeChart chart, final int width, final int height,
      final FontMapper mapper, final IErrorHandlerService ehs) throws IOException {
    OutputStream out = null;
    // Because out.close() is not in a finally block, the stream stays open if writing throws an
    // unchecked exception.
    out = new BufferedOutputStream(new FileOutputStream(file));
    writeChartAsPDF(out, chart, width, height, mapper, ehs);
    out.close();
  }

  @CanExecute
  public boolean isDatabaseConnected(final IDataManagerService dms) {
    return dms.getDataManager().isDbConnected();
  }
}

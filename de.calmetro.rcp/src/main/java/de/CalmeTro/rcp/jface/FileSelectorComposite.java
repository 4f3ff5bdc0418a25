/*
 * Builds a label, a single-line path field and a browse button on the parent composite, and keeps
 * the chosen File in step with the field. createControl must run before setDefaultGridLayoutData
 * or setPath, because those methods use the widgets it creates. The file field and the caller's
 * FocusListener are updated both when the user types a path and leaves the field, through normal
 * focus events, and when the user picks a file in the dialog, through a synthesized focus-lost
 * event.
 */
package de.CalmeTro.rcp.jface;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileSelectorComposite {

  private final Composite parent;

  private Label label;

  private Text path;

  private Button browse;

  /**
   * SWT style bits such as SWT.OPEN or SWT.SAVE, OR-ed with APPLICATION_MODAL when the dialog
   * opens.
   */
  private final int fileDialogMode;

  private final FocusListener focusListener;

  /**
   * Null until a path is set or chosen; askForImportFile uses it to preselect the folder and file
   * name.
   */
  private File file = null;

  public FileSelectorComposite(Composite parent, int fileDialogMode,
      FocusListener focusListener) {
    this.parent = parent;
    this.fileDialogMode = fileDialogMode;
    this.focusListener = focusListener;
  }

  /**
   * Set the {@link GridData} for the created controls ({@link #label},
   * {@link #path} and {@link #browse}).
   */
  public void setDefaultGridLayoutData() {
    label.setLayoutData(new GridData(SWT.RIGHT));
    path.setLayoutData(
        new GridData(SWT.FILL, SWT.CENTER, true, false));
    browse.setLayoutData(new GridData(SWT.LEFT));
  }

  public void createControl(String label, String buttonLabel) {
    this.label = new Label(parent, SWT.NONE);
    this.label.setText(label);
    path = new Text(parent, SWT.BORDER | SWT.SINGLE);
    // Added before the caller's listener, so file is already updated when that listener runs,
    // since SWT calls listeners in the order they were added. A relative entry such as data.csv is
    // rewritten as its absolute path.
    path.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent e) {
        setPath(path.getText());
      }
    });
    path.addFocusListener(focusListener);

    browse = new Button(parent, SWT.PUSH | SWT.CENTER);
    browse.setText(buttonLabel);
    browse.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        File aFile = askForImportFile();
        if (aFile != null) {
          setPathAndEmit(aFile);
          path.setText(aFile.getAbsolutePath());
        }
      }
    });
  }

  /**
   * Asks the user for importing a file using a {@link FileDialog}.
   * 
   * @return imported {@link File} or <code>null</code>. ATTENTION: The File may
   *         not exist!
   */
  private File askForImportFile() {
    File res = null;
    FileDialog diag = new FileDialog(browse.getShell(),
        SWT.APPLICATION_MODAL | fileDialogMode);
    if (file != null) {
      diag.setFilterPath(file.getParent());
      diag.setFileName(file.getName());
    }
    // The return value is ignored; an empty file name after closing, as on cancel, yields null
    // below. Choosing data.csv in /tmp yields new File("/tmp", "data.csv").
    diag.open();
    final String filterPath = diag.getFilterPath();
    String name = diag.getFileName();
    res = name.length() == 0 ? null : new File(filterPath, name);
    return res;
  }

  public void setPath(String path) {
    setPath(new File(path));
  }

  public void setPath(File file) {
    path.setText(file.getAbsolutePath());
    this.file = file;
  }

  private void setPathAndEmit(File file) {
    this.file = file;
    Event e = new Event();
    e.widget = path;
    // The synthesized event has path as its widget, so the caller handles a dialog choice the same
    // way as leaving the field.
    focusListener.focusLost(new FocusEvent(e));
  }

  public File getFile() {
    return file;
  }
}

package de.CalmeTro.skylog.crypto;

import de.CalmeTro.rcp.jface.FileSelectorComposite;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.Files;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Basic functionality that should be at the intersection of encryption and decryption composites for source and
 * destination selection. These are the swt widget objects and the logic of what can be done in the composite. The
 * differences between encryption and decryption are implemented by the classes that extend this one:
 * <ol>
 * <li>{@link SelectDecryptionFilesComposite}</li>
 * <li>{@link SelectEncryptionFilesComposite}</li>
 * </ol>
 */
abstract class AbstractSelectFilesComposite extends Composite {
    
    
    /**
     * Notified whenever the user changes one of the file paths.
     */
    private final FocusAdapter filesListener;
    
    /**
     * The GUI objects are created during construction.
     * 
     * @see #initGui()
     */
    private FileSelectorComposite sourceFileSelectorComposite;
    private Label hint;
    private FileSelectorComposite destinationFileSelectorComposite;
    private Button setDestinationPathButton;
    
    /**
     * Create the composite including its GUI objects.
     * 
     * @param parent
     * @param style
     * @param filesListener a listener that does what ever has to be done when ever the user changes the file paths.
     */
    public AbstractSelectFilesComposite(final Composite parent, final int style, final FocusAdapter filesListener) {
        super(parent, style);
        this.filesListener = filesListener;
        // initGui calls the abstract label methods while still inside this constructor. Subclass
        // fields are not yet set at that point.
        initGui();
    }
    
    /**
     * @return The label for the file selector that the user has to use for defining the source file path before he is
     *         able to define a destination file path that meets the source.
     */
    abstract String getSourcePathLabel();
    
    /**
     * @return The label for the file selector that the user has to use for defining the destination file path.
     */
    abstract String getDestinationPathLabel();
    
    
    /**
     * The composite layout itself is initalized in here. {@link GridLayout} with up to 3 columns is used for the layout
     * purpose.
     */
    private void initGui() {
        final GridLayout layout = new GridLayout();
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.marginHeight = 3;
        layout.marginWidth = 3;
        // The grid has three columns. The hint and the button each span all three, so each takes a
        // full row of its own.
        layout.numColumns = 3;
        setLayout(layout);
        
        // The widgets must exist before layout data is applied to them below.
        initFields();
        
        sourceFileSelectorComposite.setDefaultGridLayoutData();
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).span(3, 1).applyTo(hint);
        destinationFileSelectorComposite.setDefaultGridLayoutData();
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).span(3, 1).applyTo(setDestinationPathButton);
    }
    
    /**
     * Here the GUI components are creted for later usage.
     */
    private void initFields() {
        
        // Both selectors share the listener, so losing focus on either path field re-checks
        // whether the page is complete.
        sourceFileSelectorComposite = new FileSelectorComposite(this, SWT.OPEN, filesListener);
        sourceFileSelectorComposite.createControl(getSourcePathLabel(),
                Nls.instance.getString("Wizard.page.selectSecrets.keyBrowse"));
        
        hint = new Label(this, SWT.NONE);
        hint.setText(Nls.instance.getString("Wizard.page.selectFiles.advise"));
        
        destinationFileSelectorComposite = new FileSelectorComposite(this, SWT.OPEN, filesListener);
        destinationFileSelectorComposite.createControl(getDestinationPathLabel(),
                Nls.instance.getString("Wizard.page.selectSecrets.keyBrowse"));
        
        setDestinationPathButton = new Button(this, SWT.NONE);
        setDestinationPathButton.setText(Nls.instance.getString("Wizard.page.selectFiles.setDestinationPath"));
        setDestinationPathButton.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(final SelectionEvent e) {
                setDestinationPath();
            }
        });
    }
    
    /**
     * Strategy method that computes the name of the destination file from the name of the source file. What should be
     * created by this operation depends on wether the subclass is for encryption or decryption.
     * 
     * @param src The name of the sourcefile (without path).
     * @return the name for the destination file.
     */
    abstract String computeDestinationName(String src);
    
    /**
     * A destination path is proposed according of the source path. The destination will have the same path as the
     * source file. But because they have different names, both files can remain in the file system.
     * 
     * @see #computeDestinationName(String)
     */
    void setDestinationPath() {
        final File src = getSource();
        // A missing selection becomes an empty name, so one check below covers both the null and
        // the empty case.
        final String srcName = (src == null ? "" : src.getName());
        
        if ((srcName == null) || (srcName.length() == 0)) {
            MessageDialog.openError(getShell(), Nls.instance.getString("Title.Error"),
                    Nls.instance.getString("Error.Crypto.SourceFileMissing"));
            return;
        }
        
        // For a bare name without a directory this is null. The destination then resolves relative
        // to the working directory, like the source.
        final File dir = src.getParentFile();
        
        final String destName = computeDestinationName(srcName);
        
        File dest = new File(dir, destName);
        // The page rejects an existing destination, so the proposal is moved to a free name first.
        dest = makeFileNameUnique(dest);
        destinationFileSelectorComposite.setPath(dest);
        
        // The path was changed by code, not by the user, so the listener is called directly to
        // re-check page completion. The widget must be set because an event object rejects a null
        // source.
        final Event e = new Event();
        e.widget = setDestinationPathButton;
        filesListener.focusLost(new FocusEvent(e));
    }
    
    /**
     * if the file exists, it will make sure that the suggested type could be saved. This will be done by adding
     * sequential numbers to the filename until a new file name was generated.
     * 
     * @param dest
     * @return The existing giles don't get changed. If the suggested file doesn't exist, the suggeted file will be
     *         returned untouched. Otherwise a mutation of the suggestion that represents a new (undefined) file name.
     */
    private File makeFileNameUnique(final File dest) {
        final File dir = dest.getParentFile();
        final String base = Files.getBasename(dest);
        final String ext = Files.getExtension(dest);
        
        // Base and extension are taken once from the first proposal, so the counter never piles
        // up. With base "report" and extension "txt", the tries are report-1.txt, report-2.txt and
        // so on, until a name does not exist.
        int counter = 1;
        File answer = dest;
        while (answer.exists()) {
            final StringBuilder b = new StringBuilder(base).append('-').append(counter++).append('.').append(ext);
            answer = new File(dir, b.toString());
        }
        return answer;
    }
    
    /**
     * @return the source file as it is at time of the call. This could be an error in the future, but will be valid
     *         during the call of the method.
     */
    File getSource() {
        // This may be null while nothing is selected. Callers handle that case.
        return sourceFileSelectorComposite.getFile();
    }
    
    /**
     * @return the destination file as it is at time of the call. This could be an error in the future, but will be
     *         valid during the call of the method.
     */
    File getDestination() {
        return destinationFileSelectorComposite.getFile();
    }
    
}

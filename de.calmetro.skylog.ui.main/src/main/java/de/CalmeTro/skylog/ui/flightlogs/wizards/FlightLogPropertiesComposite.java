/*
 * Builds the form for a flight log's basic properties: an owner combo, a name field with a button
 * that fills in a default name, and a "since" date chooser. The constructor stores the three
 * caller-supplied listeners before calling initGui, because initFields attaches them while it
 * creates the widgets. Any of them may be null and is then simply not attached. The date listener
 * is wired to both the date chooser and the name field's focus events. dispose detaches exactly
 * what was attached, and the getters read the widgets' current state for the wizard page.
 */
package de.CalmeTro.skylog.ui.flightlogs.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.rcp.completer.CompletingCombo;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.swt.widgets.DateChooser;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class FlightLogPropertiesComposite extends DataComposite {

    private Label ownerLabel = null;

    private CompletingCombo owner = null;

    /**
     * Owner selection is read and set through this adapter rather than through the combo directly.
     */
    private PersonAdapter ownerAdapter;

    private Label nameLabel = null;

    private Text name = null;

    private Button defaultName = null;

    private Label dateChooserLabel = null;

    private DateChooser dateChooser = null;

    private SelectionListener ownerListener;

    private SelectionListener defaultNameListener;

    private DateChoosenListener dateChooserListener;

    FlightLogPropertiesComposite(SelectionListener ownerListener, SelectionListener defaultNameListener,
            DateChoosenListener dateChooserListener, Composite parent, int style) {
        super(parent, style);
        this.ownerListener = ownerListener;
        this.defaultNameListener = defaultNameListener;
        this.dateChooserListener = dateChooserListener;
        initGui();
        // Focus starts on the owner combo, the first row of the form.
        owner.setFocus();
    }

    @Override
    protected void initGui() {
        // The widgets must exist before layout data can be attached to them below.
        initFields();
        FormLayout layout = new FormLayout();
        layout.marginWidth = 3;
        layout.marginHeight = 3;
        this.setLayout(layout);

        FormData fd;

        // 1. Row: Pilote:
        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.top = new FormAttachment(0, 10);
        ownerLabel.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(ownerLabel, 5);
        fd.right = new FormAttachment(100, -5);
        fd.top = new FormAttachment(0, 5);
        owner.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        // Each label in a row is anchored to the label above it, and each field to the field above
        // it, with slightly different offsets.
        fd.top = new FormAttachment(ownerLabel, 33);
        nameLabel.setLayoutData(fd);
        fd = new FormData();
        fd.left = new FormAttachment(nameLabel, 5);
        fd.right = new FormAttachment(100, -5);
        fd.top = new FormAttachment(owner, 30);
        name.setLayoutData(fd);

        // 3. Row: Default-Button
        fd = new FormData();
        fd.right = new FormAttachment(100, -5);
        fd.top = new FormAttachment(name, 5);
        defaultName.setLayoutData(fd);

        // 4. Row: Date Chooser:
        fd = new FormData();
        fd.left = new FormAttachment(0, 5);
        fd.top = new FormAttachment(defaultName, 30);
        dateChooserLabel.setLayoutData(fd);
        fd = new FormData();
        fd.top = new FormAttachment(defaultName, 20);
        // Attached to nameLabel rather than to its own label, so the date chooser starts at the
        // same left edge as the name text field.
        fd.left = new FormAttachment(nameLabel, 5);
        dateChooser.setLayoutData(fd);

    }

    private void initFields() {
        ownerLabel = new Label(this, SWT.SINGLE);
        ownerLabel.setText(Nls.instance.getString("Properties.Flightlog.selectOwner"));
        owner = new CompletingCombo(this,SWT.READ_ONLY); 
        // The adapter comes from the inherited dataManager and is then bound to the combo;
        // getOwner and setOwner both go through it.
        ownerAdapter = dataManager.getPersonManager().getPilotAdapter();
        ownerAdapter.setCombo(owner);
        if (ownerListener != null) {
            owner.addSelectionListener(ownerListener);
        }
        nameLabel = new Label(this, SWT.SINGLE);
        nameLabel.setText(Nls.instance.getString("Properties.Flightlog.enterName"));
        name = new Text(this, SWT.BORDER | SWT.SINGLE);
        if (dateChooserListener != null) {
            // The date listener also receives the name field's focus events, so the same object
            // hears about name focus and date changes.
            name.addFocusListener(dateChooserListener);
        }
        defaultName = new Button(this, SWT.NONE);
        defaultName.setText(Nls.instance.getString("Wizard.button.createDefaultName"));
        if (defaultNameListener != null) {
            defaultName.addSelectionListener(defaultNameListener);
        }
        dateChooserLabel = new Label(this, SWT.NONE);
        dateChooserLabel.setText(Nls.instance.getString("Properties.Flightlog.enterSince"));
        dateChooser = new DateChooser(this, SWT.NONE);
        dateChooser.setOneClickSelection(true);
        if (dateChooserListener != null) {
            dateChooser.addDateChooserListener(dateChooserListener);
            dateChooser.addFocusListener(dateChooserListener);
        }
    }

    @Override
    public void dispose() {
        // Each removal mirrors a conditional add in initFields, and is done while the widgets
        // still exist, before super.dispose. Nulling the field makes a second dispose call skip
        // the removal.
        if (ownerListener != null) {
            owner.removeSelectionListener(ownerListener);
            ownerListener = null;
        }
        if (defaultNameListener != null) {
            defaultName.removeSelectionListener(defaultNameListener);
            defaultNameListener = null;
        }
        if (dateChooserListener != null) {
            // The date listener was registered in three places, so it is removed from all three.
            dateChooser.remDateChooserListener(dateChooserListener);
            dateChooser.removeFocusListener(dateChooserListener);
            name.removeFocusListener(dateChooserListener);
            dateChooserListener = null;
        }
        super.dispose();
    }

    public Person getOwner() {
        // Casts the adapter's current selection; the wizard page treats a null result as no owner
        // chosen.
        return (Person) ownerAdapter.getSelection();
    }

    public void setOwner(Person selectedPilot) {
        // The page may pass null here when it has no pilot to preselect.
        ownerAdapter.select(selectedPilot);
    }

    public String getLogName() {
        return name.getText();
    }

    public void setLogName(String name) {
        this.name.setText(name);
    }

    public Date getSince() {
        // Invalid input yields null instead of a date, so callers use null as the single sign that
        // the date is missing or invalid.
        if (! this.dateChooser.isInputValid()) {
            return null;
        }
        return this.dateChooser.getDate();
    }

}

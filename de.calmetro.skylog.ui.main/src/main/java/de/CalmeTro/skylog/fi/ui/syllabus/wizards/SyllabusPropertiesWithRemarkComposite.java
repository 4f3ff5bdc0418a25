/*
 * Extends the syllabus properties form with a label above the name row, whose text the caller sets
 * through setRemark.
 */
package de.CalmeTro.skylog.fi.ui.syllabus.wizards;

import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class SyllabusPropertiesWithRemarkComposite extends SyllabusPropertiesComposite {

    private Label remarkLabel;

    public SyllabusPropertiesWithRemarkComposite(final SelectionAndFocusAdapter pcl, final Composite parent, final int style,
            final boolean createNew) {
        super(pcl, parent, style, createNew);
    }

    public void setRemark(final String remark) {
        remarkLabel.setText(remark);
    }

    @Override
    protected void initFields() {
        // Created before the inherited fields, so it becomes the first child of the two-column
        // grid and, spanning both columns, fills the top row. The field has no initializer, so the
        // value assigned here during the superclass constructor is kept.
        remarkLabel = new Label(this, SWT.NONE);
        super.initFields();
    }

    @Override
    protected void layoutFieldsAboveInputFields() {
        remarkLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
    }
}

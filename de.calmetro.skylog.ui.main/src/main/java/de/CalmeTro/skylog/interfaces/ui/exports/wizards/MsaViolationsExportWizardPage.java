/*
 * Checks whether the settings of a violations export page allow Finish. The page's controls come
 * from a MsaViolationsExportPropertiesComposite, which gets one PageCompleteListener as both its
 * modify and selection listener. createControl builds that composite and sets the initial Finish
 * state. checkPageComplete adds two things to the inherited check: a warning when the target file
 * exists, and errors when the OpenOffice Calc method is chosen.
 */
package de.CalmeTro.skylog.interfaces.ui.exports.wizards;

import de.CalmeTro.rcp.jface.wizard.IWizardPage;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.interfaces.exports.MsaViolationsExportFilterType;
import de.CalmeTro.skylog.prefs.Preferences;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The {@link IWizardPage} for the exporter.
 */
public class MsaViolationsExportWizardPage extends ExportWizardPage<MsaViolationsExportFilterType> implements IWizardPage {

    public MsaViolationsExportWizardPage(final Shell shell, final String pageName) {
        super(shell, pageName);
    }

    @Override
    public void createControl(final Composite parent) {
        // One listener instance handles both text edits and selections, so any change runs
        // checkPageComplete again.
        final PageCompleteListener pcl = new PageCompleteListener(this);
        exportProperties = new MsaViolationsExportPropertiesComposite(shell, pcl, pcl, parent, SWT.NONE);
        setControl(exportProperties);
        // disable the Finish button until we have alleviated the Error message
        setPageComplete(checkPageComplete());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MsaViolationsExportFilterType getExportFilterType() {
        return exportProperties.getExportFilterType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkPageComplete() {
        // Before createControl has run, exportProperties is still null and the page reports itself
        // incomplete.
        MsaViolationsExportPropertiesComposite props = (MsaViolationsExportPropertiesComposite) exportProperties;
        if (props == null) {
            return false;
        }

        boolean complete = super.checkPageComplete();
        boolean warning = false;
        boolean encrypt = props.isToBeEncrypted();
        File docPath = props.getExportPath();

        // This is only a warning and does not make the page incomplete. An empty file name or a
        // parent directory that cannot be written skips it.
        if (docPath != null && docPath.getName().length() > 0
            // check for the case the parent of a selected new file does not
            // exist
            && (docPath.getParentFile() == null || docPath.getParentFile().canWrite()) && docPath.exists()) {
            setMessage(Nls.instance.getString("Warning.Export.pathExist"));
            warning = true;
        }

        // These extra checks run only when the selected method id is the OpenOffice Calc one.
        if (exportProperties.getExportMethod().equals("ExportMethods.msaViolations.openofficeCalc")) {
            String ooPath = Preferences.getDefault().getStringPreference("OpenOffice.Path");
            if (ooPath == null || !new File(ooPath).exists()) {
                setErrorMessage(Nls.instance.getString("Error.OOoMustBeConfigured"));
                complete = false;
            }

            // This check comes after the path check, so when both fail the encryption error is the
            // message left shown.
            if (encrypt) {
                setErrorMessage(Nls.instance.getString("Error.Export.oooNotPossibleWithEncryption"));
                complete = false;
            }
        }

        // everything is fine, clear any error message
        if (complete) {
            setErrorMessage(null);
            // A complete page keeps a pending overwrite warning visible. On an incomplete page,
            // the messages set above stay in place.
            if (!warning) {
                setMessage(null);
            }
        }

        return complete;
    }
}

package de.CalmeTro.rcp.jface.wizard;

/**
 * More wizard page functionality.
 */
public interface IWizardPage extends org.eclipse.jface.wizard.IWizardPage {
    /**
     * Set the page complete state explicitly.
     *
     * @param isComplete true or false
     */
    public void setPageComplete(boolean isComplete);

    /**
     * Check whether the current page content is complete.
     *
     * @return true if the current page content is complete.
     */
    public boolean checkPageComplete();
}

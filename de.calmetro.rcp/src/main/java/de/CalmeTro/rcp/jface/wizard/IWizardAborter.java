package de.CalmeTro.rcp.jface.wizard;

/**
 * This interface must be implemented for any wizard pages that need to execute some action in
 * the case of an aborted wizard.
 */
public interface IWizardAborter {
    /**
     * This will be called when the wizard aborts.
     */
    void abort();
}

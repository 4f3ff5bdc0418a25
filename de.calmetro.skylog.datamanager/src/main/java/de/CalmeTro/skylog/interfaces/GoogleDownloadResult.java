package de.CalmeTro.skylog.interfaces;

import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.List;

/**
 * All files in the given Google directory,
 * all filtered files (matching the required naming pattern)
 * and only the last recently created file.
 */
public class GoogleDownloadResult {
    /**
     * Stays null when no file has been set. The lists start empty instead of null, so the isEmpty
     * checks work before any setter runs.
     */
    private File lastRecentlyCreated = null;
    private List<File> files = Collections.emptyList();
    private List<File> filteredFiles = Collections.emptyList();

    /**
     * @param files the files to set
     */
    void setFiles(List<File> files) {
        // The given list is kept as is, not copied; passing null makes isEmptyFiles throw.
        this.files = files;
    }

    /**
     * @param files the files to set
     */
    void setFilteredFiles(List<File> files) {
        // The given list is kept as is, not copied; passing null makes isEmptyFilteredFiles throw.
        this.filteredFiles = files;
    }

    /**
     * @param f the lastRecentlyCreated to set
     */
    void setLastRecentlyCreated(File f) {
        this.lastRecentlyCreated = f;
    }

    /**
     * @return the files
     */
    public List<File> getFiles() {
        return files;
    }

    /**
     * @return <code>true</code> if {@link #getFiles()} is empty.
     */
    public boolean isEmptyFiles() {
        return files.isEmpty();
    }

    /**
     * @return the filteredFiles
     */
    public List<File> getFilteredFiles() {
        return filteredFiles;
    }

    /**
     * @return <code>true</code> if {@link #getFilteredFiles()} is empty.
     */
    public boolean isEmptyFilteredFiles() {
        return filteredFiles.isEmpty();
    }

    /**
     * @return the lastRecentlyCreated
     */
    public File getLastRecentlyCreated() {
        return lastRecentlyCreated;
    }
}

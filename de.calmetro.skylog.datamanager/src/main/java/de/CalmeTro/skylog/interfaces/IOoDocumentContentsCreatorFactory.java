package de.CalmeTro.skylog.interfaces;

import de.CalmeTro.skylog.oo.IOoDocumentContentsCreator;

/**
 * This factory creates for any {@link OoExportTypes} the correct document
 * contents creator for an OpenOffice document.
 */
public interface IOoDocumentContentsCreatorFactory {
    /**
     * @param type
     *        The sort of export to create the document contents creator for.
     * @return
     *        An object to write the proper document contents.
     */
    public IOoDocumentContentsCreator getDocumentContentsCreator(
            final OoExportTypes type);
}

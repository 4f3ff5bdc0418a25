package de.CalmeTro.skylog.util.jface;

import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.util.StringUtils;
import de.CalmeTro.skylog.util.check.Check;

/**
 * A simple wizard to get an input string and perform an action with it.
 *
 *
 */
public class StringWizard extends SkylogWizard {

    private final Configuration config;
    private StringWizardPage page;

    public static interface Checker {
        /** @return Complete page? */
        public Check checkComplete(String s);
    }

    public static interface Finish {
        /** @return Close wizard? */
        public boolean finish(String s);
    }

    public static class Configuration {
        /** Resource key for page name, eg "Title.TransferPage" */
        public String pageNameKey;
        /** Resource key for wizard title (displayed in the header image); defaults to "Title.Wizard" */
        public String titleKey;
        /** Resource key for wizard description (displayed in the header image) eg "Description.Wizard" */
        public String descriptionKey;
        /** Image path (optional). Example "whatever/whatever.ico". Created as image descriptor. */
        public String imagePath;
        /** Resource key for label in wizard page - eg "Label.PageLabel" */
        public String labelKey;
        /** String with which to initialize the input field in the wizard (could be null) */
        public String initialString;
        /** Code for checking completeness of page (could be null) */
        public Checker checker;
        /** Code to be executed on finish (must not be null) */
        public Finish finisher;
    }

    public StringWizard(Configuration config) {

        // Fails early so performFinish can call the finisher without a null check.
        if (config.finisher == null)
            throw new IllegalArgumentException("Finisher must be specified");

        this.config = config;

    }

    @Override
    public void addPages() {

        page = new StringWizardPage(Nls.instance.getString(config.pageNameKey), config);
        // An empty or null titleKey falls back to "Title.Wizard".
        page.setTitle(Nls.instance.getString(StringUtils.ifNotEmptyElse(config.titleKey, "Title.Wizard")));
        page.setDescription(Nls.instance.getString(config.descriptionKey));
        if (StringUtils.isNotEmpty(config.imagePath))
            page.setImageDescriptor(getImageDescriptor(config.imagePath));

        addPage(page);
    }

    @Override
    public boolean performFinish() {
        String s = page.getInput();
        // The finisher's return value decides whether the wizard closes. false keeps it open.
        return config.finisher.finish(s);
    }

}

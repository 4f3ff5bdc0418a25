/*
 * Labels conflict tree nodes. Both a top-level conflict and a child entry show the person's full
 * name with the localized match preference, and a green or yellow icon. Green means no clashing
 * person shares that preference. The two icons are loaded lazily on first use and released in
 * dispose. Any other element type raises IllegalArgumentException.
 */
package de.CalmeTro.skylog.ui.persons.wizards;

import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.ui.persons.wizards.PersonNameMatchingConflict.PersonNameMatchingConflictEntry;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

class PersonNameMatchingConflictTreeLabelProvider extends BaseLabelProvider
        implements ILabelProvider {

    protected Image green;

    protected Image yellow;



    protected void initialize()
    {
        // zuerst die beiden Bilder erzeugen
        this.green = this.getImage("icons/green16.gif");
        this.yellow = this.getImage("icons/yellow16.gif");
    }

    public Image getImage(String path)
    {
        // Resolves the path inside the bundle that loaded this class, and creates a new Image on
        // each call.
        Bundle bundle = FrameworkUtil.getBundle(this.getClass());
        URL url = FileLocator.find(bundle, new Path(path), null);
        ImageDescriptor id = ImageDescriptor.createFromURL(url);
        return id.createImage();
    }

    protected Image getImageColor(boolean unique)
    {
        // A null icon triggers initialize, which loads both icons; the recursive call then returns
        // the loaded one.
        Image i = (unique ? this.green : this.yellow);
        if (i == null)
        {
            this.initialize();
            return this.getImageColor(unique);
        }
        else
            return i;
    }

    public String getText(Object element)
    {
        /*
         * Folgendes Format soll realisiert sein: 
         *    Nachname, Vorname (stark bevorzugen)
         *    Nachname, Vorname (bevorzugen) 
         */
        Person p;

        if (element instanceof PersonNameMatchingConflict)
            p = ((PersonNameMatchingConflict) element).getPerson();
        else if (element instanceof PersonNameMatchingConflictEntry)
            p = ((PersonNameMatchingConflictEntry) element).getPerson();
        else
            throw new IllegalArgumentException("Unkown type "
                    + element.getClass());

        StringBuilder b = new StringBuilder();
        b.append(p.getFullName()).append(" ("); //$NON-NLS-1$

        // Values 0 to 2 map to none, prefer and strongly prefer; any other value throws
        // IllegalStateException. For example, preference 1 renders the full name followed by the
        // prefer text in parentheses.
        switch (p.getMatchPreference())
        {

            case 0:
                b.append(Nls.instance.getString("Properties.Person.matchPreference.none")); //$NON-NLS-1$
                break;

            case 1:
                b.append(Nls.instance.getString("Properties.Person.matchPreference.prefer")); //$NON-NLS-1$
                break;

            case 2:
                b.append(Nls.instance.getString("Properties.Person.matchPreference.stronglyPrefer")); //$NON-NLS-1$
                break;

            default:
                throw new IllegalStateException("Unknown matchPreference "
                        + p.getMatchPreference() + " for " + p.getFullName());

        }

        b.append(')');

        return b.toString();
    }

    public Image getImage(Object element)
    {
        boolean unique = true;

        if (element instanceof PersonNameMatchingConflict)
        {
            PersonNameMatchingConflict conflict = (PersonNameMatchingConflict) element;
            final int preference = conflict.getPerson().getMatchPreference();

            // A conflict is unique when no entry shares its preference. For example, a person with
            // 2 and entries with 1 and 0 give green, but any entry with 2 gives yellow.
            unique =
                    conflict.getConflicts().stream()
                            .filter((e) -> e.getPerson().getMatchPreference() == preference)
                            .count() == 0;
        }
        else if (element instanceof PersonNameMatchingConflictEntry)
        {
            PersonNameMatchingConflictEntry entry = (PersonNameMatchingConflictEntry) element;
            final int preference = entry.getPerson().getMatchPreference();

            PersonNameMatchingConflict conflict = entry.getConflict();
            // An entry is unique only if its preference differs from the conflict's person and
            // from every other entry; the identity filter excludes the entry itself. For example,
            // an entry with 1, a person with 2 and another entry with 0 give green, while a second
            // entry with 1 turns both entries yellow.
            unique =
                    conflict.getPerson().getMatchPreference() != preference
                            && conflict
                                    .getConflicts()
                                    .stream()
                                    .filter((e) -> e != entry)
                                    .filter((e) -> e.getPerson().getMatchPreference() == preference)
                                    .count() == 0;
        }
        else
            throw new IllegalArgumentException("Unkown type "
                    + element.getClass());

        // Nun nutzen wir die Marke
        return this.getImageColor(unique);
    }

    public void dispose()
    {
        super.dispose();

        // The null checks cover a provider disposed before any icon was requested.
        if (this.green != null)
            this.green.dispose();

        if (this.yellow != null)
            this.yellow.dispose();
    }

}

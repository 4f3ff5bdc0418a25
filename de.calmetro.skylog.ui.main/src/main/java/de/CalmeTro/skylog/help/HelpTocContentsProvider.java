/*
 * Feeds the help tree viewer. When the input is set, the top-level TocEntries are loaded once from
 * the HelpProvider and cached. Children and parents are then read directly from each TocEntry.
 */
package de.CalmeTro.skylog.help;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

final class HelpTocContentsProvider implements ITreeContentProvider
{
    private HelpProvider toc;
    private TocEntry[] entries;

    @Override
    public void dispose()
    {
        toc = null;
        entries = null;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // Any input other than a HelpProvider or null throws ClassCastException. A null input
        // leaves an empty array, so getElements returns no rows instead of null.
        toc = (HelpProvider) newInput;

        if (toc != null)
        {
            entries = toc.getToc();
        }
        else
        {
            entries = new TocEntry[0];
        }
    }

    @Override
    public Object[] getChildren(Object parentElement)
    {
        TocEntry t = (TocEntry) parentElement;
        return t.getChildren().toArray();
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
        return entries;
    }

    @Override
    public Object getParent(Object elem)
    {
        TocEntry t = (TocEntry) elem;
        return t.getParent();
    }


    @Override
    public boolean hasChildren(Object elem)
    {
        TocEntry t = (TocEntry) elem;
        return t.hasChildren();
    }

    /**
     * Returns null before the first input is set and after dispose.
     */
    TocEntry[] getEntries()
    {
        return entries;
    }
}

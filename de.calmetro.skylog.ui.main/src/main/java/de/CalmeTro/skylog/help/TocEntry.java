/*
 * Node of the help table of contents, holding a label, an optional link and a fixed parent, with
 * children appended one by one. The child list is created on the first addChild, so leaves hold
 * null and getChildren returns an empty list for them. An entry without a parent counts as a root.
 */
package de.CalmeTro.skylog.help;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TocEntry
{
    String name;
    String url;
    private final TocEntry parent;
    private List<TocEntry> tocList;

    TocEntry(String label, String url, TocEntry p)
    {
        this.name = label;
        this.url = url;
        this.parent = p;
        this.tocList = null;
    }

    boolean isRoot()
    {
        if (this.parent == null)
            return true;
        else
            return false;
    }

    List<TocEntry> getChildren()
    {
        if (this.tocList == null)
        {
            return Collections.emptyList();
        }

        return this.tocList;
    }

    boolean hasChildren()
    {
        if (this.tocList == null)
        {
            return false;
        }

        return !this.tocList.isEmpty();
    }

    TocEntry getParent()
    {
        return this.parent;
    }

    void addChild(TocEntry child)
    {
        if (this.tocList == null)
        {
            this.tocList = new ArrayList<>();
        }

        this.tocList.add(child);
    }
}

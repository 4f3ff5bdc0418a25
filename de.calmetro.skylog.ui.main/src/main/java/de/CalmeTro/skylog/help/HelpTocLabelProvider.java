/*
 * Labels each help tree row with its entry's name. Only root entries get the fixed icon, which is
 * fetched once through the base class and cached until dispose.
 */
package de.CalmeTro.skylog.help;

import de.CalmeTro.skylog.dao.provider.AbstractLabelProvider;

import org.eclipse.swt.graphics.Image;

final class HelpTocLabelProvider extends AbstractLabelProvider
{
    private Image image;

    @Override
    protected String getRelativeImagePath(Object element)
    {
        return "icons/log16.gif"; //$NON-NLS-1$
    }

    @Override
    public String getText(Object element)
    {
        TocEntry e = (TocEntry) element;

        return e.name;
    }

    @Override
    public Image getImage(Object element)
    {
        TocEntry e = (TocEntry) element;

        // Child topics get no icon.
        if (!e.isRoot())
        {
            return null;
        }

        Image image = this.image;

        if (image != null)
        {
            return image;
        }

        // The first root row gets the image from the base class. Later root rows reuse the cached
        // copy, and dispose releases it once.
        image = super.getImage(element);
        this.image = image;
        return image;
    }

    @Override
    public void dispose()
    {
        if (image != null)
        {
            image.dispose();
            image = null;
        }

        super.dispose();
    }
}

/*
 * Looks up an element of an e4 part by element id, among its toolbar's children or its menus'
 * children, and returns the first match or null.
 */
package de.CalmeTro.rcp.model;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;

public final class MPartUtils {

    private MPartUtils() {
    }

    public static MToolBarElement findToolbarItem(String id, MPart part) {
        return part.getToolbar().getChildren()
                .stream()
                .filter(toolBarElement -> id.equals(toolBarElement.getElementId()))
                .findFirst()
                .orElse(null);
    }

    public static MMenuElement findMenuItem(String id, MPart part) {
        // Only the direct children of each menu are searched, in menu order, so items inside
        // nested submenus are not found.
        return part.getMenus()
                .stream()
                .flatMap(menu -> menu.getChildren().stream())
                .filter(menuEl -> id.equals(menuEl.getElementId()))
                .findFirst()
                .orElse(null);
    }

}

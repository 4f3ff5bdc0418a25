/*
 * Single shared message source for this package, loading the de.CalmeTro.skylog.dao.jpa.Messages
 * resource bundle into the inherited resourceBundle field.
 */
package de.CalmeTro.skylog.dao.jpa;

import java.util.ResourceBundle;

public final class Nls extends de.CalmeTro.rcp.Nls {

    public static final Nls instance = new Nls(getBundleName());
    
    protected Nls (final String bundle) {
        resourceBundle=ResourceBundle.getBundle(bundle);
    }
    
    protected static String getBundleName() {
        return "de.CalmeTro.skylog.dao.jpa.Messages";
    }
    
}

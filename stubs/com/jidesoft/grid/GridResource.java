// Stand-in for JIDE's commercial GridResource, written from what this program calls.
package com.jidesoft.grid;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of the grid components (grid.properties beside this class).
 */
public final class GridResource {

    private GridResource() {
    }

    public static ResourceBundle getResourceBundle(Locale locale) {
        return ResourceBundle.getBundle("com.jidesoft.grid.grid", locale);
    }
}

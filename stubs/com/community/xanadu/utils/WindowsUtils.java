// Stand-in for the xanadu WindowsUtils, written from what this program calls.
package com.community.xanadu.utils;

import java.awt.IllegalComponentStateException;
import java.awt.Window;

public final class WindowsUtils {

    private WindowsUtils() {
    }

    /**
     * Sets the opacity of the window (0 transparent, 1 opaque). A decorated window, or a screen
     * without translucent windows, can't take an opacity: the window then stays opaque.
     */
    public static void setOpacity(Window window, float opacity) {
        try {
            window.setOpacity(opacity);
        } catch (IllegalComponentStateException e) {
            // decorated window
        } catch (UnsupportedOperationException e) {
            // no translucency support
        }
    }
}

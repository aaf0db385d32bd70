package org.tornenex.genee.gui;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens web pages in the default browser and files in their default application. Failures are
 * printed.
 */
public class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void openURL(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public static void openFile(File file) {
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}

/*
 * Builds the heat map's Help menu from up to three items: the editor kit's About action, a
 * web-site link named after the application, and a Contact Us mail action. Each item is decided
 * once, in the constructor, from the platform and desktop capabilities at that moment.
 */
package org.tornenex.genee.heatmap.menu;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.BrowserLauncher;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.jdesktop.swingx.util.OS;

public class HelpMenu extends JMenu {

    public HelpMenu(final HeatMapPanel heatMapPanel) {
        super("Help");

        // The About item is left out only when running standalone on macOS; every other
        // combination adds it.
        if (!OS.isMacOSX() || !Application.isStandalone()) {
            add(heatMapPanel.getHeatMapEditorKit().getAboutAction());
        }

        AbstractAction action;

        action = new AbstractAction(Application.getName() + " web site") {
            @Override
            public void actionPerformed(ActionEvent e) {
                BrowserLauncher.openURL("http://www.research-lab.example/cancer/software/" + Application.getName());
            }
        };
        add(action);

        // Contact Us appears only where the desktop can open a mail client.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
            action = new AbstractAction("Contact Us") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        Desktop.getDesktop().mail(new URI("mailto:support@research-lab.example"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        UIUtil.showMessageDialog(UIUtil.getCurrentFrame(), "Please contact us at support@research-lab.example.");
                    }
                }
            };

            add(action);
        }
    }
}

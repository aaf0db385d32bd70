package org.tornenex.genee.heatmap.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextPane;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;

/**
 * Action for showing an About dialog box.
 */
public class AboutAction extends AbstractAction {
    /**
     * Static, so every instance shares one dialog. It is built on the first showAbout and reused
     * after that.
     */
    private static GENEEWindow aboutDialog;

    /**
     * Constructor.
     */
    public AboutAction() {
        // The name is read once here; a later name change does not relabel the action.
        super("About " + Application.getName());
    }

    /**
     * Shows the about dialog box.
     */
    public static void showAbout() {
        // The about text is read only on first build; later changes to it are not shown.
        if (aboutDialog == null) {
            aboutDialog = Application.createDialog("About " + Application.getName());
            JTextPane text = new JTextPane();
            text.setEditable(false);
            text.setText(Application.getAbout());
            aboutDialog.getContentPane().add(text);
            aboutDialog.pack();
        }
        aboutDialog.setVisible(true);
    }

    /**
     * Shows the about dialog box.
     *
     * @param e the event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        showAbout();
    }
}

/*
 * Builds a settings form whose controls take effect as soon as they change: a home-directory
 * chooser, a usage-statistics checkbox, and a listen checkbox with a port field that start or stop
 * the shared GeneeServer instance. The listen choice is also stored under the "listen.incoming"
 * key in the user preferences node for Application's package. The only field, listeningLabel, is
 * shared by startServer, stopServer and setStartServerLabel to show the listening address, or
 * nothing when stopped.
 */
package org.tornenex.genee.heatmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.gui.FileChooserUtil;
import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.io.util.TrackerUtil;
import org.tornenex.genee.server.GeneeServer;

public class GeneralOptionsPanel extends JPanel
{
    private JLabel listeningLabel;

    public GeneralOptionsPanel()
    {
        FormBuilder formBuilder = new FormBuilder(this);

        formBuilder.addSeparator("General");

        formBuilder.addLabel(Application.getName() + " Home Directory:");

        // homeDirLabel is final so the Edit listener can replace its text after a new directory is
        // chosen.
        final JLabel homeDirLabel = UIUtil.createSmallLabel(IOUtil.getPath(Application.getGENEEDir()));
        JButton button = new JButton("Edit\u2026");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final File file = FileChooserUtil.showSelectDirectoryDialog(GeneralOptionsPanel.this, "Choose directory");
                // When the chooser returns null, neither the label nor the application setting
                // changes.
                if (file != null) {
                    // An unwritable directory is rejected before either update, so the label and
                    // the stored directory both keep the old value.
                    if (!file.canWrite()) {
                        UIUtil.showErrorDialog(GeneralOptionsPanel.this, "You do not have permission to write to " + file.getName() + ".");
                        return;
                    }
                    homeDirLabel.setText(IOUtil.getPath(file));
                    Application.setGENEEDir(file);
                }
            }
        });
        formBuilder.add(button);
        formBuilder.nextRowNoSpace();
        formBuilder.addSpanned(homeDirLabel);
        formBuilder.nextRow();

        // The same preferences node gives the listen checkbox its first state and is written by
        // that checkbox's listener.
        final Preferences prefs = Preferences.userNodeForPackage(Application.class);
        final JCheckBox usageCheckBox = new JCheckBox("Allow anonymous usage statistics", TrackerUtil.isAllowUsageStats());
        usageCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TrackerUtil.setAllowUsageStats(usageCheckBox.isSelected());
            }
        });
        formBuilder.addSpanned(usageCheckBox);
        formBuilder.nextRow();

        // With no saved choice, the box starts checked only if the server is already running.
        final JCheckBox listenCheckBox = new JCheckBox("Listen for connections on port", prefs.getBoolean("listen.incoming", GeneeServer.getInstance().isRunning()));
        formBuilder.addFirstColumn(listenCheckBox);

        final JTextField portField = new JTextField(20);
        portField.setText(String.valueOf(GeneeServer.getInstance().getPort()));
        formBuilder.add(portField);
        // The port can be edited only while listening is selected, and the listen listener keeps
        // this in step.
        portField.setEnabled(listenCheckBox.isSelected());

        listenCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                portField.setEnabled(listenCheckBox.isSelected());
                if (listenCheckBox.isSelected())
                    startServer();
                else
                    stopServer();
                // The choice is written and flushed with sync at once; a backing-store failure is
                // only printed.
                prefs.putBoolean("listen.incoming", listenCheckBox.isSelected());
                try {
                    prefs.sync();
                } catch (BackingStoreException x) {
                    x.printStackTrace();
                }
            }
        });
        portField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Runs when Enter is pressed in the field; text that is not a whole number, such
                // as "80a", makes parseInt throw, so setPort is never reached.
                Integer port = Integer.parseInt(portField.getText().trim());
                GeneeServer.getInstance().setPort(port);
                // Calling start again while listening lets the label show the new port, e.g. 8080.
                if (listenCheckBox.isSelected())
                    startServer();
                else
                    stopServer();
            }
        });
        formBuilder.nextSmallRow();

        listeningLabel = new JLabel("");
        formBuilder.addSpanned(listeningLabel);
        // If the server is not running yet, the label stays empty.
        if (GeneeServer.getInstance().isRunning())
            setStartServerLabel();
    }

    private void setStartServerLabel() {
        try {
            final InetAddress localHost = InetAddress.getByName("localhost");
            listeningLabel.setText("Listening on " + localHost.getHostAddress() + ":" + GeneeServer.getInstance().getPort());
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            listeningLabel.setText("Listening on port " + GeneeServer.getInstance().getPort());
        }
    }

    private void startServer() {
        GeneeServer.getInstance().start();
        setStartServerLabel();
    }

    private void stopServer() {
        GeneeServer.getInstance().stop();
        listeningLabel.setText("");
    }
}

package org.tornenex.genee.gui;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEWindow;

/**
 * One row holding a message label, an indeterminate progress bar and an optional Stop button.
 */
public class ProgressDialog {
   private GENEEWindow dialog;
   private JLabel label;
   private JPanel panel;
   private JProgressBar progressBar;
   private JButton stopButton;

   /**
    * A dialog containing just message and a progress bar.
    *
    * @param title The title of the dialog.
    * @param blocking Indicates whether or not this dialog should be blocking.
    */
   public ProgressDialog(String title, boolean blocking) {
      this(title, blocking, true);
   }

   /**
    * A dialog containing just message and a progress bar.
    *
    * @param title The title of the dialog.
    * @param blocking Indicates whether or not this dialog should be blocking.
    */
   public ProgressDialog(String title, boolean blocking, boolean showStopButton) {
      this(title, blocking, showStopButton, Application.getWindowManager().createInputWindow(title, null));
   }

   /**
    * A dialog containing just message and a progress bar.
    *
    * @param title The title of the dialog.
    * @param blocking Indicates whether or not this dialog should be blocking.
    * @param dialog The GENEEWindow for the dialog.
    */
   public ProgressDialog(String title, boolean blocking, boolean showStopButton, GENEEWindow dialog) {
      this.dialog = dialog;

      // Modality and resizing are applied only when the window is an AWT Dialog; other window
      // types keep their settings.
      if (dialog instanceof Dialog) {
         ((Dialog) dialog).setModal(blocking);
         ((Dialog) dialog).setResizable(false);
      }

      // The close box is ignored, so the window goes away only through dispose(), e.g. from a Stop
      // listener.
      if (dialog instanceof JDialog) {
         ((JDialog) dialog).setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      }

      panel = new JPanel(new FormLayout("p, 4px, p, 4px, p", "p"));
      label = new JLabel("", IconManager.loadIcon("heatmap-32.gif"), SwingConstants.LEFT);
      panel.add(label, CC.xy(1, 1));
      progressBar = new JProgressBar();
      progressBar.setIndeterminate(true);
      panel.add(progressBar, CC.xy(3, 1));
      // Always created, so addStopActionListener works even when the button is not shown.
      // Listeners on a hidden button never fire.
      stopButton = new JButton("Stop");

      if (showStopButton) {
         panel.add(stopButton, CC.xy(5, 1));
      }

      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add(panel, BorderLayout.NORTH);
      dialog.pack();
   }

   /**
    * Adds an <code>ActionListener</code> to this <code>ProgressDialog</code>'s stop button.
    *
    * @param l The <code>ActionListener</code> to add to the dialog.
    */
   public void addStopActionListener(ActionListener l) {
      stopButton.addActionListener(l);
   }

   public void dispose() {
      dialog.dispose();
   }

   public void setMessage(String message) {
      label.setText(message);
      dialog.pack();
   }

   public void setPercentComplete(float percent) {
   }

   /**
    * Requires the window to be a Dialog, otherwise the cast throws ClassCastException.
    */
   public void setTitle(String title) {
      ((Dialog) dialog).setTitle(title);
   }

   public void setVisible(boolean b) {
      dialog.setVisible(b);
   }
}

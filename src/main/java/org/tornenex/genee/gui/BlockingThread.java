/*
 * Runs doInBackground on a new thread behind a progress dialog, starting the thread only once the
 * dialog's event loop is running, and closes the dialog when the work ends or the stop button is
 * pressed. Stop also interrupts the thread, so work ends early only if it responds to
 * interruption.
 */
package org.tornenex.genee.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public abstract class BlockingThread {
	private ProgressDialog dialog;
	private Thread thread;

	public BlockingThread(final String title, boolean showStopButton) {
		thread = new Thread() {
			public void run() {
				try {
					doInBackground();
				} catch (Throwable e) {
					Throwable cause = e;

					cause.printStackTrace();

					// The throwable is handed to the error dialog only when it has no message
					// text; otherwise the text alone is shown. The dialog is closed first, and
					// again in finally.
					String text = cause instanceof OutOfMemoryError ?
						"Not enough memory available." : cause.getMessage();
					
					if (text != null && !text.equals("")) {
						cause = null;
					} else {
						text = "An unexpected error occurred.";
					}
					
					dispose();
					
					UIUtil.showErrorDialog(
						UIUtil.getCurrentFrame(),
						text,
						title,
						cause);
				} finally {
					dispose();
				}
			}
		};
		
		dialog = new ProgressDialog(title, true, showStopButton);
		
		dialog.addStopActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				thread.interrupt();
			}
		});
		
		// Started from the modal dialog's event loop, so work that ends at once can't dispose the
		// dialog before it shows.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				thread.start();
			}
		});
		
		dialog.setVisible(true);
	}
	
	protected abstract void doInBackground() throws Exception;
	
	private void dispose() {
		dialog.setVisible(false);
		dialog.dispose();
	}
}

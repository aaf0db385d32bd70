/*
 * Runs work on a SwingWorker while a progress dialog, created only when a display is available,
 * shows messages and progress; its stop button disposes the dialog and cancels the task with
 * interruption. When the work ends, done closes the dialog and calls at most one of cancelled,
 * succeeded or failed, then finished in every case. The hooks are empty except failed, which
 * reports the error.
 */
package org.tornenex.genee.gui;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import ncsa.hdf.hdf5lib.exceptions.HDF5Exception;

public abstract class BackgroundTask<T> extends SwingWorker<T, Void> implements ProgressNotifier {
	private String title;
	private ProgressDialog dialog;

	protected BackgroundTask(String title) {
		this.title = title;
		
		if (!GraphicsEnvironment.isHeadless()) {
			dialog = new ProgressDialog(title, false);
			
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();
					cancel(true);
				}
			};
			
			dialog.addStopActionListener(l);
			
			dialog.setVisible(true);
		}
	}
	
	public void setMessage(String message) {
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}
	
	public void setTitle(String title) {
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}
	
	public void setPercentComplete(float progress) {
		if (dialog != null) {
			dialog.setPercentComplete(progress);
		}
	}

	protected void cancelled() {
	}
	
	@Override
	protected final void done() {
		if (dialog != null) {
			dialog.dispose();
		}
		
		try {
			if (isCancelled()) {
				cancelled();
			} else {
				try {
					succeeded(get());
				} catch (InterruptedException e) {
					// do nothing
				} catch (ExecutionException e) {
					failed(e.getCause());
				}
			}
		} finally {
			finished();
		}
	}
	
	protected void failed(Throwable cause) {
		cause.printStackTrace();
		
		Throwable error = null;
		// Out-of-memory, directly, as the immediate cause, or as an HDF5 message starting "Out Of
		// Memory", gets a fixed text; the throwable itself goes to the dialog only when no message
		// text exists, and nothing is shown when headless.
		String text = 
			(cause instanceof OutOfMemoryError || cause.getCause() instanceof OutOfMemoryError) ?
				"Not enough memory available." : cause.getMessage();
				
		if (cause instanceof HDF5Exception) {
			String message = cause.getMessage();
			
			if (message != null && message.startsWith("Out Of Memory")) {
				text = "Not enough memory available.";
			}
		}
		
		if (text == null || text.equals("")) {
			text = "An unexpected error occurred.";
			error = cause;
		}
		
		if (dialog != null) {
			UIUtil.showErrorDialog(
				UIUtil.getCurrentFrame(),
				text,
				title,
				error);
			
			dialog.dispose();
		}
	}
	
	protected void finished() {
	}
	
	protected void succeeded(T result) {
	}
}

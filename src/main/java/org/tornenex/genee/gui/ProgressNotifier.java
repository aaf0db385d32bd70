/*
 * Callback for reporting a task's status message and percent complete.
 */
package org.tornenex.genee.gui;

public interface ProgressNotifier {
   void setMessage(String message);

   void setPercentComplete(float percent);
}

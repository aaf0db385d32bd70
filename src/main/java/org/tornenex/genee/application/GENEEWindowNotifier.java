package org.tornenex.genee.application;

/**
 * API describing class of classes that get notified about the change in status of a GENEEWindow
 */
public interface GENEEWindowNotifier {
    /** Callback that notifies the recipient that the window is now showing in front of the screen*/
    public void notifyShowing();
    /** Callback that notifies the recipient that the window is now hidden or closed*/
    public void notifyHidden();
}

package org.tornenex.genee.gui;

/** Progress notifier that ignores all updates. */
public class NullProgressNotifier implements ProgressNotifier {

    /**
     * Both methods do nothing, so this can stand in wherever progress needs no display.
     */
    public void setMessage(String message) {}

    public void setPercentComplete(float p) {}
}

package org.tornenex.genee.gui;

/**
 * A basic class meant to be used when running the Genee app from the command line, where the console is available.
 * Messages are output to standard output.
 */

public class CommandLineProgressMonitor implements ProgressNotifier {
    public void setMessage(String message) {
        System.out.println(message);
    }

    /**
     * The value is printed as given, so 42.5 prints "42.5% done".
     */
    public void setPercentComplete(float progress) {
        System.out.println(progress + "% done");
    }
}

/*
 * Runs the application's graceful shutdown in two independent steps. First it unregisters the
 * single-instance listener from the JNLP service. Then it saves the navigator's tree through
 * SessionSaver, using the folder-to-session-name map. The map is empty unless setNewSessionName is
 * called before execute.
 */
package org.tornenex.genee.application;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;

import org.tornenex.genee.io.persistence.SessionSaver;

public class Shutdown {

    /**
     * Starts as the shared immutable empty map, so saving without new session names passes no
     * entries.
     */
    private Map<GENEEFolderNode, String> nodeToSessionName = Collections.EMPTY_MAP;


    /*
     * performs graceful shutdown.
     */
    public void execute() {
        // Every Throwable here, including the JNLP service being unavailable, is swallowed so the
        // session save below still runs.
        try {
            SingleInstanceService singleInstanceService =
                    (SingleInstanceService) ServiceManager.lookup("javax.jnlp.SingleInstanceService");
            final Object listener = Application.getSingleInstanceListener();
            if (listener != null)
                singleInstanceService.removeSingleInstanceListener((SingleInstanceListener) listener);
        } catch (Throwable x) {
            // do nothing
        }

        try {
            TreeNavigator navigator = Application.getNavigator();
            // Nothing is saved when there is no navigator; an IOException is only printed, while
            // other exceptions propagate to the caller.
            if (navigator != null)
                SessionSaver.save(navigator.getRoot(), nodeToSessionName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setNewSessionName(Map<GENEEFolderNode, String> nodeToSessionName) {
        // Stores the caller's map as is; it is read by the next execute call.
        this.nodeToSessionName = nodeToSessionName;
    }
}

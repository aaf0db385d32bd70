/*
 * Receives ProjectEvent notifications from a Project it was registered with.
 */
package org.tornenex.genee.heatmap;

import java.util.EventListener;

public interface ProjectListener extends EventListener {

    void projectChanged(ProjectEvent e);
}

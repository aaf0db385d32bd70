/*
 * Check box ("Masked Rows" or "Masked Columns", initially checked). It is enabled only while the
 * current project's view mask for that axis is non-empty. Because the parent's value requires both
 * checked and enabled, an empty mask makes the value false.
 */
package org.tornenex.genee.gui.parameters;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;

public class ExcludeMaskedCheckBoxParameter extends CheckBoxParameter {
    private ProjectListener projectListener;
    private Project project;
    private boolean rows;

    public ExcludeMaskedCheckBoxParameter(final boolean rows) {
        super(rows ? "Masked Rows" : "Masked Columns", true);
        // Reacts only to the mask event for this box's axis. Any other project event is ignored.
        projectListener = new ProjectListener() {
            @Override
            public void projectChanged(ProjectEvent e) {
                if (rows && e.getType() == ProjectEvent.ROW_MASK_CHANGED) {
                    updateEnabled();
                } else if (!rows && e.getType() == ProjectEvent.COLUMN_MASK_CHANGED) {
                    updateEnabled();
                }
            }
        };
        this.rows = rows;
    }

    public void notifyHidden() {
        if (project != null) {
            project.removeProjectListener(projectListener);
        }
    }

    /**
     * Must be called before any mask event arrives, because updateEnabled reads the project field
     * set here. notifyHidden unregisters the listener.
     */
    public void notifyShowing() {
        project = Application.getProject();
        project.addProjectListener(projectListener);
        updateEnabled();
    }

    private void updateEnabled() {
        if (rows) {
            setEnabled(project.getViewRowMask().size() > 0);
        } else {
            setEnabled(project.getViewColumnMask().size() > 0);
        }
    }
}

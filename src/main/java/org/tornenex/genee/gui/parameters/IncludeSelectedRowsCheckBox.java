/*
 * Check box enabled only while the current project has selected rows and enableOverride is true.
 * Enablement is kept current through a listener on the row selection model between notifyShowing
 * and notifyHidden.
 */
package org.tornenex.genee.gui.parameters;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.SelectionEvent;
import org.tornenex.genee.heatmap.SelectionListener;

public class IncludeSelectedRowsCheckBox extends CheckBoxParameter implements InputParameter<Boolean> {
    /**
     * When false, the box stays disabled whatever the selection is.
     */
    private boolean enableOverride = true;
    private SelectionListener rowSelectionListener = new SelectionListener() {
        @Override
        public void valueChanged(SelectionEvent e) {
            updateSelectedRowsText();
        }
    };

    private Project project;

    public IncludeSelectedRowsCheckBox() {
        this(null, false);
    }

    public IncludeSelectedRowsCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public boolean isEnableOverride() {
        return enableOverride;
    }

    public void notifyHidden() {
        if (project != null) {
            project.getRowSelectionModel().removeSelectionListener(rowSelectionListener);
        }
    }

    public void notifyShowing() {
        updateSelectedRowsText();
        project = Application.getProject();
        if (project != null) {
            project.getRowSelectionModel().addSelectionListener(rowSelectionListener);
        }
    }

    /**
     * Reapplies enablement at once, so the change shows without waiting for a selection event.
     */
    public void setEnableOverride(boolean enableOverride) {
        this.enableOverride = enableOverride;
        updateSelectedRowsText();
    }

    /**
     * For example, 3 selected rows with enableOverride true enables the box. Zero rows, or no
     * project, disables it.
     */
    private void updateSelectedRowsText() {
        Project project = Application.getProject();
        int count = project == null ? 0 : project.getRowSelectionModel().getSelectionCount();
        setEnabled(count > 0 && enableOverride);
    }
}

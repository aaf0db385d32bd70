/*
 * Check box enabled only while the current project has at least one selected column. After
 * notifyShowing, it tracks column selection changes until notifyHidden.
 */
package org.tornenex.genee.gui.parameters;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.SelectionEvent;
import org.tornenex.genee.heatmap.SelectionListener;

public class IncludeSelectedColumnsCheckBox extends CheckBoxParameter {
    private SelectionListener columnSelectionListener = new SelectionListener() {
        @Override
        public void valueChanged(SelectionEvent e) {
            updateSelectedColumnsText();
        }
    };
    private Project project;

    public IncludeSelectedColumnsCheckBox(String text, boolean selected) {
        super(text, selected);
    }

    public void notifyHidden() {
        if (project != null) {
            project.removeColumnSelectionListener(columnSelectionListener);
        }
    }

    /**
     * Enablement is updated before registering. updateSelectedColumnsText looks up the project
     * itself, so this works even when no project exists.
     */
    public void notifyShowing() {
        updateSelectedColumnsText();
        project = Application.getProject();
        if (project != null) {
            project.addColumnSelectionListener(columnSelectionListener);
        }
    }

    /**
     * A missing project counts as zero selected columns, which disables the box.
     */
    private void updateSelectedColumnsText() {
        Project project = Application.getProject();
        int count = project == null ? 0 : project.getColumnSelectionModel().getSelectionCount();
        setEnabled(count > 0);
    }
}

/*
 * Menu action that clears the whole row or column mask of the project that is current when it
 * runs. The flag picks both the target and the label.
 */
package org.tornenex.genee.heatmap.menu.preprocess;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.TrackerUtil;

public class ResetMaskAction extends AbstractAction {

    boolean maskRows;

    public ResetMaskAction(boolean maskRows) {
        // For example, true gives the label "Clear Row Mask" and false gives "Clear Column Mask".
        super("Clear " + (maskRows ? "Row" : "Column") + " Mask");
        this.maskRows = maskRows;
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView(((String)getValue(Action.NAME)));

        Project p = Application.getProject();

        if (maskRows) {
            p.clearRowMask();
        } else {
            p.clearColumnMask();
        }
    }
}

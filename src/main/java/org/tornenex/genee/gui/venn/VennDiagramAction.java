/*
 * Menu or toolbar action that records a page view and opens a new Venn diagram window each time it
 * fires.
 */
package org.tornenex.genee.gui.venn;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.io.util.TrackerUtil;

public class VennDiagramAction extends AbstractAction {

    public VennDiagramAction() {
        super("Venn Diagram");
        putValue(Action.SMALL_ICON, IconManager.loadIcon("16x16/13537.sc_graphicfilterpopart.png"));
        putValue(Action.SHORT_DESCRIPTION, "Venn Diagram");
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView("Venn Diagram");
        // The instance is not kept, because the constructor shows the window itself.
        new VennDiagram();
    }
}

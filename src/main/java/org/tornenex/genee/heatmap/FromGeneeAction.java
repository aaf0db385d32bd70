/*
 * Puts the R command "z <- from.genee()" on the system clipboard for the user to paste into an R
 * session. The command depends on the R package named in the action's tooltip. No clipboard owner
 * is registered, so there is no callback when other content replaces it.
 */
package org.tornenex.genee.heatmap;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.tornenex.genee.gui.IconManager;
import org.tornenex.genee.io.util.TrackerUtil;

public class FromGeneeAction extends AbstractAction {
    public FromGeneeAction() {
        super("Load the selected data in GENE-E into R");
        putValue(SHORT_DESCRIPTION, "Load the selected data in GENE-E into R. Requires GENE.E Bioconductor package.");
        putValue(Action.SMALL_ICON, IconManager.loadIcon("16x16/Rlogo.png"));
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(Action.NAME));
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(new StringSelection("z <- from.genee()"), null);
    }
}

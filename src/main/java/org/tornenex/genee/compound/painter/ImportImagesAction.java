/*
 * Menu action labelled "Import Images…" that records a page view under that label, then opens a
 * new import dialog, which shows itself when constructed.
 */
package org.tornenex.genee.compound.painter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.tornenex.genee.io.util.TrackerUtil;

public class ImportImagesAction extends AbstractAction {
    public ImportImagesAction() {
        super("Import Images…");
    }

    public void actionPerformed(ActionEvent e) {
        TrackerUtil.trackPageView((String) getValue(AbstractAction.NAME));
        new ImportImageWindow();
    }
}

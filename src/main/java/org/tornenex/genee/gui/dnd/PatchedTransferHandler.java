package org.tornenex.genee.gui.dnd;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A TransferHandler whose createTransferable and exportDone are declared in this package, so that
 * DragHandler can call them when it runs a drag itself.
 */
public class PatchedTransferHandler extends TransferHandler {

    @Override
    protected Transferable createTransferable(JComponent c) {
        return super.createTransferable(c);
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        super.exportDone(source, data, action);
    }
}

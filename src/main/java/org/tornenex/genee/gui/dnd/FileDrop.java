/*
 * Registers an active, copy-only drop target on the component. Drags offering a Java file list are
 * accepted when they enter. On drop, the list is converted to a File array and passed to the
 * listener, and only then is the drop reported complete.
 */
package org.tornenex.genee.gui.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Makes a component accept files dropped on it from outside and hands them to a listener. The
 * component's previous drop target is replaced.
 */
public class FileDrop {

    public interface Listener {
        void filesDropped(File[] files);
    }

    public FileDrop(Component c, final Listener listener) {
        // Constructing the DropTarget with the component installs it as that component's drop
        // target; true makes it active at once.
        new DropTarget(c, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent e) {
                if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    e.acceptDrag(DnDConstants.ACTION_COPY);
                } else {
                    e.rejectDrag();
                }
            }

            @Override
            public void drop(DropTargetDropEvent e) {
                if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    e.rejectDrop();
                    return;
                }
                e.acceptDrop(DnDConstants.ACTION_COPY);
                // Any failure here, including an exception thrown by the listener, is printed and
                // reported as an unsuccessful drop.
                try {
                    List<?> files = (List<?>) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(files.toArray(new File[0]));
                    e.dropComplete(true);
                } catch (Exception x) {
                    x.printStackTrace();
                    e.dropComplete(false);
                }
            }
        }, true);
    }
}

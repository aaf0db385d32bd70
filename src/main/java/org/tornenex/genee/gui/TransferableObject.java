package org.tornenex.genee.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries an object by reference within this JVM. Any flavour of MIME type
 * "application/x-java-jvm-local-objectref", with or without a class parameter, gets the object
 * itself.
 */
public class TransferableObject<T> implements Transferable {
    private static final DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
            + ";class=java.lang.Object", null);

    private T data;

    public TransferableObject(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return data;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.isMimeTypeEqual(DataFlavor.javaJVMLocalObjectMimeType);
    }
}

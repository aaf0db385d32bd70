/*
 * Shows one draggable label per metadata vector of a dataset's rows or columns, stacked in a
 * scrollable column. setDataset stores the dataset and rebuilds the panel. Each label's drag
 * handler wraps its vector, oriented by the rows flag through VectorUtil.asOrientedVector, in a
 * TransferableObject with a move action.
 */
package org.tornenex.genee.gui.grid;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tornenex.genee.gui.TransferableObject;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.dnd.DragHelper;
import org.tornenex.genee.gui.dnd.PatchedTransferHandler;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class AttributesVerticalDragComponent {
    private Dataset dataset;
    private JPanel panel;
    private JScrollPane scrollPane;
    /**
     * True lists row metadata and orients dragged vectors as rows; false does the same for
     * columns.
     */
    private boolean rows;

    public AttributesVerticalDragComponent(boolean rows) {
        this.rows = rows;

        panel = new JPanel();
        scrollPane = UIUtil.createNoBorderScrollPane(panel);
    }

    public Component getComponent() {
        return scrollPane;
    }

    /**
     * The dataset must be non-null, because rebuild reads its metadata at once.
     */
    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
        rebuild();
    }

    private JComponent createDraggableComponent(final Vector column) {
        JComponent c = new JLabel(column.getName());

        new DragHelper(c, new PatchedTransferHandler() {
            protected Transferable createTransferable(JComponent c) {

                return new TransferableObject<Vector>(VectorUtil.asOrientedVector(column, rows));
            }

        }, DnDConstants.ACTION_MOVE);
        return c;
    }

    private void rebuild() {
        // Layout rows come from createStringForFormLayout with height equal to the count plus 1,
        // and labels go in rows 3, 5, 7 and so on. Example: two vectors give height 3 and labels
        // at rows 3 and 5.
        MetadataModel metadata = rows ? dataset.getRowMetadata() : dataset.getColumnMetadata();
        int height = 1 + metadata.getMetadataCount();
        // removeAll runs first, so a new dataset replaces the old labels.
        panel.removeAll();
        panel.setLayout(new FormLayout(
                "p",
                UIUtil.createStringForFormLayout("1px", "p", height)));

        CellConstraints cc = new CellConstraints();

        int formRowIndex = 3;

        for (int i = 0; i < metadata.getMetadataCount(); i++) {
            Vector v = metadata.get(i);

            JComponent c = createDraggableComponent(v);

            panel.add(c, cc.xy(1, formRowIndex));
            formRowIndex += 2;
        }

        panel.setMinimumSize(new Dimension());
    }

}

/*
 * Builds a legend of category metadata for either rows or columns: for each category vector a name
 * heading, then one colored box label per distinct value, two to a line. Colors come from the
 * project's row or column color model, and the vectors from the original dataset rather than the
 * sorted, filtered one. Nothing is laid out until setProject receives a non-null project.
 */
package org.tornenex.genee.category;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.tornenex.genee.gui.ColorByIcon;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.util.Formatter;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.matrix.Vector;
import org.tornenex.genee.matrix.VectorUtil;

public class CategoryLegend extends JPanel {

    private MetadataModel metadata;
    private VectorColorModel colorModel;
    private boolean rows;
    /**
     * Pixel size of each color box; value labels use it as font size and headings one point
     * larger.
     */
    private int boxSize;


    public CategoryLegend(boolean rows, int boxSize) {
        this.rows = rows;
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        setBackground(Color.WHITE);
        this.boxSize = boxSize;



    }

    /**
     * A null project leaves the legend as it is.
     */
    public void setProject(Project project) {

        if (project != null) {
            this.colorModel = rows ?
                    project.getRowColorModel() :
                    project.getColumnColorModel();
            metadata = MetadataUtil.getCategoryColumns(rows ?
                    project.getOriginalDataset().getRowMetadata() :
                    project.getOriginalDataset().getColumnMetadata());

            _update();
        }
    }


    private void _update() {

        if (colorModel == null) return;

        // Two growable content columns separated by a 6px gap; rows are appended as content is
        // added.
        FormLayout fl = new FormLayout(UIUtil.rep("p:g", 2, ", 6px, "));
        setLayout(fl);

        CellConstraints cc = new CellConstraints();

        for (int i = 0; i < metadata.getMetadataCount(); i++) {

            Vector metadataColumn = metadata.get(i);
            Set<Object> possibleValues = VectorUtil.getValues(metadataColumn);

            if (metadataColumn.getName() != null) {

                JLabel label = new JLabel(metadataColumn.getName());
                label.setFont(label.getFont().deriveFont((float) (boxSize + 1)));

                fl.appendRow(UIUtil.decodeRowSpec("p:g"));
                // The heading gets its own new row spanning both columns.
                add(label, cc.xyw(1, fl.getRowCount(), fl.getColumnCount()));

            }

            // Rows of boxes
            int column = 1;
            for (Object value : possibleValues) {

                String text = Formatter.toString(value);
                Color color = colorModel.getMappedValue(metadataColumn, value);

                JLabel label = new JLabel(text);
                label.setFont(label.getFont().deriveFont((float) (boxSize)));
                label.setIcon(new ColorByIcon(color, boxSize));


                // column cycles 1, 3, 1, skipping the gap at column 2, and each value placed in
                // column 1 opens a new row; e.g. three values fill columns 1 and 3 of one row,
                // then column 1 of the next.
                if (column == 1) {
                    // Start a new row
                    fl.appendRow(UIUtil.decodeRowSpec("p:g"));
                }

                add(label, cc.xy(column, fl.getRowCount()));
                column +=2;
                if (column > 3) column = 1;
            }


        }
        revalidate();
        repaint();
    }
}

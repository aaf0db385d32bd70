/*
 * Shows one right-aligned label per column-metadata entry, stacked from the bottom up, each with
 * an optional sort icon and a shared mouse listener that sorts, groups or opens a popup. Attaching
 * a project registers a listener that, on a null event or a column change, refetches the metadata
 * filtered by the key and rebuilds the labels. Subclasses give each row's pixel height through
 * getSize, where -1 lets the layout use the label's preferred height. Until setProject receives a
 * project the panel stays empty, because layoutLabels removes all labels and stops while the model
 * or project is null.
 */
package org.tornenex.genee.category;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.icons.IconsFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.heatmap.ProjectEvent;
import org.tornenex.genee.heatmap.ProjectListener;
import org.tornenex.genee.heatmap.ProjectSortKey;
import org.tornenex.genee.heatmap.SortKeys;
import org.tornenex.genee.heatmap.SortOrder;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.MetadataModel;
import org.tornenex.genee.matrix.MetadataUtil;
import org.tornenex.genee.table.IconAdapter;
import org.tornenex.genee.table.SortingHelper;

public abstract class AbstractColumnHeaderPanel extends JPanel {

    /**
     * Appended under each label's name as the second line of its HTML tooltip.
     */
    public static final String TOOL_TIP = "Click to sort. Shift-click to sort multiple columns simultaneously. Alt-click to group.";

    /**
     * Column metadata filtered by metadataKey; it is assigned only inside the project listener, so
     * it stays null until a project is set.
     */
    private MetadataModel metadataModel;
    protected Project project;
    private ProjectListener projectListener;
    private MouseAdapter mouseListener;

    private Object metadataKey;
    private boolean showSortIcon = true;

    public AbstractColumnHeaderPanel(HeatMapPanel heatMapPanel, Object key) {

        metadataKey = key;

        setMinimumSize(new Dimension());
        setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        // A null event is treated like a column change, which setProject relies on to force the
        // first build.
        projectListener = new ProjectListener() {
            @Override
            public void projectChanged(ProjectEvent e) {

                if (e == null || e.isColumnChanged()) {
                    metadataModel = getModel();
                    layoutLabels();
                }
            }
        };

        // One listener instance is shared by the panel and every label; a label's row is told
        // apart through its METADATA_INDEX client property.
        mouseListener = new ColumnHeaderMouseListener(heatMapPanel, key);
        addMouseListener(mouseListener);
    }

    /**
     * Pixel height of the metadata row at index, or -1 for the label's preferred height; the same
     * value also sets the font size and the icon scaling.
     */
    public abstract int getSize(int index);

    /**
     * Gives the highlight color to each label whose METADATA_INDEX equals the argument and black
     * to the rest; -1 matches no label index, so it turns all labels black.
     */
    public void setBoldedMetadataIndex(int boldedMetadataIndex) {
        int cc = getComponentCount();
        for (int i = 0; i < cc; i++) {
            JComponent c = (JComponent) getComponent(i);
            Integer metadataIndex = (Integer) c.getClientProperty(ColumnHeaderMouseListener.METADATA_INDEX);
            if (metadataIndex != null && metadataIndex == boldedMetadataIndex) {
                c.setForeground(UIUtil.HIGHLIGHT_COLOR);
            } else {
                c.setForeground(Color.BLACK);
            }
        }
    }

    /**
     * Moves the listener from the old project to the new one and then calls it directly, so the
     * labels reflect the new project at once.
     */
    public void setProject(Project project) {
        if(this.project != null) {
            this.project.removeProjectListener(projectListener);
        }
        this.project = project;
        if (this.project != null) {
            this.project.addProjectListener(projectListener);
            projectListener.projectChanged(null);
        }
    }

    public void setShowSortIcon(boolean showSortIcon) {
        this.showSortIcon = showSortIcon;
        layoutLabels();
    }

    /**
     * Rebuilds every label from scratch; the shared listener is detached first so the discarded
     * labels no longer hold it.
     */
    protected void layoutLabels() {

        int componentCount = getComponentCount();
        for (int i = 0; i < componentCount; i++) {
            getComponent(i).removeMouseListener(mouseListener);
        }
        
        removeAll();

        if (metadataModel == null || project == null) return;

        int count = metadataModel.getMetadataCount();

        // Row spec is a 1px spacer, one bottom-aligned row per entry, then another 1px spacer;
        // e.g. two entries of size 10 give "1px, b:10px:none, b:10px:none, 1px", and size -1 gives
        // "b:p" for that entry.
        StringBuilder rowString = new StringBuilder("1px");
        for (int i = 0; i < count; i++) {
            rowString.append(", ");
            rowString.append("b:");
            int size = getSize(i);
            if (size != -1) {
                rowString.append(size);
                rowString.append("px:none");
            } else {
                rowString.append("p");
            }
        }
        rowString.append(", 1px");

        // A single right-aligned column that grows to fill the width.
        setLayout(new FormLayout("right:p:g:bottom", rowString.toString()));

        List<? extends ProjectSortKey> sortKeys = project.getColumnSortKeys();
        if (sortKeys == null) {
            sortKeys = Collections.emptyList();
        }

        CellConstraints cc = new CellConstraints();
        int i=0;
        // Labels fill rows from the bottom up: with count 3, index 0 goes to form row 4 just above
        // the closing spacer and index 2 to row 2 just below the opening one.
        int cy = count + 1;
        while (i < count) {

            JLabel label = new JLabel(metadataModel.get(i).getName());
            label.putClientProperty(ColumnHeaderMouseListener.METADATA_INDEX, i);

            label.setToolTipText("<html>" + metadataModel.get(i).getName() + "<br>" + TOOL_TIP);

            String fontName = UIUtil.getFontName();

            // Font is one point below the row height, capped at 16; e.g. size 10 gives 9pt and
            // size 20 gives 16pt, while -1 keeps the label's default size.
            int fontSize = getSize(i) != -1 ? getSize(i) - 1 : label.getFont().getSize();
            label.setFont(new Font(fontName, Font.PLAIN, Math.min(16, fontSize)));


            label.setHorizontalTextPosition(SwingConstants.RIGHT);
            label.addMouseListener(mouseListener);


            Icon icon = null;


            // The lookup key carries only the name with UNSORTED order, so indexOf finds the
            // project's key for this column only if key equality ignores the order; without a
            // match the UNSORTED key is passed on for the icon.
            if(showSortIcon) {
                //Find the first sort key that pertains to this column

                int sortIndex = sortKeys.indexOf(
                        new SortKeys.VectorSortKey(
                                metadataModel.get(i).getName(),
                                SortOrder.UNSORTED,
                                false));
                ProjectSortKey sortKey = sortIndex != -1 ?
                        sortKeys.get(sortIndex) :
                        new SortKeys.VectorSortKey(
                                metadataModel.get(i).getName(),
                                SortOrder.UNSORTED,
                                false);

                icon = SortingHelper.getIcon(project.getColumnSortKeys(), sortKey);
            }

            // Icons taller than the row are scaled to the row height keeping their aspect ratio;
            // e.g. a 16x16 icon in a 10px row becomes 10x10. An icon that is not an ImageIcon is
            // cast to IconAdapter and its wrapped ImageIcon used.
            if(icon != null && icon.getIconHeight() > getSize(i)) {

                ImageIcon imageIcon = null;

                if (icon instanceof ImageIcon) {
                    imageIcon = (ImageIcon) icon;
                } else {
                    imageIcon = new ImageIcon(((ImageIcon) ((IconAdapter) icon).getIcon()).getImage());
                }

                icon = IconsFactory.getScaledImage(label, imageIcon,
                        icon.getIconWidth() * getSize(i) / icon.getIconHeight(), getSize(i));
            }

            label.setIcon(icon);


            add(label, cc.xy(1, cy));
            i++;
            cy--;
        }

        // Needed so the new FormLayout and children are laid out and painted.
        revalidate();
        repaint();


    }

    /**
     * Reads the sorted, filtered dataset, so the labels follow the current column order and
     * filters; it needs a non-null project.
     */
    public MetadataModel getModel() {

        Dataset dataset = project.getSortedFilteredDataset();
        MetadataModel model = MetadataUtil.filter(
                dataset.getColumnMetadata(),
                metadataKey);
        return model;
    }
}

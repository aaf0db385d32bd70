/*
 * Builds the right-click menu for one row or column metadata vector into a menu the caller
 * supplies. The menu holds display toggles, chart styles, a data type choice, a discrete flag,
 * delete and a link to the annotation editor. Each toggle writes a property on the vector at
 * popupColumn. Every item that changes data then fires the project's row or column metadata event,
 * chosen by the rows flag, so views can refresh. With a negative popupColumn only the annotation
 * editor item is added.
 */
package org.tornenex.genee.category;

import chemaxon.struc.Molecule;

import com.google.common.base.Objects;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.gui.ButtonGroupHelper;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.actions.MetadataDataType;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.DatasetUtil;
import org.tornenex.genee.matrix.MetadataModel;

public class MetadataPopup {
    /**
     * Client property key that ties each data type menu item to its MetadataDataType, so one
     * shared listener can tell which type was picked.
     */
    private static final String TYPE = "org.tornenex.genee.type";
    /**
     * Index into metadataModel of the vector the popup was opened on; a negative value means no
     * specific vector.
     */
    private int popupColumn;
    private Project project;
    private JPopupMenu popupMenu;
    /**
     * True for row metadata; it picks which project event is fired and which annotation edit
     * action opens.
     */
    private boolean rows;
    private MetadataModel metadataModel;
    private HeatMapPanel heatMapPanel;

    public MetadataPopup(HeatMapPanel heatMapPanel, Project project, MetadataModel metadataModel, int columnIndex, JPopupMenu popupMenu, boolean rows) {
        this.heatMapPanel = heatMapPanel;
        this.popupColumn = columnIndex;
        this.project = project;
        this.metadataModel = metadataModel;
        this.popupMenu = popupMenu;
        this.rows = rows;

        // The passed-in menu is filled at once in the constructor, so it must be empty or the new
        // items are appended after what it already holds.
        buildMenu(true);
    }

    private void buildMenu(boolean enableDelete) {
        // Every item in this block reads metadataModel.get(popupColumn), so the block runs only
        // for a real index.
        if (popupColumn >= 0) {
            // A disabled item that serves as a title showing the vector's name.
            JMenuItem menuItem = new JMenuItem(metadataModel.get(popupColumn).getName());
            menuItem.setEnabled(false);
            popupMenu.add(menuItem);
            popupMenu.addSeparator();

            JMenu displayMenu = new JMenu("Display");

            displayMenu.add(createCheckBoxMenuItem("Color", "Color Visible", Boolean.TRUE, null));
            displayMenu.add(createCheckBoxMenuItem("Text", "Text Visible", Boolean.TRUE, null));
            // "Text Color" also writes its value to "Text Visible", so checking it turns text on
            // too, and unchecking it clears text visibility as well.
            displayMenu.add(createCheckBoxMenuItem("Text Color", "Text Color Visible", Boolean.TRUE, new Object[] {"Text Visible"}));
            displayMenu.add(createCheckBoxMenuItem("Tooltip", "Tooltip Visible", Boolean.TRUE, null));

            JMenu showChartMenu = new JMenu("Chart");
            // "(None)" has a null selected value, so it starts checked when "Chart Style" is
            // unset, and clicking it stores null either way. The chart items are separate check
            // boxes, so the last one clicked decides the stored style, and unchecking any of them
            // clears it.
            showChartMenu.add(createCheckBoxMenuItem("(None)", "Chart Style", null, null));
            showChartMenu.add(createCheckBoxMenuItem("Bar", "Chart Style", Integer.valueOf(64), null));
            showChartMenu.add(createCheckBoxMenuItem("Line", "Chart Style", Integer.valueOf(2), null));
            showChartMenu.add(createCheckBoxMenuItem("Point", "Chart Style", Integer.valueOf(4), null));

            displayMenu.add(showChartMenu);

            Class<?> columnClass = metadataModel.get(popupColumn).getColumnClass();
            // Chart styles are offered only when the column's class is a Number type.
            showChartMenu.setEnabled(Number.class.isAssignableFrom(columnClass));

            popupMenu.add(displayMenu);
            popupMenu.addSeparator();

            JMenu dataTypeMenu = new JMenu("Data Type");
            // Converts the column only when the picked type's class differs from the current
            // column class, so picking the current type does nothing.
            ActionListener dataTypeListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
                    MetadataDataType newMetadataType = (MetadataDataType) source.getClientProperty(TYPE);
                    Class<?> newClass = MetadataDataType.getClass(newMetadataType);
                    if (!newClass.equals(metadataModel.get(popupColumn).getColumnClass())) {
                        try {
                            // If the conversion throws IllegalArgumentException, no event is fired
                            // and the message is shown over the focused component.
                            DatasetUtil.changeDataType(project, rows, metadataModel.getColumnName(popupColumn), newMetadataType);
                            if (rows) {
                                project.fireRowMetadataChanged();
                            } else {
                                project.fireColumnMetadataChanged();
                            }
                        } catch (IllegalArgumentException x) {
                            UIUtil.showErrorDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), x.getMessage());
                        }
                    }
                }
            };

            ButtonGroupHelper buttonGroup = new ButtonGroupHelper();

            // Each data type item starts checked when the column's current class is assignable to
            // that type's class.
            JCheckBoxMenuItem textDataType = buttonGroup.createCheckBoxMenuItem(MetadataDataType.TEXT.toString(), String.class.isAssignableFrom(columnClass));
            textDataType.putClientProperty(TYPE, MetadataDataType.TEXT);
            textDataType.addActionListener(dataTypeListener);

            dataTypeMenu.add(textDataType);

            JCheckBoxMenuItem numberDataType = buttonGroup.createCheckBoxMenuItem(MetadataDataType.NUMBER.toString(), Number.class.isAssignableFrom(columnClass));
            numberDataType.putClientProperty(TYPE, MetadataDataType.NUMBER);
            numberDataType.addActionListener(dataTypeListener);

            dataTypeMenu.add(numberDataType);

            JCheckBoxMenuItem urlDataType = buttonGroup.createCheckBoxMenuItem(MetadataDataType.URL.toString(), URL.class.isAssignableFrom(columnClass));
            urlDataType.putClientProperty(TYPE, MetadataDataType.URL);
            urlDataType.addActionListener(dataTypeListener);

            dataTypeMenu.add(urlDataType);

            JCheckBoxMenuItem dateDataType = buttonGroup.createCheckBoxMenuItem(MetadataDataType.DATE.toString(), Date.class.isAssignableFrom(columnClass));
            dateDataType.putClientProperty(TYPE, MetadataDataType.DATE);
            dateDataType.addActionListener(dataTypeListener);

            dataTypeMenu.add(dateDataType);

            // The molecule type is offered only when UserUtil.isBroadUser() returns true.
            if (UserUtil.isBroadUser()) {
                JCheckBoxMenuItem moleculeDataType = buttonGroup.createCheckBoxMenuItem(MetadataDataType.MOLECULE.toString(), Molecule.class.isAssignableFrom(columnClass));
                moleculeDataType.putClientProperty(TYPE, MetadataDataType.MOLECULE);
                moleculeDataType.addActionListener(dataTypeListener);

                dataTypeMenu.add(moleculeDataType);
            }

            popupMenu.add(dataTypeMenu);

            // "Discrete Key" is the flag DefaultVectorColorModel reads to choose between palette
            // colors and a continuous heat map scheme.
            JMenuItem discreteMenuItem = createCheckBoxMenuItem("Discrete", "Discrete Key", Boolean.TRUE, null);
            // Enabled only for numeric columns.
            discreteMenuItem.setEnabled(Number.class.isAssignableFrom(columnClass));
            popupMenu.add(discreteMenuItem);

            popupMenu.addSeparator();

            JMenuItem delete = new JMenuItem("Delete");
            delete.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // After the user confirms, the vector is removed by index, and the metadata
                    // event tells listeners that the indices have shifted.
                    if (UIUtil.showOkCancelDialog(popupMenu, "Are you sure you want to delete " + metadataModel.get(popupColumn).getName() + "?", "")) {
                        metadataModel.remove(popupColumn);
                        if (rows) {
                            project.fireRowMetadataChanged();
                        } else {
                            project.fireColumnMetadataChanged();
                        }
                    }
                }
            });
            // The constructor always passes true here.
            delete.setEnabled(enableDelete);
            popupMenu.add(delete);
            popupMenu.addSeparator();
        }

        String text = popupColumn >= 0 ? ("More Options") : ("Edit " + (rows ? "Row" : "Column") + " Annotations");
        popupMenu.add(new AbstractAction(text + "\u2026") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (rows) {
                    // Passes the event on to the editor kit's action, so both entry points open
                    // the same editor.
                    heatMapPanel.getHeatMapEditorKit().getEditRowAnnotationsAction().actionPerformed(e);
                } else {
                    heatMapPanel.getHeatMapEditorKit().getEditColumnAnnotationsAction().actionPerformed(e);
                }
            }
        });
    }

    /**
     * The item starts checked when the vector's property under key equals selectedValue;
     * Objects.equal treats two nulls as equal. A click stores selectedValue when checked, or null
     * when unchecked, under key and each additional key for every selected index. It then fires
     * one metadata event.
     */
    private JMenuItem createCheckBoxMenuItem(String text, final Object key, final Object selectedValue, final Object[] additionalKeys) {
        final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(text, Objects.equal(selectedValue, metadataModel.get(popupColumn).getProperty(key)));
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] selection = getSelectedIndices();
                for (int index : selection) {
                    metadataModel.get(index).setProperty(key, menuItem.isSelected() ? selectedValue : null);
                    if (additionalKeys != null) {
                        for (Object additionalKey : additionalKeys) {
                            metadataModel.get(index).setProperty(additionalKey, menuItem.isSelected() ? selectedValue : null);
                        }
                    }
                }

                if (rows) {
                    project.fireRowMetadataChanged();
                } else {
                    project.fireColumnMetadataChanged();
                }
            }
        });
        return menuItem;
    }

    /**
     * Holds only popupColumn, so each toggle changes exactly one vector.
     */
    private int[] getSelectedIndices() {
        return new int[]{popupColumn};
    }

}

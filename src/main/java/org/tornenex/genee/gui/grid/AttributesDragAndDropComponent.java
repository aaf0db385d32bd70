/*
 * Builds a docked panel where grouping values are dropped into a Columns list, a Rows list and any
 * extra lists, beside frames of draggable column and row metadata, legends and an optional
 * bottom-left view. The constructor creates the docking manager (not when headless), the two
 * grouping panels and the annotation frames. Changes to the two grouping panels go to the abstract
 * notifyGroupColumnsByChanged and notifyGroupRowsByChanged. setAdditionalDropListPanels,
 * setLegends and setBottomLeftComponent must come before buildUI, which reads them to add frames,
 * load the layout and hide the legends. setAdditionalDropListPanelVisible needs buildUI to have
 * run.
 */
package org.tornenex.genee.gui.grid;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.tornenex.genee.gui.FormBuilder;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.matrix.Dataset;
import org.tornenex.genee.matrix.Vector;

public abstract class AttributesDragAndDropComponent {
    public static final String COLUMNS_DRAG_OWNER_NAME = "Columns";
    public static final String ROWS_DRAG_OWNER_NAME = "Rows";
    public static final Class<?>[] ACCEPT_DROP_TYPES = new Class[]{DragDropComponent.class, Vector.class};
    private DropListPanel columnsDropListPanel;
    private DropListPanel rowsDropListPanel;
    private AttributesVerticalDragComponent columnAnnotationsDragPanel;
    private AttributesVerticalDragComponent rowAnnotationsDragPanel;
    /**
     * Empty arrays by default, so buildUI works when the setters were never called.
     */
    private DropListPanel[] additionalDropListPanels = new DropListPanel[0];
    private JComponent[] legends = new JComponent[0];
    private Component bottomLeftComponent;
    private DockableHolderPanel dockableHolderPanel;
    private DockingManager dockingManager;
    /**
     * Parallel to legends: buildUI uses legendNames[i] as the title for legends[i].
     */
    private String[] legendNames;
    /**
     * Shares label objects with dropListPanelLabels from index 2 on, so entry k here belongs to
     * additionalDropListPanels[k].
     */
    private JLabel[] additionalDropListPanelLabels;
    private ArrayList<DropListPanel> dropListPanels;
    /**
     * Same indices as legends; an entry is null where its legend was null or no docking manager
     * exists.
     */
    private DockableFrame[] legendFrames;
    /**
     * Requested visibility flags, kept so buildUI can apply a value set before the panels were
     * laid out.
     */
    private boolean rowsDropListPanelVisible = true;
    private boolean columnsDropListPanelVisible = true;
    private DockableFrame columnAnnotationsDragWindow;
    private DockableFrame rowAnnotationsDragWindow;
    private String bottomLeftTitle;
    /**
     * Index 0 is the Columns label and 1 the Rows label, matching the order buildUI adds the
     * panels.
     */
    private JLabel[] dropListPanelLabels;
    private FormBuilder dropListPanelFormBuilder;


    /**
     * When headless, no holder panel or docking manager exists and getComponent returns null; the
     * annotation frames are still created but not added.
     */
    public AttributesDragAndDropComponent(Class<?>[] acceptDropTypes) {
        if (!GraphicsEnvironment.isHeadless()) {
            dockableHolderPanel = new DockableHolderPanel();
            dockableHolderPanel.setMinimumSize(new Dimension());
            dockingManager = dockableHolderPanel.getDockingManager();
            configureDockingManager(dockingManager);
        }


        // The rows and columns panels differ only in owner name and which abstract notify method
        // they call. Both build DragDropButton items with no menu customizer and ignore the
        // up-down flag.
        rowsDropListPanel = new DropListPanel(acceptDropTypes, false, true, null, ROWS_DRAG_OWNER_NAME) {
            public void notifyChanged(String sourceOwnerName, String destOwnerName) {
                notifyGroupRowsByChanged(sourceOwnerName, destOwnerName);
            }

            // Re-sets the owner while keeping the button's data and menu customizer.
            public void setOwner(DragDropComponent dragDropButton, DragOwner owner) {
                dragDropButton.setOwner(dragDropButton.getData(), owner, dragDropButton.getMenuCustomizer());

            }

            protected DragDropComponent createDragDropComponent(Object transferData, DragOwner ownerName, boolean offersForUpDownMovement) {
                return new DragDropButton(transferData, ownerName, null);
            }
        };

        columnsDropListPanel = new DropListPanel(acceptDropTypes, false, true, null, COLUMNS_DRAG_OWNER_NAME) {
            public void notifyChanged(String sourceOwnerName, String destOwnerName) {
                notifyGroupColumnsByChanged(sourceOwnerName, destOwnerName);
            }

            public void setOwner(DragDropComponent dragDropButton, DragOwner owner) {
                dragDropButton.setOwner(dragDropButton.getData(), owner, dragDropButton.getMenuCustomizer());
            }

            protected DragDropComponent createDragDropComponent(Object transferData, DragOwner ownerName, boolean offersForUpDownMovement) {
                return new DragDropButton(transferData, ownerName, null);
            }
        };

        columnAnnotationsDragPanel = new AttributesVerticalDragComponent(false);
        rowAnnotationsDragPanel = new AttributesVerticalDragComponent(true);

        // Both annotation frames use side 8 and are ordered by index 0 and 1.
        columnAnnotationsDragWindow = createDockableFrame(8, 0, "Column Annotations", columnAnnotationsDragPanel.getComponent());
        rowAnnotationsDragWindow = createDockableFrame(8, 1, "Row Annotations", rowAnnotationsDragPanel.getComponent());

        if (dockingManager != null) {
            dockingManager.addFrame(columnAnnotationsDragWindow);
            dockingManager.addFrame(rowAnnotationsDragWindow);
        }
    }

    /**
     * Reads the additional panels, legends and bottom-left component only here, so their setters
     * must be called first.
     */
    public void buildUI() {
        dropListPanels = new ArrayList<DropListPanel>();

        dropListPanels.add(columnsDropListPanel);
        // Applies the flag saved by setColumnsDropListPanelVisible, which may have been called
        // before this.
        columnsDropListPanel.getComponent().setVisible(columnsDropListPanelVisible);

        dropListPanels.add(rowsDropListPanel);
        rowsDropListPanel.getComponent().setVisible(rowsDropListPanelVisible);

        dropListPanels.addAll(Arrays.asList(additionalDropListPanels));

        dropListPanelLabels = new JLabel[dropListPanels.size()];
        int labelCount = dropListPanels.size();
        for (int i = 0; i < labelCount; i++) {
            dropListPanelLabels[i] = new JLabel(dropListPanels.get(i).getDragOwnerName() + ":");
        }

        // With no extra panels the loop from 2 to 2 does nothing. With two, dropListPanels has 4
        // entries and labels 2 and 3 become entries 0 and 1 here.
        additionalDropListPanelLabels = new JLabel[additionalDropListPanels.length];
        int additionalStart = dropListPanels.size();
        for (int i = 2; i < additionalStart; i++) {
            additionalDropListPanelLabels[i - 2] = dropListPanelLabels[i];
        }

        dropListPanelFormBuilder = new FormBuilder();

        int panelCount = dropListPanels.size();
        for (int i = 0; i < panelCount; i++) {
            dropListPanelFormBuilder.nextRowNoSpace();
            dropListPanelFormBuilder.addFirstColumn(dropListPanelLabels[i]);
            Component c = (dropListPanels.get(i)).getComponent();

            // Ties each label to its panel through setLabelFor.
            dropListPanelLabels[i].setLabelFor(c);
            dropListPanelFormBuilder.add(c);
        }

        if (dockingManager != null) {
            // The form sits in a scroll pane in the View frame at side 4, index 0; legend frames
            // follow on the same side from index 1.
            dockingManager.addFrame(createDockableFrame(4, 0, "View", UIUtil.createNoBorderScrollPane(dropListPanelFormBuilder.getPanel())));
        }


        // A zero minimum size lets the dock shrink the form panel.
        dropListPanelFormBuilder.getPanel().setMinimumSize(new Dimension());

        legendFrames = new DockableFrame[0];
        if (legends.length > 0) {
            legendFrames = new DockableFrame[legends.length];
            for (int i = 0; i < legends.length; i++) {
                JComponent legend = legends[i];
                if (legend != null) {
                    if (dockingManager != null) {
                        // The frame is created empty and then filled, because the scroll pane's
                        // listener needs the frame.
                        DockableFrame frame = createDockableFrame(4, i + 1, legendNames[i], null);
                        JScrollPane sp = createScrollPane(legend, frame);
                        frame.getContentPane().add(sp);

                        dockingManager.addFrame(frame);
                        legendFrames[i] = frame;
                    }
                }
            }
        }

        if (bottomLeftComponent != null) {

            if (dockingManager != null) {
                DockableFrame f = createDockableFrame(2, 0, bottomLeftTitle, bottomLeftComponent);
                dockingManager.addFrame(f);
            }
        }

        if (dockingManager != null) {
            // The layout is loaded only after every frame was added. Afterwards each legend frame
            // is hidden, so legends start hidden until setAdditionalDropListPanelVisible or the
            // legend's shown event reveals them.
            dockingManager.loadLayoutData();

            for (int i = 0; i < legends.length; i++) {
                if (legendFrames[i] != null) {
                    legendFrames[i].getDockingManager().hideFrame(legendFrames[i].getKey());
                }
            }
        }
    }


    /**
     * Headless instances have no docking manager to release.
     */
    public void dispose() {
        if (dockingManager != null) {
            dockingManager.removeAllFrames();
            dockingManager.dispose();
        }
    }

    protected abstract void notifyGroupColumnsByChanged(String sourceOwnerName, String destOwnerName);

    protected abstract void notifyGroupRowsByChanged(String sourceOwnerName, String destOwnerName);

    public Component getComponent() {
        return dockableHolderPanel;
    }

    public List<Object> getDroppedGroupColumnsByData() {
        // A hidden panel counts as empty, so a hidden grouping never reaches callers.
        return columnsDropListPanel.getComponent().isVisible() ? columnsDropListPanel.getDroppedData() : Collections.emptyList();
    }

    public List<Object> getDroppedGroupRowsByData() {
        return rowsDropListPanel.getComponent().isVisible() ? rowsDropListPanel.getDroppedData() : Collections.emptyList();
    }

    public void setAdditionalDropListPanels(DropListPanel[] additionalDropListPanels) {
        // Null becomes an empty array, so buildUI's loops still work.
        if (additionalDropListPanels == null) {
            additionalDropListPanels = new DropListPanel[0];
        }
        this.additionalDropListPanels = additionalDropListPanels;
    }

    /**
     * The index must fit both the additional panels and the legends array, since legendFrames has
     * legends.length entries. The legend frame is shown only when visible is true and the legend
     * component is visible itself.
     */
    public void setAdditionalDropListPanelVisible(int index, boolean visible) {
        additionalDropListPanels[index].getComponent().setVisible(visible);
        additionalDropListPanelLabels[index].setVisible(visible);

        DockableFrame legendFrame = legendFrames[index];
        if (legendFrame == null) {
            return;
        }
        boolean legendVisible = visible && legends[index].isVisible();
        if (legendVisible) {
            legendFrame.getDockingManager().showFrame(legendFrame.getKey());
        } else {
            legendFrame.getDockingManager().hideFrame(legendFrame.getKey());
        }
    }

    public void setBottomLeftComponent(Component c, String title) {
        bottomLeftComponent = c;
        bottomLeftTitle = title;
    }

    public void setBottomLeftComponentVisible(boolean visible) {
        // createDockableFrame uses the title as the frame key, so the title finds the frame; with
        // no title set nothing happens. Calls dockingManager directly, so it needs a non-headless
        // instance.
        if (bottomLeftTitle != null) {
            if (visible) {
                dockingManager.showFrame(bottomLeftTitle);
            } else {
                dockingManager.hideFrame(bottomLeftTitle);
            }
        }
    }

    public void setColumnAnnotationsDragPanelVisible(boolean visible) {
        if (visible) {
            // Goes through the frame's own docking manager, which it gained when the constructor
            // added it.
            columnAnnotationsDragWindow.getDockingManager().showFrame(columnAnnotationsDragWindow.getKey());
        } else {
            columnAnnotationsDragWindow.getDockingManager().hideFrame(columnAnnotationsDragWindow.getKey());
        }
    }

    public void setColumnsDropListPanelVisible(boolean visible) {
        columnsDropListPanelVisible = visible;

        // Before buildUI the labels are null, so only the flag is stored and buildUI applies it
        // later.
        if (dropListPanelLabels != null) {
            columnsDropListPanel.getComponent().setVisible(visible);
            dropListPanelLabels[0].setVisible(visible);
        }
    }

    public void setDataset(Dataset dataset) {
        columnAnnotationsDragPanel.setDataset(dataset);
        rowAnnotationsDragPanel.setDataset(dataset);
    }

    /**
     * A null legends array becomes empty; legendNames needs a name at each index that holds a
     * non-null legend.
     */
    public void setLegends(JComponent[] legends, String[] legendNames) {
        if (legends == null) {
            legends = new JComponent[0];
        }
        this.legends = legends;
        this.legendNames = legendNames;
    }

    public void setRowAnnotationsDragPanelVisible(boolean visible) {
        if (visible) {
            rowAnnotationsDragWindow.getDockingManager().showFrame(rowAnnotationsDragWindow.getKey());
        } else {
            rowAnnotationsDragWindow.getDockingManager().hideFrame(rowAnnotationsDragWindow.getKey());
        }
    }

    public void setRowsDropListPanelVisible(boolean visible) {
        rowsDropListPanelVisible = visible;

        if (dropListPanelLabels != null) {
            rowsDropListPanel.getComponent().setVisible(visible);
            dropListPanelLabels[1].setVisible(visible);

        }
    }

    /**
     * Allows rearranging but turns off floating, tab docking, nested floating and cross-manager
     * dragging and dropping, hides the workspace, and sets the initial east, west and center
     * splits to 0.
     */
    public static void configureDockingManager(DockingManager dockingManager) {
        dockingManager.setRearrangable(true);
        dockingManager.setCrossDraggingAllowed(false);
        dockingManager.setCrossDroppingAllowed(false);
        dockingManager.setFloatable(false);
        dockingManager.setTabDockAllowed(false);
        dockingManager.setShowWorkspace(false);
        dockingManager.setNestedFloatingAllowed(false);
        dockingManager.setInitEastSplit(0);
        dockingManager.setInitWestSplit(0);
        dockingManager.setInitCenterSplit(0);
    }

    /**
     * The title serves as both key and shown title. Side and index set the initial placement; the
     * mode is always 4 and the docked size 100 by 80, with maximize and autohide turned off.
     */
    public static DockableFrame createDockableFrame(int side, int index, String title, Component c) {
        DockableFrame frame = new DockableFrame(title);
        frame.setTitle(title);
        frame.getContext().setInitSide(side);
        frame.getContext().setInitMode(4);
        frame.getContext().setInitIndex(index);
        if (c != null) {
            frame.getContentPane().add(c);
        }
        frame.setDockedHeight(100);
        frame.setDockedWidth(80);
        frame.setTabDockAllowed(false);
        frame.setMaximizable(false);
        frame.setAutohidable(false);

        frame.setAvailableButtons(2);

        return frame;
    }


    public static JScrollPane createScrollPane(final JComponent c, final DockableFrame frame) {
        JScrollPane sp = new JScrollPane(c) {

                    protected JViewport createViewport() {

                        return new JViewport() {

                            // The preferred height is fixed at 150 whatever the legend's height,
                            // while the width comes from the content.
                            public Dimension getPreferredSize() {

                                Dimension d = super.getPreferredSize();

                                d.height = 150;

                                return d;

                            }

                        };

                    }

                };

        // A zero minimum size lets the dock shrink the legend's pane.
        sp.setMinimumSize(new Dimension());

        // Keeps the frame's visibility in step with the legend component; on show the legend is
        // revalidated and repainted so it lays out in the newly shown frame.
        c.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                frame.getDockingManager().hideFrame(frame.getKey());
            }

            public void componentShown(ComponentEvent e) {
                frame.getDockingManager().showFrame(frame.getKey());
                c.revalidate();
                c.repaint();
            }
        });

        return sp;
    }

    public FormBuilder getDropListPanelFormBuilder() {
        return dropListPanelFormBuilder;
    }
}

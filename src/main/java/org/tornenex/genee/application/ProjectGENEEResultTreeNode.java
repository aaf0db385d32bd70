/*
 * Tree node for a project's heat map view. Every constructor funnels into the first one, which may
 * replace the audit trail with one saved in the dataset's "genee.options" property. It then clears
 * that property, labels the node with the dataset name and dimensions and stores itself on the
 * dataset as "project.node". setParentResultNode ties the node to a parent result: it records the
 * parent's frame key and applies inheriting customizers from heat map ancestors. It then prepends
 * the parent's audit trail, initializes the heat map from the parent's and finally runs this
 * node's own customizer once.
 */
package org.tornenex.genee.application;

import com.jidesoft.docking.DockableFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import org.tornenex.genee.heatmap.DisplayInfo;
import org.tornenex.genee.heatmap.GENEEResultNodeGroup;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.io.persistence.GENEEOptions;

public class ProjectGENEEResultTreeNode extends DefaultViewableGENEETreeNode {

    /**
     * Transient fields are not serialized, so group, project, popup actions and the customized
     * flag are absent after deserialization.
     */
    transient private GENEEResultNodeGroup group;
    transient private Project project;
    /**
     * Guards customize so the node's own customizer runs at most once.
     */
    transient private boolean customized;
    private transient List<Action> popupActions; // extra actions for the right-click menu

    public ProjectGENEEResultTreeNode(Project project, DisplayInfo displayInfo, History history) {
        super(displayInfo, history);
        this.project = project;
        // createDefaultDisplayInfo reads this same property while the constructor arguments are
        // evaluated, before it is cleared below.
        GENEEOptions options = (GENEEOptions) project.getOriginalDataset().getProperty("genee.options");
        if (options != null) {
            // Replaces whatever audit trail the superclass set up with the one saved in the
            // options.
            auditTrail = options.getAuditTrail();
            // Clearing the property means the options are applied only by the first node built on
            // this dataset.
            project.getOriginalDataset().setProperty("genee.options", null);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(project.getOriginalDataset().getName());
        sb.append(getDimensionString());
        setUserObject(sb.toString());
        project.getOriginalDataset().setProperty("project.node", this);
    }

    /**
     * For 100 rows and 20 columns this yields " (100 × 20)", appended to the node label.
     */
    private String getDimensionString() {
        if (project.getOriginalDataset() == null) {
            return "";
        }
        return " (" + project.getOriginalDataset().getRowCount() + " \u00d7 " + project.getOriginalDataset().getColumnCount() + ")";
    }

    public ProjectGENEEResultTreeNode(Project project, History history) {
        this(project, history, null);
    }

    public ProjectGENEEResultTreeNode(Project project, History history, ComponentCustomizer c) {
        this(project, createDefaultDisplayInfo(project, c), history);
    }

    public ProjectGENEEResultTreeNode(Project project, JComponent c, History history) {
        this(project, new DisplayInfo(c), history);
    }

    public void addPopupAction(Action action) {
        // The list is created on first use; when the first action added is non-null, a null entry
        // is placed ahead of it.
        if (popupActions == null) {
            popupActions = new ArrayList();
            if (action != null) {
                popupActions.add(null);
            }
        }
        popupActions.add(action);
    }

    public GENEEResultNodeGroup getGroup() {
        return group;
    }

    public List<Action> getPopupActions() {
        return popupActions;
    }

    public final Project getProject() {
        return project;
    }

    public void setGroup(GENEEResultNodeGroup group) {
        this.group = group;
    }

    @Override
    public void setNodeName(String name) {
        // Renaming also renames the dataset, and the label's dimension suffix is recomputed.
        getProject().getOriginalDataset().setName(name);
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(getDimensionString());
        super.setNodeName(sb.toString());
    }

    public void setParentResultNode(ViewableGENEETreeNode resultNode) {
        // The parent component may carry no dockable frame, in which case the inherited frame key
        // stays as it was.
        final DockableFrame parentFrame = (DockableFrame) resultNode.getDisplayInfo().getComponent().getClientProperty("GENE-E.DockableFrame");
        if (parentFrame != null) {
            parentFrameKey = parentFrame.getKey();
        }
        List<ViewableGENEETreeNode> parents = new ArrayList();
        // Climbs from the given node to the root, collecting only heat map nodes, nearest first.
        for (TreeNode root = resultNode; root != null; root = root.getParent()) {
            if (root instanceof ViewableGENEETreeNode && ((ViewableGENEETreeNode) root).getDisplayInfo().getComponent() instanceof HeatMapPanel) {
                parents.add((ViewableGENEETreeNode) root);
            }
        }
        int size = parents.size();
        for (int i = 0; i < size; i++) {
            ViewableGENEETreeNode parentProjectInfo = parents.get(i);
            // Only customizers that report inherits() are applied, in collected order, so the
            // farthest ancestor's customizer runs last on this node's component.
            if (parentProjectInfo.getDisplayInfo().getComponentCustomizer() != null && parentProjectInfo.getDisplayInfo().getComponentCustomizer().inherits()) {
                parentProjectInfo.getDisplayInfo().getComponentCustomizer().customize(getDisplayInfo().getComponent());
            }
        }
        if (resultNode != null) {
            final ViewableGENEETreeNode immediateAncestor = resultNode;
            // The parent's trail already contains its own ancestors' steps, so prepending it gives
            // the full lineage followed by this node's entries.
            auditTrail.addAll(immediateAncestor.getAuditTrail());

            // Both components must be HeatMapPanel instances, or these casts throw
            // ClassCastException.
            HeatMapPanel parentPanel = (HeatMapPanel) immediateAncestor.getDisplayInfo().getComponent();
            ((HeatMapPanel) getDisplayInfo().getComponent()).initFromParent(parentPanel);
        }
        // Runs after the inherited customizers, so this node's own customizer has the last say
        // unless it already ran.
        customize();
    }

    /** Also called when the view first opens, so that nodes without a parent result get customized. */
    void customize() {
        if (!customized) {
            customized = true;
            if (getDisplayInfo().getComponentCustomizer() != null) {
                getDisplayInfo().getComponentCustomizer().customize(getDisplayInfo().getComponent());
            }
        }
    }

    private static DisplayInfo createDefaultDisplayInfo(Project project, ComponentCustomizer c) {
        // Metadata is configured before the heat map panel is created, and panel settings are
        // applied after.
        GENEEOptions options = (GENEEOptions) project.getOriginalDataset().getProperty("genee.options");
        if (options != null) {
            GENEEOptions.configureMetadata(project, options);
        }
        HeatMapPanel heatMapPanel = new HeatMapPanel(project);
        if (options != null) {
            GENEEOptions.configureHeatMap(heatMapPanel, options);
        }
        return new DisplayInfo(heatMapPanel, c);
    }
}

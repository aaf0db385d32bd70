/*
 * Runs registered GUI actions without a visible interface. Loading the class switches the
 * application into headless command-line mode with a NullWindowManager, then maps each known
 * action's name to its class. A caller creates a ToolRunner with an action name and a project, can
 * set parameters by key, and then calls execute. execute builds the input map, runs the action and
 * collects the projects found in the result tree. show is a separate entry point that adds a heat
 * map panel to the application tree when the environment is not headless.
 */
package org.tornenex.genee.gui.actions;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.tree.MutableTreeNode;

import org.tornenex.genee.application.Application;
import org.tornenex.genee.application.GENEEFolderNode;
import org.tornenex.genee.application.History;
import org.tornenex.genee.application.ProjectGENEEResultTreeNode;
import org.tornenex.genee.application.WindowManager;
import org.tornenex.genee.compound.CurveFittingAction;
import org.tornenex.genee.gui.AbstractGenericInputAction;
import org.tornenex.genee.gui.AbstractInputAction;
import org.tornenex.genee.gui.BreadthFirstEnumeration;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.parameters.InputParameter;
import org.tornenex.genee.gui.parameters.InputParameterUtils;
import org.tornenex.genee.heatmap.DisplayInfo;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;

public class ToolRunner {

    static {
        // The headless and command-line flags are set before every init call in this block.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("org.tornenex.genee.commandLine", "true");
        UIUtil.standaloneInit();
        System.setProperty("org.tornenex.genee.application.exit", "false");
        // The window manager is installed and initialized before Application.init runs.
        WindowManager windowManager = new NullWindowManager();
        Application.setWindowManager(windowManager);
        windowManager.init();
        Application.init(null);
        registerActions();
    }

    /**
     * This field has no initializer, so the map stored by registerActions during the static block
     * above survives. An initializer here would run after that block and overwrite it.
     */
    private static HashMap<String, Class<AbstractGenericInputAction>> nameToClass;
    private AbstractGenericInputAction action;
    /**
     * Null until execute runs; after that it holds the map passed to the action.
     */
    private Map inputMap;

    public ToolRunner(String name, Project project) {
        // Each runner gets a new action instance; an unknown name fails here with a
        // RuntimeException from getAction.
        action = getAction(name);
        action.setRunInBackground(false);
        // The node wraps the project with an empty JPanel display. It is made the window manager's
        // node before beforeWindowShown is called.
        ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(project,
                new DisplayInfo(new JPanel()), new History(action.toString()));
        Application.getWindowManager().setNode(node);
        action.beforeWindowShown();
    }

    public Project[] execute() throws Exception {
        inputMap = action.createInputMap();
        String operation = (String) action.getValue("Name");
        // Strips a trailing ellipsis, so "Transpose…" becomes "Transpose". TransposeAction names
        // its result folder from this Operation entry.
        if (operation != null && operation.endsWith("…")) {
            operation = operation.substring(0, operation.length() - "…".length());
        }
        inputMap.put("Operation", operation);
        Object result = action.execute(inputMap);
        // A result that is not a tree node gives null rather than an empty array.
        return result instanceof MutableTreeNode ? getProjects((MutableTreeNode) result) : null;
    }

    public Map getInputMap() {
        return inputMap;
    }

    /**
     * The value goes through InputParameterUtils.toStringValue, so its text form must be one the
     * parameter accepts. An unknown key throws IllegalArgumentException.
     */
    public void setParameterValue(String key, Object value) {
        InputParameter<?> p = action.getInputPanelBuilder().getInputParameter(key);
        if (p == null) {
            throw new IllegalArgumentException(key + " not found.");
        }
        p.setValueFromString(InputParameterUtils.toStringValue(value));
    }

    public static AbstractGenericInputAction getAction(String actionName) {
        try {
            // For an unregistered name the map returns null. The resulting NullPointerException is
            // wrapped like any other instantiation failure.
            return nameToClass.get(actionName).newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Projects come back in breadth-first order, so shallower result nodes come before deeper
     * ones. If no result nodes are found, the array is empty.
     */
    public static Project[] getProjects(MutableTreeNode node) {
        BreadthFirstEnumeration e = new BreadthFirstEnumeration(node);
        List<Project> projects = new ArrayList<Project>();
        while (e.hasMoreElements()) {
            Object next = e.nextElement();
            if (next instanceof ProjectGENEEResultTreeNode) {
                projects.add(((ProjectGENEEResultTreeNode) next).getProject());
            }
        }
        return projects.toArray(new Project[0]);
    }

    public static void show(HeatMapPanel heatMapPanel) {
        // Does nothing in a headless environment.
        if (!GraphicsEnvironment.isHeadless()) {
            History map = new History("R Import");
            DisplayInfo displayInfo = new DisplayInfo(heatMapPanel, null);
            ProjectGENEEResultTreeNode node = new ProjectGENEEResultTreeNode(heatMapPanel.getProject(),
                    displayInfo, map);
            Application.add(new GENEEFolderNode("R Import", node.getAuditTrail().last(), node));
            UIUtil.getCurrentFrame().setVisible(true);
        }
    }

    /**
     * Each class is instantiated once to read its name. A class that fails is logged and left out,
     * so getAction later fails for that name. If two classes report the same name, the one listed
     * later wins.
     */
    private static void registerActions() {
        Class<AbstractGenericInputAction>[] actions = new Class[]{
                CurveFittingAction.class,
                AdjustDataAction.class,
                CCAlgorithmAction.class,
                CollapseDatasetAction.class,
                RowDistanceMatrixAction.class,
                ColumnDistanceMatrixAction.class,
                HierarchicalClusteringAction.class,
                HypergeometricAction.class,
                KMeansAction.class,
                MarkerSelectionAction.class,
                NewHeatMapAction.class,
                org.tornenex.genee.gui.actions.TransposeAction.class
        };
        nameToClass = new HashMap<String, Class<AbstractGenericInputAction>>();
        for (Class c : actions) {
            try {
                AbstractInputAction action = (AbstractInputAction) c.newInstance();
                nameToClass.put(action.getName(), c);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

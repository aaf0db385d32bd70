package org.tornenex.genee.application;

import java.awt.Component;
import java.awt.Window;
import java.util.Collection;

import javax.swing.JMenuBar;
import javax.swing.tree.TreeNode;

/**
 * Opens the windows of the application: views of tree nodes, input windows and tool windows.
 * 
 * @see DefaultWindowManager
 */
public interface WindowManager {

    public void init();

    public void open(GENEETreeNode node);

    public GENEEWindow createInputWindow(Component parent, String name);

    public GENEEWindow createInputWindow(String name, GENEEWindowNotifier notifier);

    public GENEEWindow createViewWindow(String name, GENEEWindowNotifier notifier);

    /**
     * @param initSide the side to dock to
     * @param initMode the initial mode
     */
    public GENEEWindow createToolWindow(String title, int initSide, int initMode);

    public void delete(GENEETreeNode node, boolean fromDisk);

    public JMenuBar getMenuBar(GENEETreeNode node);

    public void setJMenuBar(JMenuBar menuBar);

    public GENEETreeNode getNode();

    public void setNode(GENEETreeNode node);

    public Collection<String> getOpenedWindowKeys(TreeNode node);

    /** The main window. */
    public Window getWindow();

    public GENEEWindow getWindow(String key);

    public void setName(GENEETreeNode node, String name);
}

/*
 * WindowManager that keeps no windows of its own: most methods do nothing or return null, and the
 * only state is the node last passed to open or setNode. The two createInputWindow methods are the
 * exception. When the graphics environment is not headless, they build an input DialogWindow over
 * the current frame with the given title. In headless mode they return null, so any caller of this
 * manager has to handle a null window.
 */
package org.tornenex.genee.gui.actions;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Collection;

import javax.swing.JMenuBar;
import javax.swing.tree.TreeNode;

import org.tornenex.genee.application.DialogWindow;
import org.tornenex.genee.application.GENEETreeNode;
import org.tornenex.genee.application.GENEEWindow;
import org.tornenex.genee.application.GENEEWindowNotifier;
import org.tornenex.genee.application.WindowManager;
import org.tornenex.genee.gui.UIUtil;

public class NullWindowManager implements WindowManager
{		
	/**
	 * Written by both open and setNode, read by getNode; it stays null until one of them is
	 * called.
	 */
	private GENEETreeNode node;
	
	public void init()
	{		
	}
	
	public void open(GENEETreeNode node)
	{
		this.node = node;
	}

	/**
	 * Only the title is applied to the dialog; the dialog is owned by UIUtil.getCurrentFrame().
	 */
	public GENEEWindow createInputWindow(Component component, String title) 
	{
		if ( ! GraphicsEnvironment.isHeadless())
		{
			DialogWindow window = new DialogWindow(UIUtil.getCurrentFrame(), DialogWindow.TYPE_INPUT_DIALOG, null);
			window.setTitle(title);		
		
			return window;		
		}
		else
		{
			return null;
		}
	}

	public GENEEWindow createToolWindow(String title, int initSide, int initMode)
	{
		return null;
	}
	
	/**
	 * Behaves the same as the Component overload: an input dialog when a display exists, null when
	 * headless.
	 */
	public GENEEWindow createInputWindow(String title, GENEEWindowNotifier n)
	{
		if ( ! GraphicsEnvironment.isHeadless())
		{
			DialogWindow window = new DialogWindow(UIUtil.getCurrentFrame(), DialogWindow.TYPE_INPUT_DIALOG, null);
			window.setTitle(title);		
		
			return window;		
		}
		else
		{
			return null;
		}
	}	

	public GENEEWindow createViewWindow(String title, GENEEWindowNotifier n)
	{
		return null;
	}
	
	public void delete(GENEETreeNode node, boolean fromDisk) {
	}

	public JMenuBar getMenuBar(GENEETreeNode node) 
	{
		return null;
	}

	public GENEETreeNode getNode() 
	{
		return node;
	}

	public void setNode(GENEETreeNode node) 
	{
		this.node = node;
	}

	/**
	 * Returns null rather than an empty collection, so callers must check before iterating.
	 */
	public Collection<String> getOpenedWindowKeys(TreeNode node) {
		return null;
	}

	public Window getWindow() {
		return null;
	}

	public GENEEWindow getWindow(String key) {
		return null;
	}
	
	public void setJMenuBar(JMenuBar menuBar) {
	}
	
	
	public void setName(GENEETreeNode node, String name) {
	}


}

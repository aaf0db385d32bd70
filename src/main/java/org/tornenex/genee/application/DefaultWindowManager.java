/*
 * Manages the main application frame and the dockable frames docked in it, using the JIDE docking
 * manager of the holder frame that init creates. init must run before any method that uses
 * dockingManager or frame, because both stay null until then. Tree nodes are matched to frames by
 * comparing each WMWindow's getNode with the node. open finds or creates a node's primary view
 * frame, and delete closes frames and removes nodes. activeNode is set by open and setNode,
 * cleared by delete, and read when titling new view frames and when building frame popup menus.
 */
package org.tornenex.genee.application;

import com.google.common.base.Function;
import com.jidesoft.docking.DefaultDockableHolder;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.io.FileUtils;
import org.tornenex.genee.gui.UIUtil;
import org.tornenex.genee.gui.dnd.FileDrop;
import org.tornenex.genee.heatmap.DefaultProject;
import org.tornenex.genee.heatmap.DisplayInfo;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.LinkToMenu;
import org.tornenex.genee.heatmap.menu.GENEEMenuBar;
import org.tornenex.genee.io.util.IOUtil;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;
import org.jdesktop.swingx.util.OS;

/**
 * Construction fails at once when no display is available, so a headless run stops here rather
 * than in init.
 */
public class DefaultWindowManager implements WindowManager {
	/*_________________________________Constants_________________________________*/

	public static final String DOCKABLE_FRAME_CLIENT_PROPERTY = "GENE-E.DockableFrame";

	/**
	 * Client property key under which a display component caches its menu bar.
	 * DefaultMenuBarCreator fills it and delete clears it.
	 */
	private static final String MENU_BAR_CLIENT_PROPERTY = "GENE-E.menuBar";
	
	/*___________________________________Data____________________________________*/

	private GENEETreeNode activeNode;

	/**
	 * Null until init runs. All frame lookups, moves and removals go through it.
	 */
	private DockingManager dockingManager;

	/**
	 * The docking holder built by init. It is the owner of input dialogs that have no usable
	 * dialog or frame ancestor.
	 */
	private JFrame frame;

	/**
	 * Can be replaced with setMenuBarCreator. getMenuBar and the no-data menu bar both go through
	 * it.
	 */
	private MenuBarCreator menuBarCreator = new DefaultMenuBarCreator();

	/*_______________________________Constructors________________________________*/

	public DefaultWindowManager() {
		if (GraphicsEnvironment.isHeadless()) {
			throw new HeadlessException("Can't use this window manager when headless.");
		}
	}

	/*___________________________________API_____________________________________*/

	public GENEEWindow createInputWindow(Component parent, String name) {
		// A null parent makes the main frame the dialog owner.
		return _createInputDialog(parent, name, null);
	}

	public GENEEWindow createInputWindow(String name,
										 GENEEWindowNotifier notifier) {
		return _createInputDialog(null, name, notifier);
	}

	/**
	 * A tool window gets a null notifier and a null node. Its title is also used as its name.
	 */
	public GENEEWindow createToolWindow(String title, int initSide, int initMode) {
		DockableFrameWindow window = new DockableFrameWindow(WMWindow.TYPE_TOOL_WINDOW,
				dockingManager, null, initSide, initMode, null);
		window.setTitle(title);
		window.setName(title);
		return window;
	}

	public GENEEWindow createViewWindow(String name, GENEEWindowNotifier notifier) {
		// The caller's name becomes the base name, so repeated windows for one node get numbered
		// titles. A null node makes createViewWindow use the active node.
		return createViewWindow(name, WMWindow.TYPE_SECONDARY_VIEW_WINDOW, notifier,
				8, -1, null);
	}

	/**
	 * Writes each frame's title and current dock side to standard output.
	 */
	public void debug() {
		List<String> names = dockingManager.getAllFrameNames();
		for (String name : names) {
			DockableFrame f = dockingManager.getFrame(name);
			System.out.println(f.getTitle() + ", side=" + f.getContext().getCurrentDockSide());
		}
	}
	
	public void delete(GENEETreeNode nodeToDelete, boolean fromDisk) {
		// Recurse over all descendants, deleting them one by one
		Enumeration e = ((DefaultMutableTreeNode)nodeToDelete).breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			MutableTreeNode n = (MutableTreeNode)e.nextElement();
			if (n instanceof GENEETreeNode) {
				// Files are removed only when fromDisk is set. A failed delete is printed, and the
				// walk carries on to the other nodes.
				if (fromDisk) {
					File file = ((GENEETreeNode)n).getFile();
					if (file != null && file.exists()) {
						if (file.isDirectory()) {
							try {
								FileUtils.deleteDirectory(file);
							} catch (IOException x) {
								System.out.println("Unable to delete " + file);
							}
						} else {
							if (!file.delete()) {
								System.out.println("Unable to delete " + file);
							}
						}
					}
				}
				// Each menu is emptied before the bar itself, and then the cache entry is cleared.
				// A later getMenuBar call therefore builds a fresh bar instead of reusing this
				// one.
				if (n instanceof ViewableGENEETreeNode) {
					ViewableGENEETreeNode viewableGENEETreeNode = (ViewableGENEETreeNode)n;
					JMenuBar menuBar = (JMenuBar)viewableGENEETreeNode.getDisplayInfo().
							getComponent().getClientProperty(MENU_BAR_CLIENT_PROPERTY);
					if (menuBar != null) {
						int items = menuBar.getMenuCount();
						for (int i = 0; i < items; i++) {
							JMenu menu = menuBar.getMenu(i);
							menu.removeAll();
						}
						menuBar.removeAll();
					}
					viewableGENEETreeNode.getDisplayInfo().
							getComponent().putClientProperty(MENU_BAR_CLIENT_PROPERTY, null);
				}

				// Frames tied to this node are looked up before removeFrame, while their keys are
				// still registered. Each is then hidden and disposed.
				Collection<String> keys = getOpenedWindowKeys(n, dockingManager.getAllFrameNames());
				for (String key : keys) {
					GENEEWindow window = getWindow(key);
					dockingManager.removeFrame(key);
					window.setVisible(false);
					window.dispose();
				}
			}

			Collection<String> keys = getOpenedWindowKeys(nodeToDelete, dockingManager.getAllFrameNames());
			for (String key : keys) {
				GENEEWindow window = getWindow(key);
				dockingManager.removeFrame(key);
				window.setVisible(false);
				window.dispose();
			}
		}

		// The navigator entry goes only after the frames are closed. activeNode is reset only when
		// the deleted root itself was active.
		Application.getNavigator().delete(nodeToDelete);
		if (activeNode == nodeToDelete) {
			activeNode = null;
		}
		// Dropping the focus owner releases focus that may still point into a removed frame.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
		System.gc();

		// Activate the first remaining frame that is not a tool window
		List<String> keys = dockingManager.getAllFrameNames();
		boolean found = false;
		for (String key : keys) {
			DockableFrameWindow last = (DockableFrameWindow)dockingManager.getFrame(key);
			// Every remaining frame must be a DockableFrameWindow and carry an Integer "type"
			// client property. A missing property would fail when it is unboxed.
			int type = (Integer)last.getClientProperty("type");
			if (type != WMWindow.TYPE_TOOL_WINDOW) {
				((GENEEWindow) dockingManager.getFrame(key)).activate();
				found = true;
				break;
			}
		}

		// The no-data menu bar replaces whatever bar belonged to the deleted views.
		if (!found) {
			// No frames other than tool windows are left
			JMenuBar mb = createNoDataMenuBar();
			setJMenuBar(mb);
		}
	}

	/**
	 * Can return null. The default creator returns null for non-viewable nodes and for components
	 * that are not HeatMapPanels and have no cached bar.
	 */
	public JMenuBar getMenuBar(GENEETreeNode node) {
		return menuBarCreator.getMenuBar(node);
	}
	
	public GENEETreeNode getNode() {
		return activeNode;
	}

	/**
	 * With a null node this returns every frame key unfiltered.
	 */
	public Collection<String> getOpenedWindowKeys(TreeNode node) {
		Collection<String> keys = dockingManager.getAllFrames();
		return getOpenedWindowKeys(node, keys);		
	}

	public Window getWindow() {
		return frame;
	}
	
	/**
	 * The cast requires every frame in the manager to be a GENEEWindow.
	 */
	public GENEEWindow getWindow(String key) {
		return (GENEEWindow)dockingManager.getFrame(key);
	}
	
	/**
	 * Configuration runs between beginLoadLayoutData and loadLayoutData, so every setting is in
	 * place before the saved layout is applied.
	 */
	public void init() {
		DefaultDockableHolder holder = new DefaultDockableHolder(Application.getName());
		frame = holder;
		new FileDrop(frame, new FileDrop.Listener() {
			// Each dropped file is turned into a path, and the whole array goes to every
			// registered open-file listener, with null as the second argument.
			public void filesDropped(File[] files) {
				String[] paths = new String[files.length];
				for (int i = 0; i < paths.length; i++) {
					paths[i] = IOUtil.getPath(files[i]);
				}

				OpenFileListener[] listenerList = Application.getOpenFileActionListeners();
				for (OpenFileListener l : listenerList) {
					l.open(paths, null);
				}
			}
		});

		dockingManager = holder.getDockingManager();

		if (OS.isMacOSX()) {
			dockingManager.setFloatingContainerType(2);
		}

		// Outline mode 0 on every platform except Windows
		if (!OS.isWindows()) {
			dockingManager.setOutlineMode(0);
		}
		
		// Saved layout data is stored and looked up under the application's name.
		dockingManager.setProfileKey(Application.getName());
		dockingManager.beginLoadLayoutData();
		dockingManager.setShowWorkspace(false);
		// With the workspace hidden and refusing frames, frames can only dock around it and never
		// inside it.
		dockingManager.getWorkspace().setAcceptDockableFrame(false);
		dockingManager.setSidebarRollover(false);
		dockingManager.setInitSplitPriority(0);
		dockingManager.getWorkspace().setAdjustOpacityOnFly(true);
		dockingManager.setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {
			public void customize(JideTabbedPane tp) {
				// Every tabbed pane the manager creates gets tabs on top and close buttons,
				// including on the selected tab.
				tp.setTabPlacement(SwingConstants.TOP);
				tp.setShowCloseButtonOnTab(true);
				tp.setShowCloseButton(true);
				tp.setShowCloseButtonOnSelectedTab(true);
			}
		});
		dockingManager.setPopupMenuCustomizer(new PopupMenuCustomizer() {
			public void customizePopupMenu(JPopupMenu popup, DockingManager manager, DockableFrame dockableFrame, boolean onTab) {
				// The menu is rebuilt from scratch each time it is requested, so it reflects the
				// frame's current state.
				_customizePopupMenu(popup, manager, dockableFrame, onTab);
			}
		});
		// Only activation, autohide, hide and removal events are passed on, and only to
		// DockableFrameWindow frames. All other events are ignored.
		dockingManager.addDockableFrameListener(new DockableFrameListener() {
			public void dockableFrameActivated(DockableFrameEvent e) {
				DockableFrame df = e.getDockableFrame();
				if (df instanceof DockableFrameWindow) {
					((DockableFrameWindow)df).setActiveNode();
				}
			}

			public void dockableFrameAdded(DockableFrameEvent e) {
			}

			public void dockableFrameAutohidden(DockableFrameEvent e) {
				DockableFrame df = e.getDockableFrame();
				if (df instanceof DockableFrameWindow) {
					((DockableFrameWindow)df).dockableFrameAutohidden();
				}
			}

			public void dockableFrameAutohideShowing(DockableFrameEvent e) {
			}

			public void dockableFrameDeactivated(DockableFrameEvent e) {
			}

			public void dockableFrameDocked(DockableFrameEvent e) {
			}

			public void dockableFrameFloating(DockableFrameEvent e) {
			}

			public void dockableFrameHidden(DockableFrameEvent e) {
				DockableFrame df = e.getDockableFrame();
				if (df instanceof DockableFrameWindow) {
					((DockableFrameWindow)df).dockableFrameHidden();
				}
			}

			public void dockableFrameMaximized(DockableFrameEvent e) {
			}

			public void dockableFrameMoved(DockableFrameEvent e) {
			}

			public void dockableFrameRemoved(DockableFrameEvent e) {
				DockableFrame df = e.getDockableFrame();
				if (df instanceof DockableFrameWindow) {
					((DockableFrameWindow)df).dockableFrameRemoved();
				}
			}

			public void dockableFrameRestored(DockableFrameEvent e) {
			}

			public void dockableFrameShown(DockableFrameEvent e) {
			}

			public void dockableFrameTabHidden(DockableFrameEvent e) {
			}

			public void dockableFrameTabShown(DockableFrameEvent e) {
			}

			public void dockableFrameTransferred(DockableFrameEvent e) {
			}
		});
		dockingManager.loadLayoutData();

		// Starts maximized, with the no-data menu bar showing until a node is opened.
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		setJMenuBar(createNoDataMenuBar());
	}
	
	/**
	 * activeNode changes even when nothing is opened. A non-viewable node that has no primary view
	 * frame gets no window.
	 */
	public void open(GENEETreeNode node) {
		activeNode = node;

		// If there is a primary view window for this node,
		// just activate it, otherwise we must create a new window
		// for this view.
		Collection<String> openedWindowKeys = getOpenedWindowKeys(node);
		boolean found = false;
		for (String key : openedWindowKeys) {
			GENEEWindow window = getWindow(key);
			if (!(window instanceof WMWindow)) {
				continue;
			}
			int type = ((WMWindow)window).getWindowType();
			// Only a primary view frame counts here. If a node has only secondary frames, a new
			// primary frame is still created.
			if (type == WMWindow.TYPE_PRIMARY_VIEW_WINDOW) {
				found = true;
				window.activate();
				break;
			}
		}

		if (!found && node instanceof ViewableGENEETreeNode) {
			DisplayInfo displayInfo = ((ViewableGENEETreeNode)node).getDisplayInfo();
			ViewableGENEETreeNode vnode = (ViewableGENEETreeNode)node;
			if (node instanceof ProjectGENEEResultTreeNode) {
				((ProjectGENEEResultTreeNode)node).customize();
			}
			
			// The empty base name leaves the title as the node's name, with a numbered suffix when
			// another frame of this node has an empty base name.
			DockableFrame window = createViewWindow("", WMWindow.TYPE_PRIMARY_VIEW_WINDOW, null,
					4, -1, node);
			window.getContentPane().add(displayInfo.getComponent());
			// Store the frame on the component so it can be looked up directly
			displayInfo.getComponent().putClientProperty(DOCKABLE_FRAME_CLIENT_PROPERTY, window);
			String parentFrameKey = vnode.getParentFrameKey();
			// The frame is placed beside its parent's frame only the first time the node opens.
			// Later reopenings keep the default placement.
			if (!vnode.isOpened() && parentFrameKey != null) {
				try {
					dockingManager.moveFrame(window.getKey(), parentFrameKey);
				} catch (IllegalArgumentException x) {
					// The parent frame could not be used; leave the window where it is
				}
			}
			dockingManager.activateFrame(window.getKey());
			// Marking the node opened after activation makes later opens skip the move to the
			// parent frame.
			vnode.setOpened(true);
		}
	}

	public void setJMenuBar(JMenuBar menuBar) {
		// A null menu bar is ignored and the current bar stays.
		if (menuBar != null) {
			// A GENEEMenuBar is rebuilt before it is shown, so a cached bar reflects the current
			// state.
			if (menuBar instanceof GENEEMenuBar) {
				((GENEEMenuBar)menuBar).rebuild();
			}
			frame.setJMenuBar(menuBar);
			// Validating the frame and then revalidating and repainting the bar makes the new bar
			// lay out and draw at once. Focus then returns to the content pane.
			frame.invalidate();
			frame.validate();
			menuBar.revalidate();
			menuBar.repaint();
			frame.getContentPane().requestFocusInWindow();
		}
	}

	public void setMenuBarCreator(MenuBarCreator menuBarCreator) {
		this.menuBarCreator = menuBarCreator;
	}

	public void setName(GENEETreeNode node, String name) {
		Application.getNavigator().setNodeName(node, name);
		
		// The title is re-read from the node rather than taken from the argument, so it shows the
		// node's own string after the navigator has renamed it.
		name = node.toString();
		Collection<String> keys = getOpenedWindowKeys(node);
		// Set names of all previously opened view windows
		for (String key : keys) {
			DockableFrameWindow dockableFrame = (DockableFrameWindow)dockingManager.getFrame(key);
			// Only primary view frames are retitled; secondary frames keep their titles. Every
			// frame tied to the node must be a DockableFrameWindow for the cast.
			if (dockableFrame.getWindowType() == WMWindow.TYPE_PRIMARY_VIEW_WINDOW) {
				dockableFrame.setTitle(name);
			}
		}
	}

	public void setNode(GENEETreeNode node) {
		activeNode = node;
	}

	public void showHistoryDialog() {
		showHistoryDialog(getNode());
	}

	public void showHistoryDialog(GENEETreeNode node) {
		// Non-viewable nodes get no dialog.
		if (node instanceof ViewableGENEETreeNode) {
			HistoryPanel historyPanel = new HistoryPanel((ViewableGENEETreeNode)node, false,
					new Function<ProjectGENEEResultTreeNode, Boolean>() {
						@Override
						public Boolean apply(ProjectGENEEResultTreeNode node) {
							// Choosing an entry moves focus to that node's display component, and
							// the callback always reports success.
							DisplayInfo displayInfo = node.getDisplayInfo();
							JComponent component = displayInfo.getComponent();
							component.requestFocusInWindow();
							return true;
						}
					});
			GENEEWindow dialog = Application.createDialog(node.toString() + " History");
			dialog.getContentPane().add(historyPanel);
			dialog.pack();
			dialog.setVisible(true);
		}
	}

	/*_____________________________Private Methods_______________________________*/

	private GENEEWindow _createInputDialog(Component parent, String name,
										   GENEEWindowNotifier notifier) {
		// The owner is the parent's top-level Dialog or Frame when there is one. Otherwise, and
		// for a null parent, the main frame owns the dialog.
		Container ancestor = (parent == null) ? frame : UIUtil.getTopLevelAncestor(parent);
		WMWindow window = null;
		if (ancestor instanceof Dialog) {
			window = new DialogWindow((Dialog)ancestor, WMWindow.TYPE_INPUT_DIALOG, notifier);
		} else if (ancestor instanceof Frame) {
			window = new DialogWindow((Frame)ancestor, WMWindow.TYPE_INPUT_DIALOG, notifier);
		} else {
			window = new DialogWindow(frame, WMWindow.TYPE_INPUT_DIALOG, notifier);
		}
		String title = name;
		window.setTitle(title);
		window.setName(name);

		// The border is set before pack, so the packed size includes it.
		UIUtil.setDialogBorder((JComponent)window.getContentPane());
		window.pack();
		return window;
	}

	/** Rebuilds the popup menu of a dockable frame according to its window type. */
	private void _customizePopupMenu(JPopupMenu menu, DockingManager manager,
									 final DockableFrame dockableFrame, boolean isOnTab) {
		// Delete existing actions
		int nitems = menu.getComponentCount();
		// Always removing index 0 while the menu shrinks empties it. For example, with 3 items,
		// index 0 is removed 3 times.
		for (int i = 0; i < nitems; i++) {
			menu.remove(0);
		}
		
		// May be null; every later check on type guards against that.
		final Integer type = (Integer)dockableFrame.getClientProperty("type");
		
		// Add menu item for floating dockable frame
		boolean showFloatItem = (dockableFrame.isDocked() || dockableFrame.isAutohide() ||
				dockableFrame.isAutohideShowing());
		// Add menu item for closing dockable frame
		if (!dockableFrame.isAutohide()) {
			// Autohidden frames get no Close item. Docked frames show Close Tab, and other frames
			// show Close.
			menu.add(new AbstractAction("Close" + (dockableFrame.isDocked() ? " Tab" : "")) {
				public void actionPerformed(ActionEvent e) {
					dockableFrame.getCloseAction().actionPerformed(e);
				}
			});
			menu.addSeparator();
		}

		// When a frame is floating, we only provide an option to dock the frame if it is
		// either a primary or secondary view window.
		if (type != null &&
				(type.intValue() == WMWindow.TYPE_SECONDARY_VIEW_WINDOW ||
						type.intValue() == WMWindow.TYPE_PRIMARY_VIEW_WINDOW) &&
				dockableFrame.isFloated()) {
			menu.add(new AbstractAction("Dock") {
				public void actionPerformed(ActionEvent e) {
					((DockableFrameWindow)dockableFrame).dockFrame();
				}
			});
			menu.addSeparator();
		}
		if (showFloatItem) {
			menu.add(new AbstractAction("Float") {
				public void actionPerformed(ActionEvent e) {
					// The frame is made floatable before floatFrame is called, and it floats at
					// its saved undocked bounds.
					dockableFrame.setFloatable(true);
					dockableFrame.getDockingManager().floatFrame(dockableFrame.getKey(),
							dockableFrame.getUndockedBounds(), true);
				}
			});
		}
		
		// No more menu items for tool windows
		if (type != null && type.intValue() == WMWindow.TYPE_TOOL_WINDOW) {
			return;
		}
		
		// Add menu item for changing name of dockable frame
		if (showFloatItem) {
			// This separator only divides the float item from the items below, so it is skipped
			// when there is no float item.
			menu.addSeparator();
		}
		
		menu.add(new AbstractAction("Edit Title") {
			public void actionPerformed(ActionEvent e) {
				String title = dockableFrame.getTitle();
				// Cuts a trailing size suffix before editing. For "Data (10×20)", × is at 8 and
				// the last '(' before it is at 5, so the title becomes substring(0,4), which is
				// "Data".
				int index = title.indexOf('\u00D7');
				if (index != -1) {
					index = title.lastIndexOf('(', index);
					if (index != -1) {
						title = title.substring(0,index-1);
					}
				}
				title = UIUtil.showInputDialog(dockableFrame, "Enter new title", title);
				// A cancelled or empty entry leaves the name alone. Otherwise the frame's own node
				// is renamed, which retitles its primary view frames.
				if (title != null && title.length() > 0) {
					GENEETreeNode dockableFrameNode = ((DockableFrameWindow)dockableFrame).getNode();
					setName(dockableFrameNode, title);
				}
			}
		});

		// See if we should show RevealInFinder
		if (RevealInFinder.isEnabled(activeNode)) {
			menu.addSeparator();			
			menu.add(new RevealInFinder(activeNode));
		}
		
		// Only view windows get the remaining actions
		if (!(activeNode instanceof ViewableGENEETreeNode)) {
			return;
		}
		
		final ViewableGENEETreeNode selectedNode = (ViewableGENEETreeNode)activeNode;
		
		// Following only valid for primary view windows
		if (type != null && type.intValue() == WMWindow.TYPE_PRIMARY_VIEW_WINDOW) {
			menu.addSeparator();			
			// The actions reach the node through weak references, so an open menu does not keep a
			// deleted node alive. get may return null once the node has been collected.
			WeakReference<ViewableGENEETreeNode> wr1 = new WeakReference<ViewableGENEETreeNode>(selectedNode); 
			menu.add(new AbstractAction("Show In Navigator") {
				public void actionPerformed(ActionEvent e) {
					Application.getNavigator().setSelectedNode(wr1.get(), false);
					dockingManager.activateFrame("0");
				}
			});

			menu.addSeparator();			
			WeakReference<ViewableGENEETreeNode> wr = new WeakReference<ViewableGENEETreeNode>(selectedNode); 
			menu.add(new AbstractAction("Delete") {
				public void actionPerformed(ActionEvent e) {
					promptToDelete(wr.get());
				}
			});
		}

		// The link menu is only added when it has items, so no empty submenu or stray separator
		// appears.
		if (selectedNode.getDisplayInfo().getComponent() instanceof HeatMapPanel &&
				selectedNode instanceof ProjectGENEEResultTreeNode) {
			LinkToMenu linkToMenu = new LinkToMenu(false);
			linkToMenu.setParentNode((ProjectGENEEResultTreeNode)selectedNode);
			if (linkToMenu.getMenuComponentCount() > 0) {
				menu.addSeparator();
				menu.add(linkToMenu);
			}
		}

		if (selectedNode instanceof ProjectGENEEResultTreeNode) {
			ProjectGENEEResultTreeNode pi = (ProjectGENEEResultTreeNode)selectedNode;
			// A null entry in the node's popup actions becomes a separator.
			List<Action> popupComponents = pi.getPopupActions();
			if (popupComponents != null) {
				for (Action popupComponent : popupComponents) {
					if (popupComponent == null) {
						menu.addSeparator();
					} else {
						menu.add(popupComponent);
					}
				}
			}
		}
	}

	/**
	 * @return menu bar to display when there is no data
	 */
	private JMenuBar createNoDataMenuBar() {
		// A throwaway viewable node wraps a HeatMapPanel over a 0×0 dataset, so the default
		// creator builds a GENEEMenuBar for it. Because each call makes a new component, each call
		// also makes a new bar.
		return getMenuBar(new DefaultViewableGENEETreeNode(new DisplayInfo(new HeatMapPanel(new DefaultProject(
				new RowMajorArray2DDataset("Dummy", 0, 0)))), null));
	}

	/**
	 * With a null node the active node is used. The title is the node's name, followed by " - "
	 * and the base name when the base name is not empty. For node "Expr" with base name
	 * "Clusters", the title is "Expr - Clusters".
	 */
	private DockableFrameWindow createViewWindow(String baseName, int type, GENEEWindowNotifier notifier,
												 int dockSide, int initMode, GENEETreeNode node) {
		if (node == null)
			node = getNode();

		String baseTitle = "";
		if (node != null)
			baseTitle = node.toString();

		if (baseName != null && baseName.length() > 0) {
			baseTitle += ("".equals(baseTitle) ? "" : " - ") + baseName;
		}

		String title = baseTitle;

		// If there is already a window opened, we must append ".n" to the title to differentiate it
		Collection<String> keys = getOpenedWindowKeys(node);
		if (keys != null && keys.size() > 0) {
			int windowNumber = 0;
			boolean found = false;
			for (String key : keys) {
				GENEEWindow window = getWindow(key);
				// A null base name never matches, so such windows are never numbered.
				if (baseName != null && window instanceof WMWindow &&
						baseName.equals(((WMWindow)window).getBaseName())) {
					found = true;

					String openedWindowTitle = window.getTitle();
					int idx = openedWindowTitle == null ? -1 : openedWindowTitle.lastIndexOf('.');

					// The window number follows the last dot (.) in the title.
					if (idx != -1) {
						try {
							String numberString = openedWindowTitle.substring(idx + 1);
							windowNumber = Math.max(Integer.parseInt(numberString), windowNumber);
						} catch (NumberFormatException nfe) {
							
						}
					}
				}
			}
			if (found) {
				title = baseTitle + "." + (windowNumber + 1);
			}
		}

		DockableFrameWindow window = new DockableFrameWindow(type, dockingManager,
				notifier, dockSide, initMode, node);
		window.setTitle(title);
		window.setName(title);
		window.setBaseName(baseName);
		return window;
	}

	/**
	 * Frames are matched to the node by identity, not equals. A null node returns the given
	 * collection itself, unfiltered.
	 */
	private Collection<String> getOpenedWindowKeys(TreeNode node, Collection<String> allKeys) {
		if (node != null) {
			Collection<String> openedKeys = new HashSet<String>();
			for (String key : allKeys) {
				GENEEWindow window = getWindow(key);
				if (window instanceof WMWindow) {
					WMWindow wmWindow = (WMWindow)window;
					if (wmWindow.getNode() == node) {
						openedKeys.add(key);
					}
				}
			}
			return openedKeys;
		}
		return allKeys;
	}

	/**
	 * Prompt to delete given tree node (or multiple nodes)
	 * @param nodes nodes to delete
	 */
	public static void promptToDelete(TreeNode... nodes) {
		final String message;
		if (nodes.length == 1) {
			message = "Are you sure you want to delete " + nodes[0].toString() + "?";
		} else {
			message =
					"Are you sure you want to delete the " + nodes.length + " selected resources?";
		}
		if (!UIUtil.showOkCancelDialog(UIUtil.getCurrentFrame(), message, "")) {
			return;
		}

		for (TreeNode tn : nodes) {
			Application.getWindowManager().delete((GENEETreeNode) tn, false);
		}
	}

	/*_________________________WMWindow Interface_______________________________*/
	
	public interface WMWindow extends GENEEWindow {
		/**
		 * These codes are compared with the "type" client property of frames, and with
		 * getWindowType.
		 */
		public static final int TYPE_PRIMARY_VIEW_WINDOW = 0;
		public static final int TYPE_SECONDARY_VIEW_WINDOW = 1;
		public static final int TYPE_INPUT_DIALOG = 2;
		public static final int TYPE_TOOL_WINDOW = 3;
		
		public int getWindowType();
		
		public Object getBaseName();
		
		public GENEETreeNode getNode();
		
		public boolean isShowing();
		
		public void setBaseName(String baseName);

		public void setName(String name);
		
		public void setTitle(String title);
	}



	/*_______________________________MenuBarCreator______________________________*/
	
	/*
	 * This interface is used to interact with menu bars.
	 */
	public interface MenuBarCreator{
		public JMenuBar getMenuBar(GENEETreeNode node);
	}

	/*_______________________________Inner Classes_______________________________*/
	
	private static class DefaultMenuBarCreator implements MenuBarCreator {

		public DefaultMenuBarCreator() {
		}

		/**
		 * Returns the bar cached on the node's component. A bar is created and cached only for a
		 * HeatMapPanel, and every other case returns null.
		 */
		public JMenuBar getMenuBar(GENEETreeNode node) {
			JMenuBar menuBar = null;
			if (node instanceof ViewableGENEETreeNode) {
				DisplayInfo displayInfo = ((ViewableGENEETreeNode)node).getDisplayInfo();
				JComponent c = displayInfo.getComponent();
				menuBar = c != null ? (JMenuBar)c.getClientProperty(MENU_BAR_CLIENT_PROPERTY) : null;
				if (menuBar == null && c instanceof HeatMapPanel) {
					menuBar = new GENEEMenuBar((HeatMapPanel)c);
					c.putClientProperty(MENU_BAR_CLIENT_PROPERTY, menuBar);
				}
			}
			return menuBar;
		}
	}
	
}

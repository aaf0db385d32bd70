/*
 * Window menu whose items are rebuilt, every time it opens, from the window manager's open
 * windows. Primary and secondary windows come first, the first nine primary ones with shortcut
 * accelerators, then a separator and the tool windows. Choosing an item looks its window up by key
 * and activates it.
 */
package org.tornenex.genee.application;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.tornenex.genee.gui.UIUtil;

public class GENEEWindowMenu extends JMenu implements ActionListener, MenuListener {
    public GENEEWindowMenu() {
        super("Window");
        addMenuListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        if (src instanceof WindowMenuItem) {
            WindowMenuItem item = (WindowMenuItem) src;
            GENEEWindow window = Application.getWindowManager().getWindow(item.key);
            window.activate();
        } else if (src instanceof DocumentMenuItem) {
            DocumentMenuItem item = (DocumentMenuItem) src;
            Application.getWindowManager().open(item.node);
        }
    }

    @Override
    public void menuCanceled(MenuEvent event) {
    }

    @Override
    public void menuDeselected(MenuEvent event) {
    }

    @Override
    public void menuSelected(MenuEvent event) {
        // Rebuilding on each open keeps the list matching the windows open at that moment.
        rebuild();
    }

    public void rebuild() {
        // Old items lose this menu as listener before removal, so a removed item no longer calls
        // back into it.
        Component[] menuComponents = getMenuComponents();
        int count = menuComponents.length;
        for (int i = 0; i < count; i++) {
            if (menuComponents[i] instanceof JMenuItem) {
                ((JMenuItem) menuComponents[i]).removeActionListener(this);
            }
            remove(menuComponents[i]);
        }

        List<WindowMenuItem> toolWindows = new ArrayList<WindowMenuItem>();
        // Numbers primary windows for accelerators, from 1 to 9.
        int windowCount = 1;
        for (String key : Application.getWindowManager().getOpenedWindowKeys(null)) {
            GENEEWindow window = Application.getWindowManager().getWindow(key);
            if (window != null) {
                String title = window.getTitle();

                WindowMenuItem newItem = new WindowMenuItem(key, title, this);

                boolean isTool = false;
                boolean isPrimary = false;
                boolean isSecondary = false;

                // Windows that are not WMWindow keep all three flags false and get no item.
                if (window instanceof DefaultWindowManager.WMWindow) {
                    int type = ((DefaultWindowManager.WMWindow) window).getWindowType();
                    isTool = 3 == type;
                    isPrimary = 0 == type;
                    isSecondary = 1 == type;
                }

                // The accelerator is the menu shortcut key plus a digit: the third primary window
                // gets VK_0 + 3, the 3 key; the tenth and later get none.
                if (isPrimary && windowCount < 10) {
                    newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0 + windowCount, UIUtil.getMenuShortcutKeyMask()));
                    windowCount++;
                }

                if (isSecondary || isPrimary) {
                    add(newItem);
                } else if (isTool) {
                    toolWindows.add(newItem);
                }
            }
        }

        // So the primary and secondary windows go first, then a separator, and then the tool windows afterwards
        if (getMenuComponentCount() > 0) {
            // Added whenever any primary or secondary item exists, even if no tool windows follow.
            addSeparator();
        }

        for (WindowMenuItem mi : toolWindows) {
            add(mi);
        }

        revalidate();
        repaint();
    }

    private static class DocumentMenuItem extends JCheckBoxMenuItem {
        private ProjectGENEEResultTreeNode node;

        private DocumentMenuItem(ProjectGENEEResultTreeNode doc, ActionListener listener) {
            super(doc.toString(), false);
            addActionListener(listener);
            node = doc;
        }
    }

    private static class WindowMenuItem extends JMenuItem {
        /**
         * Passed back to the window manager to find the window when the item is chosen.
         */
        private String key;

        private WindowMenuItem(String key, String title, ActionListener listener) {
            super(title);
            addActionListener(listener);
            this.key = key;
        }
    }
}

/*
 * Window operations the window manager and Window menu call without knowing the concrete window
 * class: sizing, showing, activating, disposing and reading the title.
 */
package org.tornenex.genee.application;

import java.awt.Container;

import javax.swing.JRootPane;

/**
 * The generic window type in GENE-E.
 */
public interface GENEEWindow {
    public void dispose();

    public Container getContentPane();

    public int getHeight();

    public JRootPane getRootPane();

    public int getWidth();

    public boolean isVisible();

    public void pack();

    public boolean activate();

    public void setSize(int width, int height);

    public void setVisible(boolean b);

    public String getTitle();
}

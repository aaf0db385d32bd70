/*
 * Installs six keyboard shortcuts on a heat map panel, each applying a fixed preset to the panel's
 * shared HeatMapColorScheme. Each preset binds a keystroke to a string name in the panel's input
 * map and the same name to an action in its action map. Each action sets the scheme's range modes,
 * colors or row scaling, then calls invalidateImage so the panel repaints. Nothing is installed
 * when the JVM runs headless.
 */
package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.tornenex.genee.gui.UIUtil;

/**
 * Support for switching between "Preset Color Schemes".
 */
public class PresetColorSchemesShortcuts {

    public PresetColorSchemesShortcuts(final HeatMapPanel heatMapPanel) {

        // Don't install listeners in head less mode.
        if (GraphicsEnvironment.isHeadless()) {
            // In headless mode no keystrokes or actions are registered, so none of the presets can
            // be triggered on this panel.
            return;
        }

        // The menu shortcut mask from UIUtil combined with Shift gives bindings of the form menu
        // key + Shift + 1 through 6.
        final int modifiers = UIUtil.getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK;

        // Setup the RNAi color scheme.
        final KeyStroke rnaiColorScheme = KeyStroke.getKeyStroke(KeyEvent.VK_1, modifiers);
        // WHEN_IN_FOCUSED_WINDOW makes the key work whenever the panel's window has focus, not
        // only the panel itself. The string key must match the action map entry exactly, or the
        // keystroke triggers nothing.
        heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(rnaiColorScheme, "RNAi color scheme");

        heatMapPanel.getActionMap().put("RNAi color scheme", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final HeatMapColorScheme cs = heatMapPanel.getColorScheme();
                // Both bounds use the two-argument form with explicit values, giving a fixed range
                // from 0.0 to 1.0.
                cs.setGlobalMaxMode(2, 1.0f);
                cs.setGlobalMinMode(2, 0.0f);
                // Only this preset passes explicit stop positions, here 0.0 and 1.0 for the two
                // colors.
                cs.setColors(new Color[] {Color.BLUE, Color.WHITE}, new float[] {0.0f, 1.0f});
                // Each action repaints only after every setting is made, so the image is rebuilt
                // once with the complete scheme.
                heatMapPanel.invalidateImage();
            }
        });

        // Setup the Rescaled color scheme.
        final KeyStroke rescaledColorScheme = KeyStroke.getKeyStroke(KeyEvent.VK_2, modifiers);
        heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(rescaledColorScheme, "Rescaled color scheme");

        heatMapPanel.getActionMap().put("Rescaled color scheme", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final HeatMapColorScheme cs = heatMapPanel.getColorScheme();
                cs.setGlobalMaxMode(2, 100.0f);
                cs.setGlobalMinMode(2, 1.0f);
                // Three colors with no positions are given, two of them white, so the scheme
                // decides where the stops fall.
                cs.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.WHITE});
                heatMapPanel.invalidateImage();
            }
        });

        // Setup the Global color scheme.
        final KeyStroke global = KeyStroke.getKeyStroke(KeyEvent.VK_3, modifiers);
        heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(global, "Global color scheme");

        heatMapPanel.getActionMap().put("Global color scheme", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final HeatMapColorScheme cs = heatMapPanel.getColorScheme();
                // Colors are set before the range here, while other presets set the range first;
                // redrawing waits for invalidateImage either way.
                cs.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.RED});
                cs.setGlobalMaxMode(2, 3.0f);
                cs.setGlobalMinMode(2, -3.0f);
                heatMapPanel.invalidateImage();
            }
        });

        // Setup the Global 2 color scheme.
        final KeyStroke global2 = KeyStroke.getKeyStroke(KeyEvent.VK_4, modifiers);
        heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(global2, "Global 2 color scheme");

        heatMapPanel.getActionMap().put("Global 2 color scheme", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final HeatMapColorScheme cs = heatMapPanel.getColorScheme();
                // The single-argument overload passes no bound value, unlike presets 1 to 3.
                cs.setGlobalMaxMode(0);
                cs.setGlobalMinMode(0);
                cs.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.RED});
                heatMapPanel.invalidateImage();
            }
        });

        // Setup the Row-Normalized color scheme.
        final KeyStroke rowNormScheme = KeyStroke.getKeyStroke(KeyEvent.VK_5, modifiers);
        heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(rowNormScheme, "Row normalized color scheme");

        heatMapPanel.getActionMap().put("Row normalized color scheme", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final HeatMapColorScheme cs = heatMapPanel.getColorScheme();
                // Only the two row-normalized presets call setRelative. The other four leave
                // whatever relative setting the scheme already has, and these two leave the global
                // min and max modes unchanged.
                cs.setRelative(true);
                cs.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.RED});
                heatMapPanel.invalidateImage();
            }
        });

        // Setup the Row-Normalized w/Stdev color scheme.
        final KeyStroke rowNormStdev = KeyStroke.getKeyStroke(KeyEvent.VK_6, modifiers);
        heatMapPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(rowNormStdev, "Row normalized stdev color scheme");

        heatMapPanel.getActionMap().put("Row normalized stdev color scheme", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                final HeatMapColorScheme cs = heatMapPanel.getColorScheme();
                cs.setRelative(true);
                // This preset matches the previous one except for this call, which also sets row
                // scaling mode 3.
                cs.setRowScalingMode(3);
                cs.setColors(new Color[] {Color.BLUE, Color.WHITE, Color.RED});
                heatMapPanel.invalidateImage();
            }
        });
    }
}

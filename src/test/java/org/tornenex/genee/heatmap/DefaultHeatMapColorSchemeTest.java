/*
 * Saves a discrete colour scheme to user preferences under a test name, loads it back, checks that
 * it is still discrete, and always removes the saved node afterwards.
 */
package org.tornenex.genee.heatmap;

import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.Test;

public class DefaultHeatMapColorSchemeTest {

    @Test
    public void aSavedDiscreteSchemeLoadsAsDiscrete() throws Exception {
        String name = "DefaultHeatMapColorSchemeTest";
        DefaultHeatMapColorScheme scheme = new DefaultHeatMapColorScheme();
        scheme.setDiscrete(true);
        try {
            DefaultHeatMapColorScheme.save(scheme, name);
            assertTrue(DefaultHeatMapColorScheme.load(name).isDiscrete());
        } finally {
            // Running this in finally means a failed assertion still deletes the node, so no test
            // scheme is left in the user's preferences.
            Preferences.userNodeForPackage(HeatMapColorScheme.class).node("color.scheme").node(name).removeNode();
        }
    }
}

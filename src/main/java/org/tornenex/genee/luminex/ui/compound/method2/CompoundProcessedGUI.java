/*
 * Supplies three heat-map panels for processed compound results. Each one lets HeatMapPanel build
 * itself over the Project, then changes only the inherited colour scheme and repaints the legend
 * so that it shows the new colours and bounds.
 */
package org.tornenex.genee.luminex.ui.compound.method2;

import java.awt.Color;

import org.tornenex.genee.heatmap.HeatMapColorScheme;
import org.tornenex.genee.heatmap.HeatMapPanel;
import org.tornenex.genee.heatmap.Project;
import org.tornenex.genee.matrix.RowMajorArray2DDataset;

public class CompoundProcessedGUI {

	private CompoundProcessedGUI() {
		// no instantiation
	}

	/**
	 * Diverging blue-white-red scale with absolute rather than relative colouring, bounded at -3
	 * and 3.
	 */
	public static class AverageZScore extends HeatMapPanel {

		public AverageZScore(Project project) {
			super(project);
			getColorScheme().setRelative(false);
			getColorScheme().setColors(new Color[]{Color.BLUE, Color.WHITE, Color.RED});
			getColorScheme().setGlobalMaxMode(2, 3.0f);
			getColorScheme().setGlobalMinMode(2, -3.0f);
			getColorScheme().getLegend().repaint();
		}
	}

	public static class PValueHeatMap extends HeatMapPanel {

		public PValueHeatMap(Project p) {
			super(p);
			HeatMapColorScheme gradientColorScheme = getColorScheme();
			// Blue marks the low end and both upper stops are white, over the 0 to 1 range set
			// below.
			gradientColorScheme.setColors(new Color[]{ Color.BLUE, Color.WHITE, Color.WHITE});
			getColorScheme().setGlobalMaxMode(2, 1.0f);
			getColorScheme().setGlobalMinMode(2, 0.0f);
			gradientColorScheme.getLegend().repaint();
		}
	}

	public static class ZScoreHeatMap extends HeatMapPanel {
		
		public ZScoreHeatMap(Project p, RowMajorArray2DDataset untreatedMediansPerPlateAndCellLine) {
			super(p);
			setName("Z Score");
			HeatMapColorScheme gradientColorScheme = getColorScheme();
			gradientColorScheme.setColors(new Color[]{ Color.BLUE, Color.WHITE, Color.RED});
			gradientColorScheme.setGlobalMaxMode(2, 3.0f);
			gradientColorScheme.setGlobalMinMode(2, -3.0f);

			gradientColorScheme.getLegend().repaint();
		}
	}
}

package org.tornenex.genee.heatmap;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXMultiThumbSlider;
import org.jdesktop.swingx.color.GradientTrackRenderer;
import org.jdesktop.swingx.multislider.Thumb;

/**
 * Paints the track of a colour slider either as a gradient between the thumbs' colours or, in
 * discrete mode, as bands of solid colour, each starting at its thumb.
 */
public class GradientOrDiscreteTrackRenderer extends GradientTrackRenderer {
	private boolean discrete;

	private JXMultiThumbSlider<Color> slider;

	public void setDiscrete(boolean discrete) {
		this.discrete = discrete;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JComponent getRendererComponent(JXMultiThumbSlider slider) {
		this.slider = slider;
		return super.getRendererComponent(slider);
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!discrete) {
			super.paintComponent(g);
			return;
		}
		// the same track area as the gradient
		int width = slider.getWidth() - 12;
		int x = 6;
		int y = 12;
		List<Thumb<Color>> thumbs = slider.getModel().getSortedThumbs();
		for (int i = 0; i < thumbs.size(); i++) {
			int start = i == 0 ? 0 : (int) (thumbs.get(i).getPosition() * width);
			int end = i == thumbs.size() - 1 ? width : (int) (thumbs.get(i + 1).getPosition() * width);
			g.setColor(thumbs.get(i).getObject());
			g.fillRect(x + start, y, end - start, 20);
		}
		g.setColor(Color.BLACK);
		g.drawRect(x, y, width, 20);
	}
}

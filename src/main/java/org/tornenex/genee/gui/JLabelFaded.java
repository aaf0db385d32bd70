/*
 * A JLabel that draws at half opacity while the faded flag is set, by swapping the graphics
 * composite before normal label painting.
 */
package org.tornenex.genee.gui;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class JLabelFaded extends JLabel {

    private boolean faded;

    public static Composite COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            0.5f);

    public JLabelFaded(boolean faded) {
        this.faded = faded;
    }

    public void setFaded(boolean faded) {
        this.faded = faded;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The composite is set on the Graphics passed to this label, so text and icon painted by
        // super are blended at 0.5 alpha.
        if (faded) {
            ((Graphics2D) g).setComposite(COMPOSITE);
        }
        super.paintComponent(g);
    }


}

/*
 * A split button that also supplies a drag image showing its text, and caches one sample button's
 * preferred height for layout.
 */
package org.tornenex.genee.gui;

import com.jidesoft.swing.JideSplitButton;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ButtonModel;
import javax.swing.JLabel;

import org.tornenex.genee.gui.dnd.DragGhostImage;
import org.tornenex.genee.gui.dnd.DragHandler;

public class DragImageJideSplitButton extends JideSplitButton implements DragGhostImage {

    public DragImageJideSplitButton(String text) {
        super(text);
        setForegroundOfState(0, Color.BLACK);
    }

    /**
     * Clears the pressed, armed and rollover states and both selection flags, so the button does
     * not stay highlighted.
     */
    public void dropFocus() {
        ButtonModel bm = getModel();
        bm.setPressed(false);
        bm.setArmed(false);

        bm.setRollover(false);
        setButtonSelected(false);
        setSelected(false);
    }

    @Override
    public BufferedImage getDragImage() {
        return DragHandler.createDragImage(new JLabel(getText()));
    }

    private static int PREF_HEIGHT = -1;

    /**
     * Computed once from a sample button labelled "AAA"; the value -1 means not measured yet.
     */
    public static int getPreferredHeight() {
        if (PREF_HEIGHT == -1) {
            PREF_HEIGHT = new DragImageJideSplitButton("AAA").getPreferredSize().height;
        }
        return PREF_HEIGHT;
    }

}

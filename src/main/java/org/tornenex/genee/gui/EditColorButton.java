/*
 * A button whose face shows a color swatch: clicking it opens a color dialog, and only when the
 * user picks a color does it store the color, repaint and notify its own listeners. Listeners
 * added through the public methods live in a separate EventListenerList, not JButton's, so the
 * dialog-opening listener registered in the constructor runs first and the registered listeners
 * hear only confirmed changes.
 */
package org.tornenex.genee.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.EventListenerList;

import org.jdesktop.swingx.util.OS;

/**
 * Button that brings up a color dialog and draws a color to the button
 */
public class EditColorButton extends JButton{

    private Color color;
    private EventListenerList actionListeners = new EventListenerList();

    public EditColorButton(final Color color){
        super("   ");
        this.color = color;
        // super.addActionListener bypasses the override below, so this handler goes on JButton's
        // own list and is the only listener the click itself triggers.
        super.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                Color c = UIUtil.showColorDialog(UIUtil.getWindowForComponent(EditColorButton.this), "Choose Color", EditColorButton.this.color);
                // A null result means the dialog was cancelled, so the color stays unchanged and
                // no event is fired.
                if(c!=null){
                    EditColorButton.this.setColor(c);
                    EditColorButton.this.repaint();
                    ActionListenerHelper.fireActionPerformed(actionListeners, EditColorButton.this, e);
                }
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Width is fixed at 60 whatever the label, while height comes from the look and feel.
        d.width=60;
        return d;
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    /**
     * Returns only the separately kept listeners, not the internal dialog handler.
     */
    @Override
    public ActionListener[] getActionListeners() {
        return actionListeners.getListeners(ActionListener.class);
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        int width = getWidth();
        int height = getHeight();

        // The swatch is half the width and centred, inset 8 pixels top and bottom; at 60x26 it is
        // 30 wide at x=15, filled 10 high (9 on Mac OS X).
        int btnWidth = width/2;
        int xoffset = (width-btnWidth)/2;
        int yoffset = 8;

        // A disabled button shows only the black outline, without the color fill.
        if(isEnabled()){
            g.setColor(color);
            g.fillRect(xoffset,yoffset,btnWidth,height-(yoffset*2) -(OS.isMacOSX() ? 1 : 0));
        }

        g.setColor(Color.BLACK);
        g.drawRect(xoffset,yoffset,btnWidth,height-(yoffset*2) -(OS.isMacOSX() ? 2 : 0));
    }

}

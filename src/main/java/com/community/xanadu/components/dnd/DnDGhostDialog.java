package com.community.xanadu.components.dnd;

import com.community.xanadu.utils.WindowsUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog that holds a snapshot (image) of a component that is getting
 * dragged around. The dialog is shown and moved according to the drag position,
 * and hidden when it no longer holds an image.
 *
 */
public class DnDGhostDialog {
    /** Whether we enable some debugging of the component size (shared by all instances). */
    private static boolean debug = false;

    /** The alpha level to use (default to semi transparent). */
    private float alpha = 0.6f;

    /** The image of the dragged component. */
    private Image image;

    /** The panel holding the image. */
    private JPanel panel = new JPanel() {
        @Override
        public boolean contains( int x, int y ) {
            // Reporting no point as inside keeps this panel from being the target of Swing mouse
            // events, so they reach the component under the ghost.
            return false;
        }

        @Override
        public boolean contains( Point p ) {
            return false;
        };

        @Override
        protected void paintComponent( Graphics g ) {
            if ( image == null ) return;

            Graphics2D g2 = ( Graphics2D )g;

            if ( image != null ){
                Shape oldClip = g2.getClip();
                Area a1 = new Area( getBounds() );
                g2.setClip( a1 );

                //debug
                if( debug ){ 
                    g2.fillRect( 0, 0, getWidth(), getHeight() );
                }
                // Draws the image at the alpha level; 0.6 by default.
                g2.setComposite( AlphaComposite.SrcOver.derive( alpha ) );
                g2.drawImage( image, 0, 0, null );
                // Restores the caller's clip so later painting with this Graphics is not limited
                // to the reduced area.
                g2.setClip( oldClip );
            }
            panel.setDoubleBuffered( false );
        }
    };

    /** The dialog in which the panel lies. */
    private JDialog window = new JDialog( );

    /**
     * Constructor.
     */
    public DnDGhostDialog( ) {
        window.setAlwaysOnTop( true );
        
        WindowsUtils.setOpacity(window, alpha);
        
        window.getContentPane().setLayout( new BorderLayout() );
        window.getContentPane().add( panel );
        // Non-opaque, so only the image pixels are painted.
        panel.setOpaque( false );

        //Initialize the windows size. 
        //This value will be recomputed on the first call to setImage() with an image.
        window.setSize( 1, 1 );
    }

    /**
     * Checks if this dialog is displaying an image.
     * @return true if an image is being displayed, or false if 
     * the dialog is hidden.
     */
    public boolean containsImage() {
        return image != null;
    }
    
    /**
     * Hides the dialog (if it wasn't hidden already).
     */
    public void hide(){
        // Does nothing if there is no image, so repeated calls are harmless.
        if( image != null ){
            setImage( null );
            window.setVisible( false );
        }
    }

    /**
     * Sets the location of the dialog so that the shadow image lies beside the
     * mouse pointer, never under it: the window under the pointer must stay the
     * drop target's, as X11 gives the pointer's pixel to this dialog.
     * @param location the desired location of the dialog.
     */
    public void setDialogLocation( Point location ){
        if( image != null ){
            // Below and right of the point: for (300, 200), the dialog goes to (316, 216).
            window.setLocation( new Point( location.x + 16, location.y + 16 ) );
            // The dialog is only made visible here, and only while it holds an image.
            window.setVisible( true );
        }
    }

    /**
     * Sets the image of the dragged component and resizes the dialog to fit it.
     * @param dragged the component as it appears on-screen in the parent window.
     */
    public void setImage( Image dragged ) {
        image = dragged;
        if( dragged != null ){
            // A null image leaves the size as it was.
            window.setSize( dragged.getWidth( null ), dragged.getHeight(null) );
        }
        window.repaint();
    }
}

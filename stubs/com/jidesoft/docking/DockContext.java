// Stand-in for JIDE's commercial docking framework, written from what this program calls.
package com.jidesoft.docking;

/**
 * Where a frame first goes when added (side, mode, index) and where it is now. Sides: 1 top,
 * 2 bottom, 4 right, 8 left; modes: 1 floating, 2 auto-hidden, 4 docked.
 */
public class DockContext {
    int initSide = 8;
    int initMode = 4;
    int initIndex;
    /** Mode, side and index the frame is shown in, or shown in again after being hidden. */
    int mode;
    int side;
    int index;

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public int getCurrentDockSide() {
        return side;
    }
}

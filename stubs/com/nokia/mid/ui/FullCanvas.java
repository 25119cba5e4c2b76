/*
 * Stand-in for com.nokia.mid.ui.FullCanvas of the Nokia UI API, which no
 * registry serves. It is the Canvas that takes the whole screen (MIDP's
 * full screen mode does that work), so that the soft keys reach keyPressed
 * as -6 and -7 and the game draws its own soft-key labels.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

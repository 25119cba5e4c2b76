/*
 * Starts the game on the first startApp call by creating one RacerCanvas, making it the current
 * screen and starting it. pauseApp forwards to that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RacerMIDlet extends MIDlet {
    private RacerCanvas canvas;

    protected void startApp() {
        // startApp runs again when the MIDlet resumes, so the null check stops a second canvas
        // being built.
        if (canvas == null) {

            canvas = new RacerCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startCanvas();
        }

    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.pauseCanvas();
        }
    }

    protected void destroyApp(boolean unconditional) {
    }
}

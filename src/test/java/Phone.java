import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts Racer in MicroEmulator, in-process and without a
 * window, and presses keys as the emulator does, on its event thread.
 */
public class Phone {

    // key codes of MicroEmulator's default device
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int FIRE = -5;

    public static RacerMIDlet midlet;
    public static RacerCanvas canvas;

    // launches the MIDlet
    public static void launch() {
        // The system class loader makes the game's classes the ones the tests see, so the casts
        // and field access below work.
        Headless.main(new String[] {"--appclassloader", "system", "RacerMIDlet"});
        long end = System.currentTimeMillis() + 10000;
        // The MIDlet and its canvas appear some time after main returns; after ten seconds canvas
        // stays null.
        while (canvas == null && System.currentTimeMillis() < end) {
            sleep(20);
            midlet = (RacerMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = (RacerCanvas) Display.getDisplay(midlet).getCurrent();
        }
    }

    // launches the MIDlet and waits for the title screen
    public static RacerCanvas start() {
        launch();
        waitForState(RacerCanvas.STATE_TITLE, 15000);
        return canvas;
    }

    // back to the title screen, with no race running
    public static void toTitle() {
        // Setting the state directly ends any race without pressing keys.
        canvas.setCurrentState(RacerCanvas.STATE_TITLE);
        waitForState(RacerCanvas.STATE_TITLE, 2000);
    }

    // a new race from the title screen, with `Jugar`
    public static void race() {
        toTitle();
        // On the title the right soft key is Jugar.
        press(SOFT_RIGHT);
        waitForState(RacerCanvas.STATE_RUN, 2000);
    }

    // presses and releases a key, then waits until the event thread has handled both
    public static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        // Without this, asserts could run before the game has handled the key.
        settle();
    }

    // waits until every event queued so far has been handled
    public static void settle() {
        final Object done = new Object();
        final boolean[] handled = new boolean[1];
        // The lock is held while queueing, so run cannot notify before the wait below releases it.
        synchronized (done) {
            // callSerially runs after the events queued before it, so its run marks them all
            // handled.
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        handled[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 5000;
            // Gives up after five seconds without failing.
            while (!handled[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void waitForState(int state, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Throws after millis, naming the state seen.
        while (canvas.nState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + canvas.nState + ", not " + state);
            }
            sleep(20);
        }
        sleep(300);                     // the state's entry work goes on after nState is set
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    // the game's private fields
    public static Object get(String name) {
        try {
            // Always reads the current canvas; a wrong name gives a RuntimeException.
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(String name) {
        // Only for int fields; other types fail the cast.
        return ((Integer) get(name)).intValue();
    }

    public static void set(String name, Object value) {
        try {
            // Values of int fields are passed boxed, as Integer.
            field(name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) {
        try {
            Field f = RacerCanvas.class.getDeclaredField(name);
            // The game's fields are private.
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}

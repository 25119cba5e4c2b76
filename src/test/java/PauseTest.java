/*
 * Checks two ways into the pause screen, the right soft key during a race and the emulator's
 * pauseApp call, and two ways out. Atrás resumes the running clock, and the last pause item
 * returns to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void theRightSoftKeyPausesTheRaceAndAtrasResumesIt() {
        Phone.race();
        Phone.press('6');
        Phone.sleep(400);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_PAUSE, canvas.nState);
        assertEquals("Seleccionar", canvas.strLeftCommand);
        assertEquals("Atr\u00e1s", canvas.strRightCommand);
        // Waits out a tick the race may still run after the key, so the score read next is the
        // paused value.
        Phone.sleep(300);                                   // the race's last tick
        int time = canvas.nScore;
        Phone.sleep(400);
        assertEquals(time, canvas.nScore);                  // the clock stands

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_RUN, canvas.nState);
        Phone.sleep(400);
        assertTrue(canvas.nScore > time);
    }

    @Test
    public void pauseAppPausesTheRaceAndSalirGoesToTheTitle() {
        Phone.race();
        // Calls pauseApp through MicroEmulator's bridge, as the platform does when the phone
        // interrupts the MIDlet.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        assertEquals(RacerCanvas.STATE_PAUSE, canvas.nState);
        Phone.set("nPauseIndex", new Integer(1));           // Instrucciones, the first item
        Phone.press(Phone.UP);                              // wraps to Salir
        Phone.press(Phone.FIRE);
        assertEquals(RacerCanvas.STATE_TITLE, canvas.nState);
    }
}

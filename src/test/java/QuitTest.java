/*
 * Selecting Salir, the last menu item, ends the MIDlet, so the emulator's current MIDlet becomes
 * another one.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void salirInTheMenuEndsTheMIDlet() {
        Phone.start();
        MenuTest.select(5);
        Phone.sleep(500);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

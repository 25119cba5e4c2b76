/*
 * Launches the game and presses a key once the logo shows; the game must leave the logo through
 * loading to the title well inside two seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogoKeyTest {

    @Test
    public void anyKeySkipsTheLogo() {
        Phone.launch();
        Phone.waitForState(RacerCanvas.STATE_COM2US, 5000);
        long logo = System.currentTimeMillis();
        Phone.press('5');
        Phone.waitForState(RacerCanvas.STATE_TITLE, 5000);
        assertEquals(RacerCanvas.STATE_LOAD, Phone.canvas.nPreviousState);
        assertTrue(System.currentTimeMillis() - logo < 2000);
    }
}

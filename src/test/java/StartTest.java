/*
 * Launching passes from the logo through loading to the title, whose soft keys read Opciones and
 * Jugar.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void goesFromTheLogoThroughLoadingToTheTitle() {
        RacerCanvas canvas = Phone.start();
        assertEquals(RacerCanvas.STATE_LOAD, canvas.nPreviousState);
        assertEquals(RacerCanvas.STATE_COM2US, canvas.nSecondPreviousState);
        assertEquals("Opciones", canvas.strLeftCommand);
        assertEquals("Jugar", canvas.strRightCommand);
    }
}

/*
 * Checks driving: Jugar on the title starts a race whose keypad keys steer, speed up and brake the
 * car. A private key mapping, called through reflection, turns digit keys and the emulator's key
 * codes into Canvas directions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void jugarStartsTheRaceAndTheKeysDriveTheCar() {
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_RUN, canvas.nState);
        assertEquals("Opciones", canvas.strRightCommand);

        Phone.press('1');                           // no steering while the car stands
        assertEquals(0, Phone.getInt("nMyCarX"));

        Phone.press('6');                           // accelerate: the clock starts
        Phone.sleep(1000);
        assertTrue(Phone.getInt("nMyCarVelocity") > 0);
        assertTrue(canvas.nScore > 0);
        // The remaining time starts at 500 and falls once the car moves.
        assertTrue(Phone.getInt("nRemainTime") < 500);

        Phone.press('2');                           // left
        int x = Phone.getInt("nMyCarX");
        // Left raises nMyCarX and right lowers it, so the right press is compared against the
        // value after the left one.
        assertTrue(x > 0);
        Phone.press('9');                           // right
        assertTrue(Phone.getInt("nMyCarX") < x);

        Phone.press('5');                           // brake
        int speed = Phone.getInt("nMyCarVelocity");
        Phone.sleep(600);
        assertTrue(Phone.getInt("nMyCarVelocity") < speed);
    }

    @Test
    public void keysMapToDirections() throws Exception {
        // getKeyDirection is private, so it is looked up by name with its int parameter and opened
        // with setAccessible.
        Method direction = RacerCanvas.class.getDeclaredMethod("getKeyDirection", new Class[] {int.class});
        direction.setAccessible(true);
        // Each pair is a key code and the direction expected. The soft keys come back as their own
        // codes, -6 and -7, which no Canvas direction constant uses.
        int[][] cases = {
            {'6', Canvas.UP}, {'5', Canvas.DOWN},
            {'1', Canvas.LEFT}, {'4', Canvas.LEFT},
            {'7', Canvas.RIGHT}, {'9', Canvas.RIGHT}, {'0', Canvas.RIGHT},
            {Phone.SOFT_LEFT, -6}, {Phone.SOFT_RIGHT, -7},
            {Phone.UP, Canvas.UP}, {Phone.DOWN, Canvas.DOWN}, {Phone.FIRE, Canvas.FIRE}
        };
        for (int i = 0; i < cases.length; i++) {
            assertEquals("key " + cases[i][0], cases[i][1],
                    ((Integer) direction.invoke(canvas, new Object[] {new Integer(cases[i][0])})).intValue());
        }
    }
}

/*
 * Runs a race out of time into the game-over screen and checks both of its soft keys. Each key
 * enters the race's time into the high-score table; then the left one goes to the title and the
 * right one starts a new race with the score reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameOverTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    // drives until the time is out and the car has stopped; returns the total time
    private static int raceToTheEnd() {
        Phone.race();
        // An all-zero table makes any positive time land in the first slot, which both tests
        // check.
        canvas.nHighScore = new int[RacerCanvas.RANKING_COUNT];
        Phone.press('6');
        Phone.sleep(600);
        // Almost no time is left, so the countdown ends the race well within the wait.
        Phone.set("nRemainTime", new Integer(2));
        Phone.waitForState(RacerCanvas.STATE_GAMEOVER, 5000);
        assertEquals(0, Phone.getInt("nMyCarVelocity"));
        assertEquals("Cerrar", canvas.strLeftCommand);
        assertEquals("Reintentar", canvas.strRightCommand);
        assertTrue(canvas.nScore > 0);
        return canvas.nScore;
    }

    @Test
    public void cerrarEntersTheTimeAndGoesToTheTitle() {
        int time = raceToTheEnd();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(RacerCanvas.STATE_TITLE, canvas.nState);
        assertEquals(time, canvas.nHighScore[0]);
    }

    @Test
    public void reintentarEntersTheTimeAndStartsANewRace() {
        int time = raceToTheEnd();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_RUN, canvas.nState);
        assertEquals(0, canvas.nScore);
        assertEquals(time, canvas.nHighScore[0]);
    }
}

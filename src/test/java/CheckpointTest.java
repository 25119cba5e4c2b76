/*
 * Plants a checkpoint in the course's object table by reflection and checks the time bonus.
 * Driving across it shows the bonus and raises the remaining time. Standing on it pays only once;
 * a second bonus comes only after the car leaves it and reaches it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CheckpointTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void crossingACheckpointAddsFortySeconds() {
        Phone.race();
        ((int[]) Phone.get("nCourseLeftObj"))[18] = 99;    // a checkpoint ahead, as the course places it
        Phone.set("nFrameRoad", new Integer(12));
        Phone.press('6');

        boolean shown = false;                              // "+40"
        long end = System.currentTimeMillis() + 10000;
        // Frame 18 lies past the checkpoint slot, and the deadline keeps a stalled race from
        // hanging the test.
        while (Phone.getInt("nFrameRoad") < 18 && System.currentTimeMillis() < end) {
            shown |= Phone.getInt("nFrameBonus") > 0;
            Phone.sleep(20);
        }
        assertTrue(shown);
        assertTrue(Phone.getInt("nRemainTime") > 500);
    }

    @Test
    public void theBonusIsGivenOnceForEachCheckpoint() {
        Phone.race();                                       // the clock stands: no countdown
        ((int[]) Phone.get("nCourseLeftObj"))[18] = 99;
        Phone.set("nFrameRoad", new Integer(17));           // the car stands on the checkpoint
        Phone.sleep(2000);                                  // "+40" shown and gone again
        // This is 500 at the start plus one bonus of 400; a repeat while the car stands there
        // would raise it further.
        assertEquals(900, Phone.getInt("nRemainTime"));

        Phone.set("nFrameRoad", new Integer(18));           // past it
        Phone.sleep(400);
        Phone.set("nFrameRoad", new Integer(17));           // the next one
        Phone.sleep(400);
        assertEquals(1300, Phone.getInt("nRemainTime"));
    }
}

/*
 * Checks the score screen reached from the menu, and how a new time is inserted into the five-slot
 * best-times table, which is kept from highest to lowest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void puntuacionShowsTheBestTimesAndGoesBack() {
        MenuTest.select(2);
        assertEquals(RacerCanvas.STATE_SCORE, canvas.nState);
        assertEquals("Atr\u00e1s", canvas.strRightCommand);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_MENU, canvas.nState);
    }

    @Test
    public void aNewTimeTakesItsPlaceAndPushesTheRestDown() {
        Phone.toTitle();
        // A time below the last slot, such as 50, leaves the table as it was, while 150 replaces
        // only 100.
        int[][] cases = {                                   // new time, then the table after it
            {600, 600, 500, 400, 300, 200},
            {350, 500, 400, 350, 300, 200},
            {400, 500, 400, 400, 300, 200},
            {150, 500, 400, 300, 200, 150},
            {50, 500, 400, 300, 200, 100}
        };
        for (int i = 0; i < cases.length; i++) {
            // The table is reset before each case, since updateHighScore changes it in place.
            canvas.nHighScore = new int[] {500, 400, 300, 200, 100};
            canvas.nScore = cases[i][0];
            canvas.updateHighScore();
            int[] table = new int[RacerCanvas.RANKING_COUNT];
            System.arraycopy(cases[i], 1, table, 0, table.length);
            assertArrayEquals("time " + cases[i][0], table, canvas.nHighScore);
        }
    }
}

/*
 * Checks the help screen: down and up move the shown text by a page of lines, clamped at the first
 * and last pages. The right soft key returns to whichever state opened help, the menu or the pause
 * screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void downAndUpPageThroughTheTextAndBackReturnsToTheMenu() {
        MenuTest.select(1);
        int page = canvas.LINES_PER_PAGE;
        Phone.press(Phone.DOWN);
        assertEquals(page, Phone.getInt("nHelpIndex"));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);                        // stops at the last page
        }
        int last = Phone.getInt("nHelpIndex");
        assertTrue(last < canvas.INSTRUCTION_LINES.length);
        // The clamp keeps the index inside the text with its last line on screen: for 20 lines at
        // 6 per page, the index goes 0, 6, 12 and stops at 18.
        assertTrue(last + page >= canvas.INSTRUCTION_LINES.length);
        Phone.press(Phone.UP);
        assertEquals(last - page, Phone.getInt("nHelpIndex"));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.UP);                          // stops at the first page
        }
        assertEquals(0, Phone.getInt("nHelpIndex"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_MENU, canvas.nState);
    }

    @Test
    public void backReturnsToThePause() {
        Phone.race();
        Phone.press(Phone.SOFT_RIGHT);
        // Index 1 in the pause list is Instrucciones, as PauseTest notes.
        Phone.set("nPauseIndex", new Integer(1));
        Phone.press(Phone.FIRE);
        assertEquals(RacerCanvas.STATE_HELP, canvas.nState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_PAUSE, canvas.nState);
    }
}

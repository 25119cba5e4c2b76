/*
 * Checks the options menu opened from the title's left soft key: its labels, its wrap-around, the
 * state each item opens, and going back. openMenu and select are shared with other test classes,
 * which reach help, scores, setup and quit through them.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    // opens the menu from the title, on its first item
    static void openMenu() {
        Phone.toTitle();
        Phone.press(Phone.SOFT_LEFT);
        // Setting the index directly makes select's count of down presses start from item 0,
        // whatever index the menu held before.
        Phone.set("nMenuIndex", new Integer(0));
    }

    // opens the menu and selects the item at the index
    static void select(int index) {
        openMenu();
        for (int i = 0; i < index; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void opcionesOpensTheMenuWhichWrapsAroundAndAtrasGoesBack() {
        openMenu();
        assertEquals(RacerCanvas.STATE_MENU, canvas.nState);
        assertEquals("Seleccionar", canvas.strLeftCommand);
        assertEquals("Atr\u00e1s", canvas.strRightCommand);
        Phone.press(Phone.UP);
        // Up from item 0 wraps to the last of six items, index 5, and down wraps back to 0.
        assertEquals(5, Phone.getInt("nMenuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt("nMenuIndex"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_TITLE, canvas.nState);
    }

    @Test
    public void selectOpensEachItem() {
        // Items 0 to 4 in order; item 5 ends the MIDlet and is left to QuitTest.
        int[] states = {RacerCanvas.STATE_RUN, RacerCanvas.STATE_HELP, RacerCanvas.STATE_SCORE,
                RacerCanvas.STATE_SETUP, RacerCanvas.STATE_ABOUT};
        for (int i = 0; i < states.length; i++) {
            select(i);
            assertEquals("item " + i, states[i], canvas.nState);
        }
    }

    @Test
    public void informacionOpensAndGoesBack() {
        select(4);
        assertEquals(RacerCanvas.STATE_ABOUT, canvas.nState);
        assertEquals("Atr\u00e1s", canvas.strRightCommand);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_MENU, canvas.nState);
    }
}

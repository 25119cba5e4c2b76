/*
 * Checks the sound setting in the setup screen: selecting it switches between on and off. While it
 * is off, neither the title nor the race starts a tune, as the empty currentSound field shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void selectTogglesTheSoundAndWithSoundOffNothingPlays() {
        assertNotNull(Phone.get("currentSound"));           // the title's tune
        MenuTest.select(3);
        assertEquals("Cambiar", canvas.strLeftCommand);
        // byGameSetting[0] is the sound switch and indexes the labels of Text.SWITCH_ITEMS.
        assertEquals("activado", Text.SWITCH_ITEMS[canvas.byGameSetting[0]]);
        Phone.press(Phone.FIRE);
        assertEquals("desactivado", Text.SWITCH_ITEMS[canvas.byGameSetting[0]]);

        Phone.toTitle();
        assertNull(Phone.get("currentSound"));
        Phone.race();
        Phone.press('6');
        assertNull(Phone.get("currentSound"));

        MenuTest.select(3);
        // The left soft key, Cambiar, toggles it too, turning the sound back on for later tests.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("activado", Text.SWITCH_ITEMS[canvas.byGameSetting[0]]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(RacerCanvas.STATE_MENU, canvas.nState);
    }
}

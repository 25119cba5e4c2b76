/*
 * Checks the record store that holds the game's settings and best times. A fresh RacerCanvas reads
 * back what the running one saved, and a first start writes the default records once.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SavedDataTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    @Test
    public void settingsAndHighScoresAreSavedAndReadBackAtTheNextStart() {
        MenuTest.select(3);
        Phone.press(Phone.FIRE);                            // sound off
        canvas.nScore = 1234;
        Phone.toTitle();                                    // enters the time, saves

        RacerCanvas next = new RacerCanvas(Phone.midlet);   // the game started again
        next.loadData();
        assertEquals(RacerCanvas.SETTING_OFF, next.byGameSetting[0]);
        assertEquals(1234, next.nHighScore[0]);
    }

    @Test
    public void theFirstStartWritesTheDefaultRecords() throws Exception {
        Phone.toTitle();
        // Deleting the store makes the next loadData act as the very first start.
        RecordStore.deleteRecordStore("com2us");
        RacerCanvas first = new RacerCanvas(Phone.midlet);
        first.loadData();
        first.loadData();                                   // a second start adds nothing

        RecordStore store = RecordStore.openRecordStore("com2us", false);
        // One record holds the settings, one the stage, and one each ranking slot; with 5 slots
        // that makes 7.
        assertEquals(2 + RacerCanvas.RANKING_COUNT, store.getNumRecords());
        // Each record holds one int in four bytes, high byte first, as the stage value 1 shows.
        assertArrayEquals(new byte[] {0, 0, 0, 0}, store.getRecord(1));        // all settings on
        assertArrayEquals(new byte[] {0, 0, 0, 1}, store.getRecord(2));        // stage 1
        for (int i = 0; i < RacerCanvas.RANKING_COUNT; i++) {
            assertArrayEquals(new byte[] {0, 0, 0, 0}, store.getRecord(3 + i));
        }
        store.closeRecordStore();
        assertEquals(RacerCanvas.SETTING_ON, first.byGameSetting[0]);
    }
}

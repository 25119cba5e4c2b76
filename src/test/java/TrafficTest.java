import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrafficTest {

    private static RacerCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.start();
    }

    // a race on a straight road, the car going at 100 km/h or more
    private static void drive() {
        Phone.race();
        // Zeros through nCourseRoad give the straight road; the wait below allows five seconds to
        // reach 100.
        java.util.Arrays.fill((int[]) Phone.get("nCourseRoad"), 0);
        Phone.press('6');
        long end = System.currentTimeMillis() + 5000;
        while (Phone.getInt("nMyCarVelocity") < 100 && System.currentTimeMillis() < end) {
            Phone.sleep(20);
        }
    }

    @Test
    public void aCarMetInTheLaneStopsTheCar() {
        drive();
        // The first of the other cars.
        int[] car = ((int[][]) Phone.get("nOtherCars"))[0];
        car[0] = 50;                                        // speed
        car[2] = 49;                                        // in the middle of the road, as the player
        car[1] = 119;                                       // just ahead
        car[3] = 1;
        long end = System.currentTimeMillis() + 5000;
        // Up to five seconds for the crash to stop the car.
        while (Phone.getInt("nMyCarVelocity") != 0 && System.currentTimeMillis() < end) {
            Phone.sleep(20);
        }
        assertEquals(0, Phone.getInt("nMyCarVelocity"));
    }

    @Test
    public void leavingTheRoadSlowsTheCar() {
        drive();
        int speed = Phone.getInt("nMyCarVelocity");
        Phone.set("nMyCarX", new Integer(45));
        Phone.sleep(400);
        // From 45, off the road, the car comes back to 31 within 400 ms.
        assertEquals(31, Phone.getInt("nMyCarX"));
        assertTrue(Phone.getInt("nMyCarVelocity") < speed);
    }

    @Test
    public void aCarBesideSlowsTheCarAndKnocksItAsideAFartherOneMissesIt() {
        Phone.toTitle();                                    // no race moves the cars meanwhile
        // The player's x, which the cases are placed around.
        int x = Phone.getInt("MYCAR_X");
        // other car's x, its speed, the player's speed, speed after, position after;
        // the last: a fast car beside a slow one, the speed going no lower than 0
        int[][] cases = {
            {x + 16, 100, 200, 50, 8}, {x - 16, 100, 200, 50, -8}, {x - 24, 100, 200, 200, 0},
            {x + 16, 150, 0, 0, 9}
        };
        for (int i = 0; i < cases.length; i++) {
            ((int[][]) Phone.get("nOtherCars"))[0][0] = cases[i][1];
            Phone.set("nMyCarVelocity", new Integer(cases[i][2]));
            Phone.set("nMyCarX", new Integer(0));
            // The other car at the case's x; the other two arguments stay 0.
            canvas.checkCrashed(cases[i][0], 0, 0);
            // At 16 apart a speed of 200 drops to 50; at 24 apart nothing changes.
            assertEquals("case " + i, cases[i][3], Phone.getInt("nMyCarVelocity"));
            // Pushed 8 toward the sign of the offset: +16 gives 8, -16 gives -8.
            assertEquals("case " + i, cases[i][4], Phone.getInt("nMyCarX"));
        }
    }
}

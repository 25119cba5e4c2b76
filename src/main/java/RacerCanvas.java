/*
 * Runs a pseudo-3D racing game and all of its menu screens as one state machine on a full-screen
 * canvas. startCanvas starts one background thread that loads images and tone sounds one per step
 * while the logo and loading screens show, then loops; in STATE_RUN it calls runPlaying, which
 * rebuilds the road window every 20 sections and requests repaints. paint dispatches on nState,
 * and paintPlaying also advances speed, the countdown, the road position, spawned cars and
 * collisions, so the race moves forward once per actual paint. Key events pass through
 * getKeyDirection to per-state handlers, which change screens with setCurrentState; that method
 * keeps a two-level history for STATE_PREV and runs each screen's entry actions. Settings, a
 * stored stage and five best times persist in a record store as 4-byte big-endian records.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Extends the Nokia UI full-screen canvas, which has no command bar, so drawCurrentCommands paints
 * the soft key labels and the handlers react to the raw codes -6, -7 and -5 themselves.
 */
public class RacerCanvas extends FullCanvas implements Runnable{

    // colors
    protected static final int COLOR_YELLOW = 0xFFFF00;
    protected static final int COLOR_ORANGE = 0xFFA200;
    protected static final int COLOR_RED = 0xFF0000;
    protected static final int COLOR_BROWN = 0x773300;
    protected static final int COLOR_SKY_BLUE = 0x8CDAFC;
    protected static final int COLOR_WHITE = 0xFFFFFF;
    protected static final int COLOR_BLACK = 0x000000;
    protected static final int COLOR_LIGHT_GRAY = 0xC0C0C0;
    protected static final int COLOR_GRAY = 0x808080;
    protected static final int COLOR_DARK_GRAY = 0x404040;
    protected static final int COLOR_BLUE = 0x0000FF;
    protected static final int COLOR_LIGHT_BLUE = 0x8080FF;
    protected static final int COLOR_BACKGROUND = 0xCEFFFF;
    protected static final int COLOR_NORMAL_BLOCK = 0xFF9900;
    
    // list colors
    protected static final int COLOR_LIST_BG = COLOR_BACKGROUND;
    protected static final int COLOR_LIST_SHADOW = COLOR_DARK_GRAY;
    protected static final int COLOR_LIST_BORDER = COLOR_BLACK;
    protected static final int COLOR_LIST_PANE = COLOR_WHITE;
    protected static final int COLOR_LIST_TEXT = COLOR_BLACK;
    protected static final int COLOR_LIST_SELECTED = COLOR_LIGHT_BLUE;

    // variables for display characteristics
    protected int SCREEN_WIDTH = getWidth();
    /**
     * Both sizes are read once, while the object is built, and every layout value below and in the
     * constructor is derived from them, so a later change in canvas size is not picked up.
     */
    protected final int SCREEN_HEIGHT = getHeight();

    
    /**
     * Number of high score slots, stored as records 3 to 7 by loadData and saveData.
     */
    protected static final int RANKING_COUNT = 5;
    protected static final int HEADER_HEIGHT_MARGIN = 15;
    /**
     * Only the first byte of byGameSetting (sound) gets a row on the settings screen, although the
     * array holds four bytes.
     */
    protected static final int SETTING_ITEMS_COUNT = 1;
    
    // y-position of score board
    protected final int SCORE_BOARD_HEIGHT = 25;

    // fonts
    protected final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    protected final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    protected final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    protected final Font FONT_SCORE_BOARD = FONT_MEDIUM;
    /**
     * Used for the remaining-time counter, the bonus text and the result screen headline.
     */
    protected final Font FONT_BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    
    // y-coordinate of the bottom of view area
    protected final int VIEW_HEIGHT = SCREEN_HEIGHT - FONT_MEDIUM.getHeight() - 1;

    // soft key labels
    protected String strLeftCommand;
    /**
     * A null label tells drawCurrentCommands to draw nothing for that soft key.
     */
    protected String strRightCommand;
    
    // midlet
    private RacerMIDlet midlet;

    // variables for key
    protected boolean bKeyPressed = false;

    // gameplay
    // variables for time 
    protected long lStopWatchStartTime;

    // variables for graphics
    protected final int HEADER_HEIGHT;

    // position of car
    private final int ADJUST_X;
    /**
     * The road tables are laid out for a 120-pixel-wide area; ADJUST_X centers that area
     * horizontally, ADJUST_Y aligns it with the bottom of the screen, and MYCAR_X/MYCAR_Y anchor
     * the player's car sprite at its bottom center.
     */
    private final int MYCAR_X;
    private final int ADJUST_Y;
    private final int MYCAR_Y;

    /**
     * Created at most once, by startCanvas; its run method never returns.
     */
    private Thread thread;
 
    // local variables
    // current state
    protected int nState;
    /**
     * nPreviousState and nSecondPreviousState form a two-level history that setCurrentState shifts
     * on each change and pops on STATE_PREV.
     */
    protected int nPreviousState;
    protected int nSecondPreviousState;
    
    // state constants
    protected static final int STATE_PREV                  = -1;
    protected static final int STATE_INIT                  =  0;
    protected static final int STATE_NOKIA                 =  1;
    protected static final int STATE_COM2US                =  2;
    protected static final int STATE_TITLE                 =  3;
    protected static final int STATE_MENU                  =  4;
    protected static final int STATE_MODE                  =  5;
    protected static final int STATE_HELP                  =  6;
    protected static final int STATE_SETUP                 =  7;
    protected static final int STATE_SCORE                 =  8;
    protected static final int STATE_ABOUT                 =  9;
    protected static final int STATE_GAMEOVER              = 10;
    protected static final int STATE_RUN                   = 11;
    protected static final int STATE_PAUSE                  = 12;
    /**
     * The values only need to be distinct; STATE_COMPLETE is entered from drawSide when the goal
     * line reaches the nearest road row.
     */
    protected static final int STATE_LOAD                  = 1000;
    protected static final int STATE_TITLE_Q               = 1002;
    protected static final int STATE_COMPLETE              = 101;
    
    // game mode
    protected static final int MODE_NEW_GAME               = 0;
    /**
     * With MODE_CONTINUE startGame leaves nStage as it is instead of resetting it to 1.
     */
    protected static final int MODE_CONTINUE               = 1;
    
    // key state
    protected static final int KEY_OFF                     =  0;
    protected static final int KEY_PRESSED                  =  1;
    protected static final int KEY_RELEASED                 =  2;
    protected static final int KEY_REPEATED                 =  3;
    protected int nKeyCode;
    /**
     * During a race this holds the last steering direction as Canvas.LEFT or Canvas.RIGHT, which
     * keyFunction reads on every loop tick.
     */
    protected int nKeyState;


    // resources                                          
    // index of images
    protected static final int IDB_NOKIA                   =  0;
    protected static final int IDB_COM2US                  =  1;
    protected static final int IDB_ABOUT                   =  2;
    protected static final int IDB_ICON                    =  3;
    protected static final int IDB_COPYRIGHT               =  4;
    /**
     * IDB_OBJ1 up to IDB_OBJ10 are roadside sprites of growing size; drawSide picks IDB_OBJ1 +
     * row, so the far row 0 uses the smallest.
     */
    protected static final int IDB_OBJ1                    =  5;
    protected static final int IDB_OBJ10                   = 14;
    protected static final int IDB_BACK                    = 15;
    /**
     * Other-car sprites in the same way: drawObjects uses IDB_CAR_1 + row for rows 0 to 9 and
     * IDB_CAR_10 for row 10.
     */
    protected static final int IDB_CAR_1                   = 16;
    protected static final int IDB_CAR_10                  = 25;
    protected static final int IDB_KMPERH                  = 26;
    protected static final int IDB_CRASH                   = 26;
    protected static final int IDB_CRASH2                  = 27;
    protected static final int IDB_TITLE                   = 28;
    protected static final int IDB_PANEL                   = 29;
    protected static final int IDB_PANEL_SPEED             = 30;
    /**
     * These five indexes equal CAR_HARD_LEFT up to CAR_HARD_RIGHT (31 to 35), so drawMyCar indexes
     * IMAGES with nCarState directly.
     */
    protected static final int IDB_MYCAR_1                 = 31;
    protected static final int IDB_MYCAR_2                 = 32;
    protected static final int IDB_MYCAR_3                 = 33;
    protected static final int IDB_MYCAR_4                 = 34;
    protected static final int IDB_MYCAR_5                 = 35;
    /**
     * Steering wheel images 36 to 40, chosen as 5 + nCarState.
     */
    protected static final int IDB_STEERING_MIN            = 36;
    protected static final int IDB_STEERING_MAX            = 40;
    /**
     * Resource ids from 0 up to IDB_COUNT - 1 are images; the next IDS_COUNT ids are sounds.
     */
    private static final int IDB_COUNT                    = 41;
    
    // index of sounds
    protected static final int IDS_ACCEL                   =  0;
    protected static final int IDS_CRASH                  =  1;
    protected static final int IDS_TITLE                   =  2;
    protected static final int IDS_GAMEOVER                =  3;
    protected static final int IDS_COUNT                   =  4;

    // index of the next resource to load
    private int nCurrentIndex;

    // resource data
    private Image[] IMAGES = new Image[IDB_COUNT];
    /**
     * Exact number of bytes readFile reads for each sound file, in IDS_ order.
     */
    private static int[] SOUND_SIZES = new int[] { 110, 53, 56, 28 };
    private Sound[] SOUNDS = new Sound[IDS_COUNT];
    private Sound currentSound;

    // sound play options
    protected static final byte SETTING_ON = 0;
    protected static final byte SETTING_OFF = 1;

    // save data
    protected RecordStore rsData;                          // setting values, high score
    /**
     * Byte 0 gates sound, byte 1 vibration, byte 2 lights; the whole array is saved as record 1.
     */
    protected byte[] byGameSetting = new byte[4];           // setting: sound, vibration, led
    /**
     * Kept in descending order by updateHighScore, so index 0 is the best and the one drawOver
     * compares against.
     */
    protected int[] nHighScore = new int[RANKING_COUNT];  // high scores

    // variables
    protected int nScore;                                  // total time
    protected int nStage;
    protected int nLife;
    /**
     * Persisted as record 2; loadData sets it to 1 when it creates the default records.
     */
    protected int nStageStored;

    /**
     * Cycles 0, 1, 2 on each title repaint.
     */
    private int nTitleAniSeq;                                // title animation sequence
    
    // variables for menu
    private int nMenuIndex;

    // variables for mode selection
    private int nModeIndex;

    // variable for pause
    private int nPauseIndex;

    // variables for help screen
    private int nHelpIndex;
    
    // number of lines in a page of help screen
    protected final int LINES_PER_PAGE;

    // instructions
    protected final String[] INSTRUCTION_LINES;

    // setting screen
    protected int nSettingIndex;

    // running state of the game
    public static final int RUN_STATE_READY                =  0;
    public static final int RUN_STATE_ALIVE                =  1;
    public static final int RUN_STATE_DEAD                 =  2;
    public static final int RUN_STATE_CLEAR                =  5;
    public static final int RUN_STATE_ALL_CLEAR            =  6;
    public static final int RUN_STATE_GAMEOVER             =  7;
    
    private int nRunState;
    
    // RACEWAY
    private static final int REFRESH_RATE = 200;
    /**
     * Car poses: 31 to 35 double as image indexes for the player's car; 5, 6 and 7 are crash poses
     * that drawMyCar shows for one frame and then resets to CAR_STRAIGHT.
     */
    private static final int CAR_HARD_LEFT = 31;
    private static final int CAR_EASY_LEFT = 32;
    private static final int CAR_STRAIGHT = 33;
    private static final int CAR_EASY_RIGHT = 34;
    private static final int CAR_HARD_RIGHT = 35;
    private static final int CAR_RIGHT_CRASH = 5;
    private static final int CAR_LEFT_CRASH = 6;
    private static final int CAR_BANG = 7;
    /**
     * Written by the key handlers, keyFunction, checkCrashed and drawMyCar, and read by drawMyCar
     * to choose the car and steering images.
     */
    private int nCarState;
    
    /**
     * Index of the current section in the 20-section road window; paintPlaying advances it and
     * runPlaying rebuilds the window and resets it to 0 when it reaches 20.
     */
    private int nFrameRoad;
    /**
     * Counts rebuilt windows since the last checkpoint marker.
     */
    private int nSectionsSinceCheckPoint;
    /**
     * Number of windows between checkpoints; starts at 5, grows by one per checkpoint up to 9, and
     * also shortens the gap between spawned cars in runPlaying.
     */
    private int nFrameCheckPoint;
    /**
     * Progress inside the current section: paintPlaying adds speed/10 per paint and steps one
     * section when it passes 30, and drawSide uses it as the 0..30 blend between rows. At 300 km/h
     * it gains 30 per paint, so once past 30 it steps one section every paint.
     */
    private int nFrameVel;
    /**
     * Counts frames after a head-on crash, up to 5.
     */
    private int nFrameGame;
    /**
     * Number of paints left that show the "+40" bonus text.
     */
    private int nFrameBonus;
    
    /**
     * Recomputed on each paint by confirmVelocity from the current speed.
     */
    private int nPlayerAccel;
    private int nPlayerMaxSpeed;
    private int nPlayerHandle;
    
    /**
     * Speed in the km/h shown on the dashboard, kept between 0 and nPlayerMaxSpeed by
     * confirmVelocity.
     */
    private int nMyCarVelocity;
    /**
     * Only its sign matters: positive accelerates, zero coasts, negative brakes.
     */
    private int nMyCarAccel;
    /**
     * Lateral offset of the road against the car; the left key increases it and drawMyCar treats
     * values above 41 or below -42 as running off the road.
     */
    private int nMyCarX;
    
    /**
     * Remaining time in tenths of a second: starts at 500 (shown as 50.0), drops by 2 per paint
     * while the clock runs and gains 400 at each checkpoint.
     */
    private int nRemainTime;
    /**
     * False until the first accelerate; the countdown and the score only advance while it is true.
     */
    private boolean bTimeEnable;
    /**
     * Cleared by a head-on crash and set again by drawMyCar on the next frame, which blocks
     * steering and throttle for that frame.
     */
    private boolean bKeyEnable;
    
    /**
     * Pixels the dashboard is raised on a crash frame to make it shake.
     */
    private int nBump;
    /**
     * X position of the backdrop image; steering and curves scroll it, and keyPressedPlaying
     * recenters it if an edge would come into view.
     */
    private int nBackX;
    /**
     * Slot in nOtherCars that the next spawned car takes; wraps back to 0 at 5.
     */
    private int nCarIndex;

    /**
     * Screen y of each road row relative to ADJUST_Y, from the far row 0 to the near rows, rebuilt
     * from nCourseBaseCoorY plus the hill offset each time a section is passed.
     */
    private int[] nCourseCoorY;
    /**
     * Curve of each section in the window, -6 to 6: the sign gives the direction and the magnitude
     * picks a pair of rows in nCourseCoorX.
     */
    private int[] nCourseRoad;
    /**
     * A 1 marks a section where generateObjects spawns another car.
     */
    private int[] nCourseObj;
    /**
     * A value from 1 to 10 draws a roadside sprite, 99 marks a checkpoint line and 100 a goal
     * line; entries of this array are drawn against the road's right edge.
     */
    private int[] nCourseLeftObj;
    /**
     * Any nonzero entry draws a roadside sprite against the road's left edge.
     */
    private int[] nCourseRightObj;
    /**
     * Hill value per section, 2 meaning flat; paintPlaying reads it from nFrameRoad + 1 to
     * nFrameRoad + 10 to bend the rows.
     */
    private int[] nCourseAcc;

    // other cars: speed, distance, lateral position (%), type
    private static int[][] nOtherCars = {{0, -100, 0, 0}, {0, -100, 0, 0}, {0, -100, 0, 0}, {0, -100, 0, 0},
            {0, -100, 0, 0}};
    
    /**
     * Fourteen rows of 11 depth columns: row 2c holds the left edge x and row 2c + 1 the right
     * edge x for curve magnitude c, in the 120-pixel layout that initialize shifts by ADJUST_X.
     */
    private int[][] nCourseCoorX;
    /**
     * Base y of 12 road rows from horizon to bottom; initialize adds 10 to each once.
     */
    private int[] nCourseBaseCoorY;

    /**
     * Horizontal anchor offset of the roadside sprite for each of the rows 0 to 9.
     */
    private static final int[] OBJ_REG_POINT = new int[] { 2, 4, 4, 6, 6, 8, 9, 11, 12, 13 };
    /**
     * Curve values; runPlaying copies 20 consecutive entries starting at a random offset from 0 to
     * 14 into nCourseRoad for each new window.
     */
    private static final int[] COURSE1_DATA = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, -2, -3, -2, -1, 0, 0, 0, 0,
            0, 0, 0, 0, 1, 2, 3, 4, 3, 2, 1, -1, -2, -2, -3, -4, -2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6,
            5, 4, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, -3, -4, -3, -2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -3, -5, -6, -6, -6, -6, -6, -6, -6, -6, -6, -5, -3, -2, -1, 0,
            0, 0, 0, 0, 0, -1, -3, -5, -3, -1, 1, 3, 5, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 5, 4, 3, 2,
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, -3, -2, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
            3, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 3, 4, 6, 3, 2, 2, 4, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 6, 5, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, -3, -4, -5, -4,
            -3, -2, -1, 0
    };    

    /**
     * Copied once into nCourseRightObj by initialize; nonzero entries draw a sprite.
     */
    private static final int[] COURSE1_RIGHT_OBJ = new int[] { 
                           0, 3, 0, 2, 3, 0, 0, 3, 0, 3,
                           3, 0, 3, 0, 3, 0, 2, 3, 0, 3,
                           0, 2, 0, 3, 0, 3, 0, 2, 3, 0,
                           3, 0 
    };

    private static final int[] COURSE1_LEFT_OBJ = new int[] { 
                           3, 0, 3, 0, 3, 0, 1, 3, 0, 3,
                           0, 1, 0, 3, 1, 0, 0, 1, 0, 3,
                           3, 0, 0, 3, 1, 0, 3, 0, 3, 0,
                           0, 3 
    };
    
    /**
     * Copied once into nCourseAcc by initialize.
     */
    private static final int[] COURSE1_ACC = new int[] { 
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 1, 1, 0, 0, 0, 2, 2, 2, 3, 3, 4, 4, 4, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 3, 3, 3, 4, 4, 4, 3, 3, 3, 3, 2, 2, 2, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3,
            3, 2, 2, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3,
            4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4,
            3, 3, 3, 2, 2, 1, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2, 4, 4, 4, 4, 3,
            3, 3, 3, 2, 2, 1, 0, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4,
            4, 3, 3, 2, 2, 2, 2, 2, 2, 1, 0, 0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 2,
            2, 1, 1, 0, 0, 0, 1, 1, 2, 2, 2, 2, 2, 4, 4, 4, 4, 3, 3, 3, 3, 2, 2
    };

    // true while the bonus of the current checkpoint has been granted
    private boolean bAddRemainTime;
    
    /**
     * The labels are only drawn on the next paint, through drawCurrentCommands.
     */
    protected void setCommands(String left, String right) {
        strLeftCommand = left;
        strRightCommand = right;        
    }
    
    /**
     * States without a branch here, such as the logo and loading states, keep whatever labels were
     * set before.
     */
    protected void updateCommands(int state) {
        if (state == STATE_PAUSE) {
            setCommands(Text.Select, Text.Back);
        } else if (state == STATE_MENU) {
            setCommands(Text.Select, Text.Back);
        } else if (state == STATE_MODE) {
            setCommands(Text.Select, Text.Back);
        } else if (state == STATE_GAMEOVER) {
            setCommands(Text.Close, Text.Retry);
        } else if (state == STATE_HELP) {
            setCommands(null, Text.Back);
        } else if (state == STATE_SCORE) {
            setCommands(null, Text.Back);
        } else if (state == STATE_SETUP) {
            setCommands(Text.Change, Text.Back);
        } else if (state == STATE_TITLE) {
            setCommands(Text.Options, Text.PLAY);
        } else if (state == STATE_ABOUT) {
            setCommands(null, Text.Back);
        } else if (state == STATE_RUN) {
            setCommands(null, Text.Options);
        }
    }

    /**
     * Resets the clip first because screen painters narrow it, then fills the strip below
     * VIEW_HEIGHT and anchors the labels at the bottom-left and bottom-right corners.
     */
    private void drawCurrentCommands(Graphics g, int color) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);        
        g.setColor(color);
        g.fillRect(0, VIEW_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT-VIEW_HEIGHT);        
        g.setColor(COLOR_BLACK);
        g.setFont(FONT_MEDIUM);
        
        if (strLeftCommand != null) {
            g.drawString(strLeftCommand, 2, SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
        }
        
        if (strRightCommand != null) {
            g.drawString(strRightCommand, SCREEN_WIDTH-2, SCREEN_HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);        
        }
    }
    

    /**
     * Field initializers have run by now, so the screen sizes, fonts and VIEW_HEIGHT can be used
     * here.
     */
    public RacerCanvas(RacerMIDlet midlet) {
        this.midlet = midlet;
        
        HEADER_HEIGHT = FONT_LARGE.getHeight() + HEADER_HEIGHT_MARGIN;
        // For a 176 x 208 screen: ADJUST_X = (176 - 120) / 2 = 28, MYCAR_X = 88, ADJUST_Y = 208 -
        // 139 = 69 and MYCAR_Y = 69 + 83 = 152.
        ADJUST_X = (SCREEN_WIDTH-120) / 2;
        MYCAR_X = SCREEN_WIDTH / 2;        
        ADJUST_Y = SCREEN_HEIGHT - 139;
        MYCAR_Y = ADJUST_Y + 78 + 5;
        
        // Help text starts 20 pixels down and each line takes the font height plus 1; with
        // VIEW_HEIGHT 190 and a 15-pixel font this gives 170 / 16 = 10 lines.
        LINES_PER_PAGE = (VIEW_HEIGHT-20) / (FONT_MEDIUM.getHeight()+1);
        // The wrap width leaves 12 pixels free for the margin and the 8-pixel scroll bar that
        // paintHelp draws.
        INSTRUCTION_LINES = getStringArray(FONT_MEDIUM,
                Text.INSTRUCTION_TEXT,
                SCREEN_WIDTH - 12);
        
        // Indexes reach nFrameRoad + 11, so with nFrameRoad at most 20 the 32-entry object arrays
        // are large enough; nCourseObj is read at 0 to 20.
        nCarState = 0;
        nCourseCoorY = new int[12];
        nCourseRoad = new int[300];
        nCourseObj = new int[21];
        nCourseLeftObj = new int[32];
        nCourseRightObj = new int[32];
        nCourseAcc = new int[300];
        // Raw table values; initialize adds ADJUST_X to them in place, so it must run exactly
        // once.
        nCourseCoorX = new int[][]{
            {56, 52, 48, 42, 36, 28, 20, 10, 0, -14, -30},
            {66, 70, 74, 80, 86, 94, 102, 112, 122, 136, 152},
            {69, 62, 55, 44, 36, 26, 15, 5, -5, -19, -32},
            {80, 82, 84, 87, 91, 97, 103, 111, 120, 133, 151},
            {83, 75, 67, 57, 48, 36, 25, 13, 0, -15, -31},
            {96, 97, 98, 99, 101, 104, 107, 112, 119, 130, 148},
            {96, 85, 75, 64, 53, 39, 27, 14, 2, -14, -30},
            {113, 113, 113, 114, 115, 116, 118, 121, 125, 134, 149},
            {103, 89, 77, 62, 50, 35, 23, 9, -4, -18, -31},
            {129, 128, 127, 126, 126, 127, 128, 130, 133, 140, 152},
            {120, 106, 94, 79, 65, 49, 36, 20, 6, -12, -30},
            {144, 142, 140, 137, 136, 134, 133, 134, 135, 141, 152},
            {134, 117, 101, 83, 67, 50, 35, 18, 4, -13, -31},
            {158, 152, 147, 141, 136, 131, 127, 127, 129, 135, 149}
        };
        // initialize adds 10 to each base value and copies them into nCourseCoorY.
        nCourseBaseCoorY = new int[]{31, 33, 35, 38, 41, 45, 49, 54, 59, 66, 74, 80};
        bAddRemainTime = false;
    }

    /**
     * The null check keeps repeated calls from starting a second loader/game thread.
     */
    protected void startCanvas() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Only a running race is paused; other screens keep their state.
     */
    protected void pauseCanvas() {
        if (nState == STATE_RUN) {
            setCurrentState(STATE_PAUSE);
        }
    }

    protected void destroyCanvas() {
        midlet.notifyDestroyed();
    }

    /**
     * A normal change pushes the old state into the history; STATE_PREV pops one level. For
     * example TITLE, then MENU, then HELP, then PREV leaves nState = MENU and nPreviousState =
     * TITLE.
     */
    protected void setCurrentState(int state) {
        if (state == STATE_PREV) {
            nState = nPreviousState;
            nPreviousState = nSecondPreviousState;
        } else {
            nSecondPreviousState = nPreviousState;
            nPreviousState = nState;
            nState = state;
        }

        // Entering the title restarts its tune, shows the screen, then records the last race's
        // score and saves everything, on whichever thread made the change.
        if (nState == STATE_TITLE) {
            stopSound();
            playSound(IDS_TITLE);
            repaint();
            sleep(100);

            updateHighScore();
            saveData();
        } else if (nState == STATE_MODE) {
            // Entering STATE_MODE starts a new game at once and switches to STATE_RUN, so this
            // screen does not wait for input.
            startGame(MODE_NEW_GAME);
            
        } else if (nState == STATE_NOKIA) {
            // Restarts the resource counter and the logo timer.
            nCurrentIndex = 0;
            resetStopWatch();
        } else if (nState == STATE_COM2US) {
            resetStopWatch();
        } else if (nState == STATE_HELP) {
            nHelpIndex = 0;
            
        } else if (nState == STATE_PAUSE) {
            // The pause list starts at item 1, so the selection is kept at 1 or more.
            if (nPauseIndex < 1) {
                nPauseIndex = 1;
            }
        }
        
        updateCommands(nState);
        repaint();
    }

    /**
     * Job numbers follow the menu item order; the pause list uses 1 to 5 only. Job 5 exits the
     * application from the menu and returns to the title from the pause list.
     */
    protected void doJob(int jobIndex) {
        switch(jobIndex) {
        case 0: // start new game
            initializePlaying();                                    // initialize game state
            initializeStage();                                         // initialize current stage
            setCurrentState(STATE_RUN);                        // start playing
            break;
        case 1: // help
            setCurrentState(STATE_HELP);                         // show help screen
            break;
        case 2: // high score
            setCurrentState(STATE_SCORE);                    // show score screen
            break;
        case 3: // setting
            setCurrentState(STATE_SETUP);                    // show settings screen
            break;
        case 4: // about
            setCurrentState(STATE_ABOUT);                    // show about screen
            break;
        case 5: // quit
            if (nState == STATE_MENU) {
                destroyCanvas();        
            } else {
                setCurrentState(STATE_TITLE);
            }
            break;
       }      
    }

    /**
     * Only a new game resets nStage to 1; both modes reset the race and switch to STATE_RUN.
     */
    protected void startGame(int nMode) {
        if (nMode == MODE_NEW_GAME) {
            nStage = 1;
        } 

        initializePlaying();                 
        initializeStage();                        

        setCurrentState(STATE_RUN);
    }
    
    /**
     * Each raw code is first mapped by getKeyDirection; on the logo screens any key skips ahead to
     * the next screen.
     */
    protected void keyPressed(int keyCode) {
        int nKey = getKeyDirection(keyCode);
        
        if (nState == STATE_RUN) {
            keyPressedPlaying(nKey);        
        } else if (nState == STATE_MENU) {
            keyPressedMenu(nKey);
        } else if (nState == STATE_MODE) {
            keyPressedMode(nKey);
        } else if (nState == STATE_HELP) {
            keyPressedHelp(nKey);
        } else if (nState == STATE_SCORE) {
            keyPressedScore(nKey);
        } else if (nState == STATE_SETUP) {
            keyPressedSetup(nKey);
        } else if (nState == STATE_ABOUT) {
            keyPressedAbout(nKey);
        } else if (nState == STATE_GAMEOVER) {
            keyPressedGameOver(nKey);
        } else if (nState == STATE_TITLE) {
            keyPressedTitle(nKey);        
        } else if (nState == STATE_PAUSE) {
            keyPressedPause(nKey);
        } else if (nState == STATE_NOKIA) {
            // NOKIA logo
            setCurrentState(STATE_COM2US);
        } else if (nState == STATE_COM2US) {
            // COM2US logo
            setCurrentState(STATE_LOAD);
        }
    }
    
    /**
     * Held keys repeat as presses so lists keep scrolling, but not during a race, where
     * keyFunction keeps steering from bKeyPressed.
     */
    protected void keyRepeated(int keyCode) {
        if (nState == STATE_RUN) {
        } else {
            keyPressed(keyCode);
        }
    }

    /**
     * Ends continuous steering and straightens the car; nMyCarAccel is not touched, so throttle or
     * brake stays as last set.
     */
    protected void keyReleased(int keyCode) {
        if (nState == STATE_RUN) {
            bKeyPressed = false;
            nCarState = CAR_STRAIGHT;
        }
    }

    /**
     * Advances a pressed key to repeated and a released key to off.
     */
    protected void keyReset() {
        if (nKeyState == KEY_PRESSED) {
            nKeyState = KEY_REPEATED;
        } else if (nKeyState == KEY_RELEASED) {
            nKeyState = KEY_OFF;
        }
    }

    // loading and main loop
    public void run() {
        // Polls every 100 ms until the canvas is on screen before starting any loading.
        while (true) {
            sleep(100);                                             // 0.1 s
            
            if (isShown()) {
                break;
            }
        }
        
        // Loads ids 0 and 1 (the two logo images); each call advances nCurrentIndex whether it
        // succeeds or not.
        nCurrentIndex = 0;
        loadResource(nCurrentIndex);                         // start load
        
        loadResource(nCurrentIndex);
        
        // go to COM2US logo
        setCurrentState(STATE_COM2US);
        
        // Logo and loading states load one more resource per pass, so loading overlaps the logo
        // display.
        while(true) {
            if (nState == STATE_RUN) {
                // run game
                runPlaying();
            } else if (nState == STATE_NOKIA) {
                // show NOKIA logo for 3 seconds
                loadResource(nCurrentIndex);
                repaint();
                // Each logo stays at least 3000 ms, measured from its resetStopWatch in
                // setCurrentState.
                if (getStopWatchTime() >= 3000) {
                    setCurrentState(STATE_COM2US);
                }
            } else if (nState == STATE_COM2US) {
                // show COM2US logo for 3 seconds
                loadResource(nCurrentIndex);
                repaint();
                if (getStopWatchTime() >= 3000) {
                    setCurrentState(STATE_LOAD);
                }
            } else if (nState == STATE_LOAD) {
                repaint();
                
                // True only once nCurrentIndex has passed every image and sound; initialize must
                // come after this because it reads the backdrop image width.
                if (loadResource(nCurrentIndex) == true) {                                                        // complete loading texts and graphics
                    loadData();                                                        // retrieve saved data
                    initialize();
                    
                    setCurrentState(STATE_TITLE);
                }
            } else if (nState == STATE_TITLE) {
                // Menu screens only react to key events, so the thread just idles.
                sleep(REFRESH_RATE);
            } else {
                // other state includes UI event
                sleep(REFRESH_RATE);
            }
        }
    }
    
    /**
     * The pause and game-over screens redraw the frozen race scene with drawAll, which draws
     * without advancing the race, and then draw their panel over it.
     */
    protected void paint(Graphics g) {
        if (nState == STATE_RUN) {
            paintPlaying(g);
        } else if (nState == STATE_PAUSE) {
            drawAll(g);
            paintPause(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_MENU) {
            paintMenu(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_MODE) {
            paintMode(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_GAMEOVER) {
            drawAll(g);
            paintGameOver(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_HELP) {
            paintHelp(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_SCORE) {
            paintScore(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_SETUP) {
            paintSettings(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_TITLE) {
            paintTitle(g);
            drawCurrentCommands(g,COLOR_YELLOW);
        } else if (nState == STATE_ABOUT) {
            paintAbout(g);
            drawCurrentCommands(g,COLOR_WHITE);
        } else if (nState == STATE_NOKIA) {
            clearScreen(g, COLOR_BLACK);
            drawImageCenter(g, IMAGES[IDB_NOKIA]);
        } else if (nState == STATE_COM2US) {
            clearScreen(g, COLOR_WHITE);
            drawImageCenter(g, IMAGES[IDB_COM2US]);
        } else if (nState == STATE_LOAD) {
            paintLoading(g);    
        }
    }

    /**
     * Start time for the logo delays, read back by getStopWatchTime.
     */
    protected void resetStopWatch() {
        lStopWatchStartTime = System.currentTimeMillis();
    }

    protected long getStopWatchTime() {
        return System.currentTimeMillis() - lStopWatchStartTime;
    }
    
    /**
     * An interrupted sleep just returns early.
     */
    private void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }
    
    /**
     * Soft keys -6 and -7 pass through unchanged and other negative codes go to getGameAction.
     * Number keys map by value: '0' to RIGHT, '6' to UP, '5' to DOWN, codes below '5' (such as '3'
     * = 51, '*' or '#') to LEFT, and codes above '6' to RIGHT.
     */
    private int getKeyDirection(int keyCode) {
    	if (keyCode == -6) {
    		return -6;
    	} else if (keyCode == -7) {
    		return -7;
    	} if (keyCode < 0) {
            return getGameAction(keyCode);
    	} else if (keyCode == Canvas.KEY_NUM0) {
    		return Canvas.RIGHT;
    	} else if (keyCode == Canvas.KEY_NUM6) {
    		return Canvas.UP;
    	} else if (keyCode == Canvas.KEY_NUM5) {
    		return Canvas.DOWN;
    	} else if (keyCode < Canvas.KEY_NUM5) {
            return Canvas.LEFT;
        } else if (keyCode > Canvas.KEY_NUM6) {
            return Canvas.RIGHT;
        } else {
            return keyCode;
        }
    }

    /**
     * Resets the clip so the whole screen is filled.
     */
    protected void clearScreen(Graphics g, int color) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Shows only the crop region of the image at x, y by clipping to that size and shifting the
     * image back by the crop origin; the clip stays set afterwards.
     */
    private void drawImageClip(Graphics g, int x, int y, 
            Image image, int crop_x, int crop_y, int crop_width, int crop_height) {
        g.setClip(x, y, crop_width, crop_height);
        g.drawImage(image, x - crop_x, y - crop_y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawImageCenter(Graphics g, Image image) {
        drawImageCenter(g, image, 0, 0);
    }

    /**
     * Centers horizontally and vertically by the image's own height, then shifts by x, y; a null
     * image, for example after a failed load, draws nothing.
     */
    private void drawImageCenter(Graphics g, Image image, int x, int y) {
        if (image != null) {
            g.drawImage(image, 
                    SCREEN_WIDTH/2 + x, 
                    (SCREEN_HEIGHT - image.getHeight())/2 + y, 
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawScrollBar(Graphics g, int nViewHeight, int nScrollBarWidth, int nViewIndex, int nViewSize, int nListCount, int nBackgroundColor, int nAreaColor, int nButtonColor) {
        if (nViewSize > nListCount) {
            nViewIndex += (nListCount - nViewSize);
        }

        int nScrollBarTop = nViewHeight * nViewIndex / nListCount;

        g.setColor(nBackgroundColor);
        g.fillRect(SCREEN_WIDTH - nScrollBarWidth, 0, nScrollBarWidth, nViewHeight); 

        g.setColor(nAreaColor);
        g.fillRect(SCREEN_WIDTH + 1 - nScrollBarWidth, 1, nScrollBarWidth - 2, nViewHeight - 2);

        g.setColor(nButtonColor);
        g.fillRect(SCREEN_WIDTH + 1 - nScrollBarWidth, 
                nScrollBarTop + 1, nScrollBarWidth - 2, nViewHeight * nViewSize / nListCount - nScrollBarTop - 2);
    }
    
    /**
     * Draws the text four times, one pixel off in each direction, in frontColor, then once in
     * rearColor on top, giving an outline.
     */
    private void drawOutlineString(Graphics g, String s, int x, int y, int anchor, int frontColor, int rearColor) {
        g.setColor(frontColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);

        g.setColor(rearColor);
        g.drawString(s, x , y, anchor);
    }

    /**
     * Same idea with only the vertical offsets, so the outline thickens the text above and below.
     */
    private void drawBoldString(Graphics g, String s, int x, int y, int anchor, int frontColor, int rearColor) {
        g.setColor(frontColor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);

        g.setColor(rearColor);
        g.drawString(s, x, y, anchor);
    }
    
    /**
     * Draws at a fixed x of 7 with a top-left anchor and returns y moved down a fixed 16 pixels.
     */
    protected static int drawStringCenter(Graphics g, String s, int cy) {
        g.drawString(s, 7, cy, Graphics.TOP | Graphics.LEFT);
        cy += 16;
        
        return cy;
    }
    
    /**
     * Only lines whose y lies in [top, bottom) are drawn, but y advances for every line, so the
     * returned value is the y below the last line whether it was drawn or not.
     */
    public static int drawStringArray(Graphics graphics, int top, int bottom, Font font, String[] textArray, int x, int y, int anchor) {
        int lineSpace = font.getHeight()+1;
        
        for (int i = 0; i < textArray.length; i++) {
            // draw text from top to bottom 
            if (top <= y && y < bottom) {
                graphics.drawString(textArray[i], x, y, anchor);
            }
            y += lineSpace;
        }
        
        return y;
    }

    /**
     * '&' separates lines: "A&B" draws A at y and B at y + lineSpace; an empty segment such as in
     * "A&&B" draws nothing but still takes a line, and lines outside the screen are skipped.
     */
    protected void drawText(Graphics graphics, String text, int x, int y, int anchor, int lineSpace) {
        int offset = 0;
        int index = 0;
        
        do {
            index = text.indexOf("&", offset);
            
            int length = ((index == -1) ? text.length() : index) - offset;
            if (length > 0) {
                if (y >= 0 && y < SCREEN_HEIGHT) {
                    graphics.drawSubstring(text, offset, length, x, y, anchor);
                }
            }
            offset = index + 1;
            y += lineSpace;
        } while (index != -1);
    }

    /**
     * Skips the first startLine '&'-separated segments, then draws at most lines segments,
     * stopping early at the end of the string.
     */
    protected void drawSubText(Graphics graphics, String text, int startLine, int lines, int x, int y, int anchor, int lineSpace) {
        int count = 0;
        int offset = 0;
        int index = 0;
        int height = SCREEN_HEIGHT;
        
        do {
            if (startLine > count) {
                offset = text.indexOf("&", offset) + 1;
            } else {
                if (count - startLine < lines) {
                    index = text.indexOf("&", offset);
                    
                    int length = ((index == -1) ? text.length() : index) - offset;
                    if (length > 0) {
                        if (y >= 0 && y < height) {
                            graphics.drawSubstring(text, offset, length, x, y, anchor);
                        }
                    }
                    offset = index + 1;
                    y += lineSpace;
                } else {
                    index = -1;
                }
            }
            
            count++;
        } while (index != -1);
    }
    
    /**
     * Stacks four rectangles that end at nViewHeight and reach nListHeight up: the full fill, a
     * shadow offset by 4, a highlight offset by 2 and the face offset by 3, which gives a beveled
     * panel.
     */
    private void drawFrame(Graphics g, int nViewHeight, int nListHeight, int nPointColor, int nBackgroundColor, int nHighlightColor, int nFrameColor) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
        // background fill
        g.setColor(nPointColor);
        g.fillRect(0, nViewHeight - nListHeight, SCREEN_WIDTH, nListHeight);
    
        g.setColor(nBackgroundColor);
        g.fillRect(4, nViewHeight - nListHeight + 4, SCREEN_WIDTH - 5, nListHeight - 5);
    
        g.setColor(nHighlightColor);
        g.fillRect(2, nViewHeight - nListHeight + 2, SCREEN_WIDTH - 5, nListHeight - 5);
        
        g.setColor(nFrameColor);
        g.fillRect(3, nViewHeight - nListHeight + 3, SCREEN_WIDTH - 7, nListHeight - 7);
    }
    
    /**
     * Text starts 10 pixels in and 7 below the top of the frame.
     */
    private void drawAlert(Graphics g, int nViewHeight, int nListHeight, String sStrings, int nPointColor, int nBackgroundColor, int nHighlightColor, int nFrameColor, int nTextColor) {
        drawFrame(g, nViewHeight, nListHeight, 
        		nPointColor, nBackgroundColor, 
        		nHighlightColor, nFrameColor);
        g.setColor(nTextColor);
        g.setFont(FONT_MEDIUM);
        drawText(g, sStrings, 10, nViewHeight - nListHeight + 7, 
        		Graphics.TOP | Graphics.LEFT, 
        		FONT_MEDIUM.getHeight());
    }

    /**
     * The panel is one font height per shown item plus 7 and sits on VIEW_HEIGHT. The pause list
     * passes nStartIndex 1, so selection 1 highlights its first visible row.
     */
    protected void drawList(Graphics g, String sStrings, int nListIndex, int nStartIndex, int nMaxLine, int nPointColor, int nBackgroundColor, int nHighlightColor, int nFrameColor, int nTextColor, int nSelectedColor) {
        // height of the list
        int nListHeight = 7 + FONT_MEDIUM.getHeight() * (nMaxLine - nStartIndex);
    
        // draw background
        drawFrame(g, VIEW_HEIGHT, nListHeight, 
    			nPointColor, nBackgroundColor, 
    			nHighlightColor, nFrameColor);
        
        // Highlight bar on row nListIndex - nStartIndex of the panel.
        g.setColor(nSelectedColor);
        g.fillRect(3, VIEW_HEIGHT - nListHeight + 3 + FONT_MEDIUM.getHeight() * (nListIndex - nStartIndex),
        		SCREEN_WIDTH - 7, FONT_MEDIUM.getHeight());
    
        // draw item strings
        g.setFont(FONT_MEDIUM);
        g.setColor(nTextColor); 

        // Item text starts 3 pixels below the panel top, aligned with the highlight rows.
        drawSubText(g, sStrings, nStartIndex, nMaxLine, 10, VIEW_HEIGHT - nListHeight + 3, 
        		Graphics.TOP | Graphics.LEFT, FONT_MEDIUM.getHeight());
    }
    
    /**
     * Draws 11 strips in a 7-pixel band ending at HEADER_HEIGHT, from right to left, each one
     * overlapping the start of the previous. The color starts white and loses 0x191900 per strip,
     * so the leftmost is 0x0505FF and the band fades from blue on the left to white on the right.
     */
    protected void drawHeader(Graphics g, String s) {        
        int nColor = COLOR_WHITE;

        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // gradation fill
        for (int i = HEADER_HEIGHT_MARGIN-5; i >= 0; i--) {
            g.setColor(nColor);
            nColor -= 0x191900;
            g.fillRect(i * (SCREEN_WIDTH/10), HEADER_HEIGHT-7, (i+1) * (SCREEN_WIDTH/10), 7);
        }

        g.setColor(COLOR_BLACK);
        g.setFont(FONT_LARGE);
        
        g.drawString(s, SCREEN_WIDTH/2, 0, Graphics.TOP | Graphics.HCENTER);        
    }

    /**
     * Must run once, after all images have loaded: it needs the backdrop width and shifts the
     * coordinate tables in place. It also creates the Random that runPlaying uses.
     */
    protected void initialize() {
        BACKGROUND_IMAGE_WIDTH = IMAGES[IDB_BACK].getWidth();
        random = new Random();
        nBackX = (SCREEN_WIDTH - BACKGROUND_IMAGE_WIDTH) / 2;    
        for (int i = 0; i < 14; i++) {
            for (int j = 0; j < 11; j++) {
                nCourseCoorX[i][j] += ADJUST_X;
            }
        }
        for(int i = 0; i < 12; i++) {
            nCourseBaseCoorY[i] = nCourseBaseCoorY[i] + 10;
            nCourseCoorY[i] = nCourseBaseCoorY[i];
        }

        for (int i = 0; i < 300; i++) {
            nCourseAcc[i] = COURSE1_ACC[i];
        }
        for (int i = 0; i < 32; i++) {
            nCourseLeftObj[i] = COURSE1_LEFT_OBJ[i];
            nCourseRightObj[i] = COURSE1_RIGHT_OBJ[i];
        }
    }

    /**
     * Ids below IDB_COUNT are images and the next IDS_COUNT ids are sounds; past those it returns
     * true without advancing. Any failure is ignored, the slot stays null and the counter still
     * advances, so loading always ends.
     */
    private boolean loadResource(int id) {
        try {
            if (id < IDB_COUNT) {
                IMAGES[id] = Image.createImage("/image/" + (100 + id) + ".png");                
            } else if (id < IDB_COUNT + IDS_COUNT) {
                SOUNDS[id - IDB_COUNT] = new Sound(
                        readFile("/sound/" + (id - IDB_COUNT) + ".ott", SOUND_SIZES[id - IDB_COUNT]), 
                        Sound.FORMAT_TONE);
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        
        nCurrentIndex++;

        return false;    
    }

    /**
     * Reads into a buffer of the expected size in a single read call; any exception, including the
     * NullPointerException when getResourceAsStream finds no file, yields null.
     */
    private byte[] readFile(String name, int length) {
        byte[] data = new byte[length];

        try {
            InputStream is = getClass().getResourceAsStream(name);

            is.read(data);
            is.close();

            return data;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Stops the current sound first, then plays the requested one once if sound is on; a failing
     * or null sound is ignored.
     */
    private void playSound(int soundId) {
        stopSound();

        if (byGameSetting[0] == SETTING_ON) {
            try {
                currentSound = SOUNDS[soundId];
                currentSound.play(1);
            } catch(Exception e) {
            }
        }
    }

    /**
     * Clears currentSound only after a successful stop.
     */
    private void stopSound() {
        if (currentSound != null) {
            try {
                currentSound.stop();
                currentSound = null;
            } catch(Exception e) {
            }
        }
    }

    private void vibrate(int duration, int force) {
        if (byGameSetting[1] == SETTING_ON) {
        }
    }
    
    public void flashLights(long duration) {
        if (byGameSetting[2] == SETTING_ON) {
            try {
                flashLights(duration);
            } catch(Exception e) {
            }
        }
    }

    private void setBacklight() {
    }

    /**
     * Progress is nCurrentIndex over the 44 steps before completion; with a 176-pixel screen the
     * bar is 146 wide and is half full at index 22. It is capped because the index ends at 45.
     */
    private void paintLoading(Graphics g) {
        int length = SCREEN_WIDTH - 30;
        int rate = nCurrentIndex * length / (IDB_COUNT + IDS_COUNT - 1);

        if (rate > length) {
            rate = length;
        }

        drawAlert(g, SCREEN_HEIGHT, 45, Text.Loading, COLOR_WHITE, COLOR_LIGHT_GRAY, COLOR_BLACK, COLOR_WHITE, COLOR_DARK_GRAY);

        // level bar
        g.setColor(COLOR_DARK_GRAY);
        g.fillRect((SCREEN_WIDTH - length)/2 - 1, SCREEN_HEIGHT - 18, length + 2, 11);
        g.setColor(COLOR_WHITE);
        g.fillRect((SCREEN_WIDTH - length)/2, SCREEN_HEIGHT - 17, length, 9);
        g.setColor(COLOR_LIGHT_GRAY);
        g.fillRect((SCREEN_WIDTH - length)/2, SCREEN_HEIGHT - 17, rate, 9);
    }
    
    /**
     * With fewer than 2 records it appends the defaults, giving record 1 the settings, record 2
     * the stored stage (int 1) and records 3 to 7 zero scores. After that branch byGameSetting
     * holds four zero bytes, so every setting is on. Store errors are ignored.
     */
    protected void loadData() {
        // load saved data
        try {
            rsData = RecordStore.openRecordStore("com2us", true);

            if (rsData.getNumRecords() < 2) {
                // no saved data yet: create the default records
                // (record ids start at 1: settings, stored stage, high scores)
                putInt(byGameSetting, SETTING_ON);
                rsData.addRecord(byGameSetting, 0, byGameSetting.length);
                putInt(byGameSetting, SETTING_OFF);
                rsData.addRecord(byGameSetting, 0, byGameSetting.length);
                putInt(byGameSetting, 0);

                for (int i = 0; i < RANKING_COUNT; i++) {
                    rsData.addRecord(byGameSetting, 0, byGameSetting.length);
                }
            } else {
                byGameSetting = rsData.getRecord(1);
                nStageStored = getInt(rsData.getRecord(2));
                
                for (int i = 0; i < RANKING_COUNT; i++) {
                    nHighScore[i] = getInt(rsData.getRecord(3 + i));
                }
            }

            rsData.closeRecordStore();
        } catch(RecordStoreException e) {
        }
    }

    /**
     * Overwrites records 1 to 7 in place, so those records must already exist, as loadData creates
     * them.
     */
    protected void saveData() {
        try {
            rsData = RecordStore.openRecordStore("com2us", true);

            byte[] data = new byte[4];

            // save settings
            rsData.setRecord(1, byGameSetting,  0, byGameSetting.length);

            // save stored stage as 4 bytes
            putInt(data, nStageStored);
            rsData.setRecord(2, data,  0, data.length);

            // save high scores
            for (int i = 0; i < RANKING_COUNT; i++) {
                putInt(data, nHighScore[i]);
                rsData.setRecord(3+i, data, 0, data.length);
            }

            rsData.closeRecordStore();
        } catch(RecordStoreException e) {
        }
    }

    /**
     * Inserts nScore at the first slot holding a lower score, shifting the rest down and dropping
     * the last. [500, 300, 0, 0, 0] with 400 becomes [500, 400, 300, 0, 0]. Ties and a score of 0
     * are not inserted, and nScore is cleared so a second call adds nothing.
     */
    protected void updateHighScore() {
        for (int i = 0; i < RANKING_COUNT; i++) {
            if (nHighScore[i] < nScore) {
                System.arraycopy(nHighScore, i, nHighScore, i + 1, (RANKING_COUNT - 1) - i);

                nHighScore[i] = nScore;
                nScore = 0;
                return;
            }
        }
    }
    
    /**
     * Big-endian decode of the first four bytes, the inverse of putInt.
     */
    private int getInt( byte[] b ) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
 
    /**
     * Big-endian encode into the first four bytes of b.
     */
    private void putInt( byte[] b, int x ) {
        b[0] = (byte)((x >> 24) & 0xff);
        b[1] = (byte)((x >> 16) & 0xff);
        b[2] = (byte)((x >> 8) & 0xff);
        b[3] = (byte)((x >> 0) & 0xff);
    }
    
    // title ################################################################
    protected void keyPressedTitle(int keyCode) { 
        // Left soft key opens the menu; fire, the right soft key or select starts a new race.
        if (keyCode == -6) {
            setCurrentState(STATE_MENU);
        } else {
            if (keyCode == Canvas.FIRE || keyCode == -7 || keyCode == -5) {
                startGame(MODE_NEW_GAME);
            }
        }
    }

    private void paintTitle(Graphics g) {
        nTitleAniSeq = (nTitleAniSeq+1) % 3;
        
        clearScreen(g, COLOR_BLACK);
            
        g.setColor(COLOR_RED);
        g.setFont(FONT_SMALL);

        g.setClip(0, 0, SCREEN_WIDTH, VIEW_HEIGHT);
        if (IMAGES[IDB_TITLE].getHeight() > VIEW_HEIGHT) {
            g.drawImage(IMAGES[IDB_TITLE], SCREEN_WIDTH/2, VIEW_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.drawImage(IMAGES[IDB_TITLE], SCREEN_WIDTH/2, 0, Graphics.TOP | Graphics.HCENTER);
        }            
        g.drawImage(IMAGES[IDB_COPYRIGHT], SCREEN_WIDTH/2, VIEW_HEIGHT-4, Graphics.BOTTOM | Graphics.HCENTER);    
    }
    
    // menu ####################################################################
    protected void keyPressedMenu(int keyCode) {  
        // Up and down wrap around items 0 to 5.
        if (keyCode == Canvas.UP) {
            if (nMenuIndex > 0) {
                nMenuIndex--;
            } else {
                nMenuIndex = 5;
            }
            repaint();
        } else if (keyCode == Canvas.DOWN) {
            if (nMenuIndex < 5) {
                nMenuIndex++;
            } else {
                nMenuIndex = 0;
            }
            repaint();
        } else if (keyCode == Canvas.FIRE || keyCode == -6) {            
            // Fire or the left soft key runs the selected job; the right soft key or select
            // returns to the title.
            doJob(nMenuIndex);
        } else if (keyCode == -7 || keyCode == -5) {
            setCurrentState(STATE_TITLE);
        }
    }

    private void paintMenu(Graphics g) {
        clearScreen(g,COLOR_YELLOW);
        // Lists every item, starting from item 0.
        drawList(g, Text.MENU_ITEMS, nMenuIndex, 0, Text.MENU_ITEMS_COUNT, COLOR_YELLOW, COLOR_GRAY, COLOR_BLACK, COLOR_WHITE, COLOR_BLACK, COLOR_LIGHT_BLUE);
    }

    // mode selection #########################################################
    protected void keyPressedMode(int keyCode) {
        // Up and down toggle between the two modes.
        if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            // alternate the mode between NEW_GAME and CONTINUE
            if (nModeIndex == MODE_CONTINUE) {
                nModeIndex = MODE_NEW_GAME;
            } else {
                nModeIndex = MODE_CONTINUE;
            }

            repaint();            
        } else if (keyCode == Canvas.FIRE || keyCode == -6) {
            startGame(nModeIndex);
        } else if (keyCode == -7 || keyCode == -5) {
            setCurrentState(STATE_MENU);                     // go back to menu
        }
    }

    /**
     * Only clears the screen.
     */
    private void paintMode(Graphics g) {
        clearScreen(g,COLOR_YELLOW);
    }
    
    // pausing   #######################################################
    protected void keyPressedPause(int keyCode) {
        // Wraps around items 1 to 5, matching the pause list that starts at item 1.
        if (keyCode == Canvas.UP) {
            // move up selector
            if (nPauseIndex > 1) {
                nPauseIndex--;
            } else {
                nPauseIndex = 5;
            }

            repaint();
        } else if (keyCode == Canvas.DOWN) {
            // move down selector
            if (nPauseIndex < 5) {
                nPauseIndex++;
            } else {
                nPauseIndex = 1;
            }

            repaint();
        } else if (keyCode == Canvas.FIRE || keyCode == -6) {                        
            doJob(nPauseIndex);
        } else if (keyCode == -7 || keyCode == -5) {
            // Back returns to the race; run's loop then enters runPlaying again.
            setCurrentState(STATE_RUN);    
        }
    }

    /**
     * Same items as the menu, shown from item 1.
     */
    private void paintPause(Graphics g) {
        // draw pause list
        drawList(g, Text.MENU_ITEMS, nPauseIndex, 1, Text.MENU_ITEMS_COUNT, 
                COLOR_YELLOW,
                COLOR_GRAY, 
                COLOR_BLACK,
                COLOR_WHITE,
                COLOR_BLACK,
                COLOR_LIGHT_BLUE);
    }

    // instructions ############################################################
    protected void keyPressedHelp(int keyCode) {
        // Pages by LINES_PER_PAGE. Going down past the end snaps to the start of the last page:
        // with 25 lines and pages of 10, 20 + 10 = 30 becomes 24 / 10 * 10 = 20.
        if (keyCode == Canvas.UP) {
            nHelpIndex -= LINES_PER_PAGE;
            if (nHelpIndex < 0) {
                nHelpIndex = 0;
            }
            
            repaint();
        } else if (keyCode == Canvas.DOWN) {
            nHelpIndex += LINES_PER_PAGE;
            if (nHelpIndex >= INSTRUCTION_LINES.length) {
                nHelpIndex = (INSTRUCTION_LINES.length - 1) / LINES_PER_PAGE * LINES_PER_PAGE;
            }
            repaint();
        } else if (keyCode == -7 || keyCode == -5 || keyCode == Canvas.FIRE) {
            // Returns to whichever screen opened the help.
            setCurrentState(STATE_PREV);            // go back to previous state
        }        
    }
    
    /**
     * The heading and the text scroll together by nHelpIndex font heights. The clip keeps text out
     * of the 10 pixels on the right that hold the scroll bar.
     */
    private void paintHelp(Graphics g) {
        int nViewOffset = nHelpIndex * FONT_MEDIUM.getHeight();
        
        clearScreen(g,COLOR_YELLOW);        

        drawScrollBar(g, VIEW_HEIGHT, 8, nHelpIndex, nHelpIndex + LINES_PER_PAGE - 1, INSTRUCTION_LINES.length, COLOR_BLACK, COLOR_LIGHT_GRAY, COLOR_BLUE);
    
        // draw title
        g.setFont(FONT_MEDIUM);
        g.setColor(COLOR_RED); 
        g.drawString(Text.INSTRUCTIONS, SCREEN_WIDTH/2, 4-nViewOffset, Graphics.TOP | Graphics.HCENTER);

        // draw text
        g.setColor(COLOR_BLACK);
        g.setClip(0, 0, SCREEN_WIDTH - 10, VIEW_HEIGHT);
        drawStringArray(g, 0, VIEW_HEIGHT, FONT_MEDIUM, INSTRUCTION_LINES, 2, 20-nViewOffset, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Word-wraps sString to nMaxWidth pixels. Spaces and '~' are break points, '~' is removed from
     * a line that ends up containing it, and '&' forces a line break; a word wider than a line is
     * cut into pieces.
     */
    public static String[] getStringArray(Font font, String sString, int nMaxWidth) {
        int nStringLength = sString.length();
        // Initial capacity is three times the number of full-width lines, at least 10; it doubles
        // when full.
        int nArrayLength = (font.stringWidth(sString) / nMaxWidth) * 3;
        int nOffset = 0;
        int nLines = 0;

        int nDelimeterPosition = 0;
        int nWordPosition1 = 0, nWordPosition2 = 0;
        boolean bKeepWord = false;

        if (nArrayLength < 10) {
            nArrayLength = 10;
        }

        String[] asTemp = new String[nArrayLength];
        String[] asResult;

        // With no '&' the soft break points at the string's end, so reaching the end also forces
        // out the last line.
        int nSoftDelimeterPosition = sString.indexOf('&');
        if (-1 == nSoftDelimeterPosition) {
            nSoftDelimeterPosition = nStringLength;
        }

        do {
            // A '~' before the next space becomes the break point instead.
            int nHardDelimeterPosition1 = sString.indexOf("~", nDelimeterPosition + 1);
            nDelimeterPosition = sString.indexOf(' ', nDelimeterPosition + 1);

            if (-1 == nDelimeterPosition) {
                // last string
                nDelimeterPosition = nStringLength;
            }

            if (nHardDelimeterPosition1 != -1 && nHardDelimeterPosition1 < nDelimeterPosition) {
                nDelimeterPosition = nHardDelimeterPosition1;
            }

            if (-1 != nDelimeterPosition) {
                int nHardDelimeterPosition2 = sString.indexOf("~", nDelimeterPosition + 1);

                // End of the following word, also cut at '~' or '&', used to test whether that
                // word still fits on the current line.
                nWordPosition1 = sString.indexOf(' ', nDelimeterPosition + 1);
                if (-1 == nWordPosition1) {
                    // last word
                    nWordPosition1 = nStringLength;
                }

                if (nHardDelimeterPosition2 != -1 && nHardDelimeterPosition2 < nWordPosition1) {
                    nWordPosition1 = nHardDelimeterPosition2;
                }

                if (nSoftDelimeterPosition != nStringLength) {
                    nWordPosition2 = sString.indexOf('&', nDelimeterPosition + 1);

                    // word ends with &
                    if (nWordPosition2 < nWordPosition1) {
                        nWordPosition1 = nWordPosition2;
                    }
                }
            }

            // A forced break at '&' takes the place of the space break, and the next '&' is looked
            // up.
            if (nSoftDelimeterPosition <= nDelimeterPosition) {
                bKeepWord = true;
                nDelimeterPosition = nSoftDelimeterPosition;
                // reset next delimiter position
                nSoftDelimeterPosition = sString.indexOf('&', nSoftDelimeterPosition + 1);
                if (-1 == nSoftDelimeterPosition) {
                    nSoftDelimeterPosition = nStringLength;
                }
            }

            // A line is emitted on a forced break or when adding the next word would overflow;
            // otherwise the loop keeps adding words.
            if (true == bKeepWord || nMaxWidth < font.substringWidth(sString, nOffset, nWordPosition1 - nOffset)) {
                bKeepWord = false;

                // A single piece too wide for the line is trimmed one character at a time until it
                // fits in nMaxWidth - 10.
                if (nMaxWidth < font.substringWidth(sString, nOffset, nDelimeterPosition - nOffset)) {
                    // if the word is longer than the 1 line, we'll cut it.
                    do {
                        --nDelimeterPosition;
                    } while (nMaxWidth-10 < font.substringWidth(sString, nOffset, nDelimeterPosition - nOffset));
                    
                    asTemp[nLines] = sString.substring(nOffset, nDelimeterPosition);
                    // Together with the increment below, the next line starts at the first
                    // character that was cut off, so no character is lost.
                    --nDelimeterPosition;
                } else {
                    asTemp[nLines] = sString.substring(nOffset, nDelimeterPosition);
                    // Removes the first '~' left inside the emitted line.
                    int nHardPosition2 = asTemp[nLines].indexOf('~');
                    if (nHardPosition2 != -1) {
                        asTemp[nLines] = asTemp[nLines].substring(0, nHardPosition2) + asTemp[nLines].substring(nHardPosition2 + 1);
                    }
                }
                
                nLines++;
                
                // Doubles the buffer as soon as it is full, so the next line always has room.
                if (nLines >= nArrayLength) {
                    asResult = new String[nArrayLength];    
                    System.arraycopy(asTemp, 0, asResult, 0, nArrayLength);
                    
                    nArrayLength *= 2;
                    asTemp = new String[nArrayLength];
                    System.arraycopy(asResult, 0, asTemp, 0, asResult.length);
                    
                    asResult = null;
                }
                
                nOffset = ++nDelimeterPosition;
            }
        } while (nDelimeterPosition < nStringLength);

        // Trims the result to the number of lines written.
        asResult = new String[nLines];
        System.arraycopy(asTemp, 0, asResult, 0, nLines);

        return asResult;
    }

    // score #################################################################
    protected void paintScore(Graphics g) {
        // Each entry takes a medium line for rank and name plus a small line for the time.
        int nDepthOfScore = FONT_MEDIUM.getHeight() + FONT_SMALL.getHeight() + 1;
        
        clearScreen(g, COLOR_YELLOW);

        // draw frame
        g.setColor(COLOR_BLACK);
        g.drawLine(20, HEADER_HEIGHT, 20, VIEW_HEIGHT - 2);
        g.drawLine(20, VIEW_HEIGHT - 2, getWidth(), VIEW_HEIGHT - 2);

        for (int i = 0; i < RANKING_COUNT; i++) {
            // Entries are drawn only if they end above VIEW_HEIGHT, so small screens show fewer
            // ranks.
            if (HEADER_HEIGHT+(i + 1)*nDepthOfScore < VIEW_HEIGHT) {
                g.setFont(FONT_MEDIUM);
                g.drawString(String.valueOf(i+1), 16, HEADER_HEIGHT + i * nDepthOfScore, Graphics.TOP | Graphics.RIGHT); 
                g.drawString(Text.Player, 26, HEADER_HEIGHT + i * nDepthOfScore, Graphics.TOP | Graphics.LEFT); 
                g.setFont(FONT_SMALL);
                // Each time is shown as hh:mm:ss by convItostime.
                g.drawString(convItostime(nHighScore[i]), 30, HEADER_HEIGHT + i *nDepthOfScore + FONT_MEDIUM.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        // The header is drawn last so it sits over the frame lines.
        drawHeader(g, Text.SCORE);
    }

    /**
     * Returns to whichever screen opened the scores.
     */
    protected void keyPressedScore(int keyCode) {
        if (keyCode == -7 || keyCode == -5 || keyCode == Canvas.FIRE) {
            setCurrentState(STATE_PREV);
        }    
    }

    // game over #############################################################
    protected void paintGameOver(Graphics g) {
        // The frozen race scene is already drawn by paint; this adds the result panel.
        drawOver(g);        
    }

    protected void keyPressedGameOver(int keyCode) {
        // Close goes to the title, whose entry records the score and saves; retry records and
        // saves here and then starts a new race.
        if (keyCode == -6 || keyCode == Canvas.FIRE) {
            setCurrentState(STATE_TITLE);
        } else if (keyCode == -7 || keyCode == -5) {
            updateHighScore();
            saveData();

            startGame(MODE_NEW_GAME);        
        }    
    }

    // setting #############################################################
    protected void changeSetting() {
        // Flips the selected byte between 0 (on) and 1 (off).
        byGameSetting[nSettingIndex] = (byte) ((byGameSetting[nSettingIndex] + 1) % 2);
        repaint();
    }
    
    protected void keyPressedSetup(int keyCode) {
        // The toggle runs before the switch below, and both can react to the same key.
        if (keyCode == -6 || keyCode == Canvas.FIRE) {
            changeSetting();
        }

        switch (keyCode) {
        case -7:
        case -5:
                setCurrentState(STATE_PREV);
                break;
        case Canvas.UP:
                // move up selector
                if (nSettingIndex > 0) {
                    nSettingIndex--;
                    repaint();
                }
                break;
        case Canvas.DOWN:
                // move down selector
                if (nSettingIndex < 0) {
                    nSettingIndex++;
                    repaint();                 
                }
                break;
        }    
    }

    /**
     * Each item is nDepth pixels tall; SWITCH_ITEMS is indexed by the setting byte, so 0 shows the
     * first entry.
     */
    protected void paintSettings(Graphics g) {
        int nDepth = FONT_LARGE.getHeight() + FONT_MEDIUM.getHeight() + 7;

        clearScreen(g, COLOR_YELLOW);

        g.setColor(COLOR_BLACK);
        g.drawLine(5, HEADER_HEIGHT, 5, HEADER_HEIGHT + nDepth * SETTING_ITEMS_COUNT);

        // draw selector       
        g.setColor(COLOR_LIGHT_GRAY);
        // Gray shadow one pixel below and right of the blue selector drawn next.
        g.fillRect(2, HEADER_HEIGHT+2+nSettingIndex*nDepth, SCREEN_WIDTH-3, nDepth-2);

        g.setColor(COLOR_LIGHT_BLUE);
        g.fillRect(1, HEADER_HEIGHT+1+nSettingIndex*nDepth, SCREEN_WIDTH-3, nDepth-2);

        for (int i = 0; i < SETTING_ITEMS_COUNT; i++) {
            // draw horizontal line for each item
            g.setColor(COLOR_BLACK);
            g.drawLine(5, HEADER_HEIGHT + nDepth * (i + 1), SCREEN_WIDTH, HEADER_HEIGHT + nDepth * (i + 1));

            // draw item name
            g.setFont(FONT_LARGE);
            g.drawString(Text.SETTING_ITEMS[i], 20, HEADER_HEIGHT + 2 + nDepth * i, Graphics.TOP | Graphics.LEFT);
     
            g.setColor(COLOR_DARK_GRAY);
            g.fillRect(SCREEN_WIDTH/3 - 4,
                HEADER_HEIGHT + 3 + FONT_LARGE.getHeight() + nDepth * i,
                (SCREEN_WIDTH * 2)/3,
                FONT_MEDIUM.getHeight());

            // draw switch
            g.setFont(FONT_MEDIUM);
            g.setColor(COLOR_LIGHT_GRAY); 
            g.drawString(Text.SWITCH_ITEMS[byGameSetting[i] % 2], (SCREEN_WIDTH*2)/3 - 4, 
                    HEADER_HEIGHT + 3 + FONT_LARGE.getHeight() + nDepth * i, Graphics.TOP | Graphics.HCENTER);
        }

        drawHeader(g, Text.SETTINGS);
    }
    
    // about #################################################################
    protected void keyPressedAbout(int keyCode) {
        // Returns to whichever screen opened the about screen.
        if (keyCode == -7 || keyCode == -5 || keyCode == Canvas.FIRE) {
            setCurrentState(STATE_PREV);
        }
    }

    /**
     * Header drawn last so it sits over the image.
     */
    protected void paintAbout(Graphics g) {
        clearScreen(g, COLOR_WHITE);
        
        drawImageCenter(g, IMAGES[IDB_ABOUT]);
        
        drawHeader(g, Text.ABOUT);
    }

    // playing #################################################################
    private void keyPressedPlaying(int keyCode) {            
        // Pause works even while a crash has disabled the other keys.
        if (keyCode == -7 || keyCode == -5) {
            setCurrentState(STATE_PAUSE);
        } else if (bKeyEnable) {
            // The first accelerate also starts the countdown and the score. Steering moves nMyCarX
            // by 2 + 1000 / (v + 200), so it is stronger at low speed: 7 at 1 km/h, 5 at 100, 4 at
            // 300; nothing steers while stopped.
            if (keyCode == Canvas.UP) {            
                bTimeEnable = true;
                nMyCarAccel = 5;
                playSound(IDS_ACCEL);
            } else if (keyCode == Canvas.DOWN) {    
                if (nMyCarVelocity > 0) {
                    nMyCarAccel = -8;                
                }
            } else if (keyCode == Canvas.LEFT) {
                if (nMyCarVelocity > 0) {
                    nMyCarX += (2 + 1000 / (nMyCarVelocity+200));
                    nBackX++;
                    nKeyState = Canvas.LEFT;
                    nCarState = CAR_EASY_LEFT;
                    bKeyPressed = true;
                }
            } else if (keyCode == Canvas.RIGHT) {
                if (nMyCarVelocity > 0) {
                    nMyCarX -= (2 + 1000 / (nMyCarVelocity+200));                        
                    nBackX--;
                    nKeyState = Canvas.RIGHT;
                    nCarState = CAR_EASY_RIGHT;
                    bKeyPressed = true;
                }
            }
            
            // no black line !
            if (nBackX > 0) {
                // If the backdrop would leave an edge uncovered it is recentered instead of
                // clamped.
                nBackX = (SCREEN_WIDTH-BACKGROUND_IMAGE_WIDTH)/2;
            } else if (nBackX < SCREEN_WIDTH - BACKGROUND_IMAGE_WIDTH) {
                    nBackX = (SCREEN_WIDTH-BACKGROUND_IMAGE_WIDTH)/2;
            }
        }
    }

    /**
     * Called once per game-loop tick. While a key is held it keeps steering with the hard pose;
     * without one a hard pose eases to the easy pose with one smaller step of 1 + 1000 / (v +
     * 200).
     */
    private void keyFunction() {
        if (bKeyPressed && nMyCarVelocity > 0) {
            if (nKeyState == Canvas.LEFT) {
                nMyCarX += (2 + 1000 / (nMyCarVelocity+200));
                nCarState = CAR_HARD_LEFT;
                nBackX++;
            } else if (nKeyState == Canvas.RIGHT) {
                nMyCarX -= (2 + 1000 / (nMyCarVelocity+200));
                nCarState = CAR_HARD_RIGHT;                    
                nBackX--;
            }
        } else {
            // At 100 km/h this step moves nMyCarX by 1 + 3 = 4.
            if (nCarState == CAR_HARD_LEFT) {
                nMyCarX += (1 + 1000 / (nMyCarVelocity+200));
                nCarState = CAR_EASY_LEFT;                    
                nBackX++;
            } else if (nCarState == CAR_HARD_RIGHT) {
                nMyCarX -= (1 + 1000 / (nMyCarVelocity+200));
                nCarState = CAR_EASY_RIGHT;                    
                nBackX--;
            }            
        }
    }

    /**
     * Runs on the game thread until the state leaves STATE_RUN; each pass requests a paint,
     * applies steering, sleeps 200 ms and adds to the score.
     */
    private void runPlaying() {
        while (nState == STATE_RUN) {
            if (nFrameRoad >= 20) {
                // Start offset 0 to 14 into COURSE1_DATA for the 20 new curve values.
                int roadrand = Math.abs(random.nextInt()) % 15;
                int dist = 0;
                // Empty sections before the next car: a random 0 to 3 plus 13 - nFrameCheckPoint,
                // so 8 to 11 at the start and 4 to 7 once checkpoints have raised it to 9.
                int distsel = (Math.abs(random.nextInt()) % 4) + 13 - nFrameCheckPoint;
		int i;
		
                for(i = 0; i < 20; i++) {
                    nCourseRoad[i] = COURSE1_DATA[i+roadrand];
		
                    // Counts empty sections and marks a car section when the gap is reached, then
                    // draws a new gap.
                    if(dist < distsel) {
                        nCourseObj[i] = 0;
                        dist++;
                    } else {
                        nCourseObj[i] = 1;
                        dist = 0;
			// random value range: 0, 1, 2, 3
                        distsel = (Math.abs(random.nextInt()) % 4) + 13 - nFrameCheckPoint;
                    }
                }

                // Puts the checkpoint marker 99 at object index 18. The first appears in the sixth
                // rebuilt window, then after gaps of 6, 7, 8 and from then on 9 windows.
                if(nSectionsSinceCheckPoint == nFrameCheckPoint) {
                    nCourseLeftObj[18] = 99;
                    if (nFrameCheckPoint < 9) {
                        nFrameCheckPoint++;
                    }
                    nSectionsSinceCheckPoint = 0;
                } else {
                    nCourseLeftObj[18] = 0;
                }
		
                nFrameRoad = 0;
                nSectionsSinceCheckPoint++;
            }
		
            // not enough time
            if (nRemainTime <= 0 && nMyCarVelocity == 0) {
                // Game over only once time is up and the car has rolled to a stop; confirmVelocity
                // halves the speed each paint, so 300 km/h reaches 0 after nine paints. The state
                // change ends this loop.
                setCurrentState(STATE_GAMEOVER);     
                playSound(IDS_GAMEOVER);
                
                repaint();
            }
            		
            // 20 score units per 200 ms tick make 100 per second, which convItostime shows as one
            // second.
            repaint();
            keyFunction();            
            sleep(REFRESH_RATE);
            
            if (bTimeEnable) {
                nScore += 20;    
            }
        }
    }
    
    /**
     * The race advances here, inside paint, so it moves once per actual paint: speed, countdown,
     * section step with hill offsets, car spawning and curve drift come first, then the scene is
     * drawn.
     */
    protected void paintPlaying(Graphics g) {    
        drawBackground(g);
        confirmVelocity();
            
        if(bTimeEnable) {
            nRemainTime -= 2;
        }

        if(nRemainTime < 0) {
            nRemainTime = 0;
            bTimeEnable = false;
        }
            
        // Steps one section and keeps the remainder, so progress carries over into the next
        // section.
        if(nFrameVel > 30){
            nFrameVel -= 30;
            nFrameRoad++;

            // Sums 2 - acc from the nearest row outward, so values above 2 raise the far rows and
            // values below 2 lower them. With acc 4 for all ten sections row 9 moves up 1 and row
            // 0 moves up 10.
            int cSum = 0;
            for(int i = 1; i < 11; i++) {
                cSum -= (nCourseAcc[nFrameRoad + i] - 2);
                nCourseCoorY[10 - i] = nCourseBaseCoorY[10 - i] + cSum / 2;
            }

            // Spawning and curve drift use the section just entered.
            generateObjects();
            confirmPosition();
        }

        drawSide(g);
        drawObjects(g);
        drawMyCar(g);
        drawTimeBonus(g);
    }    

    /**
     * Draws the scene without advancing speed, time or road, for the pause and game-over
     * backdrops.
     */
    private void drawAll(Graphics g) {
        drawBackground(g);
        drawSide(g);
        drawObjects(g);
        drawMyCar(g);
        drawTimeBonus(g);
    }

    /**
     * Clears every other-car slot and resets the player's car, counters and checkpoint spacing for
     * a fresh race.
     */
    private void initializePlaying() {
    	int i;
        for (i = 0; i < 5; i++) {
            nOtherCars[i][0] = 0;
            nOtherCars[i][1] = -100;
            nOtherCars[i][2] = 0;
            nOtherCars[i][3] = 0;
        }

        nCarState = CAR_STRAIGHT;
        nMyCarX = 0;
        nMyCarVelocity = 0;
        nMyCarAccel = 0;
        nFrameRoad = 0;
        nSectionsSinceCheckPoint = 0;
        // Starting checkpoint spacing; runPlaying raises it by one per checkpoint up to 9.
        nFrameCheckPoint = 5;
        // Removes any checkpoint marker left from a previous race.
        nCourseLeftObj[18] = 0;
        nScore = 0;
        nFrameVel = 0;
        nFrameGame = 0;
        nFrameBonus = 0;

        // initialized for the stage
        nPlayerAccel = 3;
        nPlayerMaxSpeed = 300;
        nPlayerHandle = 100;
        // 500 tenths, shown as 50.0.
        nRemainTime = 1000 / 2;
            
        bTimeEnable = false;
        bKeyEnable = true;

        nCarIndex = 0;
        
    }

    private void initializeStage() {
    }    
    
    /**
     * Once time is up the car only slows, halving each paint. Otherwise acceleration is 10 + v /
     * 40 (10 at rest, 15 at 200 km/h), coasting loses v / 15 + 1 (11 at 150) and braking loses 5;
     * the result is clamped to 0 to nPlayerMaxSpeed.
     */
    private void confirmVelocity() {
        if (nRemainTime <= 0) {
            // not enough time
            nMyCarVelocity /= 2;
        } else {
            // key processing
            if (nMyCarVelocity < nPlayerMaxSpeed) {
                nPlayerAccel = 10 + nMyCarVelocity / 40;
            }
                
            if(nMyCarAccel > 0) {
                nMyCarVelocity += nPlayerAccel;
            } else if (nMyCarAccel == 0 && nMyCarVelocity != 0) {
                nMyCarVelocity -= (nMyCarVelocity / 15) + 1;
            } else if (nMyCarAccel < 0) {
                nMyCarVelocity -= 5;
            }
        }
    
        if(nMyCarVelocity < 0) {
            nMyCarVelocity = 0;
        } else if (nMyCarVelocity > nPlayerMaxSpeed) {
            nMyCarVelocity = nPlayerMaxSpeed;
        }

        // Moves the car forward through the section by speed / 10 per paint.
        nFrameVel += (nMyCarVelocity / 10);
    }

    /**
     * Spawns only if the slot at nCarIndex is free, with speed 100 to 199, distance 330 (the far
     * row) and lateral position 10 to 89 percent; if the slot is busy no car is added and the
     * index stays.
     */
    void generateObjects() {
        if(nCourseObj[nFrameRoad] != 0) {
            if(nCarIndex == 5) {
                nCarIndex = 0;
            }
            
            if(nOtherCars[nCarIndex][3] == 0 ) {
                nOtherCars[nCarIndex][0] = 100+(Math.abs(random.nextInt()) % 100);
                nOtherCars[nCarIndex][1] = 330;
                nOtherCars[nCarIndex][2] = (Math.abs(random.nextInt()) % 80)+10;
                nOtherCars[nCarIndex][3] = nCourseObj[nFrameRoad];
                nCarIndex++;
            }
        }
    }

    /**
     * A curve of 3 drifts nMyCarX by 9 and the backdrop by 3 per section, pushing the car toward
     * the outside of the bend.
     */
    void confirmPosition() {
        // the curve pushes the car sideways and scrolls the background
        nMyCarX += (nCourseRoad[nFrameRoad] * 3);
        nBackX -= (nCourseRoad[nFrameRoad]);
    }

    /**
     * Compares centers: less than 10 pixels apart is a head-on crash that stops the car and
     * disables keys for a frame; 10 to 23 pixels is a side hit that subtracts the other car's
     * speed plus 50 and pushes nMyCarX by 4 + 1000 / (v + 200).
     */
    void checkCrashed(int otherx, int othery, int otherIndex) {    
        if(Math.abs(MYCAR_X - otherx) < 10) {
            playSound(IDS_CRASH);
            vibrate(50, 100);
    		    		
            nMyCarVelocity = 0;
            nMyCarAccel = 0;
            nFrameGame = 0;
            bKeyEnable = false;
            nCarState = CAR_BANG;
            
        } else if(Math.abs(MYCAR_X - otherx) < 24) {
            playSound(IDS_CRASH);
            vibrate(50, 100);
    		    		
            // An other car at 150 costs 200 km/h, clamped at 0.
            nMyCarVelocity -= (nOtherCars[otherIndex][0] + 50);
            if(nMyCarVelocity < 0) {
                nMyCarVelocity = 0;
            }

            // A player to the right of the other car gets the left crash pose and a lower nMyCarX;
            // otherwise the right pose and a higher one.
            if(MYCAR_X - otherx > 0) {
                nCarState = CAR_LEFT_CRASH;
                nMyCarX -= (4 + 1000 / (nMyCarVelocity+200));
            } else {
                nCarState = CAR_RIGHT_CRASH;                    
                nMyCarX += (4 + 1000/(nMyCarVelocity+200));
            }
        }
    }

    /**
     * Units are hundredths of a second shown as hh:mm:ss: 12345 is 123 s, which gives "00:02:03".
     */
    private String convItostime(int ms) {
        String timeStr;
        int temp = ms / 100 / 60 / 60;
        
        if(temp < 10) {
            timeStr = new StringBuffer().append("0").append(temp).toString();
        } else {
            timeStr = new StringBuffer().append("").append(temp).toString();
        }

        temp = (ms / 100 / 60) % 60;
        
        if(temp < 10) {
            timeStr = new StringBuffer().append(timeStr).append(":0").append(temp).toString();
        } else {
            timeStr = new StringBuffer().append(timeStr).append(":").append(temp).toString();
        }
        
        temp = (ms / 100) % 60;
        
        if(temp < 10) {
            timeStr = new StringBuffer().append(timeStr).append(":0").append(temp).toString();				
        } else {
            timeStr = new StringBuffer().append(timeStr).append(":").append(temp).toString();
        }
        
        return timeStr;
    }

    // my car
    private void drawMyCar(Graphics g) {
        // The shake offset is set only on crash frames.
        nBump = 0;
    
        // Running off either side keeps two thirds of the speed (300 becomes 200), puts the car
        // back 10 pixels inside the limit and shows a crash pose.
        if(nMyCarX > 41) {
            nMyCarVelocity = (2 * nMyCarVelocity) / 3;
            nMyCarAccel = 0;
            nMyCarX = 31;
            nCarState = CAR_LEFT_CRASH;
        } else if (nMyCarX < -42) {
            nMyCarVelocity = (2 * nMyCarVelocity) / 3;
            nMyCarAccel = 0;
            nMyCarX = -32;
            nCarState = CAR_RIGHT_CRASH;
        }
    
        // Crash poses last one frame: the image is drawn offset, the pose returns to straight and
        // the dashboard rises 3 pixels.
        if(nCarState == CAR_LEFT_CRASH) {
            g.drawImage(IMAGES[IDB_CRASH2], MYCAR_X - 10, MYCAR_Y - 5, 
                    Graphics.BOTTOM | Graphics.HCENTER);
            nCarState = CAR_STRAIGHT;                    
            playSound(IDS_CRASH);
            vibrate(50, 100);
            nBump = 3;
        } else if (nCarState == CAR_RIGHT_CRASH) {
            g.drawImage(IMAGES[IDB_CRASH2], MYCAR_X + 10, MYCAR_Y + 5, 
                    Graphics.BOTTOM | Graphics.HCENTER);
            nCarState = CAR_STRAIGHT;                    
            playSound(IDS_CRASH);                
            vibrate(50, 100);
            nBump = 3;
        } else if (nCarState == CAR_BANG) {
            // The head-on pose also re-enables keys, so controls are blocked for a single frame.
            g.drawImage(IMAGES[IDB_CRASH], MYCAR_X - 16, MYCAR_Y, 
                    Graphics.BOTTOM | Graphics.HCENTER);
            if(nFrameGame < 5) {
                nFrameGame++;
            }
            bKeyEnable = true;                
            nCarState = CAR_STRAIGHT;                    
            nBump = 3;
        } else {
            // Normal poses 31 to 35 are image indexes themselves.
            g.drawImage(IMAGES[nCarState], MYCAR_X, MYCAR_Y, 
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
        
        // Dashboard anchored at its bottom-left, raised by nBump on crash frames.
        g.drawImage(IMAGES[IDB_PANEL], 0, SCREEN_HEIGHT-5 - nBump, 
                Graphics.BOTTOM | Graphics.LEFT);
                
        // The steering image 5 + nCarState maps poses 31 to 35 onto images 36 to 40; crash poses
        // were reset to CAR_STRAIGHT above, so they show the centered wheel, 38.
        g.setFont(FONT_MEDIUM);
        g.setColor(COLOR_YELLOW);
    
        // steering wheel image matching the car state
        g.drawImage(IMAGES[5 + nCarState], -1, SCREEN_HEIGHT-4 - nBump, 
                Graphics.BOTTOM | Graphics.LEFT);
            // display the speed
        g.drawString(new StringBuffer().append(nMyCarVelocity).append("km/h").toString(), 
                149, 188 - nBump, Graphics.BOTTOM | Graphics.RIGHT);
        
        // display the time.
        g.setColor(COLOR_LIGHT_GRAY);
        // Elapsed race time, top right.
        g.drawString(Text.TOTAL_TIME, SCREEN_WIDTH - 3, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString(convItostime(nScore), SCREEN_WIDTH - 3, 15, Graphics.TOP | Graphics.RIGHT);    
    
        g.setFont(FONT_BOLD);
        // Tenths split into whole and fraction: 457 shows as "45.7".
        g.drawString(new StringBuffer().append(nRemainTime / 10).append(".").append(nRemainTime % 10).toString(), 
                SCREEN_WIDTH / 2, ADJUST_Y - 20, Graphics.BOTTOM | Graphics.HCENTER);    
    }
    
    // game box
    private void drawBox(Graphics g) {
        g.setColor(0, 0, 0);                        // black box
        g.drawRect(0, 0, SCREEN_WIDTH - 1, SCREEN_HEIGHT - 1);
    }
    
    // RACETRACK
    private void drawSide(Graphics g) {
    	// Draws road rows 0 (far) to 10 (near). Each edge comes from nCourseCoorX for the current
    	// section's curve, mirrored about 2 * ADJUST_X + 122 for left curves, plus a lateral shift
    	// of nMyCarX scaled by (y - 30) / 30 so near rows move more than far ones.
    	int i;
        int leftX, rightX;
       
        int preLeftX = 0;
        int preRightX = 0;
    
        g.setColor(0, 0, 0);                        // black road
        for(i = 0; i < 11; i++) {
            int curve;
            if (nCourseRoad[nFrameRoad] < 0) {
                curve = -nCourseRoad[nFrameRoad];
                rightX = 2*ADJUST_X + 122 - nCourseCoorX[curve * 2][i] + ((nCourseCoorY[i]-30) * nMyCarX/30);
                leftX = 2*ADJUST_X + 122 - nCourseCoorX[curve * 2 + 1][i] + ((nCourseCoorY[i]-30) * nMyCarX/30);
            } else {
                curve = nCourseRoad[nFrameRoad];
                leftX = nCourseCoorX[curve * 2][i] + ((nCourseCoorY[i]-30) * nMyCarX/30);
                rightX = nCourseCoorX[curve * 2 + 1][i] + ((nCourseCoorY[i]-30) * nMyCarX/30);
            }
    
            // Between rows it fills two bands placed by the nFrameVel / 30 blend of the previous
            // and current row, half a section apart, so the stripes slide toward the viewer
            // between section steps.
            if(i != 0) {
                // fill gap between road and bush
                g.setColor(986895 * i + 65793 * nFrameRoad);

                g.fillRect((preLeftX * (30 - nFrameVel) + leftX * nFrameVel) / 30, 
                        (nCourseCoorY[i-1] * (30 - nFrameVel) + nCourseCoorY[i] * nFrameVel) / 30 + ADJUST_Y,
                        preRightX - preLeftX + (rightX - leftX - (preRightX - preLeftX)) * nFrameVel / 30,
                        (nCourseCoorY[i] - nCourseCoorY[i-1] + 2) / 2);
            
    			g.fillRect((preLeftX * (15 - nFrameVel) + leftX * (nFrameVel + 15)) / 30, 
                        (nCourseCoorY[i-1] * (15 - nFrameVel) + nCourseCoorY[i] * (nFrameVel + 15)) / 30 + ADJUST_Y,
                        preRightX - preLeftX + (rightX - leftX - (preRightX - preLeftX)) * (nFrameVel + 15) / 30,
                        (nCourseCoorY[i] - nCourseCoorY[i-1] + 2) / 2 + 4);

                // Three-pixel white edge lines joining this row to the previous one on both sides.
                g.setColor(COLOR_WHITE);
                g.drawLine(leftX - 1, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        preLeftX - 1, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
                g.drawLine(leftX, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        preLeftX, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
                g.drawLine(leftX + 1, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        preLeftX + 1, 
                        nCourseCoorY[i - 1] + ADJUST_Y);            
                g.drawLine(rightX - 1, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        preRightX - 1, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
                g.drawLine(rightX - 2, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        preRightX - 2, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
                g.drawLine(rightX - 3, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        preRightX - 3, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
            }
    
            g.setColor(COLOR_BLACK);
            // trees on the side
            if((i != 10 ) && (nCourseRightObj[nFrameRoad + 11 - i] != 0)) {
                // Row i shows section nFrameRoad + 11 - i, so the far row shows sections 11 ahead
                // and the near rows the closest; sprites grow with the row index.
                g.drawImage(IMAGES[IDB_OBJ1 + i], 
                        leftX - OBJ_REG_POINT[i] - i / 2, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        Graphics.BOTTOM | Graphics.LEFT);
            }
    
            // objects on the side
            if((i != 10) && (nCourseLeftObj[nFrameRoad + 11 - i] != 0) && (nCourseLeftObj[nFrameRoad + 11 - i] <= 10)) {
                // Values 1 to 10 draw a sprite; 99 and 100 are handled below as lines across the
                // road.
                g.drawImage(IMAGES[IDB_OBJ1 + i], 
                        rightX - OBJ_REG_POINT[i] + i / 2, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        Graphics.BOTTOM | Graphics.LEFT);
            } else if (nCourseLeftObj[nFrameRoad + 11 - i] == 99) {    // checkpoint
                // Checkpoint line, thicker on nearer rows: i / 3 + 1 pixels.
                g.setColor(COLOR_YELLOW);
                for(int j = 0; j < i / 3 + 1; j++) {
                    g.drawLine(leftX - j, 
                            nCourseCoorY[i] + j + ADJUST_Y, 
                            rightX + j, 
                            nCourseCoorY[i] + j + ADJUST_Y);
                }
            } else if (nCourseLeftObj[nFrameRoad + 11 - i] == 100) {    // goal
                // Goal line; when it reaches row 10 the car stops, keys and clock stop and the
                // state becomes STATE_COMPLETE.
                g.setColor(COLOR_RED);
                for(int j = 0; j < i / 2 + 1; j++) {
                    g.drawLine(leftX - j, 
                            nCourseCoorY[i] + j + ADJUST_Y, 
                            rightX + j, 
                            nCourseCoorY[i] + j + ADJUST_Y);
                }
                g.setColor(COLOR_BLACK);
                // for boundary between clear state and gameover state
                if(i == 10) {
                    bKeyEnable = false;
                    bTimeEnable = false;
                    nMyCarVelocity = 0;
                    setCurrentState(STATE_COMPLETE);
                    nFrameGame = 0;
                }
            }
    
            // Lane dashes sit on rows where nFrameRoad % 11 is i or (i + 5) % 11; at section 3
            // that is rows 3 and 9, and both move one row per section.
            g.setColor(COLOR_WHITE);                // lane
            if((i != 0)&&(nFrameRoad%11 == i)) {
                g.drawLine((rightX+leftX)/2, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        (preRightX + preLeftX) / 2, 
                        nCourseCoorY[i - 1] + ADJUST_Y);            
                g.drawLine((rightX + leftX) / 2 + 1, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        (preRightX + preLeftX) / 2 + 1, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
            } else if((i != 0) && (nFrameRoad%11 == (i + 5) % 11)) {
                g.drawLine((rightX + leftX) / 2, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        (preRightX + preLeftX) / 2, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
                g.drawLine((rightX + leftX) / 2 + 1, 
                        nCourseCoorY[i] + ADJUST_Y, 
                        (preRightX + preLeftX) / 2 + 1, 
                        nCourseCoorY[i - 1] + ADJUST_Y);
            }
    
            // The next row connects its lines and bands to this row's edges.
            preRightX = rightX;
            preLeftX = leftX;
        }
    
        // time bonus for crossing checkpoint
        if(nCourseLeftObj[nFrameRoad + 1] == 99) {
            // The bonus is granted when the marker reaches the section just ahead; bAddRemainTime
            // keeps it to once per checkpoint, and nFrameBonus shows "+40" for five paints. 400
            // tenths is 40.0 seconds.
            if(nFrameBonus == 0) {
                nFrameBonus = 5;
                if (false == bAddRemainTime) {
                    // grant the bonus only once per checkpoint:
                    // add remain time by 40sec
                    bAddRemainTime = true;
                    nRemainTime += 400;
                }
            }
        } else {
            // prepare for next checkpoint
            bAddRemainTime = false;
        }

        // fill bottom empty area
        g.setColor(COLOR_BLACK);
        // After the loop i - 1 is 10, so everything below the nearest row is blacked out.
        int bottomY = nCourseCoorY[i-1] + ADJUST_Y;
        g.fillRect(0, 
                bottomY,
                SCREEN_WIDTH, 
                SCREEN_HEIGHT - bottomY);
    }

    /**
     * Visits the five slots from the newest spawn to the oldest: with nCarIndex 2 the order is
     * slots 1, 0, 4, 3 and 2.
     */
    void drawObjects(Graphics g) {
    	int i, slot;
        int leftX, rightX;
        int clpos;
        int carY;
        
        for(i = nCarIndex - 1; i > (nCarIndex-6); i--) {
            slot = (i + 5) % 5;        // 5 : car max    
            if (nOtherCars[slot][3] == 0) {
                continue;
            }
    
            // Distance shrinks by the speed difference / 10 per paint, so a faster player closes
            // in and a slower one falls back.
            nOtherCars[slot][1] -= ((nMyCarVelocity - nOtherCars[slot][0]) / 10);
            clpos = 11 - (nOtherCars[slot][1] / 30);
                
            // The row is 11 - distance / 30, so a car leaves once its distance drops below 30
            // (passed) or reaches 360 (far ahead); the slot is cleared for reuse.
            if(clpos < 0 || clpos > 10) {
                nOtherCars[slot][0] = 0;
                nOtherCars[slot][1] = -100;
                nOtherCars[slot][2] = 0;
                nOtherCars[slot][3] = 0;
            } else {
                int curve;
                if (nCourseRoad[nFrameRoad] < 0) {
                    curve = -nCourseRoad[nFrameRoad];
                    rightX = 2 * ADJUST_X + 122 - nCourseCoorX[curve * 2][clpos] + ((nCourseCoorY[clpos]-30) *nMyCarX/30);
                    leftX = 2 * ADJUST_X + 122 - nCourseCoorX[curve * 2 + 1][clpos] + ((nCourseCoorY[clpos]-30) *nMyCarX/30);
                } else {
                    curve = nCourseRoad[nFrameRoad];
                    leftX = nCourseCoorX[curve * 2][clpos] + ((nCourseCoorY[clpos]-30) *nMyCarX/30);                    
                    rightX = nCourseCoorX[curve * 2 + 1][clpos] + ((nCourseCoorY[clpos]-30) *nMyCarX/30);
                }
            
                // Shifts the car by its percentage of the road width at that row.
                leftX += ((nOtherCars[slot][2]*Math.abs(rightX - leftX))/100);
                        
                carY = nCourseCoorY[clpos] + ADJUST_Y;
                
                // Type 1 uses the car sprite for the row; the nearest row uses IDB_CAR_10 raised
                // 10 pixels.
                switch(nOtherCars[slot][3]) {
                case 0:                
                    g.drawLine(leftX + ((9*clpos)/9), carY, leftX + ((9*clpos)/9) - 1, carY);
                    break;
                case 1:
                    if(clpos == 10) {
                        g.drawImage(IMAGES[IDB_CAR_10], leftX, carY - 10, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        g.drawImage(IMAGES[IDB_CAR_1 + clpos], leftX, carY - clpos, Graphics.TOP | Graphics.HCENTER);
                    }                        
                    break;
                }
    
                // Collisions are only tested when a car is at row 9.
                if(clpos == 9){
                    checkCrashed(leftX, carY, slot);
                }
            }
        }
    }
    
    /**
     * Fills black, draws the scrolled backdrop with its bottom at 45 + ADJUST_Y, then colors
     * everything below the horizon row and draws the horizon line.
     */
    private void drawBackground(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        
        g.drawImage(IMAGES[IDB_BACK], nBackX, 45+ADJUST_Y, Graphics.BOTTOM | Graphics.LEFT);
        
        g.setColor(244, 221, 159);
        g.fillRect(0, nCourseCoorY[0] + ADJUST_Y, 
                SCREEN_WIDTH, SCREEN_HEIGHT-nCourseCoorY[0] - ADJUST_Y);
        
        g.setColor(0, 0, 0);
        g.drawLine(0, nCourseCoorY[0] + ADJUST_Y, 
                SCREEN_WIDTH, nCourseCoorY[0] + ADJUST_Y);
        
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    // time
    void drawTimeBonus(Graphics g) {
        // The counter drops by one per paint, including pause and game-over repaints.
        if (nFrameBonus != 0) {
            nFrameBonus--;
            g.setColor(0xCCCC00);
            g.setFont(FONT_BOLD);
            g.drawString("+40", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    // gameover
    private void drawOver(Graphics g) {
        // Blackens the area above the timer, titles it by nState, then draws a 60-pixel result
        // panel above the command strip; a score equal to or above the best shows the winner line,
        // otherwise the best time.
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, SCREEN_WIDTH, ADJUST_Y - 20);
        
        g.setFont(FONT_BOLD);
        g.setColor(COLOR_LIGHT_GRAY);
        g.drawString(nState == STATE_GAMEOVER ? Text.GAME_OVER : Text.COMPLETE, SCREEN_WIDTH / 2, 4, Graphics.TOP | Graphics.HCENTER);
        g.fillRect(0, VIEW_HEIGHT - 60, SCREEN_WIDTH, 60);
        
        g.setColor(COLOR_BLACK);
        g.drawRect(0, VIEW_HEIGHT - 60, SCREEN_WIDTH - 1, 59);
        
        // draw string
        g.setFont(FONT_MEDIUM);
        drawBoldString(g, Text.RACE_RESULTS, 10, VIEW_HEIGHT - 50, Graphics.TOP | Graphics.LEFT, COLOR_WHITE, COLOR_RED);
        
        if (nScore >= nHighScore[0]) {
            drawBoldString(g, new StringBuffer().append("T\u00fa ").append(convItostime(nScore)).toString(), 
                    10, VIEW_HEIGHT - 15, Graphics.TOP | Graphics.LEFT, COLOR_WHITE, COLOR_BLACK);
            drawBoldString(g, Text.WINNER, SCREEN_WIDTH - 10, VIEW_HEIGHT - 30, Graphics.TOP | Graphics.RIGHT, COLOR_WHITE, 0xFF8000);            
        } else {
            drawBoldString(g, new StringBuffer().append("T\u00fa ").append(convItostime(nScore)).toString(), 
                    10, VIEW_HEIGHT - 15, Graphics.TOP | Graphics.LEFT, COLOR_WHITE, COLOR_BLACK);
            drawBoldString(g, new StringBuffer().append("MEJOR ").append(convItostime(nHighScore[0])).toString(), 
                    10, VIEW_HEIGHT - 30, Graphics.TOP | Graphics.LEFT, COLOR_WHITE, COLOR_BLACK);
        }
    }   
    
    /**
     * Draws Text.DEMO_TEXT with '&' as line breaks.
     */
    private void paintDemo(Graphics g) {
        clearScreen(g, COLOR_WHITE);

        g.setFont(FONT_MEDIUM);
        g.setColor(COLOR_BLACK);
        drawText(g, Text.DEMO_TEXT , 
                    2, 2, Graphics.TOP | Graphics.LEFT, FONT_MEDIUM.getHeight());
    }

    // RACEWAY
    private Random random;
    /**
     * Set by initialize from the backdrop image; keyPressedPlaying uses it to recenter nBackX.
     */
    private int BACKGROUND_IMAGE_WIDTH;
}

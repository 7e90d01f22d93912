/*
 * Runs a two-player tennis game on a full-screen canvas whose own thread repaints every 80 ms, so
 * paint holds all per-frame logic. Each frame, paint turns raw key masks into a newly-pressed edge
 * and dispatches on currentScreen to the splash, main menu, help text, cup or league screens. The
 * cup and league flows are state machines (cupState, leagueState) that load resources in steps,
 * show selection and preview panels, play a match, settle results and save to record stores.
 * During a match, prepareShot sets each shot's straight ground path and parabolic height in 20-bit
 * fixed point, updateFrame advances it and judges faults and points, and updateTargetMovement
 * steers the computer player. Nearly all state is static and shared between these steps, and the
 * graphics field is valid only while paint runs.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that is also the game's worker thread: the constructor starts run(), whose
 * loop calls repaint and serviceRepaints, so every screen, rule and drawing step runs inside paint
 * at that pace. Most fields are static, so their values outlive a match and are shared by the cup
 * and league flows.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Keeps run() looping; screen 5 clears it, after which run() calls destroyApp.
     */
    private boolean _f_loop = true;
    /**
     * Set by pause(); resume() clears it and makes this canvas current again.
     */
    private boolean _f_paused;
    /**
     * Re-entry guard for paint. Screen 5 leaves it true, so every later paint returns at once.
     */
    private boolean _f_rendering = false;
    /**
     * Bit mask of held keys built by keyToMask. keyPressed and keyRepeated replace it rather than
     * OR into it, so it carries the bit of one key at a time.
     */
    private static int key;
    /**
     * Bits of keys released before paint had latched them into _b_last_pushed; at the end of the
     * next frame paint sees them and clears key.
     */
    private static int _b_released;
    /**
     * Copy of key taken at the start of each frame. Game code reads it as the key held this frame,
     * for movement, serve aiming and shot direction.
     */
    private static int _b_last_pushed;
    /**
     * Edge mask: bits set in key now but not at the previous frame, so a held key counts once.
     * Menus compare it with exact values such as 4 or 256, so two new keys in the same frame match
     * no case.
     */
    private static int _b_pushed;
    /**
     * While positive, keyPressed and keyRepeated drop input; run() counts it down once per frame.
     */
    private static int _m_key_cooldown;
    /**
     * 0 only on the first frame, which loads images; 1 on every frame after.
     */
    private static int current_flag = 0;
    /**
     * Graphics of the paint call in progress, null between frames. Every static draw helper goes
     * through it, so they may only run from paint.
     */
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    /**
     * 1-based page of the laid-out text that drawTextLines shows; turnPage keeps it within
     * 1..lastPage.
     */
    private static int page = 1;
    /**
     * Page count of the current text, copied from pageCount after each layout.
     */
    private static int lastPage;
    /**
     * Splash images; paint's load step leaves index 1 null.
     */
    private Image[] logoImages = new Image[4];
    /**
     * Court background; loadStageImages loads one of three court files into it and drawHint draws
     * it.
     */
    private SpriteSheet courtSheet = new SpriteSheet((byte) 0);
    /**
     * View offset. drawBox, drawBar and drawFrame add it to their coordinates, and drawHint
     * translates by its negative.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Screen size in pixels; many layouts below also use the literal 240, 320 and the centre 120,
     * 160.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;
    /**
     * Looping MIDI background music, created muted in the constructor and switched by playMusic.
     */
    private Player player;
    /**
     * Animations for the player at side 1 (nearAction) and side 2 (farAction); resetRound assigns
     * each player a side.
     */
    private Animation nearAction;
    private Animation farAction;
    /**
     * Frame counter shared by the blinking arrows; it wraps to 0 after 100.
     */
    private static int _m_arrow_counter = 0;
    /**
     * Screen to return to from the pause screen 88.
     */
    private int pausedScreen;
    /**
     * Music choice from the start prompt or the popup; playMusic starts the player only while it
     * is true.
     */
    private static boolean soundOn;
    /**
     * Court and playfield sizes in court units, read by index: [0] 80 court half-length in y, [1]
     * 42 court half-width in x for in/out tests, [2] 55 x scale in project and a clamp bound, [3]
     * 43 service-line depth, [4] 16 net height and base arc height, [5] 145 playfield half-length,
     * [6] 70 playfield half-width.
     */
    private static int[] boardBounds = {80, 42, 55, 43, 16, 145, 70};
    /**
     * Ball points: row 0 the current ball x, y and height, row 1 the start of the current shot,
     * row 2 the aimed landing point, and in row 3 only index 2, the height the shot should have at
     * the net line.
     */
    private static int[][] ballPoints = new int[4][3];
    /**
     * Ball height at the end of the previous flight frame, used to detect a second touchdown.
     */
    private static int lastBallHeight;
    /**
     * Per-player stats, row = player number - 1; columns 1..3 feed setupPlayer. The cup rolls rows
     * 0..7 at 90..95, the league rows 0..8 at 20..30.
     */
    private static int[][] playerStats = new int[9][4];
    /**
     * Per side (0 human, 1 computer): [0] x, [1] y, [2] serve speed, [3] rally speed, [4] move
     * step, [5] aim step, [6] turn size in fixed point, [7] inner reach, [8] outer reach, [9]
     * skill percentage used in randomInt(0, 100) rolls.
     */
    private static int[][] moveTable = new int[2][10];
    /**
     * Bases that gridX, gridY and gridZ add to a stat's 20-point steps.
     */
    private static int gridXBaseValue = 9;
    private static int gridYBaseValue = 7;
    private static int gridZBaseValue = 3;
    /**
     * Base of the aim step in moveTable column 5.
     */
    private static int aimStepBase = 1;
    /**
     * Turn range for moveTable column 6 in 20-bit fixed point: 262144 is 0.25 and 786432 is 0.75.
     */
    private static int minTurn = 262144;
    private static int maxTurn = 786432;
    /**
     * Bases that meterX and meterY add to a stat's 5-point steps, giving the two reach radii.
     */
    private static int meterXBase = 20;
    private static int meterYBase = 46;
    /**
     * Base of the skill percentage in moveTable column 9.
     */
    private static int skillBase = 20;
    /**
     * Player portraits, index = player number - 1, loaded from /1.png upward.
     */
    private Image[] portraits = new Image[9];
    private static Image netImage;
    private static Image mainMenuImage;
    private static Image statLabelImage;
    private static Image nameImage;
    private static Image numberImage;
    private static Image ruleImage;
    private static Image smallNumberImage;
    private static Image tileImage;
    /**
     * Frame tables from loadSidTable; each row is the source x, y, width and height that drawFrame
     * cuts from the matching image.
     */
    private short[][] mainMenuFrames;
    private short[][] statLabelFrames;
    private short[][] ruleFrames;
    private short[][] nameFrames;
    private short[][] numberFrames;
    private short[][] smallNumberFrames;
    /**
     * Court file 1..3; 0 makes the loader pick one at random, and the choice is saved with
     * progress.
     */
    private static int courtNumber;
    /**
     * 1-based player picked on the selection panel; it indexes portraits, nameFrames and
     * playerStats after subtracting 1.
     */
    private static int chosenPlayer;
    /**
     * Highest value that chosenPlayer cycles to.
     */
    private static int maxIndex;
    /**
     * True while the pause popup is open; together with paused it makes screens draw the popup.
     */
    private static boolean menuOpen = false;
    /**
     * Current step of the staged loaders; reaching loadStepCount (7) means loading is done.
     */
    private static int loadStep = 1;
    private static int loadStepCount = 7;
    /**
     * Scratch buffer of three stats for drawStats, refilled before every use.
     */
    private static int[] digits = new int[3];
    private static int portraitWidth = 24;
    private static int portraitHeight = 24;
    private static int cellWidth = 30;
    private static int cellHeight = 30;
    /**
     * Output of project: screen offsets from the court centre in 20-bit fixed point, read right
     * after each call.
     */
    private static long screenXFixed;
    private static long screenYFixed;
    /**
     * Shared generator for every randomInt call, seeded from the clock.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Curvature of the height parabola height = baseHeight + coeffA * (y - baseOffset)^2, in fixed
     * point.
     */
    private static long coeffA;
    /**
     * Ground direction of the current flight in fixed point; prepareShot turns the previous value
     * by shotTurn before replacing it.
     */
    private static long directionX;
    private static long directionY;
    /**
     * Length of the direction vector; updateFrame divides by it to move ballSpeed units per frame.
     */
    private static long pathLength;
    /**
     * Vertex of the height parabola: baseHeight is its height and baseOffset its y.
     */
    private static long baseHeight;
    private static long baseOffset;
    /**
     * Intercept of the ground line y = directionY / directionX * x + anchorOffset in fixed point,
     * used to find the x where the path reaches a given y.
     */
    private static long anchorOffset;
    /**
     * Fixed-point ball position and height while in flight; ballPoints[0] holds the integer copy.
     */
    private static long posX;
    private static long posY;
    private static long height;
    /**
     * Ground distance the ball covers per frame; each bounce cuts it to 80 percent.
     */
    private static int ballSpeed;
    /**
     * Toss velocity, gravity and the height at which a tossed ball is struck; resetRound restores
     * tossSpeed to 10.
     */
    private static int tossSpeed = 10;
    private static int tossGravity = 1;
    private static int tossHitHeight = 48;
    /**
     * Flight result: 0 none, 1 net, 2 out or fault, 3 point over, 4 ball has touched down once.
     */
    private static int hitResult;
    private static int rallyState;
    /**
     * Per side (0 human, 1 computer): [0] points in the current game, [1] games won, [2] the shown
     * 0/15/30/40 value. Two games end the match.
     */
    private static int[][] scores = new int[2][3];
    /**
     * True while the ball flies; updateFrame moves the ball only then.
     */
    private static boolean ballInFlight;
    /**
     * True from resetRound until the toss is struck.
     */
    private static boolean beforeServe;
    /**
     * True until the serve animation has finished; picks serve or idle sequences.
     */
    private static boolean phaseStarted;
    /**
     * Set when a serve is struck; updateFrame uses it to judge and report faults.
     */
    private static boolean onServe;
    /**
     * Set by resetRound(1) after a first-serve fault; a second fault reports code 4.
     */
    private static boolean secondServe;
    /**
     * Side whose turn it is to hit; prepareShot flips it after each shot.
     */
    private static int nextHitter;
    /**
     * Side serving the current game; it swaps after each game.
     */
    private static int server;
    /**
     * Court half (0 or 1) the serve starts from; alternates after each point.
     */
    private static int serveHalf;
    /**
     * Serving spots; with boardBounds these are (21, 80), (-21, 80), (-21, -80) and (21, -80).
     */
    private static int[][] courtCorners = {{boardBounds[1] / 2, boardBounds[0]}, {-boardBounds[1] / 2, boardBounds[0]},
            {-boardBounds[1] / 2, -boardBounds[0]}, {boardBounds[1] / 2, -boardBounds[0]}};
    /**
     * Serve targets: (-21, -43) and (21, -43), on the service line of the negative-y half.
     */
    private static int[][] netPoints = {{-boardBounds[1] / 2, -boardBounds[3]}, {boardBounds[1] / 2, -boardBounds[3]}};
    /**
     * Landing depth ranges from the net: row 0 is 8..24, row 1 24..64, row 2 56..80.
     */
    private static int[][] speedRanges = {{boardBounds[0] / 10, boardBounds[0] * 3 / 10},
            {boardBounds[0] * 3 / 10, (boardBounds[0] << 3) / 10}, {boardBounds[0] * 7 / 10, boardBounds[0]}};
    /**
     * Depth of the near-net zone, 160 / 10 = 16, used when the computer picks a shot.
     */
    private static int netWidth = (boardBounds[0] << 1) / 10;
    /**
     * Per side result of classifyHit: 1 clean, 2 edge of reach, 3 out of reach; 4 is set for late
     * or forced shots.
     */
    private static int[] hitOutcome = new int[2];
    /**
     * Per side shot: 1 normal, 2 deep, 3 short, 4 high, 5 fast; prepareShot sets landing depth,
     * arc and speed from it.
     */
    private static int[] shotType = new int[2];
    /**
     * A human swing that waits until the ball reaches the hit line.
     */
    private static boolean smashPending;
    /**
     * Blocks updatePlayerInput once a serve or swing has started.
     */
    private static boolean ended;
    /**
     * Frames left on a banner in the rally state machine, reset to 10 each time.
     */
    private static int stepCountdown = 10;
    /**
     * True when the last point also decided a game.
     */
    private static boolean rallyEnded;
    /**
     * Banner to show: 1 net, 2 out, 3 fault, 4 second fault.
     */
    private static int resultCode;
    /**
     * Extra banner above the score: 0 none, otherwise one of three frame groups.
     */
    private static int highlightIndex;
    /**
     * 1 waits for the pause key, 2 passes input to updatePopupMenu.
     */
    private static int popupState;
    /**
     * Turn applied to the incoming path in prepareShot; the human's comes from moveTable[0][6],
     * the computer's from moveTable[1][5].
     */
    private static long shotTurn;
    /**
     * Forward shift of the human's hit line, 40 * (y - 80) / 160.
     */
    private static int offsetBias;
    /**
     * Computer movement: row 0 target in court units, row 1 step per frame and row 2 position,
     * both in 20-bit fixed point.
     */
    private static int[][] cpuPath = new int[3][2];
    /**
     * Computer's wander area: x within ±25 and depth up to 72.
     */
    private static int[] cpuRange = {boardBounds[1] * 6 / 10, boardBounds[0] * 9 / 10};
    /**
     * Rule for the computer's next target, see updateTargetMovement.
     */
    private static int cpuMoveKind;
    /**
     * Asks updateTargetMovement to choose a new target on its next call.
     */
    private static boolean cpuRetarget = false;
    /**
     * Set when a shot will land out or a serve misses the box; the computer then does not return
     * the ball.
     */
    private static boolean foulFlag;
    /**
     * Animation side of each player: 1 uses nearAction, 2 farAction.
     */
    private static int nearSide;
    private static int farSide;
    /**
     * Positions drawn last frame; drawMoveAction compares against them to pick a walking
     * direction.
     */
    private static int[][] lastPosition = new int[2][2];
    /**
     * Per side: [0] is 1 while a serve or swing animation plays, [1] is 1 once its sequence has
     * been chosen.
     */
    private static int[][] actionTimer = new int[2][2];
    /**
     * Short cool-down after a swing or serve; while it is set, key 5 and key 3 don't change the
     * shot.
     */
    private static boolean pendingReset;
    /**
     * Frames the cool-down lasts once the swing animation ends.
     */
    private static int resetDelay = 2;
    /**
     * State of the cup flow handled by updateCup.
     */
    private static int cupState;
    /**
     * The main menu sets exactly one of cupMode and leagueMode; shared drawing code branches on
     * them.
     */
    private static boolean cupMode;
    /**
     * Number of cup rows used; the cup menu sets it to 8.
     */
    private static int cupPlayerCount = 9;
    /**
     * The human's player number in the cup, 1-based.
     */
    private static int selectedRow = 1;
    /**
     * Cup table, one row per player: [0] player number, [1] slot 1..8 (1 is the human; 1..4 and
     * 5..8 are the groups), [2] wins or later the pairing keys 9..13, [3] last settled round.
     */
    private static int[][] players = new int[8][4];
    /**
     * Cup round: 1..3 group matches, 4 the semi-final, 5 the final.
     */
    private static int round = 1;
    /**
     * True until the current round has been settled once.
     */
    private static boolean roundPending = true;
    /**
     * Coin flip per simulated pairing, -1 until drawn; both slots of a pairing read the same
     * value, so exactly one of them wins.
     */
    private static int pairResult1 = -1;
    private static int pairResult2 = -1;
    private static int pairResult3 = -1;
    /**
     * Which hint line drawHint shows; rerolled to 1..3 at most transitions.
     */
    private int hintIndex = 0;
    private static int cupMenuIndex = 1;
    private static int cupMenuSize = 2;
    /**
     * Player number of the cup opponent, 1-based.
     */
    private static int opponent;
    /**
     * True once the final is won; picks the champion text in cupState 10.
     */
    private static boolean won;
    /**
     * cupState to enter after the between-rounds loader.
     */
    private static int nextPhase;
    /**
     * Games won by each slot in the last round, shown by drawResults; [0] and [9] hold the other
     * semi-final.
     */
    private static int[] roundScores = new int[10];
    /**
     * Cup matches the human has won; advancePhase needs 3 after the group rounds.
     */
    private int winCount = 0;
    /**
     * State of the league flow handled by updateLeague.
     */
    private static int leagueState;
    private static boolean leagueMode;
    /**
     * Rewards per league level: [1] score for a win, [2] for a loss, [3] skill points for a win,
     * [4] for a loss.
     */
    private static int[][] rewardTable = {{8, 1, 0, 3, 1}, {8, 1, 0, 3, 1}, {8, 1, 0, 3, 1}, {8, 1, 0, 3, 1},
            {8, 1, 0, 3, 1}};
    /**
     * True once a league season has ended; gives the profile menu four rows instead of three.
     */
    private static boolean inGame;
    /**
     * League data: row 0 is the profile snapshot that is loaded or created, row 1 the current
     * opponent ([0] number, [3..5] stats).
     */
    private static int[][] opponentData = new int[2][11];
    /**
     * Players offered in the league, all nine portraits.
     */
    private static int leaguePlayerCount = 9;
    /**
     * Player chosen for a new league profile.
     */
    private static int selectedAlt = 1;
    /**
     * Row count and selected row of the league profile menu.
     */
    private static int maxMenuIndex;
    private static int menuSelection;
    /**
     * League profile: [0] player number, [1] league level, [2] matches left in the season, [3..5]
     * stats, [6] skill points, [7] score, [8] season wins, [9] league to play in, [10] total wins.
     * Row 0 is live; row 1 is the floor for lowering stats.
     */
    private static int[][] playerRecord = new int[2][11];
    private static int leagueMenuIndex = 1;
    private static int leagueMenuSize = 2;
    /**
     * Pause popup row, 1..3.
     */
    private static int popupIndex = 1;
    private static int popupSize = 3;
    /**
     * League names by level, indexed by playerRecord[0][1].
     */
    private String[] leagueNames = {"丙级联赛", "乙级联赛", "甲级联赛", "超级联赛", "大师联赛"};
    /**
     * leagueState to enter after the league loader.
     */
    private static int nextMode;
    /**
     * Set on every match frame so that the result screen adds rewards only once.
     */
    private static boolean scoreDue = false;
    /**
     * Title appended to tag D to pick the season-end text.
     */
    private static int levelCode;
    /**
     * Whether the record store checked last holds a record.
     */
    private static boolean hasRecords = false;
    /**
     * Top-level screen: 0 splash, 1 cup, 2 league, 3 help menu, 4 intro text, 5 exit, 6 help text,
     * 7 main menu, 88 paused.
     */
    private static int currentScreen;
    private Image titleImage;
    /**
     * Splash step 1..4 and the frames left on the current logo.
     */
    private static int splashScreen = 1;
    private static int _splash_countdown = 25;
    /**
     * 1-based selection and size of the main menu and the help menu.
     */
    private static int mainMenuIndex = 1;
    private static int mainMenuSize = 5;
    private static int helpIndex = 1;
    private static int helpSize = 4;
    /**
     * Freezes match updates and input while the popup is shown; also stops ImageRegistry updates
     * in paint.
     */
    private static boolean paused = false;
    /**
     * Tag names per text section; loadText looks for closing tags with these names.
     */
    private static char[][] textTable = {{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}, {'I'}, {'G'}, {'C'}};
    /**
     * After a backslash in the text, 'n' ends a line and 'p' ends a page.
     */
    private static char[] escapeChars = {'n', 'p'};
    /**
     * Text of the current section and its length, filled by loadText.
     */
    private char[] text;
    private int textLength;
    /**
     * Layout results from layoutText: page count, line count, total height, box width and box
     * height.
     */
    private int pageCount;
    private int lineCount;
    private int textTotalHeight;
    private int lineWidth;
    private int textBoxHeight;
    /**
     * Per-line start and end indices into text (end exclusive); lineBreaks holds the 1-based first
     * line of each page and paragraphBreaks the pages that open a paragraph.
     */
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] lineBreaks;
    private int[] paragraphBreaks;
    /**
     * Line pitch, font height + 3, set by loadImages.
     */
    private int lineSpacing;
    /**
     * Layout mode: 3 centred, 4 centred scroll, anything else left-aligned.
     */
    private int alignment;
    /**
     * Scroll position for mode 4; resetTextLayout sets -1 so the scroll restarts.
     */
    private int scrollOffset;
    /**
     * 0 wraps by character, any other value by word.
     */
    private int wrapMode;

    /**
     * One frame of the game: it takes the key edge, then either does the one-time load or
     * dispatches on currentScreen, and handles pending releases last so a short tap still counts
     * for a whole frame.
     */
    public final void paint(Graphics g) {
        // A paint call that arrives while one is running, or after exit, draws nothing.
        if (_f_rendering) return;
        _f_rendering = true;
        // keys that went down since the last frame
        _b_pushed = ~_b_last_pushed & key;
        // Stored after the edge is taken so the next frame compares against this frame; game code
        // also reads it as the key being held.
        _b_last_pushed = key;
        // Static helpers draw through this field, so it must be set before any screen code runs.
        graphics = g;
        g.setFont(font);

        // ImageRegistry.updateAll() is called on every frame until paused is true. hideNotify()
        // sets that flag in some phases.
        if (!paused) ImageRegistry.updateAll();

        // current_flag 0 runs only on the first frame. It loads images and moves to 1, where currentScreen
        // picks the screen.
        switch (current_flag) {
            // First frame only: loads splash and title images, then the tile and menu data that
            // all later screens need.
            case 0:
                for (int i = 0; i < 4; i++) {
                    // Slot 1 of logoImages is never loaded and stays null, so no screen should
                    // draw logoImages[1].
                    if (i != 1) {
                        // Loads /logo_1.png, /logo_3.png and /logo_4.png.
                        logoImages[i] = createImage("/logo_" + (i + 1) + ".png");
                    }
                }
                titleImage = createImage("/logo60.png");
                current_flag = 1;
                // Gives tileImage, mainMenuImage, mainMenuFrames and lineSpacing, which the menus
                // and text screens use.
                loadImages();
                break;

            case 1:
                switch (currentScreen) {
                    case 0:
                        // splashScreen steps through the splash screens 1 and 2, then the music
                        // prompt at 3, then the title at 4 and above. Screens 1 and 2 each last 25
                        // frames through _splash_countdown, roughly 2 s at 80 ms per frame.
                        if (splashScreen == 1) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(16777215);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            drawImageAt(logoImages[0],
                                    screenWidth / 2 - logoImages[0].getWidth() / 2,
                                    screenHeight / 2 - logoImages[0].getHeight() / 2, 0);

                        }
                        if (splashScreen == 2) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(16777215);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            drawImageAt(logoImages[2],
                                    screenWidth / 2 - logoImages[2].getWidth() / 2,
                                    screenHeight / 2 - logoImages[2].getHeight() / 2 + 6, 0);
                            drawImageAt(logoImages[3], 0, 0, 0);

                        }
                        if (splashScreen == 3) {
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            g.setColor(255, 255, 255);
                            // Anchor 17 is TOP|HCENTER, 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT, so the
                            // two answers sit in the bottom corners.
                            g.drawString("是否开启音乐？", 120, 150, 17);
                            g.drawString("是", 0, screenHeight, 36);
                            g.drawString("否", screenWidth, screenHeight, 40);
                            // 0x1000 comes from key codes -6 or 6 and answers yes, 0x2000 from -7
                            // or 7 and answers no.
                            if ((_b_pushed & 0x1000) != 0) {
                                soundOn = true;
                                splashScreen = 4;
                            } else if ((_b_pushed & 0x2000) != 0) {
                                soundOn = false;
                                splashScreen = 4;
                            }
                            // Clearing here stops the same press from also passing the title
                            // screen, whose any-key test runs later in this same frame once
                            // splashScreen is 4.
                            key = (_b_pushed = (_b_last_pushed = 0));
                        }
                        if (splashScreen >= 4) {
                            drawImageAt(titleImage, 0, 0, 0);
                            String tip = "按任意键继续";
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(16777215);
                            g.drawString(tip, screenWidth / 2 - font.stringWidth(tip) / 2,
                                    screenHeight - font.getHeight() - 16, 0);
                            if (_b_pushed != 0) {
                                currentScreen = 7;
                                // The splash images are dropped once the title is left; they are
                                // not loaded again.
                                releaseImages();
                                if (soundOn) {
                                    playMusic(soundOn);
                                }
                            }

                        }
                        if (splashScreen < 3) {
                            if (--_splash_countdown == 0) {
                                splashScreen++;
                                _splash_countdown = 25;
                            }
                        }
                        break;

                    case 1:
                        updateCup();

                        break;

                    case 2:
                        updateLeague();

                        break;

                    case 3:
                        drawHelpMenu();

                        g.setColor(16711680);
                        // Exact masks: 4 up, 256 down, 32 key 5, 4096 and 8192 the two soft keys.
                        switch (_b_pushed) {
                            case 4:
                                // Selection wraps around within 1..helpSize.
                                helpIndex = helpIndex - 1 <= 0 ? helpSize : helpIndex - 1;
                                break;

                            case 256:
                                helpIndex = helpIndex + 1 > helpSize ? 1 : helpIndex + 1;
                                break;

                            case 32:
                            case 4096:
                                switch (helpIndex) {
                                    case 1:
                                        // Each mode shows a different section of /word.txt.
                                        // showText is expected to set pageCount, which becomes
                                        // the page count, and reading restarts at page 1.
                                        showText("/word.txt", 6, font, 3, 228, 293);
                                        lastPage = pageCount;
                                        page = 1;
                                        break;

                                    case 2:
                                        showText("/word.txt", 8, font, 3, 228, 293);
                                        lastPage = pageCount;
                                        page = 1;
                                        break;

                                    case 3:
                                        showText("/word.txt", 7, font, 3, 228, 293);
                                        lastPage = pageCount;
                                        page = 1;
                                        break;

                                    case 4:
                                        showText("/word.txt", 2, font, 3, 228, 293);
                                        lastPage = pageCount;
                                        page = 1;
                                        break;
                                }
                                // Screen 6 pages through the chosen help text; its back key
                                // returns to this menu.
                                currentScreen = 6;
                                break;

                            case 8192:
                                currentScreen = 7;
                                break;
                        }

                        int xOffset = 30;
                        int yOffset = 57;
                        int spacing = 25;

                        // The dot marker moves down by spacing (25 px) for each mode. For helpIndex
                        // 1 its y is 57 - 7 + 1 + 45 + 3 = 99.
                        g.fillArc(xOffset, yOffset + (helpIndex - 1) * spacing - 7 + 1 + 45 + 3, 6, 6, 0, 360);

                        break;
                    // Intro text chosen from the main menu; its back key returns to the main menu.
                    case 4:
                        drawBackdrop(false);

                        turnPage();

                        // Draws the current page with its top at y 16.
                        drawTextLines(g, page, 6, 16);

                        // page is passed both as the current page and as the y value that
                        // drawArrowMarks tests.
                        drawArrowMarks(page, lastPage, 1, page);

                        drawBack();

                        // resetTextLayout drops the line arrays, so the next showText builds a
                        // fresh layout.
                        if ((_b_pushed & 0x2000) != 0) {
                            resetTextLayout();
                            currentScreen = 7;
                        }
                        break;

                    // Exit: frees images, stops the run loop and leaves _f_rendering true so later
                    // paint calls return at once; run() then calls destroyApp.
                    case 5:
                        releaseAll();
                        _f_loop = false;
                        _f_rendering = true;
                        break;

                    case 6:
                        drawBackdrop(false);

                        turnPage();

                        drawTextLines(g, page, 6, 16);

                        drawArrowMarks(page, lastPage, 1, page);

                        drawBack();

                        if ((_b_pushed & 0x2000) != 0) {
                            resetTextLayout();
                            currentScreen = 3;
                        }
                        break;

                    case 7:
                        // The effect is that winCount is always 0 whenever the main menu is
                        // drawn.
                        if (winCount != 0) {
                            winCount = 0;
                        }

                        // Game screens leave a view offset behind; the menu is drawn at offset 0.
                        resetView();

                        drawMainMenu();

                        switch (_b_pushed) {
                            case 4:
                                mainMenuIndex = mainMenuIndex - 1 <= 0 ? mainMenuSize : mainMenuIndex - 1;
                                break;

                            case 256:
                                mainMenuIndex = mainMenuIndex + 1 > mainMenuSize ? 1 : mainMenuIndex + 1;
                                break;

                            case 32:
                            case 4096:
                                switch (mainMenuIndex) {
                                    // Cup and league share most drawing code, so the mode flags
                                    // are set exclusively.
                                    case 1:
                                        currentScreen = 1;
                                        cupMode = true;
                                        leagueMode = false;
                                        break;

                                    case 2:
                                        currentScreen = 2;
                                        leagueMode = true;
                                        cupMode = false;
                                        break;

                                    case 3:
                                        currentScreen = 3;
                                        break;

                                    case 4:
                                        // Section 1 of /word.txt; lastPage and page are reset so
                                        // paging starts at the top.
                                        showText("/word.txt", 1, font, 3, 228, 293);
                                        lastPage = pageCount;
                                        page = 1;
                                        currentScreen = 4;
                                        break;

                                    case 5:
                                        currentScreen = 5;
                                        break;
                                }
                                break;
                        }

                        // popupIndex is reset to 1 on every frame that shows the main menu.
                        popupIndex = 1;
                        break;

                    case 88:
                        // paused after the canvas was hidden
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawString("按5返回", 120, 150, 17);

                        // Only key 5 (0x20) resumes; playMusic(true) still plays only if soundOn
                        // is set.
                        if ((_b_pushed & 0x20) != 0) {
                            currentScreen = pausedScreen;
                            playMusic(true);
                            // Cleared so the key 5 press is not seen again by the resumed screen.
                            key = (_b_pushed = (_b_last_pushed = 0));
                        }
                        break;
                }
                break;
        }

        // A key released before paint latched it got this one frame and is now dropped.
        if (_b_released != 0) {
            key = 0;
        }
        _b_released = 0;
        // Nulled so no drawing can happen outside paint.
        graphics = null;
        _f_rendering = false;
    }

    /**
     * Draws red page arrows at x 116..123: an up arrow near the top when y is above 1, and a down
     * arrow at the bottom unless this is the last page. Both move 3 pixels toward the centre on
     * one frame in four. Example: page 2 of 2 (i = y = 2, n = 2) shows only the up arrow.
     */
    private static void drawArrowMarks(int i, int n, int x, int y) {
        _m_arrow_counter++;
        graphics.setColor(16711680);
        graphics.setClip(0, 0, 240, 320);
        int k = 0;
        // Only a counter value of 3 modulo 4 moves the arrows.
        if (_m_arrow_counter % 4 > 2) {
            k = 3;
        }
        if (y > 1) {
            graphics.drawLine(116, k + 5, 123, k + 5);
            graphics.drawLine(117, k + 5 - 1, 122, k + 5 - 1);
            graphics.drawLine(118, k + 5 - 2, 121, k + 5 - 2);
            graphics.drawLine(119, k + 5 - 3, 120, k + 5 - 3);
        }
        // With i and y both equal to the page, the down arrow shows for every page except
        // lastPage.
        if (i <= n - 1 || y != n) {
            graphics.drawLine(116, 315 - k, 123, 315 - k);
            graphics.drawLine(117, 315 - k + 1, 122, 315 - k + 1);
            graphics.drawLine(118, 315 - k + 2, 121, 315 - k + 2);
            graphics.drawLine(119, 315 - k + 3, 120, 315 - k + 3);
        }
        if (_m_arrow_counter > 100) {
            _m_arrow_counter = 0;
        }
    }

    /**
     * Confirm label in the bottom-left corner; anchor 36 is BOTTOM|LEFT.
     */
    private static void drawConfirm() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16711680);
        graphics.drawString("确认", 3, 315, 36);
    }

    /**
     * Back label in the bottom-right corner; anchor 40 is BOTTOM|RIGHT.
     */
    private static void drawBack() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16711680);
        graphics.drawString("返回", 237, 315, 40);
    }

    /**
     * Frame loop: each pass counts down the key cooldown, requests a repaint and waits for it to
     * finish, then yields until 80 ms have passed since the pass began. A slow frame only
     * stretches that pass; nothing catches up.
     */
    public final void run() {
        Thread.yield();
        while (_f_loop) {
            long t = System.currentTimeMillis();
            if (_m_key_cooldown > 0) _m_key_cooldown--;
            // serviceRepaints blocks until paint has run, so one pass is exactly one frame.
            repaint();
            serviceRepaints();
            while (System.currentTimeMillis() - t < 80L) Thread.yield();
            System.currentTimeMillis();
        }
        // Reached once screen 5 has cleared _f_loop.
        GTSMIDlet.instance.destroyApp(true);
    }

    /**
     * Shows the canvas again if pause() ran, and asks for a frame either way.
     */
    public final void resume() {
        if (_f_paused) {
            _f_paused = false;
            Display.getDisplay(GTSMIDlet.instance).setCurrent(this);
        }
        repaint();
    }

    /**
     * Clears the current displayable.
     */
    public static void clearDisplay() {
        Display.getDisplay(GTSMIDlet.instance).setCurrent(null);
    }

    /**
     * Only sets the flag that resume() checks.
     */
    public final void pause() {
        _f_paused = true;
    }

    /**
     * Called when the canvas is hidden: keys are cleared so nothing held at that moment acts
     * later, music stops, and paint shows screen 88 until key 5 is pressed.
     */
    public final void hideNotify() {
        key = (_b_pushed = (_b_last_pushed = 0));
        playMusic(false);
        // The current screen is saved so the pause screen (88) can return to it. If hideNotify
        // runs again while already paused, the screen saved the first time is kept.
        if (currentScreen != 88) {
            pausedScreen = currentScreen;
        }
        // During a match (state 5) the popup is also opened and paused, so coming back lands on
        // the pause menu instead of live play.
        if (cupState == 5 || leagueState == 5) {
            paused = true;
            menuOpen = true;
            popupState = 2;
        }
        currentScreen = 88;
    }

    public final void showNotify() {
    }

    /**
     * Plays when both f and soundOn are true, at volume 70; otherwise mutes and stops. Any media
     * exception is ignored and leaves the player as it was.
     */
    private void playMusic(boolean f) {
        if (player != null) {
            try {
                // soundOn wins over f, so playMusic(true) never starts music the user switched
                // off.
                if (!f || !soundOn) {
                    ((VolumeControl) player.getControl("VolumeControl")).setLevel(0);
                    player.stop();
                } else {
                    ((VolumeControl) player.getControl("VolumeControl")).setLevel(70);
                    player.start();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Turns a key code into one bit. Both the negative codes -1..-7 and the small positive codes
     * 1..7 are mapped, and number keys 2, 4, 5, 6, 8 share bits with those, so either layout
     * works. Unmapped codes give 0.
     */
    private static int keyToMask(int key) {
        int mask = 0;
        switch (key) {
            case -7: case 7: mask = 0x2000; break;
            case -6: case 6: mask = 0x1000; break;
            case -5: case 5: case KEY_NUM5: mask = 0x0020; break;
            case -4: case 4: case KEY_NUM6: mask = 0x0040; break;
            case -3: case 3: case KEY_NUM4: mask = 0x0010; break;
            case -2: case 2: case KEY_NUM8: mask = 0x0100; break;
            // 0x0004 is up, 0x0100 down, 0x0010 left, 0x0040 right and 0x0020 key 5, the values
            // the menus and the match compare against.
            case -1: case 1: case KEY_NUM2: mask = 0x0004; break;
            case KEY_POUND: mask = 0x0800; break;
            case KEY_STAR: mask = 0x0400; break;
            // Key 3 gives 0x0008, which updatePlayerInput reads as the high shot.
            case KEY_NUM0: mask = 0x0001; break;
            case KEY_NUM1: mask = 0x0002; break;
            case KEY_NUM3: mask = 0x0008; break;
            case KEY_NUM7: mask = 0x0080; break;
            case KEY_NUM9: mask = 0x0200; break;
        }
        return mask;
    }

    /**
     * Replaces key rather than adding to it, so a new press drops the bit of any key still held.
     */
    protected final void keyPressed(int k) {
        if (_m_key_cooldown > 0) return;
        key = keyToMask(k);
    }

    /**
     * Repeats are treated like presses; since paint takes an edge only on change, holding a key
     * moves a menu once.
     */
    public final void keyRepeated(int k) {
        if (_m_key_cooldown > 0) return;
        key = keyToMask(k);
    }

    /**
     * Clears the held key and both latched copies, so a press that already did its job cannot act
     * on the next screen.
     */
    private static void clearKeyState() {
        key = (_b_pushed = (_b_last_pushed = 0));
    }

    /**
     * Releasing a key that paint has latched clears its bit now; a key not latched yet stays held
     * for one frame and paint clears it afterwards.
     */
    protected final void keyReleased(int k) {
        k = keyToMask(k);
        // _b_last_pushed holds this key only if at least one frame started while it was down.
        if ((_b_last_pushed & k) != 0) {
            key &= ~k;
        } else {
            _b_released |= k;
        }
    }

    /**
     * Draws the source rectangle (sx, sy, sw, sh) of a sheet at (x, y) by clipping to the target
     * rectangle and shifting the whole image. Example: a frame at source (10, 4) of size 8x12
     * drawn at (100, 50) sets the clip to 100, 50, 8, 12 and draws the image at 90, 46. Anchor 20
     * is TOP|LEFT.
     */
    private static void drawClippedImage(Image img, int sx, int sy, int sw, int sh, int x, int y) {
        graphics.setClip(x, y, sw, sh);
        // The clip set here stays on graphics, so later drawing must set its own clip.
        graphics.drawImage(img, x - sx, y - sy, 20);
    }

    /**
     * Draws the whole image with its top-left corner at (x, y). The anchor argument is
     * ignored.
     */
    private static void drawImageAt(Image img, int x, int y, int anchor) {
        drawClippedImage(img, 0, 0, img.getWidth(), img.getHeight(), x, y);
    }

    /**
     * Returns null if the image cannot be created; drawing a null image later throws.
     */
    private static Image createImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the looping background player, muted until playMusic, then makes this canvas current
     * and starts the frame thread. Media failures are caught, and playMusic tests the player for
     * null.
     */
    public GameCanvas() {
        try {
            // Realize and prefetch happen now so that start() in playMusic does not load the file
            // mid-game.
            player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(0);
            // A loop count of -1 repeats the music without end.
            player.setLoopCount(-1);
        } catch (IOException ex) {
        } catch (MediaException ex) {
        }
        // The thread starts last, after the canvas is current, so the first repaint has a display.
        Display.getDisplay(GTSMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }


   /**
    * Reads the frame table stored as "/<number>.sid"; drawFrame uses its rows as source
    * rectangles. If the stream cannot be opened or read before the count, the result is null; a
    * later failure returns the table with its unread rows left at 0.
    */
   private static short[][] loadSidTable(int number) {
      short[][] table = null;

      try {
         // Resource "/<number>.sid": a signed count byte, then per row one skipped byte and four
         // 16-bit values. A count byte over 127 reads as negative and makes the array allocation
         // throw.
         DataInputStream stream = new DataInputStream("a".getClass().getResourceAsStream("/" + number + ".sid"));
         byte count = stream.readByte();
         table = new short[count][4];

         for(int row = 0; row < count; ++row) {
            stream.readByte();

            for(int col = 0; col < 4; ++col) {
               // each value is a little-endian 16-bit number
               int low = stream.read();
               int high = stream.read();
               if ((low | high) < 0) {
                  throw new EOFException();
               }

               // Example: low byte 0x34 and high byte 0x12 give 0x1234; the short cast makes
               // values from 0x8000 up negative.
               table[row][col] = (short)((high << 8) + low);
            }
         }

         stream.close();
      } catch (Exception e) {
      }

      return table;
   }


   /**
    * Draws the court sheet, a 35-pixel strip at the bottom, and, outside match play, one of three
    * hint lines chosen by hintIndex. The x, y and flags arguments are not read.
    */
   private void drawHint(Graphics g, int x, int y, int flags) {
      g.getClipX();
      g.getClipY();
      g.getClipWidth();
      g.getClipHeight();
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Translates by the negative scroll offset before the courtSheet draws. Nothing here undoes the
      // translation, so later drawing in the same frame inherits it.
      g.translate(0 - this.offsetX, 0 - this.offsetY);
      this.courtSheet.draw(g, 0);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.fillRect(0, screenHeight - 35, screenWidth, 35);
      // During a match (cup or league state 5) the strip stays empty.
      if (cupState != 5 && leagueState != 5) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(255, 255, 255);
         graphics.setFont(Font.getFont(0, 0, 8));
         if (this.hintIndex == 1) {
            graphics.drawString("回球是打好网球的关键", screenWidth >> 1, screenHeight - 10, 32 | 1);
         } else if (this.hintIndex == 2) {
            graphics.drawString("各种属性间都是相关的", screenWidth >> 1, screenHeight - 10, 32 | 1);
         } else {
            graphics.drawString("5键发球、击球,3键挑球", screenWidth >> 1, screenHeight - 10, 32 | 1);
         }
      }
   }


   /**
    * Frees the match animations, the net image and the registered images, and resets the view
    * offset to 0.
    */
   private void unloadStage() {
      ImageRegistry.unloadAll();
      nearAction = null;
      farAction = null;
      netImage = null;
      this.offsetX = 0;
      this.offsetY = 0;
      System.gc();
   }


   /**
    * Clears the first cupPlayerCount portraits and the main menu image.
    */
   private void unloadPortraits() {
      for(int slot = 0; slot < cupPlayerCount; ++slot) {
         this.portraits[slot] = null;
      }

      mainMenuImage = null;
      System.gc();
   }


   /**
    * Each call loads only the batch for the current loadStep: 2 the court, 3 the portraits, 4 the
    * menu images, 5 the frame tables. Any other step loads nothing.
    */
   private void loadStageImages() {
      // loadStep chooses which batch to load, so one call loads one group and loading can be spread
      // over several calls.
      if (loadStep == 2) {
         if (courtNumber == 0) {
            // The court is picked once per run of loads and kept in courtNumber, which progress
            // saves store too.
            courtNumber = randomInt(1, 3);
         }

         switch(courtNumber) {
         case 1:
            this.courtSheet.load("/1.m10", 1, 1, 0);
            break;
         case 2:
            this.courtSheet.load("/2.m10", 1, 1, 0);
            break;
         case 3:
            this.courtSheet.load("/3.m10", 1, 1, 0);
         }
      }

      if (loadStep == 3) {
         for(int slot = 0; slot < cupPlayerCount; ++slot) {
            // Image files are numbered from 1, so slot 0 reads "/1.png". The loop bound must not
            // exceed portraits' length of 9.
            this.portraits[slot] = createImage("/" + (slot + 1) + ".png");
         }
      }

      // Menu and panel images used by the table, preview and score screens.
      if (loadStep == 4) {
         mainMenuImage = createImage("/mainMenu.png");
         statLabelImage = createImage("/subMenu.png");
         nameImage = createImage("/characterName.png");
         numberImage = createImage("/number.png");
         createImage("/selectMenu.png");
      }

      // Frame tables 0, 1, 2 and 5 match the menu, stat label, name and number images loaded at
      // step 4.
      if (loadStep == 5) {
         this.mainMenuFrames = loadSidTable(0);
         this.statLabelFrames = loadSidTable(1);
         loadSidTable(7);
         this.nameFrames = loadSidTable(2);
         this.numberFrames = loadSidTable(5);
      }

   }


   /**
    * The league loader; the cup loader differs only as described below.
    */
   private void loadStageImagesAlt() {
      if (loadStep == 2) {
         if (courtNumber == 0) {
            courtNumber = randomInt(1, 3);
         }

         switch(courtNumber) {
         case 1:
            this.courtSheet.load("/1.m10", 1, 1, 0);
            break;
         case 2:
            this.courtSheet.load("/2.m10", 1, 1, 0);
            break;
         case 3:
            this.courtSheet.load("/3.m10", 1, 1, 0);
         }
      }

      if (loadStep == 3) {
         // Same as loadStageImages, except this variant uses leaguePlayerCount as the card count and
         // also reads table 3.
         for(int slot = 0; slot < leaguePlayerCount; ++slot) {
            this.portraits[slot] = createImage("/" + (slot + 1) + ".png");
         }
      }

      if (loadStep == 4) {
         mainMenuImage = createImage("/mainMenu.png");
         statLabelImage = createImage("/subMenu.png");
         nameImage = createImage("/characterName.png");
         numberImage = createImage("/number.png");
         createImage("/selectMenu.png");
      }

      if (loadStep == 5) {
         this.mainMenuFrames = loadSidTable(0);
         this.statLabelFrames = loadSidTable(1);
         loadSidTable(7);
         loadSidTable(3);
         this.nameFrames = loadSidTable(2);
         this.numberFrames = loadSidTable(5);
      }

   }


   /**
    * Clears the first cupPlayerCount portraits and the main menu image, like unloadPortraits.
    */
   private void unloadPortraitsAlt() {
      for(int slot = 0; slot < cupPlayerCount; ++slot) {
         this.portraits[slot] = null;
      }

      mainMenuImage = null;
      System.gc();
   }


   /**
    * Turns a stat into a step count: every 20 points above 20 adds 1 to the base. Example: stat 90
    * gives (90 - 20) / 20 = 3, plus 9 = 12. Integer division rounds toward zero.
    */
   private static int gridX(int value) {
      return (value - 20) / 20 + gridXBaseValue;
   }


   private static int gridY(int value) {
      return (value - 20) / 20 + gridYBaseValue;
   }


   /**
    * Example: stat 90 gives 3 + 3 = 6, the move step in moveTable column 4.
    */
   private static int gridZ(int value) {
      return (value - 20) / 20 + gridZBaseValue;
   }


   /**
    * Five-point steps: stat 90 gives 70 / 5 = 14, plus 20 = 34, the inner reach.
    */
   private static int meterX(int value) {
      return (value - 20) / 5 + meterXBase;
   }


   private static int meterY(int value) {
      return (value - 20) / 5 + meterYBase;
   }


   /**
    * Fills moveTable columns 2..9 for one side from three stats: primary gives serve and rally
    * speed, secondary the move step, tertiary the aim step, turn, reach and skill. Side 1, the
    * computer, gets speed and step 1 or 2 lower and reach 5 lower. Example for side 0 with 90, 90,
    * 90: speeds 12 and 10, step 6, aim 4, turn 655360, reach 34 and 60, skill 55.
    */
   private void setupPlayer(int actor, int primary, int secondary, int tertiary) {
      if (actor == 1) {
         // For side 1 the cut depends on moveTable[1][2] as it stands before this assignment; the
         // next test reads the value written here, and the move-step test reads the current y in
         // column 1.
         if (moveTable[actor][2] <= 60) {
            moveTable[actor][2] = gridX(primary) - 1;
         } else {
            moveTable[actor][2] = gridX(primary) - 2;
         }
      } else {
         moveTable[actor][2] = gridX(primary);
      }

      if (actor == 1) {
         if (moveTable[actor][2] <= 60) {
            moveTable[actor][3] = gridY(primary) - 1;
         } else {
            moveTable[actor][3] = gridY(primary) - 2;
         }
      } else {
         moveTable[actor][3] = gridY(primary);
      }

      if (actor == 1) {
         if (moveTable[actor][1] <= 70) {
            moveTable[actor][4] = gridZ(secondary) - 1;
         } else {
            moveTable[actor][4] = gridZ(secondary) - 2;
         }
      } else {
         moveTable[actor][4] = gridZ(secondary);
      }

      // Aim step: stat 90 gives 3 + 1 = 4 units per key press.
      moveTable[actor][5] = (tertiary - 20) / 20 + aimStepBase;
      // Interpolates linearly from minTurn (262144) at 0 toward maxTurn (786432) at 120.
      // Example: 60 gives 524288*60/120 + 262144 = 524288. The multiply happens first, so a
      // tertiary above about 4096 overflows int.
      moveTable[actor][6] = (maxTurn - minTurn) * tertiary / 120 + minTurn;
      if (actor == 1) {
         moveTable[actor][7] = meterX(tertiary) - 5;
      } else {
         moveTable[actor][7] = meterX(tertiary);
      }

      if (actor == 1) {
         moveTable[actor][8] = meterY(tertiary) - 5;
      } else {
         moveTable[actor][8] = meterY(tertiary);
      }

      // Skill percentage: stat 90 gives 35 + 20 = 55, so a roll of randomInt(0, 100) succeeds 56
      // times in 101.
      moveTable[actor][9] = (tertiary - 20) / 2 + skillBase;
   }


   /**
    * Draws the court background, court lines, a yellow marker under the human, the net and, while
    * it is in play, the ball with its shadow. The x and y arguments are not read.
    */
   private void drawScene(int x, int y) {
      this.drawHint(graphics, 0, 0, 0);
      graphics.setColor(16777215);
      // court lines
      graphics.drawLine(39, 249, 200, 249);
      graphics.drawLine(39, 248, 200, 248);
      graphics.drawLine(57, 82, 182, 82);
      graphics.drawLine(57, 83, 182, 83);
      graphics.drawLine(39, 249, 57, 82);
      graphics.drawLine(40, 249, 58, 82);
      graphics.drawLine(200, 249, 182, 82);
      graphics.drawLine(199, 249, 181, 82);
      graphics.drawLine(181, 249, 168, 82);
      graphics.drawLine(180, 249, 167, 82);
      graphics.drawLine(59, 249, 71, 82);
      graphics.drawLine(60, 249, 72, 82);
      graphics.drawLine(178, 208, 62, 208);
      graphics.drawLine(178, 207, 62, 207);
      graphics.drawLine(171, 117, 68, 117);
      graphics.drawLine(171, 118, 68, 118);
      graphics.drawLine(175, 162, 65, 162);
      graphics.drawLine(175, 161, 65, 161);
      graphics.drawLine(120, 208, 120, 117);
      graphics.drawLine(121, 208, 121, 117);
      // DirectGraphics fills triangles with ARGB colours; -256 is opaque yellow.
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      // project sets screenXFixed and screenYFixed, which are read right below.
      project(moveTable[0][0], moveTable[0][1]);
      // ball position is fixed-point with 20 fractional bits
      if (moveTable[0][1] > 0) {
         // On the near half (positive y) the marker is pushed down by 30 * y / 145 more, the same
         // depth stretch the ball uses below.
         directGraphics.fillTriangle((int)(screenXFixed >> 20) + 120, (int)(screenYFixed >> 20) + 160 + 1 + 30 * moveTable[0][1] / boardBounds[5], (int)(screenXFixed >> 20) + 120 - 3, (int)(screenYFixed >> 20) + 160 + 4 + 30 * moveTable[0][1] / boardBounds[5], (int)(screenXFixed >> 20) + 120 + 3, (int)(screenYFixed >> 20) + 160 + 4 + 30 * moveTable[0][1] / boardBounds[5], -256);
      }

      if (moveTable[0][1] <= 0) {
         directGraphics.fillTriangle((int)(screenXFixed >> 20) + 120, (int)(screenYFixed >> 20) + 160 + 1, (int)(screenXFixed >> 20) + 120 - 3, (int)(screenYFixed >> 20) + 160 + 4, (int)(screenXFixed >> 20) + 120 + 3, (int)(screenYFixed >> 20) + 160 + 4, -256);
      }

      // The net is drawn after the human's marker and before the ball.
      drawImageAt(netImage, 36, 142, 0);
      // The clip grows by the view offset so the ball can be drawn anywhere in view.
      graphics.setClip(0, 0, this.offsetX + this.screenWidth, this.offsetY + this.screenHeight);
      project(ballPoints[0][0], ballPoints[0][1]);
      // The ball draws while in flight or while the active side's first timer equals 1. The shadow
      // is black, and the ball is orange and raised by ballPoints[0][2].
      if (ballInFlight || actionTimer[server][0] == 1) {
         graphics.setColor(0);
         if (ballPoints[0][1] > 0) {
            graphics.fillArc((int)(screenXFixed >> 20) + 84 - 2 + 36, (int)(screenYFixed >> 20) + 91 + 69 - 1 + 30 * ballPoints[0][1] / boardBounds[5], 5, 2, 0, 360);
            graphics.setColor(13827840);
            graphics.fillArc((int)(screenXFixed >> 20) + 84 - 2 + 36, (int)(screenYFixed >> 20) + 91 + 69 - ballPoints[0][2] - 2 + 30 * ballPoints[0][1] / boardBounds[5], 5, 5, 0, 360);
         } else {
            graphics.fillArc((int)(screenXFixed >> 20) + 84 - 2 + 36, (int)(screenYFixed >> 20) + 91 + 69 - 1, 5, 2, 0, 360);
            graphics.setColor(13827840);
            graphics.fillArc((int)(screenXFixed >> 20) + 84 - 2 + 36, (int)(screenYFixed >> 20) + 91 + 69 - ballPoints[0][2] - 2, 5, 5, 0, 360);
         }
      }

   }


   /**
    * Draws stat labels from frames 8, 7 and 6 down a column, step pixels apart.
    */
   private void drawStatLabels(int x, int y, int step) {
      for(int row = 0; row < 3; ++row) {
         // statLabelFrames must hold at least 9 entries, because rows 8, 7 and 6 are drawn.
         drawFrame(statLabelImage, this.statLabelFrames[8 - row], x, y, 0);
         y += step;
      }

   }


   /**
    * Draws the three values in values with drawNumber, step pixels apart.
    */
   private void drawStats(int[] values, int x, int y, int step) {
      for(int row = 0; row < 3; ++row) {
         this.drawNumber(values[row], x, y);
         y += step;
      }

   }


   /**
    * Selection panel input: left and right cycle chosenPlayer through 1..maxIndex with
    * wrap-around, and key 5 or the 0x1000 soft key commits it for the cup or the league. Nothing
    * happens while the popup is open.
    */
   private void handleKey() {
      if (!menuOpen) {
         switch(_b_pushed) {
         case 16:
            // Left wraps from 1 to maxIndex.
            chosenPlayer = chosenPlayer - 1 <= 0 ? maxIndex : chosenPlayer - 1;
            break;
         case 32:
         case 4096:
            if (cupMode) {
               // In the cup, the chosen player becomes the human and takes slot 1.
               selectedRow = chosenPlayer;
               cupState = 3;
               // Load step 6 set players[i][0] to i + 1, so row selectedRow - 1 is the chosen
               // player as long as the table has not been sorted.
               players[selectedRow - 1][1] = 1;
               int lowSlot = 2;
               int highSlot = 5;

               // spread the other entries over the two groups at random
               for(int row = 0; row <= cupPlayerCount - 1; ++row) {
                  if (row != selectedRow - 1) {
                     switch(randomInt(1, 2)) {
                     case 1:
                        // When the low group is full the break falls through to the high group; a
                        // full high group instead takes a low slot. The groups hold 3+4 = 7
                        // entries, which fits the 7 rows other than the chosen one: both cup
                        // starts set cupPlayerCount to 8, the rows of players.
                        if (lowSlot <= 4) {
                           players[row][1] = lowSlot;
                           ++lowSlot;
                           continue;
                        }
                        break;
                     case 2:
                        if (highSlot > 8) {
                           players[row][1] = lowSlot;
                           ++lowSlot;
                           continue;
                        }
                        break;
                     default:
                        continue;
                     }

                     players[row][1] = highSlot;
                     ++highSlot;
                  }
               }

               this.hintIndex = randomInt(1, 3);
            }

            if (leagueMode) {
               selectedAlt = chosenPlayer;
               leagueState = 3;
               // opponentData needs at least 11 columns in row 0; its declaration allocates 2 x 11.
               opponentData[0][0] = selectedAlt;
               opponentData[0][1] = 0;
               opponentData[0][2] = 8;
               // Stats are read from playerStats using the 1-based selection, so chosenPlayer must be
               // between 1 and 9.
               opponentData[0][3] = playerStats[chosenPlayer - 1][1];
               opponentData[0][4] = playerStats[chosenPlayer - 1][2];
               opponentData[0][5] = playerStats[chosenPlayer - 1][3];
               opponentData[0][6] = 0;
               opponentData[0][7] = 0;
               opponentData[0][8] = 0;
               opponentData[0][9] = 0;
               opponentData[0][10] = 0;
               backupScores();
               this.hintIndex = randomInt(1, 3);
            }
            break;
         case 64:
            chosenPlayer = chosenPlayer + 1 > maxIndex ? 1 : chosenPlayer + 1;
         }
      }
   }


   /**
    * Draws the pause popup: a yellow panel, a box, the three entries 25 pixels apart and the music
    * state beside the third. The first entry's top is at 40 + 30 - 8 + 4 + 45 + 4 = 115;
    * updatePopupMenu's marker for entry 1 is at 120, so each marker sits beside its row.
    */
   private void drawPopupMenu() {
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(16776960);
      graphics.fillRect(this.offsetX + this.screenWidth / 2 - 40, this.offsetY + this.screenHeight / 2 - 44 - 10, 73, 74 + 6 + 3);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      this.drawBox(this.screenWidth / 2 - 40, this.screenHeight / 2 - 44 - 10, 70, 74 + 6);
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(255);
      String[] labels = new String[]{"继续", "主菜单", "音乐"};
      graphics.setClip(this.offsetX, this.offsetY, screenWidth, screenHeight);
      // The column is centred on the widest label, the middle one.
      int left = this.screenWidth / 2 - this.font.stringWidth(labels[1]) / 2 - 10;
      int top = 40;

      for(int i = 0; i < labels.length; ++i) {
         graphics.drawString(labels[i], this.offsetX + left + 10 + 5 + 2 + 2, this.offsetY + top + 30 - 8 + 4 + 45 + 4, 20);
         top += 25;
      }

      graphics.setClip(this.offsetX, this.offsetY, screenWidth, screenHeight);
      if (soundOn) {
         // After the loop top is 115, so top - 25 is the third row, the music entry.
         graphics.drawString("开", this.offsetX + left + 45 + 5 + 2 + 2, this.offsetY + top - 25 + 30 - 8 + 4 + 45 + 4, 20);
      } else {
         graphics.drawString("关", this.offsetX + left + 45 + 5 + 2 + 2, this.offsetY + top - 25 + 30 - 8 + 4 + 45 + 4, 20);
      }
   }


   /**
    * Puts the view back at offset 0 and the clip on the full screen.
    */
   private void resetView() {
      this.offsetX = 0;
      this.offsetY = 0;
      graphics.translate(0, 0);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
   }


   /**
    * Hint background with a yellow 30-pixel title bar on top.
    */
   private void drawTopBar() {
      this.drawHint(graphics, 0, 0, 0);
      graphics.setColor(16776960);
      graphics.fillRect(0, 0, this.screenWidth, 30);
   }


   /**
    * Loading screen: tiled background, label, a framed 80-pixel box and a yellow bar progress * 80
    * / total wide. Example: step 3 of 7 gives 34 pixels.
    */
   private void drawLoading(int progress, int total) {
      this.resetView();
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

      // Tiles are placed every 2 pixels; the inclusive bound covers x 0 to 240.
      for(int column = 0; column <= this.screenWidth / 2; ++column) {
         drawImageAt(tileImage, column << 1, 0, 0);
         drawImageAt(tileImage, column << 1, 160, 0);
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16711680);
      graphics.drawString("载入中。。。", this.screenWidth / 2 - 42, this.screenHeight / 2 - 10 - this.font.getHeight() - 4 - 20, 0);
      this.drawBox(this.screenWidth / 2 - 40, this.screenHeight / 2 - 10 - 20, 80, 12);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16776960);
      // The bar starts 4 pixels inside the box.
      graphics.fillRect(this.screenWidth / 2 - 36, this.screenHeight / 2 - 7 - 20, progress * 80 / total, 11);
   }


   /**
    * Selection panel: title frames (the second frame names the mode), arrows either side of the
    * portrait, name, and the three stat labels and values of chosenPlayer.
    */
   private void drawInfoPanel() {
      this.drawTopBar();
      if (cupMode) {
         drawFrame(mainMenuImage, this.mainMenuFrames[0], this.screenWidth / 2 - this.mainMenuFrames[0][2] - 1, 10, 0);
         drawFrame(mainMenuImage, this.mainMenuFrames[1], this.screenWidth / 2 + 1, 10, 0);
      }

      if (leagueMode) {
         drawFrame(mainMenuImage, this.mainMenuFrames[0], this.screenWidth / 2 - this.mainMenuFrames[0][2] - 1, 10, 0);
         drawFrame(mainMenuImage, this.mainMenuFrames[2], this.screenWidth / 2 + 1, 10, 0);
      }

      // Arrow tips at x 60 and 118 (10 wide, 20 high, gap 30); the portrait at x 77 sits between
      // them.
      this.drawArrows(this.screenWidth / 2 - 10 - 1 - cellWidth - 2 - 15 - 2, 50, 10, 20, cellWidth, 0);
      // chosenPlayer is 1-based here as well; a value of 0 indexes -1 and throws.
      this.drawBox(this.screenWidth / 2 - 10 - 1 - cellWidth - 2 - 2, 50 - 3, this.portraits[chosenPlayer - 1].getWidth(), this.portraits[chosenPlayer - 1].getHeight());
      drawImageAt(this.portraits[chosenPlayer - 1], this.screenWidth / 2 - 10 - 1 - cellWidth - 2, 50, 0);
      drawFrame(nameImage, this.nameFrames[chosenPlayer - 1], this.screenWidth / 2 + 10, 54, 0);
      // Rows are a label height plus 8 apart, the same step drawStats uses so values line up with
      // labels.
      this.drawStatLabels(this.screenWidth / 2 - 10 - 1 - cellWidth - 2, 100, this.statLabelFrames[8][3] + 8);

      for(int stat = 0; stat < 3; ++stat) {
         digits[stat] = playerStats[chosenPlayer - 1][stat + 1];
      }

      this.drawStats(digits, this.screenWidth / 2 + 10, 100, this.statLabelFrames[8][3] + 8);
   }


   /**
    * Draws two nested rectangle outlines around a width x height area at (x, y) relative to the
    * view offset: the inner one from x + 1 to x + 3 + width, the outer one from x to x + 4 +
    * width. Example: x 10, width 20 gives inner lines at 11..33 and outer at 10..34.
    */
   private void drawBox(int x, int y, int width, int height) {
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      x += this.offsetX;
      y += this.offsetY;
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(14286847);
      // Inner outline in the first colour.
      graphics.drawLine(x + 1, y + 1, x + 1, y + 3 + height);
      graphics.drawLine(x + 1, y + 3 + height, x + 3 + width, y + 3 + height);
      graphics.drawLine(x + 3 + width, y + 3 + height, x + 3 + width, y + 1);
      graphics.drawLine(x + 3 + width, y + 1, x + 1, y + 1);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(11652351);
      // Outer outline, drawn last.
      graphics.drawLine(x, y, x, y + 4 + height);
      graphics.drawLine(x, y + 4 + height, x + 4 + width, y + 4 + height);
      graphics.drawLine(x + 4 + width, y + 4 + height, x + 4 + width, y);
      graphics.drawLine(x + 4 + width, y, x, y);
   }


   /**
    * Horizontal bar of five 1-pixel lines centred on y, relative to the view offset: the outer
    * pair, then the inner pair, then the centre line, each in its own colour.
    */
   private void drawBar(int x, int y, int length) {
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      x += this.offsetX;
      y += this.offsetY;
      graphics.setColor(5865102);
      graphics.drawLine(x, y + 2, x + length, y + 2);
      graphics.drawLine(x, y - 2, x + length, y - 2);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(14286847);
      graphics.drawLine(x, y + 1, x + length, y + 1);
      graphics.drawLine(x, y - 1, x + length, y - 1);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(11652351);
      graphics.drawLine(x, y, x + length, y);
   }


   /**
    * Vertical tick 5 pixels wide and 7 high, drawn in screen coordinates from the outer pair of
    * lines to the centre. The size argument is not read.
    */
   private void drawTick(int x, int y, int size) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(2894940);
      graphics.drawLine(x + 2, y, x + 2, y + 6);
      graphics.drawLine(x - 2, y, x - 2, y + 6);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(7103632);
      graphics.drawLine(x + 1, y, x + 1, y + 6);
      graphics.drawLine(x - 1, y, x - 1, y + 6);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(15330292);
      graphics.drawLine(x, y, x, y + 6);
   }


	/**
	 * Draws a left-pointing and a right-pointing arrow, each w wide and h high, shifted down by
	 * dy. The left tip is at x and its base at x + w; the right base is at x + w + 8 + gap and its
	 * tip w further. Outlines are red and fills yellow, both ARGB.
	 */
	private void drawArrows(
	int x, int y,
	int w, int h,
	int gap, int dy)
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
		//左箭头
		directGraphics.drawTriangle(x, y + h / 2 + dy,
			x + w, y + dy, x + w, y + h + dy, 0xffff0000);
		directGraphics.fillTriangle(x + 1, y + h / 2 + dy, x + w, y + 1 + dy, x + w, y + h - 1 + dy, 0xffffd004);
		//右箭头
		directGraphics.drawTriangle(
			x + w + 4 + gap + 4 + w, y + h / 2 + dy,
			x + w + 4 + gap + 4, y + dy,
			x + w + 4 + gap + 4, y + h + dy, 0xffff0000);
		directGraphics.fillTriangle(
			x + w + 4 + gap + 4 + w - 1, y + h / 2 + dy,
			x + w + 4 + gap + 4, y + 1 + dy, x + w + 4 + gap + 4, y + h - 1 + dy, 0xffffd004);
	}


	/**
	 * Draws frame {source x, source y, width, height} of image at (x, y) relative to the view
	 * offset. The anchor argument is not read.
	 */
	private void drawFrame(Image image, short frame[], int x, int y, int anchor)
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int xPos = x + offsetX;
		int yPos = y + offsetY;
		drawClippedImage(image, frame[0], frame[1], frame[2], frame[3], xPos, yPos);
	}


	/**
	 * Draws score with number frames 0..9 as two digits below 100 (so 7 shows as 07) and three
	 * digits from 100 to 999. Each digit starts one pixel after the previous frame's width.
	 * Example: 45 puts frame 4 at x and frame 5 at x plus the width of frame 4 plus 1.
	 */
	private void drawNumber(int score, int x, int y)
	{
		if(score / 100 == 0)
		{
			// The ones digit is drawn first, placed after the width of the tens digit.
			drawFrame(numberImage, numberFrames[score % 10], x + numberFrames[score / 10][2] + 1, y, 0);
			drawFrame(numberImage, numberFrames[score / 10], x, y, 0);
		} else
		{
			drawFrame(numberImage, numberFrames[score / 100], x, y, 0);
			// In the three-digit case the ones digit's x adds the widths of the hundreds and tens
			// digits.
			drawFrame(numberImage, numberFrames[score % 100 % 10], x + numberFrames[score / 100][2] + 1 + numberFrames[score % 100 / 10][2] + 1, y, 0);
			drawFrame(numberImage, numberFrames[score % 100 / 10], x + numberFrames[score / 100][2] + 1, y, 0);
		}
	}


	// Draws a two-digit number at a fixed horizontal position
	private void drawSmallNumber(int score, int x, int y)
	{
		// drawFrame adds the view offset back, so subtracting it here puts the tens digit at
		// screen x 222 whatever the offset.
		drawFrame(smallNumberImage, smallNumberFrames[score % 10], 222 + smallNumberFrames[score / 10][2] + 1 - offsetX, y - offsetY, 0);
		drawFrame(smallNumberImage, smallNumberFrames[score / 10], 222 - offsetX, y - offsetY, 0);
	}


	/**
	 * Maps a court point to screen offsets from the court centre in 20-bit fixed point; callers
	 * add 120 and 160. The x scale grows with y, so the near half (positive y) looks wider.
	 * Example: x 42 at y 0 gives 42 * (1 + 18 / 55), which is 55 after the shift.
	 */
	private static void project(int x, int y)
	{
		long skew = -98304L;
		// skew is -0.09375 in fixed point; subtracting y times it widens x in proportion to y.
		screenXFixed = (x << 20) - (y * (skew * x / boardBounds[2]));
		screenXFixed += x * 18874368 / boardBounds[2];
		// At y 0 the vertical offset is 12 * 145 / 290 = 6, so the centre line is drawn at screen
		// y 166.
		screenYFixed = y * 1048576L + 12582912 * (boardBounds[5] + y) / (2 * boardBounds[5]);
	}


	/**
	 * Keeps both players inside their areas after a move. The player given is held within y
	 * -115..105, the human within x ±70, and the computer's x range narrows near the net: ±42
	 * within 50 of the net, ±55 within 70, ±60 beyond.
	 */
	private static void clampPlayers(int player)
	{
		// Keeps each player on its own half: with server 0 player 0 stays at positive y and
		// player 1 at negative y, and the reverse for server 1. A player found on the wrong
		// side is moved just past the centre line.
		if(server == 0)
		{
			if(moveTable[0][1] <= 0)
				moveTable[0][1] = 1;
			if(moveTable[1][1] >= 0)
				moveTable[1][1] = -5;
		} else
		if(server == 1)
		{
			if(moveTable[0][1] >= 0)
				moveTable[0][1] = -1;
			if(moveTable[1][1] <= 0)
				moveTable[1][1] = 5;
		}
		// The human's x is limited whichever player moved.
		if(moveTable[0][0] < -boardBounds[6])
			moveTable[0][0] = -boardBounds[6];
		else
		if(moveTable[0][0] > boardBounds[6])
			moveTable[0][0] = boardBounds[6];
		// Only the player passed in gets the depth limit: -145 + 30 to 145 - 40.
		if(moveTable[player][1] < (-boardBounds[5] + 30))
			moveTable[player][1] = -boardBounds[5] + 30;
		else
		if(moveTable[player][1] > (boardBounds[5] - 40))
			moveTable[player][1] = boardBounds[5] - 40;
		// The computer's x limit depends on its distance from the net.
		if(Math.abs(moveTable[1][1]) < 50)
		{
			if(moveTable[1][0] > boardBounds[1])
				moveTable[1][0] = boardBounds[1];
			if(moveTable[1][0] < -boardBounds[1])
				moveTable[1][0] = -boardBounds[1];
		} else
		if(Math.abs(moveTable[1][1]) < 70)
		{
			if(moveTable[1][0] > boardBounds[2])
				moveTable[1][0] = boardBounds[2];
			if(moveTable[1][0] < -boardBounds[2])
				moveTable[1][0] = -boardBounds[2];
		} else
		if(Math.abs(moveTable[1][1]) <= boardBounds[5])
		{
			if(moveTable[1][0] > boardBounds[6] - 10)
				moveTable[1][0] = boardBounds[6] - 10;
			if(moveTable[1][0] < -boardBounds[6] + 10)
				moveTable[1][0] = -boardBounds[6] + 10;
		}
	}


	/**
	 * Returns a value from min to max, both included: the shift clears the sign bit so the modulo
	 * is not negative.
	 */
	private static int randomInt(int min, int max)
	{
		// If max is below min the divisor is negative, and Java's % keeps the dividend's sign, so
		// the result counts up from min. Example: randomInt(-43, -53) has divisor -9 and gives
		// -43..-35.
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}


	// Approximate square root of a value with 20 fractional bits
	private static long sqrtFixed(long value)
	{
		// Integer square root by odd-number subtraction: after g starts at 3, each pass adds 2 and
		// subtracts the next odd number, so the count of passes tracks the root of value. Large inputs
		// are first divided by 4 per shift so the loop stays short, and the root is scaled back by
		// one bit per shift.
		long g = 3;
		long rem = value - g;
		int shift = 0;
		// Example: 4.0 in fixed point is 4194304; three divisions by 4 bring rem to 65535, and
		// shift is 3.
		while(rem > 0x10000)
		{
			rem >>= 2;
			shift++;
		}
		while(rem > 0)
		{
			g += 2;
			rem -= g;
		}
		g--;
		g >>= 1;
		g <<= shift;
		// The loop finds the root of the raw value, which is the real root times 2^10, so 10 more
		// bits restore 20 fractional bits. Example: 4.0 returns 2097152, which is 2.0. An input of
		// 0 returns 1024, not 0, so callers can divide by the result.
		g <<= 10;
		return g;
	}


	/**
	 * True when value is non-zero and its magnitude lies in min..max; the sign of value does not
	 * matter. Example: -30 is in range 20..50, and 0 never is, even with min 0.
	 */
	private static boolean inSignedRange(int value, int min, int max)
	{
		if(value > 0 && value >= min && value <= max)
			return true;
		return value < 0 && value <= -min && value >= -max;
	}


	/**
	 * Strict test: both ends are excluded.
	 */
	private static boolean isBetween(int value, int min, int max)
	{
		if(value > min && value < max)
			return true;
		return false;
	}


	/**
	 * Side of the net a player is on: +1 for positive y, -1 for negative. At y 0 it uses the
	 * position drawn last frame.
	 */
	private static int sideSign(int i)
	{
		if(moveTable[i][1] == 0)
		{
			if(lastPosition[i][1] > 0)
				return 1;
			else
				return -1;
		}
		if(moveTable[i][1] > 0)
			return 1;
		else
			return -1;
	}


	/**
	 * Sets up the flight of a shot by the given side. The ball's current point becomes the start;
	 * a serve keeps the target set before the toss, while a rally shot picks depth, arc and speed
	 * from shotType and turns the incoming path to find the landing x. Then the direction, line
	 * intercept, length and height parabola are computed, the ball passes to the other side, and
	 * the computer's next target rule is chosen.
	 */
	private void prepareShot(int player)
	{
		ballPoints[1][0] = ballPoints[0][0];
		ballPoints[1][1] = ballPoints[0][1];
		ballPoints[1][2] = ballPoints[0][2];
		hitResult = 0;
		if(beforeServe)
		{
			ballPoints[2][0] = ballPoints[2][0];
			ballPoints[2][1] = ballPoints[2][1];
		} else
		{
			int i = nextHitter;
			// The landing y is taken on the other side of the net from the hitter.
			int sign = -sideSign(i);
			switch(shotType[i])
			{
			// Normal shot: lands 24..64 from the net, 16..20 high at the net, at 80..90 percent of
			// rally speed.
			case 1:
				ballPoints[2][1] = sign * randomInt(speedRanges[1][0], speedRanges[1][1]);
				ballPoints[3][2] = randomInt(boardBounds[4], boardBounds[4] + 4);
				ballSpeed = randomInt((moveTable[i][3] << 3) / 10, (moveTable[i][3] * 9) / 10);
				break;

			// Deep shot: lands 56..80 from the net, 19..23 high, at 90..100 percent.
			case 2:
				ballPoints[2][1] = sign * randomInt(speedRanges[2][0], speedRanges[2][1]);
				ballPoints[3][2] = randomInt(boardBounds[4] + 3, boardBounds[4] + 7);
				ballSpeed = randomInt((moveTable[i][3] * 9) / 10, moveTable[i][3]);
				break;

			// Short shot: lands 8..24 from the net, 15..18 high, at 70..80 percent.
			case 3:
				ballPoints[2][1] = sign * randomInt(speedRanges[0][0], speedRanges[0][1]);
				ballPoints[3][2] = randomInt(boardBounds[4] - 1, boardBounds[4] + 2);
				ballSpeed = randomInt((moveTable[i][3] * 7) / 10, (moveTable[i][3] << 3) / 10);
				break;

			// High shot at 50..60 percent: a clean hit lands deep at 66..81 high; an edge hit
			// lands 60..84 deep and keeps the previous net height.
			case 4:
				if(hitOutcome[i] == 1)
				{
					ballPoints[2][1] = sign * randomInt(speedRanges[2][0], speedRanges[2][1]);
					ballPoints[3][2] = randomInt(boardBounds[4] + 50, boardBounds[4] + 65);
				} else
				if(hitOutcome[i] == 2)
					ballPoints[2][1] = sign * randomInt(speedRanges[2][0] + 4, speedRanges[2][1] + 4);
				ballSpeed = randomInt(moveTable[i][3] * 5 / 10, moveTable[i][3] * 6 / 10);
				break;

			// Fast shot: deep landing, previous net height, speed from the serve speed in column
			// 2.
			case 5:
				ballPoints[2][1] = sign * randomInt(speedRanges[2][0], speedRanges[2][1]);
				ballSpeed = randomInt(moveTable[i][2] * 9 / 10, moveTable[i][2]);
				break;
			}
			// The previous direction is turned by shotTurn: each component gains shotTurn times
			// the other, as in a small-angle turn. prevDiff keeps the old y so that x is updated
			// from it.
			i = nextHitter;
			long prevDiff = directionY;
			directionY = directionY - (shotTurn * directionX);
			directionX += (shotTurn * prevDiff);
			// A zero x component means the path runs straight along y, and a zero y component
			// that it never reaches the target y: either way the landing x stays equal to the
			// start x and no division by zero occurs.
			if(directionX == 0L || directionY == 0L)
			{
				ballPoints[2][0] = ballPoints[1][0];
			} else
			{
				// The line through the start point with the turned direction; the landing x is
				// where it reaches the chosen landing y.
				anchorOffset = (ballPoints[1][1] << 20) - ((directionY * ballPoints[1][0] << 20) / directionX);
				long targetX = ((ballPoints[2][1] << 20) - anchorOffset) * directionX / directionY;
				ballPoints[2][0] = (int)(targetX >> 20);
			}
			// A clean hit is pulled back to the sideline; the computer can still land up to 60
			// wide if its skill roll fails. An edge hit that goes wide lands anywhere out to ±70.
			switch(hitOutcome[i])
			{
			case 1:
				if(ballPoints[2][0] < -boardBounds[1])
					if(i == 1 && randomInt(0, 100) > moveTable[1][9] + 30)
						ballPoints[2][0] = randomInt(-boardBounds[2] - 5, -boardBounds[1]);
					else
						ballPoints[2][0] = -boardBounds[1];
				if(ballPoints[2][0] > boardBounds[1])
					if(i == 1)
					{
						if(randomInt(0, 100) <= moveTable[1][9] + 30)
							ballPoints[2][0] = boardBounds[1];
						else
							ballPoints[2][0] = randomInt(boardBounds[1], boardBounds[2] + 5);
					} else
					{
						ballPoints[2][0] = boardBounds[1];
					}
				break;

			case 2:
				if(ballPoints[2][0] < -boardBounds[1])
					ballPoints[2][0] = randomInt(-boardBounds[6], -boardBounds[1]);
				if(ballPoints[2][0] > boardBounds[1])
					ballPoints[2][0] = randomInt(boardBounds[1], boardBounds[6]);
				break;
			}
			ballPoints[2][2] = 0;
		}
		// The direction is recomputed from the start and landing points and replaces the turned
		// value.
		directionX = ballPoints[2][0] - ballPoints[1][0] << 20;
		directionY = ballPoints[2][1] - ballPoints[1][1] << 20;
		// With no x component the previous anchorOffset is kept.
		if(directionX != 0L)
			anchorOffset = (ballPoints[1][1] << 20) - ((directionY * (ballPoints[1][0] << 20)) / directionX);
		pathLength = sqrtFixed(((directionX * directionX) >> 20) + ((directionY * directionY) >> 20));
		// Parabola through the start point, the height peakHeight at the net line (y 0) and the
		// landing point, in fixed point
		long startHeight = ballPoints[1][2] << 20;
		long startY = ballPoints[1][1] << 20;
		long peakHeight = ballPoints[3][2] << 20;
		long endY = ballPoints[2][1] << 20;
		long denominator = ((endY * ((startY * startY) >> 20)) >> 20) - ((startY * ((endY * endY) >> 20)) >> 20);
		// Solves for the curvature of a height curve h = a(y - c)^2 + k through those three
		// points. It is 0 where none fits, a ball struck on the net line or three points in one
		// line, and the divisions below would then be by zero: such a shot falls as a serve does.
		long coefficient = denominator == 0L ? 0L : ((((startHeight * endY) >> 20) + ((peakHeight * startY) >> 20)) - ((peakHeight * endY) >> 20) << 20) / denominator;
		// A serve, a fast shot or a path with no fitting curve uses a parabola with its vertex at
		// the start, scaled to reach height 0 at the landing y. Example: start height 48 at y 80,
		// landing at y -43 gives coeffA = -48 / 123^2.
		if(beforeServe || shotType[player] == 5 || coefficient == 0L)
		{
			baseHeight = ballPoints[1][2] << 20;
			baseOffset = ballPoints[1][1] << 20;
			coeffA = ((((ballPoints[2][2] << 20) - baseHeight << 20) / ((((ballPoints[2][1] << 20) - baseOffset) * ((ballPoints[2][1] << 20) - baseOffset)) >> 20)));
		} else
		{
			// The later lines derive the vertex offset c and the height k from the curvature.
			coeffA = coefficient;
			long numerator = (((coefficient * ((startY * startY) >> 20)) >> 20) - ((coefficient * ((endY * endY) >> 20)) >> 20)) - startHeight << 20;
			baseOffset = numerator / ((2L * coefficient * (startY - endY)) >> 20);
			baseHeight = peakHeight - ((coefficient * ((baseOffset * baseOffset) >> 20)) >> 20);
		}
		posX = ballPoints[1][0] << 20;
		posY = ballPoints[1][1] << 20;
		height = ballPoints[1][2] << 20;
		// The ball now belongs to the other side.
		nextHitter = nextHitter != 0 ? 0 : 1;
		// The computer receives: by default it chases the ball (kind 1). A serve outside its box
		// makes it stand still (kind 4), and a rally shot outside the court makes it walk to the
		// landing point (kind 6); both set foulFlag so it does not return the ball. A human high
		// shot uses kind 5.
		if(nextHitter == 1)
		{
			cpuMoveKind = 1;
			cpuRetarget = true;
			if(beforeServe)
			{
				// The serve box is x non-zero within ±42 and y no deeper than -43.
				if(!inSignedRange(ballPoints[2][0], 0, boardBounds[1]) || ballPoints[2][1] < -boardBounds[3])
				{
					cpuMoveKind = 4;
					foulFlag = true;
				}
			} else
			if(ballPoints[2][0] < -boardBounds[1] || ballPoints[2][0] > boardBounds[1] || ballPoints[2][1] < -boardBounds[0] || ballPoints[2][1] > boardBounds[0])
			{
				cpuMoveKind = 6;
				foulFlag = true;
			}
			if(shotType[0] == 4)
				cpuMoveKind = 5;
		} else
		{
			// After its own serve the computer repositions at random (kind 0); after a rally shot
			// it settles near its spot (kind 2).
			if(beforeServe)
				cpuMoveKind = 0;
			else
				cpuMoveKind = 2;
			cpuRetarget = true;
		}
		// With onServe cleared, updateFrame judges the serve's touchdown by the full court instead
		// of the serve x test.
		if(onServe && inSignedRange(ballPoints[2][0], 0, boardBounds[1]))
			onServe = false;
	}


	/**
	 * Rates how well side i can reach the ball: beyond outer reach moveTable[i][8] gives 3,
	 * between inner reach [7] and outer reach gives 2, within inner reach gives 1. Above height 33
	 * the height over 33 counts as a third axis; below it only ground distance counts. Example
	 * with reach 34 and 60: a ball 40 units away on the ground gives 2. Distances are compared
	 * squared in fixed point.
	 */
	private static void classifyHit(int i)
	{
		long distSq = 0L;
		if(ballPoints[0][2] > 33)
		{
			long dx = ballPoints[0][0] - moveTable[i][0] << 20;
			long dy = ballPoints[0][1] - moveTable[i][1] << 20;
			long dz = ballPoints[0][2] - 33 << 20;
			distSq = (dx * dx) >> 20;
			distSq += (dy * dy) >> 20;
			distSq += (dz * dz) >> 20;
			long radius = moveTable[i][8] << 20;
			long limitSq = (radius * radius) >> 20;
			if(distSq > limitSq)
			{
				hitOutcome[i] = 3;
				return;
			}
			radius = moveTable[i][7] << 20;
			limitSq = (radius * radius) >> 20;
			radius = moveTable[i][8] << 20;
			long outerSq = (radius * radius) >> 20;
			if(distSq > limitSq && distSq <= outerSq)
			{
				hitOutcome[i] = 2;
				return;
			}
			radius = moveTable[i][7] << 20;
			limitSq = (radius * radius) >> 20;
			if(distSq <= limitSq)
			{
				hitOutcome[i] = 1;
				return;
			}
		} else
		{
			long dx = ballPoints[0][0] - moveTable[i][0] << 20;
			long dy = ballPoints[0][1] - moveTable[i][1] << 20;
			distSq = (dx * dx) >> 20;
			distSq += (dy * dy) >> 20;
			long radius = moveTable[i][8] << 20;
			long limitSq = (radius * radius) >> 20;
			if(distSq > limitSq)
			{
				hitOutcome[i] = 3;
				return;
			}
			radius = moveTable[i][7] << 20;
			limitSq = (radius * radius) >> 20;
			radius = moveTable[i][8] << 20;
			long outerSq = (radius * radius) >> 20;
			if(distSq > limitSq && distSq <= outerSq)
			{
				hitOutcome[i] = 2;
				return;
			}
			radius = moveTable[i][7] << 20;
			limitSq = (radius * radius) >> 20;
			if(distSq <= limitSq)
			{
				hitOutcome[i] = 1;
				return;
			}
		}
	}


	/**
	 * Runs each match frame: two games for either side ends the match (state 6) with a new hint;
	 * otherwise play stays in state 5.
	 */
	private void checkResult()
	{
		if(scores[0][1] == 2 || scores[1][1] == 2)
		{
			if(cupMode)
				cupState = 6;
			if(leagueMode)
				leagueState = 6;
			hintIndex = randomInt(1, 3);
		} else
		{
			if(cupMode)
				cupState = 5;
			if(leagueMode)
				leagueState = 5;
		}
	}


	/**
	 * Prepares a match: loads the net, rule, number and animation resources, clears keys, sets up
	 * both players from their stats, zeroes the scores and places everyone for the first serve.
	 * resetRound at the end sets the view offset to 0 again.
	 */
	private void loadResources()
	{
		int marginY = 69;
		int marginX = 36;
		offsetX = 84 - screenWidth / 2 + marginX;
		offsetY = 92 - screenHeight / 2 + marginY;
		netImage = createImage("/927qiuwang60.png");
		ruleImage = createImage("/gameRule.png");
		ruleFrames = loadSidTable(4);
		numberImage = createImage("/number.png");
		smallNumberImage = createImage("/shuzi1.png");
		smallNumberFrames = loadSidTable(9);
		ImageRegistry.register("/dongzuo.png");
		ImageRegistry.register("/dongzuo60zhen.png");
		nearAction = ImageRegistry.loadAnimation("/dongzuo.sfb");
		farAction = ImageRegistry.loadAnimation("/dongzuo60.sfb");
		ImageRegistry.loadImages();
		// The key that confirmed the preview may still be down: it must not also serve.
		clearKeyState();
		// popupState 1 lets the pause key open the popup during play.
		popupState = 1;
		// The human serves the first game from half 0.
		server = 0;
		serveHalf = 0;
		if(cupMode)
		{
			// selectedRow and opponent are 1-based, so they must be at least 1 here.
			setupPlayer(0, playerStats[selectedRow - 1][1], playerStats[selectedRow - 1][2], playerStats[selectedRow - 1][3]);
			setupPlayer(1, playerStats[opponent - 1][1], playerStats[opponent - 1][2], playerStats[opponent - 1][3]);
		}
		if(leagueMode)
		{
			// The league reads the human's stats from playerRecord row 1, which restoreScores has
			// just committed, and the opponent's from opponentData row 1.
			setupPlayer(0, playerRecord[1][3], playerRecord[1][4], playerRecord[1][5]);
			setupPlayer(1, opponentData[1][3], opponentData[1][4], opponentData[1][5]);
		}
		// Points, games and shown scores start at 0 for both sides.
		scores[0][0] = 0;
		scores[0][1] = 0;
		scores[1][0] = 0;
		scores[1][1] = 0;
		scores[0][2] = 0;
		scores[1][2] = 0;
		resetRound(0);
	}


	/**
	 * Places both players for a serve: the server at courtCorners[serveHalf], the receiver at the
	 * diagonal corner, the ball at the server's spot 12 high, and the target at
	 * netPoints[serveHalf]. i 0 is a first serve, any other value a second serve. Example: server
	 * 0, half 0 puts the human at (21, 80), the computer at (-21, -80) and the target at (-21,
	 * -43).
	 */
	private void resetRound(int i)
	{
		beforeServe = true;
		phaseStarted = true;
		if(i == 0)
			secondServe = false;
		else
			secondServe = true;
		ballInFlight = false;
		pendingReset = false;
		offsetX = 120 - screenWidth / 2;
		offsetY = 160 - screenHeight / 2;
		if(server == 0)
		{
			// courtCorners is indexed by serveHalf and serveHalf + 2, which point to opposite corners.
			// serveHalf must therefore be 0 or 1, and it also indexes netPoints, which has only two
			// rows.
			moveTable[0][0] = courtCorners[serveHalf][0];
			moveTable[0][1] = courtCorners[serveHalf][1];
			moveTable[1][0] = courtCorners[serveHalf + 2][0];
			moveTable[1][1] = courtCorners[serveHalf + 2][1];
		} else
		{
			moveTable[1][0] = courtCorners[serveHalf][0];
			moveTable[1][1] = courtCorners[serveHalf][1];
			moveTable[0][0] = courtCorners[serveHalf + 2][0];
			moveTable[0][1] = courtCorners[serveHalf + 2][1];
		}
		lastPosition[0][0] = moveTable[0][0];
		lastPosition[0][1] = moveTable[0][1];
		lastPosition[1][0] = moveTable[1][0];
		lastPosition[1][1] = moveTable[1][1];
		// The player who starts at negative y gets value 2 in nearSide, and farSide always holds
		// the other player's value.
		if(moveTable[0][1] < 0)
			nearSide = 2;
		else
			nearSide = 1;
		if(nearSide == 1)
			farSide = 2;
		else
			farSide = 1;
		ballPoints[0][0] = moveTable[server][0];
		ballPoints[0][1] = moveTable[server][1];
		ballPoints[0][2] = 12;
		ballPoints[2][0] = netPoints[serveHalf][0];
		ballPoints[2][1] = netPoints[serveHalf][1];
		ballPoints[2][2] = 0;
		// Swing timers are cleared so no animation carries over into the serve.
		actionTimer[0][0] = 0;
		actionTimer[1][0] = 0;
		ended = false;
		onServe = false;
		nextHitter = server;
		tossSpeed = 10;
		hitResult = 0;
		// The computer's fixed-point position is synced to its new spot, so movement starts from
		// there.
		cpuPath[2][0] = moveTable[1][0] << 20;
		cpuPath[2][1] = moveTable[1][1] << 20;
		foulFlag = false;
		offsetX = 120 - screenWidth / 2;
		offsetY = 160 - screenHeight / 2;
		rallyState = 0;
	}


	/**
	 * Draws a fault banner: a yellow 63 x 43 panel and box with rule frames. Codes 1 and 2 draw
	 * one centred frame; 3 and 4 draw frame 6 or 7 followed by frame 8. Other codes draw only the
	 * panel.
	 */
	private void drawResult(int i)
	{
		graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
		graphics.setColor(0xffff00);
		graphics.fillRect(offsetX + screenWidth / 2 - 32, offsetY + screenHeight / 2 - 21 - 1, 60 + 3, 40 + 3);
		graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
		drawBox(screenWidth / 2 - 32, screenHeight / 2 - 22, 60, 40);
		switch(i)
		{
		case 1:
			drawFrame(ruleImage, ruleFrames[3], screenWidth / 2 - ruleFrames[3][2] / 2, screenHeight / 2 - ruleFrames[3][3] / 2, 0);
			break;

		case 2:
			drawFrame(ruleImage, ruleFrames[2], screenWidth / 2 - ruleFrames[2][2] / 2, screenHeight / 2 - ruleFrames[2][3] / 2, 0);
			break;

		case 3:
			drawFrame(ruleImage, ruleFrames[6], screenWidth / 2 - ruleFrames[6][2] - 1, screenHeight / 2 - ruleFrames[6][3] / 2, 0);
			drawFrame(ruleImage, ruleFrames[8], screenWidth / 2 + 1, screenHeight / 2 - ruleFrames[6][3] / 2, 0);
			break;

		case 4:
			drawFrame(ruleImage, ruleFrames[7], screenWidth / 2 - ruleFrames[7][2] - 1, screenHeight / 2 - ruleFrames[7][3] / 2, 0);
			drawFrame(ruleImage, ruleFrames[8], screenWidth / 2 + 1, screenHeight / 2 - ruleFrames[7][3] / 2, 0);
			break;

		default:
			break;
		}
	}


    /**
     * One match frame. While not paused the ball moves and is judged; then both players, the score
     * panel and a blinking marker are drawn, and the rally state machine, the serve toss, the
     * human's delayed swing and the computer's return run in that order.
     */
    private void updateFrame() {
        if (!paused) {
            try {
                if (ballInFlight) {
                    // ball coordinates are kept in 20-bit fixed point
                    posY += (ballSpeed << 20) * directionY / pathLength;
                    posX += (ballSpeed << 20) * directionX / pathLength;
                    // Height follows the parabola in y.
                    height = baseHeight + (
                            coeffA * ((posY - baseOffset) * (posY - baseOffset) >> 20) >> 20
                    );

                    if (height < 0L) {
                        // bounce off the ground
                        height = 0L;
                        // On landing the ball snaps to the aimed target in ballPoints[2], so the
                        // bounce always starts exactly at the aim point rather than wherever the
                        // last step overshot to.
                        posY = ballPoints[2][1] << 20;
                        posX = ballPoints[2][0] << 20;
                        // The vertex is mirrored about the landing y (new vertex = 2 * landing -
                        // old vertex), so the new curve is also 0 at the landing point and rises
                        // as a mirror of the descent. Example: vertex 80, landing -43 gives -166.
                        baseOffset -= baseOffset - (ballPoints[2][1] << 20) << 1;
                        // The bounce keeps 80 percent of the speed: 10 becomes 8.
                        ballSpeed = (ballSpeed << 3) / 10;
                    }

                    // Integer court coordinates of the ball are taken from the fixed-point values.
                    // Every rule check below and the drawing code read ballPoints[0], not
                    // posX/posY/height.
                    int lastY = ballPoints[0][1];
                    ballPoints[0][0] = (int)(posX >> 20);
                    ballPoints[0][1] = (int)(posY >> 20);
                    ballPoints[0][2] = (int)(height >> 20);

                    // Crossing Y 0 below the height boardBounds[4] counts as a net hit
                    // (hitResult 1, resultCode 1). A step of more than one unit can pass Y 0
                    // between two frames, so a change of sign since lastY also counts.
                    if ((ballPoints[0][1] == 0 || lastY * ballPoints[0][1] < 0) && ballPoints[0][2] < boardBounds[4]) {
                        hitResult = 1;
                        resultCode = 1;
                    }

                    // When onServe is set, a first touchdown (hitResult not yet 4) is judged
                    // only on X against a half-width of boardBounds[1]. The Y extent is not
                    // checked on this path.
                    if (onServe && hitResult != 4 && ballPoints[0][2] == 0
                            && !inSignedRange(ballPoints[0][0], 0, boardBounds[1])) {
                        hitResult = 2;
                        resultCode = 3;
                    }

                    // When onServe is clear, a first touchdown outside the full rectangle of
                    // ±boardBounds[1] by ±boardBounds[0] is out (resultCode 2).
                    if (!onServe && hitResult != 4 && ballPoints[0][2] == 0
                            && (ballPoints[0][0] < -boardBounds[1] || ballPoints[0][0] > boardBounds[1]
                            || ballPoints[0][1] < -boardBounds[0] || ballPoints[0][1] > boardBounds[0])) {
                        hitResult = 2;
                        resultCode = 2;
                    }

                    // A second touchdown ends the point with hitResult 3. lastBallHeight holds the
                    // previous frame's height, so lastBallHeight != 0 keeps a ball that stays at height
                    // 0 from triggering this again.
                    if (hitResult == 4 && ballPoints[0][2] == 0 && lastBallHeight != 0) {
                        hitResult = 3;
                    }

                    // Leaving the playfield by more than 20 units past boardBounds[6] in X or
                    // boardBounds[5] in Y ends the point with hitResult 3, even in mid-air.
                    if (ballPoints[0][0] < -boardBounds[6] - 20 || ballPoints[0][0] > boardBounds[6] + 20
                            || ballPoints[0][1] < -boardBounds[5] - 20 || ballPoints[0][1] > boardBounds[5] + 20) {
                        hitResult = 3;
                    }

                    boolean pointOver = false;
                    if (hitResult == 1 || hitResult == 2 || hitResult == 3) {
                        pointOver = true;
                        if (hitResult != 3) {
                            // A fault while onServe is set is reported as code 3, or as code 4
                            // when secondServe is also set. This overrides the net or out code
                            // chosen above.
                            if (onServe && !secondServe) {
                                resultCode = 3;
                            }

                            if (onServe && secondServe) {
                                resultCode = 4;
                            }

                            rallyState = 4;
                        } else {
                            rallyState = 2;
                        }

                        // Any finished point stops the flight; rallyState then leads to the banner
                        // or scoring.
                        ballInFlight = false;
                        pendingReset = false;
                    } else {
                        // A swing registered this frame (state 8) is kept instead of being
                        // overwritten by 1.
                        if (rallyState == 8) {
                            rallyState = 8;
                        } else {
                            rallyState = 1;
                        }
                    }

                    if (!pointOver && ballPoints[0][2] <= 0) {
                        hitResult = 4;
                    }

                    lastBallHeight = ballPoints[0][2];
                }
            } catch (Exception e) {
                System.out.println(0);
            }
        }

        // Undoes drawHint's translation so the players draw in screen coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, 176, 208);
        // Each player shows a serve, a swing or a walk, chosen by actionTimer and phaseStarted.
        if (actionTimer[0][0] == 1) {
            if (phaseStarted) {
                if (server == 0) {
                    drawServe();
                } else {
                    drawHitAction(0, nearSide);
                }
            } else {
                drawHitAction(0, nearSide);
            }
        } else {
            drawMoveAction(0, nearSide);
        }

        if (actionTimer[1][0] == 1) {
            if (phaseStarted) {
                if (server == 1) {
                    drawServe();
                } else {
                    drawHitAction(1, farSide);
                }
            } else {
                drawHitAction(1, farSide);
            }
        } else {
            drawMoveAction(1, farSide);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        // Score panel: a black block on the right of the bottom strip, then three nested outlines
        // in three shades.
        graphics.fillRect(171, screenHeight - 22 - 4, 32, 22);
        int panelY = screenHeight - 22 - 4;
        short boxHeight = 16;
        short boxWidth = 26;
        int boxY = panelY + 2;
        int boxX = 203;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(2894940);
        graphics.drawLine(boxX + 2, boxY, boxX + 2, boxY + boxHeight);
        graphics.drawLine(boxX + 2, boxY + boxHeight, boxX + 2 + boxWidth, boxY + boxHeight);
        graphics.drawLine(boxX + 2 + boxWidth, boxY + boxHeight, boxX + 2 + boxWidth, boxY);
        graphics.drawLine(boxX + 2 + boxWidth, boxY, boxX + 2, boxY);
        graphics.setColor(7103632);
        graphics.drawLine(boxX + 1, boxY - 1, boxX + 1, boxY - 1 + boxHeight + 2);
        graphics.drawLine(boxX + 1, boxY - 1 + boxHeight + 2, boxX + 1 + boxWidth + 2, boxY - 1 + boxHeight + 2);
        graphics.drawLine(boxX + 1 + boxWidth + 2, boxY - 1 + boxHeight + 2, boxX + 1 + boxWidth + 2, boxY - 1);
        graphics.drawLine(boxX + 1 + boxWidth + 2, boxY - 1, boxX + 1, boxY - 1);
        graphics.setColor(15330292);
        graphics.drawLine(boxX, boxY - 2, boxX, boxY - 2 + boxHeight + 2 * 2);
        graphics.drawLine(boxX, boxY - 2 + boxHeight + 2 * 2, boxX + boxWidth + 4, boxY - 2 + boxHeight + 2 * 2);
        graphics.drawLine(boxX + boxWidth + 4, boxY - 2 + boxHeight + 2 * 2, boxX + boxWidth + 4, boxY - 2);
        graphics.drawLine(boxX + boxWidth + 4, boxY - 2, boxX, boxY - 2);
        int rowY = screenHeight - 12 - 4;
        short rowWidth = 26;
        int lineY = rowY;
        boxX = 205;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(2894940);
        graphics.drawLine(boxX, lineY + 2, boxX + rowWidth, lineY + 2);
        graphics.drawLine(boxX, lineY - 2, boxX + rowWidth, lineY - 2);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(7103632);
        graphics.drawLine(boxX, lineY + 1, boxX + rowWidth, lineY + 1);
        graphics.drawLine(boxX, lineY - 1, boxX + rowWidth, lineY - 1);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(15330292);
        graphics.drawLine(boxX, lineY, boxX + rowWidth, lineY);
        // Ticks separate the score columns on both rows.
        drawTick(211, screenHeight - 20 - 4, 6);
        drawTick(219, screenHeight - 20 - 4, 6);
        drawTick(211, screenHeight - 10 - 4, 6);
        drawTick(219, screenHeight - 10 - 4, 6);
        DirectGraphics g = DirectUtils.getDirectGraphics(graphics);
        // Each row holds the side at that end of the court, the far end on top, so the rows swap
        // with the serve (server); the triangle marks the player's row.
        if (server == 0) {
            drawSmallNumber(scores[1][2], 222, screenHeight - 20 - 4);
            drawSmallNumber(scores[0][2], 222, screenHeight - 10 - 4);
            if (scores[0][1] >= 1) {
                // drawFrame adds the offset back, so the game marks land at screen x 205 for the
                // first game and 213 for the second.
                drawFrame(smallNumberImage, smallNumberFrames[10], 12 - offsetX + 130 + 31 + 32, screenHeight - 10 - offsetY - 4, 0);
                if (scores[0][1] == 2) {
                    drawFrame(smallNumberImage, smallNumberFrames[10], 20 - offsetX + 130 + 31 + 32, screenHeight - 10 - offsetY - 4, 0);
                }
            }

            if (scores[1][1] >= 1) {
                drawFrame(smallNumberImage, smallNumberFrames[10], 12 - offsetX + 130 + 31 + 32, screenHeight - 20 - offsetY - 4, 0);
                if (scores[1][1] == 2) {
                    drawFrame(smallNumberImage, smallNumberFrames[10], 20 - offsetX + 130 + 31 + 32, screenHeight - 20 - offsetY - 4, 0);
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            g.fillTriangle(195, screenHeight - 9 - 4, 195, screenHeight - 3 - 4,
                  199, screenHeight - 6 - 4, -256);
        }

        if (server == 1) {
            drawSmallNumber(scores[0][2], 222, screenHeight - 20 - 4);
            drawSmallNumber(scores[1][2], 222, screenHeight - 10 - 4);
            if (scores[0][1] >= 1) {
                drawFrame(smallNumberImage, smallNumberFrames[10], 12 - offsetX + 130 + 31 + 32, screenHeight - 20 - offsetY - 4, 0);
                if (scores[0][1] == 2) {
                    drawFrame(smallNumberImage, smallNumberFrames[10], 20 - offsetX + 130 + 31 + 32, screenHeight - 20 - offsetY - 4, 0);
                }
            }

            if (scores[1][1] >= 1) {
                drawFrame(smallNumberImage, smallNumberFrames[10], 12 - offsetX + 130 + 31 + 32, screenHeight - 10 - offsetY - 4, 0);
                if (scores[1][1] == 2) {
                    drawFrame(smallNumberImage, smallNumberFrames[10], 20 - offsetX + 130 + 31 + 32, screenHeight - 10 - offsetY - 4, 0);
                }
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            g.fillTriangle(195, screenHeight - 19 - 4, 195, screenHeight - 13 - 4,
                  199, screenHeight - 16 - 4, -256);
        }

        ++_m_arrow_counter;
        graphics.setColor(16777215);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // A blinking down arrow in the corner: it shifts up 3 pixels on one frame in four
        // (_m_arrow_counter % 4 == 3).
        int arrowShift = _m_arrow_counter % 4 > 2 ? 3 : 0;
        graphics.drawLine(1, 315 - arrowShift, 8, 315 - arrowShift);
        graphics.drawLine(2, 315 - arrowShift + 1, 7, 315 - arrowShift + 1);
        graphics.drawLine(3, 315 - arrowShift + 2, 6, 315 - arrowShift + 2);
        graphics.drawLine(4, 315 - arrowShift + 3, 5, 315 - arrowShift + 3);
        if (_m_arrow_counter > 100) {
            _m_arrow_counter = 0;
        }

        // Banners from here on are drawn in view coordinates.
        graphics.translate(-offsetX, -offsetY);
        stateUpdate:
        if (!paused) {
            // rallyState drives the point state machine: 0 serve, 1 ball in flight, 2 scoring, 4
            // fault banner, 5 score banner, 6 and 7 change-of-ends banner, 8 player-hit
            // resolution.
            switch (rallyState) {
                case 0:
                    if (server == 0) {
                        updatePlayerInput(0);
                        // The target can be moved only after key 5 has started the toss.
                        if (actionTimer[0][0] == 1 && server == 0) {
                            // _b_last_pushed must equal exactly one of these bit values, so pressing two
                            // keys at once does nothing. The serve target can only be changed
                            // while the tossed ball is above tossHitHeight.
                            switch (_b_last_pushed) {
                                case 16:
                                    if (ballPoints[0][2] > tossHitHeight) {
                                        ballPoints[2][0] -= moveTable[0][5];
                                    }
                                    break;
                                case 64:
                                    if (ballPoints[0][2] > tossHitHeight) {
                                        ballPoints[2][0] += moveTable[0][5];
                                    }
                                    break;
                                // Down moves the target toward the net by the aim step (the target
                                // y is negative) and draws a slower speed, 80..90 percent of the
                                // serve speed.
                                case 256:
                                    if (ballPoints[0][2] > tossHitHeight) {
                                        ballSpeed = randomInt((moveTable[0][2] << 3) / 10, moveTable[0][2] * 9 / 10);
                                        ballPoints[2][1] += moveTable[0][5];
                                    }
                            }
                        }
                    } else {
                        // The computer's serve target is chosen again on every frame until the
                        // toss is struck, and the last choice is the one used. With a skill roll
                        // it aims at x 1 or at the sideline, depending on which side of its
                        // starting corner the human stands.
                        if (randomInt(0, 100) <= moveTable[1][9]) {
                            if (moveTable[0][0] >= 0) {
                                ballPoints[2][0] = (moveTable[0][0] > courtCorners[serveHalf + 2][0] ? 1 : boardBounds[1]);
                            }

                            if (moveTable[0][0] <= 0) {
                                ballPoints[2][0] = (moveTable[0][0] < courtCorners[serveHalf + 2][0] ? -boardBounds[1] : -1);
                            }

                            ballPoints[2][1] = netPoints[serveHalf][1];
                            if (randomInt(0, 100) <= moveTable[1][9]) {
                                ballSpeed = randomInt(moveTable[1][2] * 9 / 10, moveTable[1][2]);
                            } else {
                                ballSpeed = randomInt((moveTable[1][2] << 3) / 10, moveTable[1][2] * 9 / 10);
                            }
                        } else {
                            // Without the skill roll the target is random between the corner and
                            // the centre in x and -43..-35 in y.
                            ballPoints[2][0] = randomInt(netPoints[serveHalf][0], 0);
                            ballPoints[2][1] = randomInt(netPoints[serveHalf][1], netPoints[serveHalf][1] - 10);
                            ballSpeed = randomInt((moveTable[1][2] << 3) / 10, moveTable[1][2] * 9 / 10);
                        }

                        // The toss starts once: the ball is put 2 units right of the computer at
                        // height 12.
                        if (actionTimer[1][0] != 1) {
                            ballPoints[0][0] = moveTable[1][0] + 2;
                            ballPoints[0][1] = moveTable[1][1];
                            ballPoints[0][2] = 12;
                            onServe = true;
                            actionTimer[1][0] = 1;
                        }

                        updatePlayerInput(0);
                    }
                    break stateUpdate;
                case 1:
                    // In flight the human can move and the computer follows its path.
                    updatePlayerInput(0);
                    updateTargetMovement();
                    break stateUpdate;
                case 2:
                    // After a fault on a first serve (onServe set, no secondServe), the serve is
                    // reset without scoring. Because this branch exits the state machine, the
                    // check that follows can never be true.
                    if (onServe && !secondServe) {
                        resetRound(1);
                        rallyState = 0;
                        break stateUpdate;
                    }

                    if (onServe && !secondServe) {
                        break;
                    }

                    // hitResults 1 and 2 award the point to the side indexed by nextHitter; hitResult 3
                    // awards it to the other side. hitResult 4 awards nothing.
                    int oppSide = nextHitter;
                    switch (hitResult) {
                        case 1:
                        case 2:
                            ++scores[oppSide][0];
                            break;
                        case 3:
                            if (oppSide == 0) {
                                ++scores[1][0];
                            } else {
                                ++scores[0][0];
                            }
                        case 4:
                    }

                    // A point, scored or not, ends any second-serve state.
                    secondServe = false;
                    // Point counts map to 0, 15, 30 and 40; 4 or more still shows 40.
                    switch (scores[0][0]) {
                        case 0:
                            scores[0][2] = 0;
                            break;
                        case 1:
                            scores[0][2] = 15;
                            break;
                        case 2:
                            scores[0][2] = 30;
                            break;
                        case 3:
                            scores[0][2] = 40;
                            break;
                        default:
                            scores[0][2] = 40;
                    }

                    switch (scores[1][0]) {
                        case 0:
                            scores[1][2] = 0;
                            break;
                        case 1:
                            scores[1][2] = 15;
                            break;
                        case 2:
                            scores[1][2] = 30;
                            break;
                        case 3:
                            scores[1][2] = 40;
                            break;
                        default:
                            scores[1][2] = 40;
                    }

                    // A game is won at 4 points with a lead of 2. Example: 4-2 and 5-3 win, 4-3
                    // does not.
                    if (scores[0][0] >= 4 && (scores[1][0] <= 2 || scores[0][0] - scores[1][0] > 1)) {
                        ++scores[0][1];
                        scores[0][0] = 0;
                        scores[0][2] = 0;
                        scores[1][0] = 0;
                        scores[1][2] = 0;
                        rallyEnded = true;
                    } else if (scores[1][0] >= 4 && (scores[0][0] <= 2 || scores[1][0] - scores[0][0] > 1)) {
                        ++scores[1][1];
                        scores[0][0] = 0;
                        scores[0][2] = 0;
                        scores[1][0] = 0;
                        scores[1][2] = 0;
                        rallyEnded = true;
                    } else {
                        rallyEnded = false;
                    }

                    // A decided game shows the change-of-ends sequence; otherwise the score
                    // banner.
                    if (rallyEnded) {
                        rallyState = 6;
                    } else {
                        rallyState = 5;
                    }
                    break stateUpdate;
                case 3:
                    break;
                case 4:
                    // The fault banner stays 10 frames or until any new key.
                    switch (resultCode) {
                        case 1:
                            drawResult(1);
                            break;
                        case 2:
                            drawResult(2);
                            break;
                        case 3:
                            drawResult(3);
                            break;
                        case 4:
                            drawResult(4);
                    }

                    --stepCountdown;
                    if (stepCountdown == 0) {
                        rallyState = 2;
                        resultCode = 0;
                        stepCountdown = 10;
                    }

                    if (_b_pushed != 0) {
                        rallyState = 2;
                        resultCode = 0;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 5:
                    // Score banner: deuce or advantage frames when both sides have 40 or more,
                    // else both names with their scores beside a bar.
                    graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                    graphics.setColor(16776960);
                    graphics.fillRect(offsetX + screenWidth / 2 - 45 - 8, offsetY + screenHeight / 2 - 22, 109, 43);
                    graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                    drawBox(screenWidth / 2 - 45 - 8, screenHeight / 2 - 22, 106, 40);
                    if (scores[0][0] >= 3 && scores[1][0] >= 3) {
                        // Equal points from 40 up draw frame 0; a lead draws the leader's name and
                        // frame 1.
                        if (scores[0][0] == scores[1][0]) {
                            drawFrame(ruleImage, ruleFrames[0], screenWidth / 2 - ruleFrames[0][2] / 2, screenHeight / 2 - ruleFrames[0][3] / 2, 0);
                        }

                        if (scores[0][0] > scores[1][0]) {
                            // nameFrames is indexed with chosenPlayer - 1 and opponent - 1, so both
                            // values must be at least 1 here.
                            drawFrame(nameImage, nameFrames[chosenPlayer - 1], screenWidth / 2 - 1 - 40, screenHeight / 2 - nameFrames[chosenPlayer - 1][3] / 2, 0);
                            drawFrame(ruleImage, ruleFrames[1], screenWidth / 2 + 1, screenHeight / 2 - ruleFrames[1][3] / 2, 0);
                        }

                        if (scores[0][0] < scores[1][0]) {
                            if (cupMode) {
                                drawFrame(nameImage, nameFrames[opponent - 1], screenWidth / 2 - 1 - nameFrames[chosenPlayer - 1][2], screenHeight / 2 - nameFrames[opponent - 1][3] / 2, 0);
                            }

                            if (leagueMode) {
                                graphics.setFont(Font.getFont(0, 0, 8));
                                graphics.setColor(16711680);
                                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                                graphics.drawString("\u9009\u624b", offsetX + screenWidth / 2 - 1 - nameFrames[chosenPlayer - 1][2], offsetY + screenHeight / 2 - nameFrames[chosenPlayer - 1][3] / 2, 0);
                            }

                            drawFrame(ruleImage, ruleFrames[1], screenWidth / 2 + 1, screenHeight / 2 - ruleFrames[1][3] / 2, 0);
                        }
                    } else {
                        drawBar(screenWidth / 2 - 28, screenHeight / 2, 60);
                        drawFrame(nameImage, nameFrames[chosenPlayer - 1], screenWidth / 2 - 26, screenHeight / 2 + 5, 0);
                        graphics.setColor(16776960);
                        graphics.setClip(offsetX, offsetY, offsetX + screenWidth, offsetY + screenHeight);
                        graphics.fillArc(offsetX + screenWidth / 2 - 26 + nameFrames[chosenPlayer - 1][2] + 2, offsetY + screenHeight / 2 + 7, 5, 5, 0, 360);
                        if (cupMode) {
                            drawFrame(nameImage, nameFrames[opponent - 1], screenWidth / 2 - 26, screenHeight / 2 - nameFrames[2][3] - 4, 0);
                        }

                        if (leagueMode) {
                            graphics.setFont(Font.getFont(0, 0, 8));
                            graphics.setColor(16711680);
                            graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                            graphics.drawString("\u9009\u624b", offsetX + screenWidth / 2 - 26, offsetY + screenHeight / 2 - nameFrames[2][3] - 7, 0);
                        }

                        // The scores sit right of centre, two digit widths before x + 30.
                        drawNumber(scores[0][2], screenWidth / 2 + 30 - (numberFrames[0][2] << 1), screenHeight / 2 + 5);
                        drawNumber(scores[1][2], screenWidth / 2 + 30 - (numberFrames[0][2] << 1), screenHeight / 2 - nameFrames[2][3] - 4);
                    }

                    // Each test looks for a side one point from winning the game (40 against less,
                    // or ahead past deuce). 2 is chosen when that side already has a game;
                    // otherwise the server decides between 1 and 3 in the 40 case. Later tests
                    // override earlier ones.
                    highlightIndex = 0;
                    if (scores[0][1] == 1) {
                        if (scores[0][0] == 3 && scores[1][0] != 3 || scores[0][0] > 3 && scores[0][0] - scores[1][0] > 0) {
                            highlightIndex = 2;
                        }
                    } else {
                        if (scores[0][0] == 3 && scores[1][0] != 3 && server == 0 || scores[0][0] > 3 && scores[0][0] - scores[1][0] > 0) {
                            highlightIndex = 1;
                        }

                        if (scores[1][0] == 3 && scores[0][0] != 3 && server == 0 || scores[1][0] > 3 && scores[1][0] - scores[0][0] > 0) {
                            highlightIndex = 3;
                        }
                    }

                    if (scores[1][1] == 1) {
                        if (scores[1][0] == 3 && scores[0][0] != 3 || scores[1][0] > 3 && scores[1][0] - scores[0][0] > 0) {
                            highlightIndex = 2;
                        }
                    } else {
                        if (scores[1][0] == 3 && scores[0][0] != 3 && server == 1 || scores[1][0] > 3 && scores[1][0] - scores[0][0] > 0) {
                            highlightIndex = 1;
                        }

                        if (scores[0][0] == 3 && scores[1][0] != 3 && server == 1 || scores[0][0] > 3 && scores[0][0] - scores[1][0] > 0) {
                            highlightIndex = 3;
                        }
                    }

                    switch (highlightIndex) {
                        case 1:
                            drawFrame(ruleImage, ruleFrames[9], screenWidth / 2 - ruleFrames[9][2] - 1, screenHeight / 2 - 26 - ruleFrames[9][3], 0);
                            drawFrame(ruleImage, ruleFrames[10], screenWidth / 2 + 1, screenHeight / 2 - 26 - ruleFrames[9][3], 0);
                            break;
                        case 2:
                            drawFrame(ruleImage, ruleFrames[11], screenWidth / 2 - ruleFrames[11][2] - 1, screenHeight / 2 - 26 - ruleFrames[11][3], 0);
                            drawFrame(ruleImage, ruleFrames[10], screenWidth / 2 + 1, screenHeight / 2 - 26 - ruleFrames[11][3], 0);
                            break;
                        case 3:
                            drawFrame(ruleImage, ruleFrames[12], screenWidth / 2 - ruleFrames[12][2] - 1 - ruleFrames[4][2] / 2, screenHeight / 2 - 26 - ruleFrames[4][3], 0);
                            drawFrame(ruleImage, ruleFrames[4], screenWidth / 2 - ruleFrames[4][2] / 2, screenHeight / 2 - 26 - ruleFrames[4][3], 0);
                            drawFrame(ruleImage, ruleFrames[10], screenWidth / 2 + 1 + ruleFrames[4][2] / 2, screenHeight / 2 - 26 - ruleFrames[4][3], 0);
                    }

                    // The banner stays 10 frames or until a key, then state 3 ends the point.
                    --stepCountdown;
                    if (stepCountdown == 0) {
                        rallyState = 3;
                        stepCountdown = 10;
                    }

                    if (_b_pushed != 0) {
                        rallyState = 3;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 6:
                    // Invisible pause of 10 frames before the change-of-ends banner.
                    --stepCountdown;
                    if (stepCountdown == 0) {
                        rallyState = 7;
                        stepCountdown = 10;
                    }

                    if (_b_pushed != 0) {
                        rallyState = 7;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 7:
                    // Change-of-ends banner in a yellow box, then state 3.
                    graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                    graphics.setColor(16776960);
                    graphics.fillRect(offsetX + screenWidth / 2 - 32 - 8, offsetY + screenHeight / 2 - 22, 79, 43);
                    graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                    drawBox(screenWidth / 2 - 32 - 8, screenHeight / 2 - 22, 76, 40);
                    graphics.setFont(Font.getFont(0, 0, 8));
                    graphics.setColor(16583681);
                    String text = "\u4ea4\u6362\u573a\u5730";
                    graphics.drawString(text, offsetX + screenWidth / 2 - font.stringWidth(text) / 2 - 1 + 12, offsetY + screenHeight / 2 - font.getHeight() / 2 + 3, 0);
                    --stepCountdown;
                    if (stepCountdown == 0) {
                        rallyState = 3;
                        stepCountdown = 10;
                    }

                    if (_b_pushed != 0) {
                        rallyState = 3;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 8:
                    // The hit line sits ahead of the human: at y 80 the bias is 0, at y 120 it is
                    // 10, so the line is at 110.
                    offsetBias = 40 * (moveTable[0][1] - 80) / 160;
                    // The player can only react when the ball is within 40 units in Y of the
                    // biased hit line, and only while the ball is theirs to hit (nextHitter 0).
                    if (nextHitter != 1 && Math.abs(ballPoints[0][1] - (moveTable[0][1] - offsetBias)) <= 40) {
                        classifyHit(0);
                        // A ball no nearer the net than the human, or on the other sign side,
                        // makes the shot late (4).
                        if (!inSignedRange(ballPoints[0][1], 0, Math.abs(moveTable[0][1]))) {
                            hitOutcome[0] = 4;
                        }

                        // A clean hit is struck now; a miss only plays the swing; an edge hit
                        // waits for the ball or becomes a forced weak shot.
                        if (hitOutcome[0] == 1) {
                            aimPlayerShot(0);
                            actionTimer[0][0] = 1;
                            ended = true;
                            pendingReset = true;
                        } else if (hitOutcome[0] != 2) {
                            actionTimer[0][0] = 1;
                            ended = true;
                        } else if (directionX == 0L) {
                            if (Math.abs(moveTable[0][1] - offsetBias - ballPoints[0][1]) <= 40) {
                                smashPending = true;
                                ended = true;
                            } else {
                                aimPlayerShot(0);
                                hitOutcome[0] = 4;
                                actionTimer[0][0] = 1;
                                ended = true;
                                pendingReset = true;
                            }
                        } else {
                            // the ball's line reaches the player's circle when the discriminant is not negative
                            long slope = (directionY << 20) / directionX;
                            // Putting y = slope * x + anchorOffset into the reach circle around
                            // the human gives a quadratic in x with A = 1 + slope^2; B and the
                            // constant follow the same substitution.
                            long quadA = 1048576L + (slope * slope >> 20);
                            long quadB = -2 * (moveTable[0][0] << 20) - (2 * moveTable[0][1] << 20) * directionY / directionX
                                    - 2L * directionY * anchorOffset / directionX;
                            long playerX = moveTable[0][0] << 20;
                            long playerY = moveTable[0][1] << 20;
                            long reach = moveTable[0][7] << 20;
                            if ((quadB * quadB >> 20) - (4L * quadA * ((playerX * playerX >> 20)
                                    + (playerY * playerY >> 20) + 2 * moveTable[0][1] * anchorOffset
                                    + (anchorOffset * anchorOffset >> 20) - (reach * reach >> 20)) >> 20) >= 0L) {
                                smashPending = true;
                                ended = true;
                            } else {
                                aimPlayerShot(0);
                                hitOutcome[0] = 4;
                                actionTimer[0][0] = 1;
                                ended = true;
                                pendingReset = true;
                            }
                        }
                    } else {
                        actionTimer[0][0] = 1;
                        ended = true;
                        pendingReset = true;
                    }

                    // The computer keeps moving and the rally returns to flight.
                    updateTargetMovement();
                    rallyState = 1;
                    break stateUpdate;
                default:
                    break stateUpdate;
            }

            // The state machine reaches this point only through state 3. After a game, the scores
            // reset and the serve passes to the other side; otherwise the serve alternates between
            // court halves via serveHalf.
            if (rallyEnded) {
                scores[0][0] = 0;
                scores[1][0] = 0;
                scores[0][2] = 0;
                scores[1][2] = 0;
                serveHalf = 0;
                if (server == 0) {
                    server = 1;
                } else {
                    server = 0;
                }
            } else if (serveHalf == 0) {
                serveHalf = 1;
            } else {
                serveHalf = 0;
            }

            // Every point ends with a first serve from the new half or by the new server.
            resetRound(0);
        }

        if (!paused) {
            switch (server) {
                case 0:
                    // Example: from height 12 with speed 10 and gravity 1 the ball peaks at 67 and
                    // is struck on the 17th frame at height 46, falling at 7.
                    if (actionTimer[0][0] == 1 && beforeServe) {
                        // Toss physics: tossSpeed is the upward velocity and tossGravity is
                        // gravity. The shot fires once the ball has peaked and dropped back to
                        // tossHitHeight.
                        ballPoints[0][2] += tossSpeed;
                        tossSpeed -= tossGravity;
                        if (ballPoints[0][2] <= tossHitHeight && tossSpeed < 0) {
                            prepareShot(0);
                            ballInFlight = true;
                            beforeServe = false;
                        }
                    }
                    break;
                case 1:
                    if (actionTimer[1][0] == 1 && beforeServe) {
                        ballPoints[0][2] += tossSpeed;
                        tossSpeed -= tossGravity;
                        if (ballPoints[0][2] <= tossHitHeight && tossSpeed < 0) {
                            prepareShot(1);
                            ballInFlight = true;
                            beforeServe = false;
                        }
                    }
            }

            // Once the swing animation ends, the cool-down lasts resetDelay frames and then shots
            // can be chosen again.
            if (pendingReset && actionTimer[0][0] == 0) {
                ended = false;
                --resetDelay;
                if (resetDelay <= 0) {
                    pendingReset = false;
                    resetDelay = 2;
                }
            }

            // A swing delayed in state 8 fires once the ball reaches the hit line, always as a
            // clean hit.
            if (smashPending && Math.abs(ballPoints[0][1] - (moveTable[0][1] - offsetBias)) <= 40) {
                smashPending = false;
                hitOutcome[0] = 1;
                aimPlayerShot(0);
                actionTimer[0][0] = 1;
                pendingReset = true;
            }

            // The computer returns the ball only when it is within ±5 in Y of the computer's line
            // and within reach plus 3 in X. foulFlag and beforeServe block this during serves.
            if (!beforeServe && !foulFlag && nextHitter == 1 && Math.abs(ballPoints[0][1]) >= Math.abs(moveTable[1][1]) - 5
                && Math.abs(ballPoints[0][1]) <= Math.abs(moveTable[1][1]) + 5
                && isBetween(ballPoints[0][0], moveTable[1][0] - moveTable[1][8] - 3, moveTable[1][0] + moveTable[1][8] + 3)) {
                // classifyHit decides whether the computer returns (1 or 2), swings and misses, or
                // stands.
                classifyHit(1);
                if (hitOutcome[1] <= 2) {
                    // A roll within skill turns the path by 80..100 percent of the aim step;
                    // otherwise by a random amount from minus the step to 80 percent of it. The
                    // sign comes from the human's x and the computer's side.
                    int roll = randomInt(0, 100);
                    if (roll <= moveTable[1][9]) {
                        if (moveTable[0][0] > 0) {
                            shotTurn = sideSign(1) * randomInt(moveTable[1][5] * 4 / 5, moveTable[1][5]);
                        } else {
                            shotTurn = -sideSign(1) * randomInt(moveTable[1][5] * 4 / 5, moveTable[1][5]);
                        }
                    } else if (moveTable[0][0] > 0) {
                        shotTurn = sideSign(1) * randomInt(-moveTable[1][5], moveTable[1][5] * 4 / 5);
                    } else {
                        shotTurn = -sideSign(1) * randomInt(-moveTable[1][5], moveTable[1][5] * 4 / 5);
                    }

                    switch (hitOutcome[1]) {
                        case 1:
                            // 0: deep, 1: close to the net, 2: mid court
                            int zone = 0;
                            // Depth of the human: within 16 of the net is zone 1, inside the
                            // baseline zone 2, behind it zone 0.
                            if (moveTable[0][1] > 0) {
                                if (moveTable[0][1] < netWidth) {
                                    zone = 1;
                                } else if (moveTable[0][1] < boardBounds[0] && moveTable[0][1] >= netWidth) {
                                    zone = 2;
                                }
                            } else if (moveTable[0][1] > -netWidth) {
                                zone = 1;
                            } else if (moveTable[0][1] > -boardBounds[0] && moveTable[0][1] <= -netWidth) {
                                zone = 2;
                            }

                            switch (zone) {
                                case 0:
                                    if (randomInt(0, 100) <= moveTable[1][9]) {
                                        shotType[1] = 2;
                                    } else {
                                        shotType[1] = 1;
                                    }
                                    break;
                                case 1:
                                    if (randomInt(0, 100) <= moveTable[1][9]) {
                                        shotType[1] = 4;
                                    } else if (randomInt(0, 100) <= moveTable[1][9]) {
                                        shotType[1] = 2;
                                    } else {
                                        shotType[1] = 1;
                                    }
                                    break;
                                case 2:
                                    if (randomInt(0, 100) <= moveTable[1][9] / 2) {
                                        shotType[1] = 3;
                                    } else if (randomInt(0, 100) <= moveTable[1][9]) {
                                        shotType[1] = 2;
                                    } else {
                                        shotType[1] = 1;
                                    }
                            }

                            // A ball 50 or more high is smashed when hitOutcome[0] is 1.
                            boolean smash = ballPoints[0][2] >= 50 && hitOutcome[0] == 1;
                            if (smash) {
                                shotType[1] = 5;
                            }
                            break;
                        case 2:
                            // An edge hit always becomes a high shot.
                            shotType[1] = 4;
                            break;
                        default:
                            break;
                    }

                    prepareShot(1);
                    actionTimer[1][0] = 1;
                    return;
                }

                // A miss close to the computer's row still plays a swing; otherwise its animation
                // flag is cleared.
                if (hitOutcome[1] == 3) {
                    if (Math.abs(ballPoints[0][0] - moveTable[1][0]) <= moveTable[1][8] + 3 && Math.abs(ballPoints[0][1] - moveTable[1][1]) <= 5) {
                        actionTimer[1][0] = 1;
                        return;
                    }
                    actionTimer[1][0] = 0;
                }
            }
        }
    }


    /**
     * Moves player actor 0 for the current key bit and starts shots. Nothing happens once ended is
     * set. Every path finishes with clampPlayers(0).
     */
    private void updatePlayerInput(int actor) {
        // ended is set by a serve or swing start and cleared when the cool-down begins.
        if (ended) {
            return;
        }
        switch (_b_last_pushed) {
            case 64: {
                // Right moves by the move step in moveTable column 4.
                moveTable[0][0] += moveTable[0][4];
                // While beforeServe holds, serveHalf decides which half of the row range the active player
                // may move in: serveHalf 1 allows -boardBounds[1]..0 and any other serveHalf allows
                // 0..boardBounds[1].
                if (beforeServe && server == 0) {
                    switch (serveHalf) {
                        case 1: {
                            if (moveTable[0][0] > 0) {
                                moveTable[0][0] = 0;
                            }
                            break;
                        }
                        default: {
                            if (moveTable[0][0] > boardBounds[1]) {
                                moveTable[0][0] = boardBounds[1];
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 256: {
                if (!beforeServe) {
                    // Down moves the human away from the net on the positive half; with server 0
                    // the computer is kept on the negative half.
                    moveTable[0][1] += moveTable[0][4];
                    if (server == 0) {
                        if (moveTable[1][1] >= 0) {
                            moveTable[1][1] = -1;
                        }
                    }
                }
                break;
            }
            case 16: {
                moveTable[0][0] -= moveTable[0][4];
                if (beforeServe && server == 0) {
                    switch (serveHalf) {
                        case 1: {
                            if (moveTable[0][0] < -boardBounds[1]) {
                                moveTable[0][0] = -boardBounds[1];
                            }
                            break;
                        }
                        default: {
                            if (moveTable[0][0] < 0) {
                                moveTable[0][0] = 0;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                if (!beforeServe) {
                    moveTable[0][1] -= moveTable[0][4];
                    // Up stops at y 1 when the human serves, so it cannot cross the net.
                    if (server == 0) {
                        if (moveTable[0][1] <= 0) {
                            moveTable[0][1] = 1;
                        }
                    }
                }
                break;
            }
            // Key 3: a high shot (shotType 4); the swing itself is handled in rally state 8.
            case 8: {
                if (!beforeServe) {
                    // A shot type and a random spread of up to a third of moveTable[0][6] are set
                    // only when no action is running and no reset is pending; rallyState is set
                    // either way.
                    if (actionTimer[0][0] == 0) {
                        if (pendingReset == false) {
                            shotType[0] = 4;
                            // The turn is random within a third of moveTable[0][6] either way.
                            // Example: 655360 gives about ±218453.
                            shotTurn = randomInt(-moveTable[0][6] / 3, moveTable[0][6] / 3);
                        }
                    }
                    rallyState = 8;
                }
                break;
            }
            case 32: {
                // With beforeServe the key ends the input phase and, for the active player, serves. The
                // ball starts 2 columns right of the player at height 12, and ballSpeed is drawn from
                // 90..100 percent of moveTable[0][2].
                if (beforeServe) {
                    ended = true;
                    pendingReset = true;
                    // Starts the serve animation; updateFrame runs the toss while
                    // actionTimer[0][0] is 1 and beforeServe holds.
                    actionTimer[0][0] = 1;
                    if (server == 0) {
                        onServe = true;
                        ballSpeed = randomInt(moveTable[0][2] * 9 / 10, moveTable[0][2]);
                        ballPoints[0][0] = moveTable[0][0] + 2;
                        ballPoints[0][1] = moveTable[0][1];
                        ballPoints[0][2] = 12;
                    }
                } else {
                    // Key 5 in a rally: a normal shot (shotType 1), handled in state 8.
                    if (actionTimer[0][0] == 0) {
                        if (pendingReset == false) {
                            shotType[0] = 1;
                            shotTurn = randomInt(-moveTable[0][6] / 3, moveTable[0][6] / 3);
                        }
                    }
                    rallyState = 8;
                }
                break;
            }
            default:
                break;
        }
        clampPlayers(0);
    }


    /**
     * Picks a directional shot for actor 0 only when nextHitter is 0 and the ball entity's row lies
     * within the player's reach; prepareShot runs after any key.
     */
    private void aimPlayerShot(int actor) {
        // Only the side whose turn it is can aim.
        if (nextHitter == 0) {
            switch (_b_last_pushed) {
                case 64: {
                    if (inSignedRange(ballPoints[0][1], 0, Math.abs(moveTable[0][1]))) {
                        // The sign comes from the player's side and the ball's row direction; the
                        // magnitude is drawn from two-thirds to all of moveTable[0][6].
                        // ballPoints[2][1] must be non-zero or the division fails.
                        shotTurn = -sideSign(0) * -ballPoints[2][1]
                                / Math.abs(ballPoints[2][1])
                                * randomInt((moveTable[0][6] << 1) / 3, moveTable[0][6]);
                    }
                    break;
                }
                case 256: {
                    if (inSignedRange(ballPoints[0][1], 0, Math.abs(moveTable[0][1]))) {
                        // Down picks the short shot.
                        shotType[0] = 3;
                    }
                    break;
                }
                case 16: {
                    if (inSignedRange(ballPoints[0][1], 0, Math.abs(moveTable[0][1]))) {
                        shotTurn = -sideSign(0) * -ballPoints[2][1]
                                / Math.abs(ballPoints[2][1])
                                * randomInt((moveTable[0][6] << 1) / 3, moveTable[0][6]);
                    }
                    break;
                }
                case 4: {
                    if (inSignedRange(ballPoints[0][1], 0, Math.abs(moveTable[0][1]))) {
                        // Up picks the deep shot.
                        shotType[0] = 2;
                    }
                    break;
                }
                default:
                    break;
            }
            // The shot is prepared whichever key is held, with the type set in updatePlayerInput
            // if no key changed it.
            prepareShot(0);
        }
    }


    /**
     * Chooses the computer's chase point when it is receiving (kind 1): a row, then the x where
     * the ball's ground line crosses that row.
     */
    private static void updateTargetPosition() {
        // While ballSpeed is above 6 the opponent keeps its current row; close to the end it only
        // keeps it inside the 20..50 band, otherwise it steps 3 to 5 units toward its own side.
        if (ballSpeed > 6) {
            cpuPath[0][1] = moveTable[1][1];
        } else if (inSignedRange(moveTable[1][1], 20, 50)) {
            cpuPath[0][1] = moveTable[1][1];
        } else {
            cpuPath[0][1] = moveTable[1][1] - sideSign(1) * randomInt(3, 5);
        }
        if (directionX == 0L) {
            cpuPath[0][0] = ballPoints[2][0];
        } else {
            // Maps the target row back to a column along the ball's line: x = (y - anchorOffset) *
            // directionX / directionY, all in 20-bit fixed point. A zero directionX is
            // handled above so the line is never used when it has no slope term.
            long targetX = ((cpuPath[0][1] << 20) - anchorOffset) * directionX / directionY;
            cpuPath[0][0] = (int) (targetX >> 20);
        }
        // If the new target is within half a step of the current spot, the computer stays where it
        // is.
        if (isBetween(cpuPath[0][1], moveTable[1][1] - moveTable[1][4] / 2 - 1,
                moveTable[1][1] + moveTable[1][4] / 2 + 1)
                && isBetween(cpuPath[0][0], moveTable[1][0] - moveTable[1][4] / 2 - 1,
                        moveTable[1][0] + moveTable[1][4] / 2 + 1)) {
            cpuPath[0][0] = moveTable[1][0];
            cpuPath[0][1] = moveTable[1][1];
        }
        // Clearing cpuRetarget ends target selection until the actor reaches this target.
        cpuRetarget = false;
    }


    /**
     * Moves actor 1 along a straight line to cpuPath[0]. When cpuRetarget is set a new target
     * is chosen by cpuMoveKind and a fixed-point step vector is computed; every call then advances
     * the 20-bit position in cpuPath[2] and derives the integer position from it.
     */
    private void updateTargetMovement() {
        // Kinds 0 to 6 are: random spot, chase, settle near spot, mirror the human's x, stand
        // still, meet a high shot, walk to an out landing.
        if (cpuRetarget) {
            switch (cpuMoveKind) {
                case 0: {
                    // Random spot: x within ±25, depth 20..50 with a skill roll, else 50..72.
                    cpuPath[0][0] = randomInt(-cpuRange[0], cpuRange[0]);
                    if (randomInt(1, 100) <= moveTable[1][9]) {
                        cpuPath[0][1] = sideSign(1) * randomInt(20, 50);
                    } else {
                        cpuPath[0][1] = sideSign(1) * randomInt(50, cpuRange[1]);
                    }
                    cpuRetarget = false;
                    break;
                }
                case 1: {
                    updateTargetPosition();
                    break;
                }
                case 2: {
                    // Stays near its spot with a small y jitter when within depth 20..72 and x
                    // ±25; otherwise falls back to a random spot, chosen on the next call.
                    if (inSignedRange(moveTable[1][1], 20, cpuRange[1])
                            && isBetween(moveTable[1][0], -cpuRange[0], cpuRange[0])) {
                        cpuPath[0][0] = moveTable[1][0];
                        cpuPath[0][1] = moveTable[1][1] + randomInt(-2, 2);
                        if (Math.abs(cpuPath[0][1]) < 20) {
                            cpuPath[0][1] = 20;
                        }
                        cpuRetarget = false;
                    } else {
                        cpuMoveKind = 0;
                        cpuRetarget = true;
                    }
                    break;
                }
                case 3: {
                    // Mirrors the human's x on its own row.
                    cpuPath[0][0] = moveTable[0][0];
                    cpuPath[0][1] = moveTable[1][1];
                    cpuRetarget = false;
                    break;
                }
                case 4: {
                    cpuPath[0][0] = moveTable[1][0];
                    cpuPath[0][1] = moveTable[1][1];
                    cpuRetarget = false;
                    break;
                }
                case 5: {
                    // time is a target height from 0 to 60; solving the parabola for it gives y =
                    // baseOffset ± sqrt((time - baseHeight) / coeffA), with the sign from the
                    // computer's side, and x follows the ground line.
                    long time = randomInt(0, 60) << 20;
                    long targetY = sideSign(1) * sqrtFixed((time - baseHeight << 20) / coeffA)
                            + baseOffset;
                    long targetX = (targetY - anchorOffset) * directionX / directionY;
                    cpuPath[0][0] = (int) (targetX >> 20);
                    cpuPath[0][1] = (int) (targetY >> 20);
                    cpuRetarget = false;
                    break;
                }
                case 6: {
                    cpuPath[0][0] = ballPoints[2][0];
                    cpuPath[0][1] = ballPoints[2][1];
                    cpuRetarget = false;
                    break;
                }
                default:
                    break;
            }
            if (cpuMoveKind == 1) {
                updateTargetPosition();
            }
            // The target is clamped before the step is computed, so the path ends inside the
            // allowed area.
            clampPlayers(1);
            // Step towards the target at the actor's speed
            long dx = cpuPath[0][0] - moveTable[1][0] << 20;
            long dy = cpuPath[0][1] - moveTable[1][1] << 20;
            // sqrtFixed(0) returns 1024, not 0, so a zero offset still gives a zero step without
            // dividing by zero.
            long distance = sqrtFixed((dx * dx >> 20) + (dy * dy >> 20));
            // Scales the unit direction by the actor speed in moveTable[1][4]. With speed 2 and the
            // 3-4-5 example, the step is 1.2 and 1.6 units per frame in fixed point.
            long stepX = (moveTable[1][4] << 20) * dx / distance;
            long stepY = (moveTable[1][4] << 20) * dy / distance;
            cpuPath[1][0] = (int) stepX;
            cpuPath[1][1] = (int) stepY;
        }
        // Position is accumulated in fixed point so fractional steps are not lost; only the
        // integer part is written back to moveTable[1].
        cpuPath[2][0] += cpuPath[1][0];
        cpuPath[2][1] += cpuPath[1][1];
        moveTable[1][0] = cpuPath[2][0] >> 20;
        moveTable[1][1] = cpuPath[2][1] >> 20;
        // Arrival uses the same half-step tolerance as target selection; the actor snaps exactly
        // onto the target and the next target kind is queued through cpuMoveKind.
        if (isBetween(moveTable[1][1], cpuPath[0][1] - moveTable[1][4] / 2 - 1,
                cpuPath[0][1] + moveTable[1][4] / 2 + 1)
                && isBetween(moveTable[1][0], cpuPath[0][0] - moveTable[1][4] / 2 - 1,
                        cpuPath[0][0] + moveTable[1][4] / 2 + 1)) {
            moveTable[1][1] = cpuPath[0][1];
            moveTable[1][0] = cpuPath[0][0];
            // On arrival each kind queues the next one: random and settle go to mirror, the rest
            // go to stand still.
            switch (cpuMoveKind) {
                case 0: {
                    cpuMoveKind = 3;
                    cpuRetarget = true;
                    break;
                }
                case 1: {
                    cpuMoveKind = 4;
                    cpuRetarget = true;
                    break;
                }
                case 2: {
                    cpuMoveKind = 3;
                    cpuRetarget = true;
                    break;
                }
                case 3: {
                    cpuMoveKind = 4;
                    cpuRetarget = true;
                    break;
                }
                case 5: {
                    cpuMoveKind = 4;
                    cpuRetarget = true;
                    break;
                }
                case 6: {
                    cpuMoveKind = 4;
                    cpuRetarget = true;
                    break;
                }
                default:
                    break;
            }
        }
        // Clamped again after moving, since the step may carry it past a limit.
        clampPlayers(1);
    }


    /**
     * Plays the serve sequence at the server's position with nearAction. While the ball rises or
     * is above the hit height the animation is held at cell 1; after that it runs, and at its last
     * cell the server goes idle, the serve phase ends and the cool-down starts.
     */
    private void drawServe() {
        project(moveTable[server][0], moveTable[server][1]);
        nearAction.setSequence(0);
        if (ballPoints[0][2] > tossHitHeight || tossSpeed >= 0) {
            nearAction.cellIndex = 1;
        }
        nearAction.render((int) (screenXFixed >> 20) + 120 - offsetX,
                (int) (screenYFixed >> 20) + 160
                        + (30 * moveTable[server][1] / boardBounds[5]) - offsetY,
                graphics);
        if (nearAction.cellIndex == (nearAction.frames[0].length) - 1) {
            nearAction.setSequence(10);
            phaseStarted = false;
            pendingReset = true;
            actionTimer[server][0] = 0;
            actionTimer[server][1] = 0;
        }
    }


    /**
     * Picks a walking sequence from the movement since last frame: for side 1 left, right or up
     * and down; when still, sequence 0 held at cell 0 before the serve, else idle 10. Side 2 uses
     * farAction's own sequences. The position is then stored for the next frame. Exceptions are
     * ignored.
     */
    private void drawMoveAction(int actor, int side) {
        try {
            project(moveTable[actor][0], moveTable[actor][1]);
            switch (side) {
                case 1: {
                    if (moveTable[actor][0] < lastPosition[actor][0]) {
                        nearAction.setSequence(2);
                    } else if (moveTable[actor][0] > lastPosition[actor][0]) {
                        nearAction.setSequence(3);
                    } else if (moveTable[actor][1] > lastPosition[actor][1]) {
                        nearAction.setSequence(4);
                    } else if (moveTable[actor][1] < lastPosition[actor][1]) {
                        nearAction.setSequence(4);
                    } else if (phaseStarted == true) {
                        nearAction.setSequence(0);
                        nearAction.cellIndex = 0;
                    } else {
                        nearAction.setSequence(10);
                    }
                    nearAction.render(
                            (int) (screenXFixed >> 20) + 120 - offsetX,
                            (int) (screenYFixed >> 20) + 160
                                    + (30 * moveTable[server][1] / boardBounds[5])
                                    - offsetY, graphics);
                    break;
                }
                case 2: {
                    if (moveTable[actor][0] < lastPosition[actor][0]) {
                        farAction.setSequence(4);
                    } else if (moveTable[actor][0] > lastPosition[actor][0]) {
                        farAction.setSequence(3);
                    } else if (moveTable[actor][1] > lastPosition[actor][1]) {
                        farAction.setSequence(5);
                    } else if (moveTable[actor][1] < lastPosition[actor][1]) {
                        farAction.setSequence(6);
                    } else {
                        farAction.setSequence(11);
                    }
                    farAction.render(
                            (int) (screenXFixed >> 20) + 120 - offsetX,
                            (int) (screenYFixed >> 20) + 160 - offsetY, graphics);
                    break;
                }
                default:
                    break;
            }
            lastPosition[actor][0] = moveTable[actor][0];
            lastPosition[actor][1] = moveTable[actor][1];
        } catch (Exception exception) {
        }
    }


    /**
     * Plays a swing: the sequence is chosen once per swing from hitOutcome and the ball's side,
     * then hitOutcome is cleared. The animation renders each frame until its last cell, when both
     * timers are cleared so walking and the cool-down resume. Exceptions are ignored.
     */
    private void drawHitAction(int actor, int side) {
        try {
            project(moveTable[actor][0], moveTable[actor][1]);
            switch (side) {
                case 1: {
                    if (actionTimer[actor][1] == 0) {
                        switch (hitOutcome[actor]) {
                            case 1: {
                                // The tests run in order and later ones win: a ball from x - 1 up
                                // gives 5 even where the middle test matched, and shotType 5 gives
                                // 8.
                                if (ballPoints[0][0] <= moveTable[actor][0] - 3) {
                                    nearAction.setSequence(1);
                                }
                                if (ballPoints[0][0] > moveTable[actor][0] - 3
                                        && ballPoints[0][0] < moveTable[actor][0] + 2) {
                                    nearAction.setSequence(11);
                                }
                                if (ballPoints[0][0] >= moveTable[actor][0] - 1) {
                                    nearAction.setSequence(5);
                                }
                                if (shotType[actor] == 5) {
                                    nearAction.setSequence(8);
                                }
                                break;
                            }
                            case 2: {
                                if (ballPoints[0][2] <= 33) {
                                    if (ballPoints[0][0] < moveTable[actor][0]) {
                                        nearAction.setSequence(6);
                                    }
                                    if (ballPoints[0][0] > moveTable[actor][0]) {
                                        nearAction.setSequence(7);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                if (ballPoints[0][2] <= 33) {
                                    if (ballPoints[0][0] < moveTable[actor][0]) {
                                        nearAction.setSequence(6);
                                    }
                                    if (ballPoints[0][0] > moveTable[actor][0]) {
                                        nearAction.setSequence(7);
                                    }
                                }
                                break;
                            }
                            default: {
                                nearAction.setSequence(8);
                                break;
                            }
                        }
                        actionTimer[actor][1] = 1;
                        hitOutcome[actor] = 0;
                    }
                    nearAction.render(
                            (int) (screenXFixed >> 20) + 120 - offsetX,
                            (int) (screenYFixed >> 20) + 160
                                    + (30 * moveTable[server][1] / boardBounds[5])
                                    - offsetY, graphics);
                    if (nearAction.cellIndex == (nearAction.frames[nearAction.frameIndex].length) - 1) {
                        actionTimer[actor][0] = 0;
                        actionTimer[actor][1] = 0;
                    }
                    break;
                }
                case 2: {
                    if (actionTimer[actor][1] == 0) {
                        switch (hitOutcome[actor]) {
                            case 1: {
                                if (ballPoints[0][0] <= moveTable[actor][0] + 1) {
                                    farAction.setSequence(0);
                                }
                                if (ballPoints[0][0] > moveTable[actor][0] + 1) {
                                    farAction.setSequence(1);
                                }
                                if (shotType[actor] == 5) {
                                    farAction.setSequence(2);
                                }
                                break;
                            }
                            case 2: {
                                if (ballPoints[0][2] <= 33) {
                                    if (ballPoints[0][0] <= moveTable[actor][0]) {
                                        farAction.setSequence(7);
                                    }
                                    if (ballPoints[0][0] > moveTable[actor][0]) {
                                        farAction.setSequence(8);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                if (ballPoints[0][2] <= 33) {
                                    if (ballPoints[0][0] < moveTable[actor][0]) {
                                        farAction.setSequence(7);
                                    }
                                    if (ballPoints[0][0] > moveTable[actor][0]) {
                                        farAction.setSequence(8);
                                    }
                                }
                                break;
                            }
                            default: {
                                farAction.setSequence(0);
                                break;
                            }
                        }
                        actionTimer[actor][1] = 1;
                        hitOutcome[actor] = 0;
                    }
                    farAction.render(
                            (int) (screenXFixed >> 20) + 120 - offsetX,
                            (int) (screenYFixed >> 20) + 160 - offsetY, graphics);
                    if (farAction.cellIndex == (farAction.frames[farAction.frameIndex].length) - 1) {
                        actionTimer[actor][0] = 0;
                        actionTimer[actor][1] = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception exception) {
        }
    }


    /**
     * Draws one result row: a centre separator, the two scores beside it, and the card images
     * outside the scores. Card numbers are 1-based and index nameFrames[card - 1]; 0 is not a
     * valid card.
     */
    private void drawCard(int leftCard, int rightCard, int leftScore, int rightScore, int x, int y) {
        // The separator, frame 10, is centred at x; the left score ends 3 pixels before it and the
        // right score starts 3 pixels after it.
        drawFrame(numberImage, numberFrames[10],
                x - numberFrames[10][2] / 2, y, 0);
        drawFrame(numberImage,
                numberFrames[leftScore],
                x
                        - numberFrames[10][2] / 2
                        - 3
                        - numberFrames[0][2], y
                        - numberFrames[0][3] / 2, 0);
        drawFrame(numberImage,
                numberFrames[rightScore], x
                        + numberFrames[10][2] / 2
                        + 3, y
                        - numberFrames[0][3] / 2, 0);
        drawFrame(nameImage,
                nameFrames[leftCard - 1],
                x
                        - numberFrames[10][2] / 2
                        - 3
                        - numberFrames[0][2]
                        - nameFrames[leftCard - 1][2]
                        - 1, y
                        - numberFrames[0][3] / 2, 0);
        if (cupMode) {
            drawFrame(nameImage, nameFrames[rightCard - 1], x
                    + numberFrames[10][2] / 2 + 3
                    + numberFrames[0][2] + 1, y
                    - numberFrames[0][3] / 2, 0);
        }
        // League opponents have no name image, so a text label is drawn instead.
        if (leagueMode) {
            graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
            graphics.setColor(16711680);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.drawString(
                    "选手",
                    offsetX + x + numberFrames[10][2] / 2 + 3
                            + numberFrames[0][2] + 1, offsetY + y
                            - numberFrames[0][3] / 2, 0);
        }
    }


    /**
     * Draws the results screen. Pages 1 to 3 show three pairings of slots 2..8, pages 4 and 5 show
     * slot 1 against opponent.
     */
    private void drawResults() {
        // The view is reset so the table draws at offset 0 over the hint background.
        resetView();
        drawHint(graphics, 0, 0, 0);
        int slot8 = 0;
        int slot7 = 0;
        int slot6 = 0;
        int slot5 = 0;
        int slot4 = 0;
        int slot3 = 0;
        int slot2 = 0;
        int slot1 = 0;
        // Look up the entry placed in each of the eight slots
        for (int k = 0; k < 8; k++) {
            // players[k][1] gives the slot (1..8) and [0] the entry. An empty slot stays 0,
            // which is not valid as a card number in drawCard.
            if (players[k][1] == 1) {
                slot1 = players[k][0];
            }
            if (players[k][1] == 2) {
                slot2 = players[k][0];
            }
            if (players[k][1] == 3) {
                slot3 = players[k][0];
            }
            if (players[k][1] == 4) {
                slot4 = players[k][0];
            }
            if (players[k][1] == 5) {
                slot5 = players[k][0];
            }
            if (players[k][1] == 6) {
                slot6 = players[k][0];
            }
            if (players[k][1] == 7) {
                slot7 = players[k][0];
            }
            if (players[k][1] == 8) {
                slot8 = players[k][0];
            }
        }
        // Each group plays a round robin: round 1 pairs slots 3-4, 5-6, 7-8 (the human plays 2),
        // round 2 pairs 2-4, 5-7, 6-8 (the human plays 3), round 3 pairs 2-3, 5-8, 6-7 (the human
        // plays 4). Settlement in updateCup uses the same pairs.
        switch (round) {
            case 1:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("其余场次", slot1 + screenWidth / 2,
                        slot2 + screenHeight / 2 - 60 + 5 - 10, 33);
                drawCard(slot3, slot4, roundScores[3], roundScores[4], screenWidth / 2, screenHeight / 2 - 20 - 10);
                drawCard(slot5, slot6, roundScores[5], roundScores[6], screenWidth / 2, screenHeight / 2 + 19 - 10);
                drawCard(slot7, slot8, roundScores[7], roundScores[8], screenWidth / 2, screenHeight / 2 + 59 - 10);
                break;
            case 2:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("其余场次", slot1 + screenWidth / 2,
                        slot3 + screenHeight / 2 - 60 + 5 - 10, 33);
                drawCard(slot2, slot4, roundScores[2], roundScores[4], screenWidth / 2, screenHeight / 2 - 20 - 10);
                drawCard(slot5, slot7, roundScores[5], roundScores[7], screenWidth / 2, screenHeight / 2 + 19 - 10);
                drawCard(slot6, slot8, roundScores[6], roundScores[8], screenWidth / 2, screenHeight / 2 + 59 - 10);
                break;
            case 3:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("其余场次", slot1 + screenWidth / 2,
                        slot4 + screenHeight / 2 - 60 + 5 - 10, 33);
                drawCard(slot2, slot3, roundScores[2], roundScores[3], screenWidth / 2, screenHeight / 2 - 20 - 10);
                drawCard(slot5, slot8, roundScores[5], roundScores[8], screenWidth / 2, screenHeight / 2 + 19 - 10);
                drawCard(slot6, slot7, roundScores[6], roundScores[7], screenWidth / 2, screenHeight / 2 + 59 - 10);
                break;
            case 4:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                drawCard(slot1, opponent, scores[0][1], scores[1][1], screenWidth / 2, screenHeight / 2 - 20);
                break;
            case 5:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, screenHeight / 2 - 2, 6, 6, 0, 360);
                drawCard(slot1, opponent, scores[0][1], scores[1][1], screenWidth / 2, screenHeight / 2);
                break;
            default:
                break;
        }
        // Group rounds get a large box with three bars between the rows.
        if (round <= 3) {
            drawBox(screenWidth / 2 - 75, screenHeight / 2 - 80 - 10, 150, 160);
            drawBar(screenWidth / 2 - 73, screenHeight / 2 - 10, 150);
            drawBar(screenWidth / 2 - 73, screenHeight / 2 - 40 - 10, 150);
            drawBar(screenWidth / 2 - 73, screenHeight / 2 + 40 - 10, 150);
            return;
        }
        if (round == 5) {
            drawBox(screenWidth / 2 - 75, screenHeight / 2 - 20, 150, 40);
        }
    }


    /**
     * Draws the tiled background, a frame, two options spacing apart and a red marker beside the
     * selected one.
     */
    private void drawMenuOptions(int menuX, int menuY, int spacing) {
        for (int i = 0; i < screenWidth / 2; i++) {
            drawImageAt(tileImage, i << 1, 0, 0);
            drawImageAt(tileImage, i << 1, 160, 0);
        }
        drawBox(1, 1, screenWidth - 7, screenHeight - 7);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(16711680);
        graphics.setFont(font);
        // Selection markers beside the chosen rows
        if (cupMode) {
            graphics.fillArc(menuX - 10, menuY + (cupMenuIndex - 1) * spacing + 4 + 2, 8, 8, 0, 360);
        }
        if (leagueMode) {
            graphics.fillArc(menuX - 10, menuY + (leagueMenuIndex - 1) * spacing + 4 + 2, 8, 8, 0, 360);
        }
        String[] menuItems = { "新游戏", "继续" };
        graphics.setFont(font);
        for (int i = 0; i < 2; i++) {
            graphics.drawString(menuItems[i], menuX, menuY, 0);
            menuY += spacing;
        }
    }


    //更新
    private void updateCup()
    {
        // Cup flow: 0 menu, then 1 loading or 2 save check leading to 14 and 13; 8 player
        // selection, 3 table, 4 opponent preview, 9 match load, 5 play, 6 round settlement, 11
        // loading between rounds to nextPhase (3 or 10). 12 saves, 7 returns to the main menu, 10
        // shows the end of the run.
        switch (cupState)
        {
            case 0: // 主菜单
                drawMenuOptions(screenWidth / 2 - 20, screenHeight / 2 - font.getHeight() - 12, font.getHeight() + 8);
                switch (_b_pushed)
                {
                    // Key code 4 moves up. From the first entry it wraps to the last (cupMenuSize,
                    // 2), so index 1 goes to 2.
                    case 4:
                        cupMenuIndex = cupMenuIndex - 1 <= 0 ? cupMenuSize : cupMenuIndex - 1;
                        break;
                    case 32:
                    case 4096:
                        switch (cupMenuIndex)
                        {
                            case 1: // 开始游戏
                                chosenPlayer = 1;
                                // cupPlayerCount and maxIndex are both set to 8 to match the eight
                                // rows of players. playerStats and portraits have nine rows, so
                                // the ninth is never reached through these counts.
                                cupPlayerCount = 8;
                                maxIndex = 8;
                                hintIndex = randomInt(1, 3);
                                round = 1;
                                // A save from the settlement screen leaves roundPending false,
                                // which would skip every settlement of the new tournament.
                                roundPending = true;
                                loadStep = 1;
                                // The first frame of state 1 frees the title and old images before
                                // loading.
                                cupState = 1;
                                break;
                            case 2: // 读取记录
                                hintIndex = randomInt(1, 3);
                                loadStep = 1;
                                cupPlayerCount = 8;
                                cupState = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 256:
                        cupMenuIndex = cupMenuIndex + 1 > cupMenuSize ? 1 : cupMenuIndex + 1;
                        break;
                    // Code 8192 sets currentScreen 7, back to the main menu; cupState is not changed here.
                    case 8192:
                        currentScreen = 7;
                        break;
                    default:
                        break;
                }
                // The soft-key labels 确认 and 返回.
                drawConfirm();
                drawBack();
                return;
            case 1: //加载资源
                // Step 1 frees the title, portrait and stage images first, then asks for garbage
                // collection so the freed memory can be reused.
                if (loadStep == 1)
                {
                    releaseTitleImage();
                    unloadPortraits();
                    unloadStage();
                    System.gc();
                }
                loadStageImages();
                // At step 6 every table slot is reset: player numbers 1..maxIndex, position 0,
                // no wins, no settled round. This happens before the step counter moves to 7 in
                // the same frame.
                if (loadStep == 6)
                {
                    cupMode = true;
                    leagueMode = false;
                    for (int i = 0; i < maxIndex; i++)
                    {
                        players[i][0] = i + 1;
                        players[i][1] = 0;
                        players[i][2] = 0;
                        players[i][3] = 0;
                    }
                }
                if (loadStep < loadStepCount)
                {
                    drawLoading(loadStep, loadStepCount);
                    loadStep++;
                }
                // Step 7 is reached in the same frame that step 6 ran. The stats are rolled once,
                // each of the three values in 90..95 for every player below cupPlayerCount.
                if (loadStep == loadStepCount)
                {
                    for (int i = 0; i <= cupPlayerCount - 1; i++)
                    {
                        playerStats[i][1] = randomInt(90, 95);
                        playerStats[i][2] = randomInt(90, 95);
                        playerStats[i][3] = randomInt(90, 95);
                    }
                    popupState = 1;
                }
                // Once loading finishes the game goes to state 8, the player select panel, not straight to
                // the table.
                if (loadStep == loadStepCount)
                {
                    cupState = 8;
                    return;
                }
                break;
            case 2: // 检查是否有存档
                try
                {
                    // Opening with true creates the store if it is missing; only the record count
                    // is checked here, and state 14 reads it.
                    RecordStore store = RecordStore.openRecordStore("Tennis", true);
                    if (store.getNumRecords() <= 0)
                    {
                        hasRecords = false;
                    }
                    else
                    {
                        hasRecords = true;
                    }
                    store.closeRecordStore();
                } catch (Exception e1)
                {
                    System.out.println("asdf");
                    e1.printStackTrace();
                }
                cupState = 14;
                return;
            case 3: // 分组对阵表
                drawTopBar();
                drawFrame(mainMenuImage, mainMenuFrames[0], screenWidth / 2 - mainMenuFrames[0][2] - 1, 4, 0);
                drawFrame(mainMenuImage, mainMenuFrames[1], screenWidth / 2 + 1, 4, 0);
                // Slots 1..4 are drawn in the top row and 5..8 in the bottom row; slot 1 gets a
                // box and a yellow dot.
                for (int i = 0; i < 8; i++)
                {
                    switch (players[i][1])
                    {
                        case 1:
                            drawBox(screenWidth / 2 - 1 - cellWidth - 1 - cellWidth - 2, 48, portraitWidth, portraitHeight);
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth - 1 - cellWidth + 1, 50, 0);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(16776960);
                            graphics.fillArc(screenWidth / 2 - 1 - cellWidth - 1 - cellWidth / 2 - 5, 82, 6, 6, 0, 360);
                            break;
                        case 2:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth + 2, 50, 0);
                            break;
                        case 3:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 + 1 + 2, 50, 0);
                            break;
                        case 4:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 + 1 + cellWidth + 1 + 2, 50, 0);
                            break;
                        case 5:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth - 1 - cellWidth + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        case 6:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        case 7:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 + 1 + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        case 8:
                            drawImageAt(portraits[players[i][0] - 1], screenWidth / 2 + 1 + cellWidth + 1 + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        default:
                            break;
                    }
                }
                graphics.setColor(16776960);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawString("\u7b2c\u4e00\u5c0f\u7ec4", screenWidth / 2 - 28, screenHeight / 2 - 12 - 10, 0);
                graphics.drawString("\u7b2c\u4e8c\u5c0f\u7ec4", screenWidth / 2 - 28, screenHeight / 2 + 22 - 10, 0);
                drawBar(0, screenHeight / 2 + 14 - 10, screenWidth);
                // Key 5 or the 0x1000 soft key continues to the preview; the pause check is
                // skipped while the popup is open.
                if (!paused && ((_b_pushed & 0x20) != 0 || (_b_pushed & 0x1000) != 0))
                {
                    cupState = 4;
                    hintIndex = randomInt(1, 3);
                }
                if (paused && menuOpen)
                {
                    drawPopupMenu();
                    return;
                }
                break;
            case 4: // 对手预览
                // Rounds 1 to 3 face slots 2, 3 and 4; round 5 faces the row whose key matchPairs
                // raised to 13.
                for (int i = 0; i < 8; i++)
                {
                    switch (round)
                    {
                        case 1:
                            if (players[i][1] == 2)
                            {
                                opponent = players[i][0];
                            }
                            break;
                        case 2:
                            if (players[i][1] == 3)
                            {
                                opponent = players[i][0];
                            }
                            break;
                        case 3:
                            if (players[i][1] == 4)
                            {
                                opponent = players[i][0];
                            }
                            break;
                        // Round 4 pairs by win count: a selected player with 9 wins meets the one
                        // with 12, and 10 meets 11. The table is sorted after every round, so the
                        // player's row is found by its slot 1, not by selectedRow.
                        case 4:
                            for (int j = 0; j < 8; j++)
                            {
                                if (players[j][1] == 1 && players[j][2] == 9 && players[i][2] == 12)
                                {
                                    opponent = players[i][0];
                                }
                                if (players[j][1] == 1 && players[j][2] == 10 && players[i][2] == 11)
                                {
                                    opponent = players[i][0];
                                }
                            }
                            break;
                        case 5:
                            if (players[i][2] == 13)
                            {
                                opponent = players[i][0];
                            }
                            break;
                        default:
                            break;
                    }
                }
                drawHint(graphics, 0, 0, 0);
                drawBox(screenWidth / 2 - 54, screenHeight / 2 - 54 - 25, 108, 108);
                drawBar(screenWidth / 2 - 52, screenHeight / 2 - 25, 108);
                drawBox(screenWidth / 2 - 32, screenHeight / 2 - 50 - 25, portraitWidth, portraitHeight);
                // The human's side of the preview uses selectedRow.
                drawImageAt(portraits[selectedRow - 1], screenWidth / 2 - 30, screenHeight / 2 - 48 - 25, 0);
                drawFrame(nameImage, nameFrames[selectedRow - 1], screenWidth / 2 - 30 + cellWidth - nameFrames[selectedRow - 1][2] - 4, screenHeight / 2 - 48 + 1 + cellHeight - 25, 0);
                drawStatLabels(screenWidth / 2 - 1, screenHeight / 2 - 48 - 25, statLabelFrames[8][3] + 2);
                // digits takes columns 1..3 of playerStats, since column 0 is not a stat.
                for (int i = 0; i < 3; i++)
                {
                    digits[i] = playerStats[selectedRow - 1][i + 1];
                }
                drawStats(digits, screenWidth / 2 - 1 + statLabelFrames[8][2] + 2, screenHeight / 2 - 48 - 25, statLabelFrames[8][3] + 2);
                drawImageAt(portraits[opponent - 1], screenWidth / 2 + 14, screenHeight / 2 + 6 - 25, 0);
                drawFrame(nameImage, nameFrames[opponent - 1], screenWidth / 2 + 14, screenHeight / 2 + 6 + cellHeight - 25, 0);
                // The opponent's labels are placed to the left of the digits. The offset takes off
                // two digit widths (numberFrames[0][2] << 1) and the label width.
                drawStatLabels(screenWidth / 2 + 5 - (numberFrames[0][2] << 1) - 2 - statLabelFrames[8][2], screenHeight / 2 + 6 - 25, statLabelFrames[8][3] + 2);
                for (int i = 0; i < 3; i++)
                {
                    digits[i] = playerStats[opponent - 1][i + 1];
                }
                drawStats(digits, screenWidth / 2 + 5 - (numberFrames[0][2] << 1), screenHeight / 2 + 6 - 25, statLabelFrames[8][3] + 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16711680);
                graphics.drawString("\u786e\u8ba4", 3, 283, 36);
                graphics.drawString("\u83dc\u5355", 237, 283, 40);
                if (!paused && ((_b_pushed & 0x20) != 0 || (_b_pushed & 0x1000) != 0))
                {
                    // Confirming frees the portraits; state 9 loads the match.
                    unloadPortraitsAlt();
                    cupState = 9;
                }
                if (paused && menuOpen)
                {
                    drawPopupMenu();
                }
                // In this state 0x1000 already confirms, so the popup menu opens on 0x2000
                // instead. popupState 2 then hands input to the menu.
                switch (popupState)
                {
                    case 1:
                        if ((_b_pushed & 0x2000) != 0)
                        {
                            paused = true;
                            menuOpen = true;
                            popupState = 2;
                        }
                        break;
                    case 2:
                        if (menuOpen)
                        {
                            updatePopupMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 5: //游戏过程
                drawScene(36, 69);
                updateFrame();
                // checkResult moves the cup to state 6 once a side has two games.
                checkResult();
                if (paused && menuOpen)
                {
                    drawPopupMenu();
                }
                switch (popupState)
                {
                    case 1:
                        if ((_b_pushed & 0x1000) != 0)
                        {
                            paused = true;
                            menuOpen = true;
                            popupState = 2;
                        }
                        break;
                    case 2:
                        if (menuOpen)
                        {
                            updatePopupMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 6: // 本轮结算
                // Settles rounds 1 to 3 once (roundPending): each slot gains a win from the real
                // match or from its pairing's shared coin flip, and players[i][3] records the
                // settled round so no row is counted twice. Example: in round 1 with pairResult1
                // 1, slot 3 gets a win and 2 games and slot 4 gets 0 or 1 games.
                if (round <= 3 && roundPending)
                {
                    for (int i = 0; i <= cupPlayerCount - 1; i++)
                    {
                        switch (round)
                        {
                            case 1:
                                // Slot 1 wins when scores[0][1] is 2. The slot it faced that
                                // round reads scores[1][1] in the same way.
                                if (players[i][1] == 1 && players[i][3] == 0)
                                {
                                    if (scores[0][1] == 2)
                                    {
                                        players[i][2]++;
                                        winCount++;
                                        System.out.println("coutnwin" + winCount);
                                    }
                                    roundScores[1] = scores[0][1];
                                    players[i][3] = 1;
                                    System.out.println("1");
                                }
                                if (players[i][1] == 2 && players[i][3] == 0)
                                {
                                    if (scores[1][1] == 2)
                                    {
                                        players[i][2]++;
                                    }
                                    roundScores[2] = scores[1][1];
                                    players[i][3] = 1;
                                    System.out.println("2");
                                }
                                if (players[i][1] == 3 && players[i][3] == 0)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[3] = 2;
                                    }
                                    else
                                    {
                                        roundScores[3] = randomInt(0, 1);
                                    }
                                    players[i][3] = 1;
                                }
                                if (players[i][1] == 4 && players[i][3] == 0)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[4] = 2;
                                    }
                                    else
                                    {
                                        roundScores[4] = randomInt(0, 1);
                                    }
                                    players[i][3] = 1;
                                }
                                if (players[i][1] == 5 && players[i][3] == 0)
                                {
                                    if (pairResult2 == -1)
                                    {
                                        pairResult2 = randomInt(0, 1);
                                    }
                                    if (pairResult2 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[5] = 2;
                                    }
                                    else
                                    {
                                        roundScores[5] = randomInt(0, 1);
                                    }
                                    players[i][3] = 1;
                                }
                                if (players[i][1] == 6 && players[i][3] == 0)
                                {
                                    if (pairResult2 == -1)
                                    {
                                        pairResult2 = randomInt(0, 1);
                                    }
                                    if (pairResult2 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[6] = 2;
                                    }
                                    else
                                    {
                                        roundScores[6] = randomInt(0, 1);
                                    }
                                    players[i][3] = 1;
                                }
                                if (players[i][1] == 7 && players[i][3] == 0)
                                {
                                    if (pairResult3 == -1)
                                    {
                                        pairResult3 = randomInt(0, 1);
                                    }
                                    if (pairResult3 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[7] = 2;
                                    }
                                    else
                                    {
                                        roundScores[7] = randomInt(0, 1);
                                    }
                                    players[i][3] = 1;
                                }
                                if (players[i][1] == 8 && players[i][3] == 0)
                                {
                                    if (pairResult3 == -1)
                                    {
                                        pairResult3 = randomInt(0, 1);
                                    }
                                    if (pairResult3 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[8] = 2;
                                    }
                                    else
                                    {
                                        roundScores[8] = randomInt(0, 1);
                                    }
                                    players[i][3] = 1;
                                }
                                break;
                            case 2:
                                if (players[i][1] == 1 && players[i][3] == 1)
                                {
                                    if (scores[0][1] == 2)
                                    {
                                        players[i][2]++;
                                        winCount++;
                                    }
                                    roundScores[1] = scores[0][1];
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 2 && players[i][3] == 1)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[2] = 2;
                                    }
                                    else
                                    {
                                        roundScores[2] = randomInt(0, 1);
                                    }
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 3 && players[i][3] == 1)
                                {
                                    if (scores[1][1] == 2)
                                    {
                                        players[i][2]++;
                                    }
                                    roundScores[3] = scores[1][1];
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 4 && players[i][3] == 1)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[4] = 2;
                                    }
                                    else
                                    {
                                        roundScores[4] = randomInt(0, 1);
                                    }
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 5 && players[i][3] == 1)
                                {
                                    if (pairResult2 == -1)
                                    {
                                        pairResult2 = randomInt(0, 1);
                                    }
                                    if (pairResult2 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[5] = 2;
                                    }
                                    else
                                    {
                                        roundScores[5] = randomInt(0, 1);
                                    }
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 6 && players[i][3] == 1)
                                {
                                    if (pairResult3 == -1)
                                    {
                                        pairResult3 = randomInt(0, 1);
                                    }
                                    if (pairResult3 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[6] = 2;
                                    }
                                    else
                                    {
                                        roundScores[6] = randomInt(0, 1);
                                    }
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 7 && players[i][3] == 1)
                                {
                                    if (pairResult2 == -1)
                                    {
                                        pairResult2 = randomInt(0, 1);
                                    }
                                    if (pairResult2 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[7] = 2;
                                    }
                                    else
                                    {
                                        roundScores[7] = randomInt(0, 1);
                                    }
                                    players[i][3] = 2;
                                }
                                if (players[i][1] == 8 && players[i][3] == 1)
                                {
                                    if (pairResult3 == -1)
                                    {
                                        pairResult3 = randomInt(0, 1);
                                    }
                                    if (pairResult3 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[8] = 2;
                                    }
                                    else
                                    {
                                        roundScores[8] = randomInt(0, 1);
                                    }
                                    players[i][3] = 2;
                                }
                                System.out.println("coutnwin:" + winCount);
                                break;
                            case 3:
                                if (players[i][1] == 1 && players[i][3] == 2)
                                {
                                    if (scores[0][1] == 2)
                                    {
                                        players[i][2]++;
                                        winCount++;
                                        roundScores[1] = scores[0][1];
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 2 && players[i][3] == 2)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[2] = 2;
                                    }
                                    else
                                    {
                                        roundScores[2] = randomInt(0, 1);
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 3 && players[i][3] == 2)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[3] = 2;
                                    }
                                    else
                                    {
                                        roundScores[3] = randomInt(0, 1);
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 4 && players[i][3] == 2)
                                {
                                    if (scores[1][1] == 2)
                                    {
                                        players[i][2]++;
                                        roundScores[4] = scores[1][1];
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 5 && players[i][3] == 2)
                                {
                                    if (pairResult2 == -1)
                                    {
                                        pairResult2 = randomInt(0, 1);
                                    }
                                    if (pairResult2 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[5] = 2;
                                    }
                                    else
                                    {
                                        roundScores[5] = randomInt(0, 1);
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 6 && players[i][3] == 2)
                                {
                                    if (pairResult3 == -1)
                                    {
                                        pairResult3 = randomInt(0, 1);
                                    }
                                    if (pairResult3 == 1)
                                    {
                                        players[i][2]++;
                                        roundScores[6] = 2;
                                    }
                                    else
                                    {
                                        roundScores[6] = randomInt(0, 1);
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 7 && players[i][3] == 2)
                                {
                                    if (pairResult3 == -1)
                                    {
                                        pairResult3 = randomInt(0, 1);
                                    }
                                    if (pairResult3 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[7] = 2;
                                    }
                                    else
                                    {
                                        roundScores[7] = randomInt(0, 1);
                                    }
                                    players[i][3] = 3;
                                }
                                if (players[i][1] == 8 && players[i][3] == 2)
                                {
                                    if (pairResult2 == -1)
                                    {
                                        pairResult2 = randomInt(0, 1);
                                    }
                                    if (pairResult2 == 0)
                                    {
                                        players[i][2]++;
                                        roundScores[8] = 2;
                                    }
                                    else
                                    {
                                        roundScores[8] = randomInt(0, 1);
                                    }
                                    players[i][3] = 3;
                                }
                                System.out.println("coutnwin:" + winCount);
                                break;
                            default:
                                break;
                        }
                    }
                    // After a full settlement every row carries the same round mark, so column 3
                    // staying in place during the sort changes nothing.
                    sortPlayersByWins();
                    roundPending = false;
                    nextPhase = 3;
                    // This nextPhase can still be replaced by advancePhase when the player
                    // confirms.
                    if (round == 3)
                    {
                        for (int i = 0; i < 8; i++)
                        {
                            if (players[i][1] == 1 && players[i][2] <= 8)
                            {
                                won = false;
                                nextPhase = 10;
                            }
                        }
                    }
                }
                // Round 4 is judged only by scores[1][1]. A value of 2 ends the run as a
                // loss, and anything else advances the final pairing.
                if (round == 4)
                {
                    if (scores[1][1] == 2)
                    {
                        won = false;
                        nextPhase = 10;
                    }
                    else
                    {
                        nextPhase = 3;
                        matchPairs();
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawResults();
                // Match resources are freed on each frame of this screen.
                unloadStage();
                // Key 5 moves the cup on: pair results are cleared for the next round and loading
                // restarts from step 2 in state 11, which leads to nextPhase.
                if (!paused && (_b_pushed & 0x20) != 0)
                {
                    advancePhase();
                    clearKeyState();
                    pairResult1 = -1;
                    pairResult2 = -1;
                    pairResult3 = -1;
                    roundPending = true;
                    loadStep = 2;
                    cupState = 11;
                    hintIndex = randomInt(1, 3);
                }
                if (paused && menuOpen)
                {
                    drawPopupMenu();
                }
                switch (popupState)
                {
                    case 1:
                        if ((_b_pushed & 0x1000) != 0)
                        {
                            paused = true;
                            menuOpen = true;
                            popupState = 2;
                        }
                        break;
                    case 2:
                        if (menuOpen)
                        {
                            updatePopupMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 7: // 返回主菜单
                // Frees match and portrait images, reloads the menu data and shows the main menu.
                unloadStage();
                unloadPortraitsAlt();
                loadImages();
                cupState = 0;
                currentScreen = 7;
                return;
            case 8:
                // Selection panel; input is read only while the popup is closed.
                drawInfoPanel();
                if (!paused)
                {
                    handleKey();
                    return;
                }
                break;
            case 9:
                // Loads the match in one frame and starts play.
                loadResources();
                cupState = 5;
                return;
            case 10: // 游戏结束
                // Rounds 3 and 4 end here only after a loss, so they show the loss text; round 5
                // shows the champion text or the loss text.
                switch (round)
                {
                    case 3:
                    case 4:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        for (int i = 0; i <= 88; i++)
                        {
                            drawImageAt(tileImage, i << 1, 0, 0);
                            drawImageAt(tileImage, i << 1, 160, 0);
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(16711680);
                        String result = "\u6e38\u620f\u5931\u8d25";
                        graphics.drawString(result, screenWidth / 2 - font.stringWidth(result) / 2, screenHeight / 2 - 12, 0);
                        if (_b_pushed != 0)
                        {
                            currentScreen = 7;
                            cupState = 0;
                        }
                        return;
                    }
                    case 5:
                    {
                        if (won) // 获得冠军
                        {
                            drawBackdrop(false);
                            turnPage();
                            drawTextLines(graphics, page, 6, 6);
                            if (_b_pushed != 0)
                            {
                                // After a win the text layout is reset, then state 7 reloads the
                                // menu images before returning to the menu.
                                resetTextLayout();
                                cupState = 7;
                            }
                            return;
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        for (int i = 0; i <= 88; i++)
                        {
                            drawImageAt(tileImage, i << 1, 0, 0);
                            drawImageAt(tileImage, i << 1, 160, 0);
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(16711680);
                        String result = "\u6e38\u620f\u5931\u8d25";
                        graphics.drawString(result, screenWidth / 2 - font.stringWidth(result) / 2, screenHeight / 2 - 12, 0);
                        if (_b_pushed != 0)
                        {
                            currentScreen = 7;
                            cupState = 0;
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            case 11: // 轮次之间加载
                // Loads one batch per frame, like state 1, without rebuilding the table.
                loadStageImages();
                // Between rounds, step 6 is skipped straight to 7. Starting from step 2, the bar
                // shows for steps 2 to 5 before control passes to nextPhase.
                if (loadStep == 6)
                {
                    loadStep = 7;
                }
                if (loadStep < loadStepCount)
                {
                    drawLoading(loadStep, loadStepCount);
                    loadStep++;
                }
                if (loadStep == loadStepCount)
                {
                    cupState = nextPhase;
                    hintIndex = randomInt(1, 3);
                    return;
                }
                break;
            case 12: // 存储游戏
                clearKeyState();
                graphics.setClip(0, 0, screenWidth, screenHeight);
                for (int i = 0; i <= screenWidth / 2; i++)
                {
                    drawImageAt(tileImage, i << 1, 0, 0);
                    drawImageAt(tileImage, i << 1, 160, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("\u5b58\u50a8\u4e2d...", screenWidth / 2 - font.stringWidth("\u5b58\u50a8\u4e2d...") / 2,
                        screenHeight / 2 - font.getHeight() / 2, 0);
                // Saves the table, stats, round and choices to the "Tennis" store.
                saveProgress();
                // A popupIndex of 2 returns to the menu through state 7. Otherwise the game stays
                // in this state and only currentScreen is set to 5.
                if (popupIndex == 2)
                {
                    cupState = 7;
                    return;
                }
                currentScreen = 5;
                return;
            case 13: // 读取存档后加载资源
                // This does the same resource loading as step 1 of state 1 in a single frame. It
                // skips resetting the table because loadProgress has already filled it.
                drawBackdrop(false);
                releaseTitleImage();
                unloadPortraits();
                unloadStage();
                System.gc();
                cupMode = true;
                leagueMode = false;
                popupState = 1;
                loadStep = 2;
                nextPhase = 3;
                cupState = 11;
                return;
            case 14: // 读取存档
                drawBackdrop(false);
                if (hasRecords)
                {
                    // The loaded data is used by state 13, which loads the images needed to show
                    // it. loadProgress fills the screen, so the text is drawn after it.
                    loadProgress();
                    String text = "\u8bfb\u53d6\u4e2d...";
                    graphics.drawString(text, screenWidth / 2 - font.stringWidth(text) / 2, screenHeight / 2 - font.getHeight() - 1, 0);
                    cupState = 13;
                }
                else
                {
                    String text = "\u6ca1\u6709\u8bb0\u5f55!";
                    graphics.drawString(text, screenWidth / 2 - font.stringWidth(text) / 2, screenHeight / 2 - font.getHeight() - 1, 0);
                    String hint = "\u6309\u4efb\u610f\u952e\u8fd4\u56de";
                    graphics.drawString(hint, screenWidth / 2 - font.stringWidth(hint) / 2, screenHeight / 2 + 1, 0);
                }
                if (!hasRecords && _b_pushed != 0)
                {
                    cupState = 0;
                }
                break;
            default:
                break;
        }
    }



	


	/**
	 * Orders the first cupPlayerCount rows of cells by column 2, largest first, swapping only columns 0
	 * to 2; column 3 stays with its row position, so a swap separates a row's flag from its value.
	 * Equal values are never swapped.
	 */
	private static void sortPlayersByWins(){
	    // Example: wins 1, 3, 2 become 3, 1, 2 after the first pass and 3, 2, 1 after the second.
	    for (int i = 0; i <= cupPlayerCount - 1; i++) {
	        for (int j = i; j <= cupPlayerCount - 1; j++) {
	            if (players[i][2] < players[j][2]) {
	                int id = players[i][0];
	                int kind = players[i][1];
	                int value = players[i][2];
	                players[i][0] = players[j][0];
	                players[i][1] = players[j][1];
	                players[i][2] = players[j][2];
	                players[j][0] = id;
	                players[j][1] = kind;
	                players[j][2] = value;
	            }
	        }
	    }
	}

	
	/**
	 * Moves the cup on after a settled round and sets nextPhase; rounds 1 and 2 only advance, round 3
	 * continues only if winCount has reached 3, otherwise nextPhase becomes 10.
	 */
	private void advancePhase(){
		
        // Called once when the settled round is confirmed; it sets round and nextPhase for the
        // loader.
        switch (round) {

        case 1:
            nextPhase = 3;
            round++;
            
            break;
        case 2:
            nextPhase = 3;
            round ++;
            break;
        case 3:
        {
            int counter = 0;
            int lowCount = 1;
            int highCount = 1;
            // give the first two low-kind cells values 9 and 10, the first two high-kind cells 11 and 12
            for (counter = 0; counter <= cupPlayerCount - 1; counter++){
                // Slots 1..4 are group one: its first two rows in sorted order get 9 and 10, and
                // group two's first two get 11 and 12. These keys decide the semi-final pairs read
                // in state 4 and matchPairs. Rows not picked keep their win counts.
                if (players[counter][1] <= 4){
                        if (lowCount <= 2) {
                players[counter][2] = 8+lowCount;
                lowCount ++;
                        }
                
                }
                else if (players[counter][1] >= 5 && highCount <= 2){
                players[counter][2] = 10+highCount;
                highCount++;
                }

            }
            System.out.println(players[selectedRow-1][2]);
            // winCount reaches 3 only when the human won all three group matches.
            if (winCount >= 3) {
          nextPhase = 3;
          round ++;
            }else{
          	  System.out.println("gameover");
                nextPhase = 10;

            }
            
            break;
        }
        case 4:
            // scores[0][1] equal to 2 is the only path that moves round to 5, the final, which
            // starts from the table (3); every other value leads straight to nextPhase 10.
            if (scores[0][1] ==2) {
                roundScores[1] =  scores[0][1];
                roundScores[opponent] =  scores[1][1];
                round = 5;
                nextPhase = 3;

            }
            else{
                nextPhase = 10;
        }
            break;

        case 5:
        	// The final decides the cup. Both branches clear the whole screen to white before
        	// writing the result text at the origin, and go on to nextPhase 10: a won final shows the
        	// champion text loaded here, a lost one the loss screen.
        	if (scores[0][1] ==2){
        		graphics.setColor(0xFFFFFF);
        		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        		graphics.setColor(0x187B08);
        		graphics.drawString("win", 0, 0, 0);
        		won = true;
        		showTextWithTitle("/word.txt", 5, "6", this.font, 3, 228, 293);
        		// Resets lastPage and page so the champion text starts from pageCount at page
        		// 1.
        		lastPage = pageCount;
        		page = 1;
        		nextPhase = 10;
        		break;
        	}
        	else{
        		graphics.setColor(0xFFFFFF);
        		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        		
        		graphics.setColor(0x187B08);
        		graphics.drawString("gameover", 0, 0, 0);
        		won = false;
        		nextPhase = 10;
        	}
                
            


            break;
        }
     }

	
	/**
	 * Settles the semi-final the human is not in. It finds the human's row (slot 1), and then, for
	 * the pair not facing the human (10 and 11 when the human holds 9, 9 and 12 when it holds 10),
	 * pairResult1 picks the row raised to 13. Rows are marked 1 in column 3 so a repeated call
	 * cannot settle them again.
	 */
	private static void matchPairs(){
        int playerRow = 0; //index of the last cell whose kind is 1
        int row;
        for (row = 0; row <= cupPlayerCount -1; row++){
        if (players[row][1]==1){
            playerRow = row;
                
        }
        }
            for (row =0; row <= cupPlayerCount-1; row++)
            {

               if (  players[playerRow][2] == 9){
                if ( players[row][2]==10  && players[row][3]==3){
                    // pairResult1 is drawn once and then kept, so every pair in later calls follows
                    // the same side until pairResult1 is reset to -1.
                    if (pairResult1 == -1) pairResult1 = randomInt(0,1);
                    if (pairResult1  ==0){
                    players[row][2] = 13;
                    // roundScores[0] covers the left side and roundScores[9] the right; 2 marks
                    // the side whose cell was raised to 13, while the other side gets a random 0
                    // or 1.
                    roundScores[0] = 2;
                    }
                    else{
                        roundScores[0] = randomInt(0,1);
                    }
                players[row][3]=1;
            }
                if (players[row][2]==11 && players[row][3]==3){
                    if (pairResult1 == -1) pairResult1 = randomInt(0,1);
                    if (pairResult1==1){
                        players[row][2] = 13;
                        roundScores[9] = 2;
                        }
                    else{
                            roundScores[9] = randomInt(0,1);
                        }
                    players[row][3]=1;
                }
               }
            if (players[playerRow][2]==10){
                if (players[row][2]==9 && players[row][3]==3){
                    if (pairResult1 == -1) pairResult1 = randomInt(0,1);
                    if (pairResult1  ==0){
                    players[row][2] = 13;
                    roundScores[0] = 2;
                    }
                    else{
                        roundScores[0] = randomInt(0,1);
                    }
                players[row][3]=1;
                }
                if (players[row][2]==12 && players[row][3]==3){
                    if (pairResult1 == -1) pairResult1 = randomInt(0,1);
                    if (pairResult1==1){
                        players[row][2] = 13;
                        roundScores[9] = 2;
                        }
                    else{
                            roundScores[9] = randomInt(0,1);
                        }
                    players[row][3]=1;
                }
            }
        }
    
    }

	
	/**
	 * Pause popup input: up and down move with wrap-around, left and right toggle music on entry
	 * 3, select acts on the entry, and the 0x2000 soft key closes the popup. The selection marker
	 * is drawn last.
	 */
	private void updatePopupMenu() {
        int counter = 0;

        switch (this._b_pushed) {
            case 256: //Arrow down
                // Moves down and wraps from popupSize back to 1; entries are numbered from 1, not
                // 0.
                this.popupIndex = (this.popupIndex + 1 > this.popupSize) ? 1 : this.popupIndex + 1;
                break;
            case 4: //Arrow up
                // Moves up and wraps from 1 to popupSize.
                this.popupIndex = (this.popupIndex - 1 <= 0) ? this.popupSize : this.popupIndex - 1;
                break;
            case 16:
                // Left and right act only on the music entry.
                if (this.popupIndex == 3) {
                    soundOn = !soundOn;
                    playMusic(soundOn);
                }
                
                break;
            case 64:
                if (this.popupIndex == 3) {
                    soundOn = !soundOn;
                    playMusic(soundOn);
                }
                break;
            
           
                
            case 32:
            case 4096: // select
                switch (this.popupIndex) {
               case 1:
            	  paused = false;
            	  menuOpen = false;
            	  popupState = 1;
            	  // The select that picks 继续 may still be down: it must not also serve or swing.
            	  clearKeyState();
            	  break;
                    
                // Entry 2 saves and quits: cup state 12 or league state 15 writes the store and
                // then returns to the menu.
                case 2:
                 if (cupMode) {
                  	  cupState = 12;
                    }
                	
                	if (leagueMode) {
                		leagueState = 15;
                    }
               	  paused = false;
               	  menuOpen = false;
               	popupState = 1;
                    break;
                case 3:
                    	
                	 soundOn = !soundOn;
                     playMusic(soundOn);
                	 break;
            }
                
                
                // Music resumes after any select, as the sound state asks.
                playMusic(true);
                break;
            // Closes the popup the same way as entry 1, with key state kept.
            case 8192:
            	paused = false;
            	menuOpen = false;
            	playMusic(true);
            	popupState = 1;
            	break;
                
        }
        
        // Marker y moves 25 per entry, matching the row pitch of drawPopupMenu.
        int y = 63 + (this.popupIndex - 1) * 25;
        
        // marker dot beside the selected menu entry
        graphics.fillArc(this.offsetX + 60 - 6 + 20 + 10, this.offsetY + y + 12 - 6 + 2 + 45 + 4, 6, 6, 0, 360);
        
    }


    // 按当前状态处理按键并绘制画面
    private void updateLeague() {
        // leagueState is the screen selector for this method: each case draws one frame of that
        // screen, reads _b_pushed and may set leagueState to switch screens on the next call.
        switch (leagueState) {
            case 0:
                drawMenuOptions(screenWidth / 2 - 20, screenHeight / 2 - font.getHeight() - 12, font.getHeight() + 8);
                switch (_b_pushed) {
                    case 4:
                        // Moving up from the first option wraps to the last (leagueMenuSize), so
                        // leagueMenuIndex always stays within 1..leagueMenuSize.
                        leagueMenuIndex = leagueMenuIndex - 1 < 1 ? leagueMenuSize : leagueMenuIndex - 1;
                        break;
                    case 32:
                    case 4096:
                        // The buttons read here may change leagueState, and each branch returns
                        // after clearing input so the same press is not seen again by the next
                        // screen.
                        switch (leagueMenuIndex) {
                            case 1:
                                // The new-game text is laid out 169 high so it fits under the
                                // loading bar, where state 1 draws it at y 161.
                                showTextWithTitle("/word.txt", 5, "7", font, 3, 228, 169);
                                lastPage = pageCount;
                                page = 1;
                                hintIndex = randomInt(1, 3);
                                chosenPlayer = 1;
                                // A new game starts with one opponent per roster slot that is in
                                // use (leaguePlayerCount).
                                maxIndex = leaguePlayerCount;
                                loadStep = 1;
                                // Starts the step-by-step loading sequence in case 1 with loadStep
                                // reset to 1.
                                leagueState = 1;
                                drawConfirm();
                                drawBack();
                                return;
                            case 2:
                                hintIndex = randomInt(1, 3);
                                loadStep = 1;
                                leagueState = 2;
                                drawConfirm();
                                drawBack();
                                return;
                            default:
                                drawConfirm();
                                drawBack();
                                return;
                        }
                    case 256:
                        leagueMenuIndex = leagueMenuIndex + 1 > leagueMenuSize ? 1 : leagueMenuIndex + 1;
                        break;
                    case 8192:
                        currentScreen = 7;
                        break;
                    default:
                        break;
                }
                drawConfirm();
                drawBack();
                return;
            case 1:
                if (loadStep == 1) {
                    releaseTitleImage();
                    unloadPortraits();
                    unloadStage();
                    System.gc();
                }
                // League loader batches, one per frame.
                loadStageImagesAlt();
                // This check runs before loadStep is incremented, so the match flags and menu limits
                // are set during the step that shows step 6. Four menu rows are offered only when
                // a game is in progress (inGame); otherwise there are three, starting on row 1.
                if (loadStep == 6) {
                    cupMode = false;
                    leagueMode = true;
                    if (inGame) {
                        maxMenuIndex = 4;
                        menuSelection = 4;
                    } else {
                        maxMenuIndex = 3;
                        menuSelection = 1;
                    }
                }
                // Each call draws one loading step and advances loadStep by one, so loading takes
                // loadStepCount calls. With loadStepCount 7 that means steps 1..6, and loadStep reaches 7
                // on the last one.
                if (loadStep < loadStepCount) {
                    drawLoading(loadStep, loadStepCount);
                    turnPage();
                    graphics.setColor(16711680);
                    drawTextLines(graphics, page, 6, 161);
                    loadStep++;
                }
                if (loadStep == loadStepCount) {
                    // New league stats are 20..30 for all nine players.
                    for (int i = 0; i <= leaguePlayerCount - 1; i++) {
                        playerStats[i][1] = randomInt(20, 30);
                        playerStats[i][2] = randomInt(20, 30);
                        playerStats[i][3] = randomInt(20, 30);
                    }
                    popupState = 1;
                }
                if (loadStep == loadStepCount) {
                    leagueState = 8;
                    return;
                }
                break;
            case 2:
                try {
                    // League data lives in the separate "Tennis1" store.
                    RecordStore store = RecordStore.openRecordStore("Tennis1", true);
                    if (store.getNumRecords() <= 0) {
                        hasRecords = false;
                    } else {
                        hasRecords = true;
                    }
                    store.closeRecordStore();
                } catch (Exception ex) {
                    System.out.println("asdf");
                    ex.printStackTrace();
                }
                leagueState = 13;
                return;
            case 3:
                // Input is ignored while the pause overlay is active (paused), but the screen
                // is still redrawn below.
                if (!paused) {
                    switch (_b_pushed) {
                        case 4:
                            menuSelection = menuSelection - 1 > 0 ? menuSelection - 1 : maxMenuIndex;
                            break;
                        // Left on a stat row lowers the stat and refunds a skill point, but never
                        // below its value in row 1. Example: a stat backed up at 25 and raised to
                        // 27 can go back to 25, regaining both points.
                        case 16:
                            if (menuSelection == 4) {
                                if (playerRecord[0][9] <= 0) {
                                    playerRecord[0][9] = 0;
                                    break;
                                }
                                playerRecord[0][9]--;
                                break;
                            }
                            if (playerRecord[0][menuSelection + 2] <= playerRecord[1][menuSelection + 2]) {
                                playerRecord[0][menuSelection + 2] = playerRecord[1][menuSelection + 2];
                                break;
                            }
                            playerRecord[0][menuSelection + 2]--;
                            playerRecord[0][6]++;
                            break;
                        case 32:
                        case 4096: {
                            hintIndex = randomInt(1, 3);
                            // restoreScores copies the live row 0 over row 1, so points spent so
                            // far can no longer be refunded; loadResources reads the human's stats
                            // from row 1.
                            restoreScores();
                            int minSkill = 20;
                            int maxSkill = 25;
                            // The opponent's stat range follows opponentData[0][1], which
                            // promotion raises together with playerRecord[0][1].
                            switch (opponentData[0][1]) {
                                case 0:
                                    minSkill = 25;
                                    maxSkill = 30;
                                    break;
                                case 1:
                                    minSkill = 30;
                                    maxSkill = 45;
                                    break;
                                case 2:
                                    minSkill = 50;
                                    maxSkill = 65;
                                    break;
                                case 3:
                                    minSkill = 70;
                                    maxSkill = 85;
                                    break;
                                case 4:
                                    minSkill = 90;
                                    maxSkill = 99;
                                    break;
                                default:
                                    break;
                            }
                            // The opponent's number is drawn from 1..100. Its three attributes go
                            // in indices 3..5, matching the player's layout so drawStats can show
                            // both the same way.
                            opponentData[1][0] = randomInt(1, 100);
                            opponentData[1][3] = randomInt(minSkill, maxSkill);
                            opponentData[1][4] = randomInt(minSkill, maxSkill);
                            opponentData[1][5] = randomInt(minSkill, maxSkill);
                            leagueState = 4;
                            break;
                        }
                        case 64:
                            // Right on the league row raises it up to the player's level; at that
                            // limit it is set to opponentData[0][1].
                            if (menuSelection == 4) {
                                if (playerRecord[0][9] >= playerRecord[0][1]) {
                                    playerRecord[0][9] = opponentData[0][1];
                                    break;
                                }
                                playerRecord[0][9]++;
                                break;
                            }
                            // Right on a stat row spends one point per step and stops at 99.
                            if (playerRecord[0][6] <= 0) {
                                playerRecord[0][menuSelection + 2] = playerRecord[0][menuSelection + 2];
                                break;
                            }
                            if (playerRecord[0][menuSelection + 2] <= 98) {
                                playerRecord[0][menuSelection + 2]++;
                                playerRecord[0][6]--;
                            }
                            break;
                        case 256:
                            menuSelection = menuSelection + 1 > maxMenuIndex ? 1 : menuSelection + 1;
                            break;
                        default:
                            break;
                    }
                }
                resetView();
                drawTopBar();
                graphics.setColor(16711680);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The title shows the player's league level.
                graphics.drawString(leagueNames[playerRecord[0][1]], screenWidth / 2, 6, 17);
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                String pointsLabel = "点数";
                graphics.drawString(pointsLabel, 2, offsetY + screenHeight - 20 - 35, 20);
                drawNumber(playerRecord[0][6], 2 + font.stringWidth(pointsLabel) + 3,
                        offsetY + screenHeight - 20 - 35 + 3);
                String scoreLabel = "积分";
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString(scoreLabel,
                        screenWidth - font.stringWidth(scoreLabel) - 2 - 2 - numberFrames[0][2] * 3,
                        offsetY + screenHeight - 20 - 35, 20);
                drawNumber(playerRecord[0][7], screenWidth - 2 - numberFrames[0][2] * 3,
                        offsetY + screenHeight - 20 - 35 + 3);
                // The arrows follow the selected row: each row is a digit height plus 8 lower.
                drawArrows(screenWidth / 2 - 2, 100, 6, 8, 20, (menuSelection - 1) * (numberFrames[0][3] + 8) + 2);
                // playerRecord[0][0] is 1-based; subtracting 1 selects the matching entry in
                // portraits and nameFrames.
                drawBox(screenWidth / 2 - 10 - 1 - cellWidth - 4, 47, portraits[playerRecord[0][0] - 1].getWidth(),
                        portraits[playerRecord[0][0] - 1].getHeight());
                drawImageAt(portraits[playerRecord[0][0] - 1], screenWidth / 2 - 10 - 1 - cellWidth - 2, 50, 0);
                drawFrame(nameImage, nameFrames[playerRecord[0][0] - 1], screenWidth / 2 + 10, 54, 0);
                drawStatLabels(screenWidth / 2 - 10 - 1 - cellWidth - 2, 100, statLabelFrames[8][3] + 8);
                // digits is a shared buffer. It is refilled with attributes 3..5 before each
                // drawStats call.
                for (int i = 0; i < 3; i++) {
                    digits[i] = playerRecord[0][i + 3];
                }
                drawStats(digits, screenWidth / 2 + 10, 100, statLabelFrames[8][3] + 8);
                if (paused && menuOpen) {
                    drawPopupMenu();
                    return;
                }
                break;
            // Opponent preview: league opponents have no portrait or name image, so a label and
            // their number are shown.
            case 4:
                drawHint(graphics, 0, 0, 0);
                drawBox(screenWidth / 2 - 54, screenHeight / 2 - 54 - 25, 108, 108);
                drawBar(screenWidth / 2 - 52, screenHeight / 2 - 25, 108);
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16711680);
                graphics.drawString("选手", screenWidth / 2 + 14, screenHeight / 2 + 6 - 25, 0);
                drawNumber(opponentData[1][0], screenWidth / 2 + 14, screenHeight / 2 + 6 + cellHeight - 25);
                drawStatLabels(screenWidth / 2 + 5 - (numberFrames[0][2] << 1) - 2 - statLabelFrames[8][2],
                        screenHeight / 2 + 6 - 25, statLabelFrames[8][3] + 2);
                for (int i = 0; i < 3; i++) {
                    digits[i] = opponentData[1][i + 3];
                }
                drawStats(digits, screenWidth / 2 + 5 - (numberFrames[0][2] << 1), screenHeight / 2 + 6 - 25,
                        statLabelFrames[8][3] + 2);
                drawBox(screenWidth / 2 - 32, screenHeight / 2 - 50 - 25, portraitWidth, portraitHeight);
                drawImageAt(portraits[playerRecord[0][0] - 1], screenWidth / 2 - 30, screenHeight / 2 - 48 - 25, 0);
                drawFrame(nameImage, nameFrames[opponentData[0][0] - 1],
                        screenWidth / 2 - 30 + cellWidth - nameFrames[chosenPlayer - 1][2] - 4,
                        screenHeight / 2 - 48 + 1 + cellHeight - 25, 0);
                drawStatLabels(screenWidth / 2 - 1, screenHeight / 2 - 48 - 25, statLabelFrames[8][3] + 2);
                for (int i = 0; i < 3; i++) {
                    digits[i] = playerRecord[0][i + 3];
                }
                drawStats(digits, screenWidth / 2 - 1 + statLabelFrames[8][2] + 2, screenHeight / 2 - 48 - 25,
                        statLabelFrames[8][3] + 2);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16711680);
                graphics.drawString("确认", 3, 283, 36);
                graphics.drawString("菜单", 237, 283, 40);
                // Confirm starts the match: case 9 prepares it and then hands over to case 5.
                // unloadPortraitsAlt frees the number images first.
                if (!paused && ((_b_pushed & 0x20) != 0 || (_b_pushed & 0x1000) != 0)) {
                    // Confirming starts the match: state 9 loads it and hands over to state 5.
                    leagueState = 9;
                    unloadPortraitsAlt();
                }
                if (paused && menuOpen) {
                    drawPopupMenu();
                }
                // popupState 1 waits for the menu key to open the pause overlay. popupState 2 lets
                // updatePopupMenu run while the overlay is open.
                switch (popupState) {
                    case 1:
                        if ((_b_pushed & 0x2000) != 0) {
                            paused = true;
                            menuOpen = true;
                            popupState = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (menuOpen) {
                            updatePopupMenu();
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 5:
                drawScene(36, 69);
                updateFrame();
                checkResult();
                // Set on every frame so the result screen knows a match was played.
                scoreDue = true;
                if (paused && menuOpen) {
                    drawPopupMenu();
                }
                switch (popupState) {
                    case 1:
                        if ((_b_pushed & 0x1000) != 0) {
                            paused = true;
                            menuOpen = true;
                            popupState = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (menuOpen) {
                            updatePopupMenu();
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            // Result screen: shows the rewards, applies them once, and on a key either ends the
            // season or returns to the profile.
            case 6:
                unloadStage();
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                // 绘制背景方块
                for (int i = 0; i <= screenWidth / 2; i++) {
                    drawImageAt(tileImage, i << 1, 0, 0);
                    drawImageAt(tileImage, i << 1, 160, 0);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                Font smallFont = Font.getFont(0, 0, 8);
                graphics.setFont(smallFont);
                graphics.setColor(16711680);

                // 显示结果
                if (playerRecord[0][9] == playerRecord[0][1]) {
                    if (scores[0][1] == 2) {
                        if (playerRecord[0][7] < 99) {
                            String message = new StringBuffer("胜利，获得").append(rewardTable[playerRecord[0][1]][1])
                                    .append("积分").toString();
                            graphics.drawString(message, screenWidth / 2 - smallFont.stringWidth(message) / 2,
                                    screenHeight / 2 - 12 - 5, 0);
                            String pointsMessage = new StringBuffer("获得").append(rewardTable[playerRecord[0][1]][3])
                                    .append("技能点数").toString();
                            graphics.drawString(pointsMessage,
                                    screenWidth / 2 - smallFont.stringWidth(pointsMessage) / 2,
                                    screenHeight / 2 + 10 + 5, 0);
                            graphics.drawString("（可以用来加强属性）",
                                    screenWidth / 2 - smallFont.stringWidth("（可以用来加强属性）") / 2,
                                    screenHeight / 2 + 15 + smallFont.getHeight(), 0);
                        } else {
                            String message = "你已经无敌啦";
                            graphics.drawString(message, screenWidth / 2 - smallFont.stringWidth(message) / 2,
                                    screenHeight / 2 - 12, 0);
                        }
                    } else {
                        String message = new StringBuffer("失败，获得").append(rewardTable[playerRecord[0][1]][2])
                                .append("积分").toString();
                        graphics.drawString(message, screenWidth / 2 - smallFont.stringWidth(message) / 2,
                                screenHeight / 2 - 12 - 5, 0);
                        String pointsMessage = new StringBuffer("获得").append(rewardTable[playerRecord[0][1]][4])
                                .append("技能点数").toString();
                        graphics.drawString(pointsMessage, screenWidth / 2 - smallFont.stringWidth(pointsMessage) / 2,
                                screenHeight / 2 + 10 + 5, 0);
                        graphics.drawString("（可以用来加强属性）",
                                screenWidth / 2 - smallFont.stringWidth("（可以用来加强属性）") / 2,
                                screenHeight / 2 + 15 + smallFont.getHeight(), 0);
                    }
                }

                // 更新分数
                if (scoreDue) {
                    if (playerRecord[0][9] == playerRecord[0][1]) {
                        if (scores[0][1] == 2) {
                            if (playerRecord[0][7] < 99) {
                                playerRecord[0][7] += rewardTable[playerRecord[0][1]][1];
                            }
                            if (playerRecord[0][6] < 99) {
                                playerRecord[0][6] += rewardTable[playerRecord[0][1]][3];
                            }
                            playerRecord[0][8]++;
                            playerRecord[0][10]++;
                        } else {
                            playerRecord[0][7] += rewardTable[playerRecord[0][1]][2];
                            playerRecord[0][6] += rewardTable[playerRecord[0][1]][4];
                        }
                    }
                    playerRecord[0][2]--;
                    scoreDue = false;
                }

                // 按下键后页面跳转
                if (!paused && ((_b_pushed & 0x20) != 0 || (_b_pushed & 0x1000) != 0)) {
                    hintIndex = randomInt(1, 3);
                    nextMode = 3;
                    // The season ends when no matches are left.
                    if (playerRecord[0][2] == 0) {
                        if (playerRecord[0][9] == playerRecord[0][1]) {
                            // Promotion needs at least 7 of 8 season wins; moving from level 3
                            // also needs 29 total wins. Level 4 with 8 season wins gives 50 skill
                            // points and keeps the previous levelCode.
                            if (playerRecord[0][8] >= 7) {  // 晋级
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(1604360);
                                switch (playerRecord[0][1]) {
                                    case 0:
                                        playerRecord[0][1]++;
                                        playerRecord[0][9]++;
                                        opponentData[0][1]++;
                                        levelCode = 1;
                                        break;
                                    case 1:
                                        playerRecord[0][1]++;
                                        playerRecord[0][9]++;
                                        opponentData[0][1]++;
                                        levelCode = 1;
                                        break;
                                    case 2:
                                        playerRecord[0][1]++;
                                        playerRecord[0][9]++;
                                        opponentData[0][1]++;
                                        levelCode = 1;
                                        break;
                                    case 3:
                                        if (playerRecord[0][10] >= 29) {
                                            playerRecord[0][1]++;
                                            playerRecord[0][9]++;
                                            opponentData[0][1]++;
                                            levelCode = 4;
                                            break;
                                        }
                                        playerRecord[0][1] = 3;
                                        levelCode = 3;
                                        break;
                                    case 4:  // 大师联赛
                                        if (playerRecord[0][8] == 8) {
                                            playerRecord[0][6] += 50;
                                            break;
                                        }
                                        levelCode = 5;
                                        break;
                                    default:
                                        break;
                                }
                                nextMode = 10;
                            } else {
                                graphics.drawString("游戏结束", 0, 0, 0);
                                nextMode = 7;
                            }
                        } else {
                            // A season played in a lower league ends with the text D3: the
                            // player stays in its own league.
                            levelCode = 3;
                            nextMode = 10;
                        }
                        // Every season end starts a new season with 8 matches and no season
                        // wins: after a promotion or a lower-league season its text (nextMode 10)
                        // follows and it is saved at once; after 游戏结束 in the player's own
                        // league case 7 saves it on the way to the main menu.
                        playerRecord[0][2] = 8;
                        playerRecord[0][8] = 0;
                        restoreScores();
                        if (nextMode == 10) {
                            inGame = true;
                            saveGame();
                        }
                    } else {
                        inGame = false;
                        // This leagueState is replaced by 12 below; nextMode already holds 3.
                        leagueState = 3;
                        saveGame();
                    }
                    // The loader (case 12) runs the loading steps from loadStep 2 and then goes to
                    // nextMode: 10 shows the season-end text, 7 the main menu, 3 the player's menu.
                    loadStep = 2;
                    leagueState = 12;
                }
                if (paused && menuOpen) {
                    drawPopupMenu();
                    return;
                }
                break;
            case 7:
                // Saves the profile, frees images, reloads menu data and returns to the main menu.
                saveGame();
                unloadStage();
                unloadPortraitsAlt();
                loadImages();
                leagueState = 0;
                currentScreen = 7;
                return;
            case 8:
                drawInfoPanel();
                if (!paused) {
                    handleKey();
                    return;
                }
                break;
            case 9:
                loadResources();
                leagueState = 5;
                return;
            case 10:
                // The season-end text uses tag D followed by levelCode.
                showTextWithTitle("/word.txt", 5, new StringBuffer().append(levelCode).toString(), font, 3, 228, 293);
                lastPage = pageCount;
                page = 1;
                leagueState = 11;
                return;
            case 11:
                // Pages through the text; any key returns to the profile.
                drawBackdrop(false);
                turnPage();
                drawTextLines(graphics, page, 6, 6);
                if (_b_pushed != 0) {
                    resetTextLayout();
                    leagueState = 3;
                    return;
                }
                break;
            case 12:
                loadStageImagesAlt();
                // Step 6 is skipped here, so case 12 loads steps 2..5 and then jumps to nextMode
                // once loadStep reaches loadStepCount.
                if (loadStep == 6) {
                    loadStep = 7;
                }
                if (loadStep < loadStepCount) {
                    drawLoading(loadStep, loadStepCount);
                    loadStep++;
                }
                if (loadStep == loadStepCount) {
                    leagueState = nextMode;
                    return;
                }
                break;
            case 13:
                drawBackdrop(false);
                if (hasRecords) {
                    String message = "读取中...";
                    graphics.drawString(message, screenWidth / 2 - font.stringWidth(message) / 2,
                            screenHeight / 2 - font.getHeight() - 1, 0);
                    // loadGame fills opponentData row 0, which state 14 copies into playerRecord.
                    loadGame();
                    leagueState = 14;
                } else {
                    String message = "没有记录!";
                    graphics.drawString(message, screenWidth / 2 - font.stringWidth(message) / 2,
                            screenHeight / 2 - font.getHeight() - 1, 0);
                    String hint = "按任意键返回";
                    graphics.drawString(hint, screenWidth / 2 - font.stringWidth(hint) / 2, screenHeight / 2 + 1, 0);
                }
                if (!hasRecords && _b_pushed != 0) {
                    leagueState = 0;
                    return;
                }
                break;
            case 14:
                // Same cleanup as load step 1, then loads images from step 2 and opens the profile
                // menu (nextMode 3).
                drawBackdrop(false);
                releaseTitleImage();
                unloadPortraits();
                unloadStage();
                System.gc();
                cupMode = false;
                leagueMode = true;
                popupState = 1;
                loadStep = 2;
                nextMode = 3;
                // Both profile rows start equal, so no stat can be lowered below its loaded value.
                backupScores();
                if (inGame) {
                    maxMenuIndex = 4;
                    menuSelection = 4;
                } else {
                    maxMenuIndex = 3;
                    menuSelection = 1;
                }
                leagueState = 12;
                return;
            case 15:
                for (int i = 0; i <= screenWidth / 2; i++) {
                    drawImageAt(tileImage, i << 1, 0, 0);
                    drawImageAt(tileImage, i << 1, 160, 0);
                }
                resetView();
                graphics.setClip(0, 0, screenWidth, screenHeight);
                for (int i = 0; i <= 64; i++) {
                    drawImageAt(tileImage, i << 1, 0, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("存储中...", screenWidth / 2 - font.stringWidth("存储中...") / 2,
                        screenHeight / 2 - font.getHeight() / 2, 0);
                // opponentData row 0 takes playerRecord row 1 before saveGame writes playerRecord
                // row 0.
                for (int i = 0; i < opponentData[0].length; i++) {
                    opponentData[0][i] = playerRecord[1][i];
                }
                saveGame();
                // Menu item 2 goes to case 7, which reloads and returns to the title. Any other
                // choice sets currentScreen to 5.
                if (popupIndex == 2) {
                    leagueState = 7;
                    return;
                }
                currentScreen = 5;
                break;
            default:
                break;
        }
    }


	/**
	 * 复制分数到两份记录
	 */
	private static void backupScores() {
		// Row 0 of opponentData is the source; both profile rows become identical.
		for(int i = 0; i < opponentData[0].length; ++i) {
			playerRecord[0][i] = opponentData[0][i];
			playerRecord[1][i] = opponentData[0][i];
		}
	}


	/**
	 * 恢复分数
	 */
	private static void restoreScores() {
		// Copies the live row 0 over row 1, making the current values the new floor for lowering
		// stats.
		for(int i = 0; i < playerRecord[0].length; ++i) {
			playerRecord[1][i] = playerRecord[0][i];
		}
	}

	/**
	 * Clears the season flag and the input block.
	 */
	private static void resetFlags() {
		inGame = false;
		ended = false;
	}


    private static void saveGame() {
    	try {
    		// "Tennis1" holds only the live profile (playerRecord row 0) and two counters,
    		// separate from the "Tennis" progress store; loadGame reads it back into opponentData.
    		RecordStore recordStore = RecordStore.openRecordStore("Tennis1",true);
    		int num = recordStore.getNumRecords(); 
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);   		
    		// Record layout: the 11 profile values, then courtNumber and chosenPlayer, 13 ints or
    		// 52 bytes; loadGame reads them in the same order.
    		for(int i = 0; i < playerRecord[0].length;i++){
    			dos.writeInt(playerRecord[0][i]);
    		}
    		dos.writeInt(courtNumber);
    		dos.writeInt(chosenPlayer);
    		byte[] data = baos.toByteArray();
    		if(num <= 0){
    			recordStore.addRecord(data,0, data.length);
    		} else {
    			// In a store created here the first record added has ID 1, which later saves
    			// overwrite.
    			recordStore.setRecord(1,data, 0,data.length);
    		}
    		baos.close();
    		dos.close();
    		recordStore.closeRecordStore();
    	} catch (Exception e) {
    		System.out.println("asdf");
    		e.printStackTrace();
    	}
    }


    /**
     * Clears the screen to green and reads the league record into opponentData row 0, courtNumber
     * and chosenPlayer, in the order saveGame writes them. A missing record sets hasRecords false;
     * exceptions are printed and ignored.
     */
    private void loadGame() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x187b08);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffd004);
        graphics.setFont(font);
    	try {
    		RecordStore recordStore = RecordStore.openRecordStore("Tennis1",true);
    		int num = recordStore.getNumRecords();
    		if(num > 0) {
    			hasRecords = true;
    			byte[] data = recordStore.getRecord(1);
    			ByteArrayInputStream bais = new ByteArrayInputStream(data);
    			DataInputStream dis = new DataInputStream(bais);    	
    			for(int i = 0;i < opponentData[0].length;i++) {
    				opponentData[0][i] = dis.readInt();
    			}
        		courtNumber = dis.readInt();
        		chosenPlayer = dis.readInt();
        		bais.close();
        		dis.close();
    		} else {    
    			hasRecords = false;
    		}    			
    		recordStore.closeRecordStore();
    	} catch (Exception e) {
    		System.out.println("asdf");
    		e.printStackTrace();
    	} 
    }


    /**
     * Clears the screen to green and reads the cup record: 8 x 4 table values, 8 x 4 stats, then
     * round, courtNumber, selectedRow, chosenPlayer and winCount, 69 ints in all, in
     * saveProgress's order. Row 8 of playerStats is left as it is.
     */
    private void loadProgress() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x187b08);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffd004);
        graphics.setFont(font);
    	try {
    		RecordStore recordStore = RecordStore.openRecordStore("Tennis",true);
    		int num = recordStore.getNumRecords();
    		
    		if(num > 0){
    			hasRecords = true;
    			byte[] data = recordStore.getRecord(1);
    			ByteArrayInputStream bais = new ByteArrayInputStream(data);
    			DataInputStream dis = new DataInputStream(bais);
    			
    			for(int i = 0; i < 8; i++) {
        			for(int j = 0; j < players[i].length; j++) {
        				players[i][j] = dis.readInt();
        			}
    			}
    			for(int i = 0; i < 8; i++) {
        			for(int j = 0; j < playerStats[i].length; j++) {
        				playerStats[i][j] = dis.readInt();
        			}
    			}
    			round = dis.readInt();
        		courtNumber = dis.readInt();
        		selectedRow = dis.readInt();	
        		chosenPlayer = dis.readInt();
        		winCount = dis.readInt();
        		System.out.println("coutnwin读取"+winCount);
        		bais.close();
        		dis.close();
    		}   else {   
    			hasRecords = false;
    		}  		
    		recordStore.closeRecordStore();
    	} catch (Exception e) {
    		System.out.println("asdf");
    		e.printStackTrace();
    	} 
    }


    /**
     * Writes the cup record in the order loadProgress reads it, into record 1 or as a new first
     * record.
     */
    private void saveProgress() {
    	try {
    		RecordStore recordStore = RecordStore.openRecordStore("Tennis",true);
    		
    		int num = recordStore.getNumRecords();

    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);
    		
			// Only the first 8 rows of playerStats are stored; row 8 is never persisted.
			for(int i = 0; i < 8; i++) {
    			for(int j = 0; j < players[i].length; j++) {
    				dos.writeInt(players[i][j]);
    			}
			}
			
    		for(int i = 0;i < 8;i++) {
    			for(int j= 0;j < playerStats[i].length;j++) {
        			dos.writeInt(playerStats[i][j]);
    			}
    		}

    		dos.writeInt(round);
    		dos.writeInt(courtNumber);
    		dos.writeInt(selectedRow);
    		dos.writeInt(chosenPlayer);
    		dos.writeInt(winCount);
    		System.out.println("coutnwin保存"+winCount);
    		byte[] data = baos.toByteArray();
    		if(num <= 0) {
    			recordStore.addRecord(data,0, data.length);
    		} else {
    			recordStore.setRecord(1,data, 0,data.length);
    		}
    		baos.close();
    		dos.close();
    		
    		recordStore.closeRecordStore();
    	} catch (Exception e) {
    		System.out.println("asdf");
    		e.printStackTrace();
    	}
    }


    /**
     * Drops the splash and title images once the title screen is left.
     */
    private void releaseImages() {
        for (int i = 0; i < 4; i++) {
            logoImages[i] = null;
        }
        titleImage = null;
        System.gc();
    }

    /**
     * Draws the five main menu rows from frame pairs, a row pitch of a frame height plus 8 apart
     * from y 100, a red marker beside the selected row and a frame around the screen. The marker
     * for row 1 is at y 102.
     */
    private void drawMainMenu() {

        for (int i = 0; i <= screenWidth / 2; i++) {
            drawImageAt(tileImage, i << 1, 0, 0);
            drawImageAt(tileImage, i << 1, 160, 0);
        }
        int x = screenWidth / 2 - 20;
        int rowPitch = mainMenuFrames[0][3] + 8;
        int y = 100;
        for (int i = 0; i < 5; i++) {
            switch (i) {
            case 0:
                drawFrame(mainMenuImage, mainMenuFrames[0], x, y, 0);
                drawFrame(mainMenuImage, mainMenuFrames[1], (x + 2) + mainMenuFrames[0][2], y, 0);
                break;

            case 1:
                drawFrame(mainMenuImage, mainMenuFrames[0], x, y, 0);
                drawFrame(mainMenuImage, mainMenuFrames[2], (x + 2) + mainMenuFrames[0][2], y, 0);
                break;

            case 2:
                drawFrame(mainMenuImage, mainMenuFrames[3], x, y, 0);
                break;

            case 3:
                drawFrame(mainMenuImage, mainMenuFrames[8], x, y, 0);
                drawFrame(mainMenuImage, mainMenuFrames[9], (x + 2) + mainMenuFrames[8][2], y, 0);
                break;

            case 4:
                drawFrame(mainMenuImage, mainMenuFrames[5], x, y, 0);
                break;

            default:
                break;
            }
            y += rowPitch;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xff0000);
        // The red marker's y follows the menu row pitch, mainMenuFrames[0][3] + 8, the same step added
        // to y per entry.
        graphics.fillArc(screenWidth / 2 - 40, 52 + (mainMenuIndex - 1) * (mainMenuFrames[0][3] + 8) + 50, 8, 8, 0, 360);

        this.drawBox(1, 1, screenWidth - 7, screenHeight - 7);
    }


    /**
     * Draws the four help labels 25 pixels apart from y 92; paint draws the marker at 99, 124, 149
     * and 174, beside each label.
     */
    private void drawHelpMenu() {
        String labels[] = {"游戏简介", "操作说明", "玩法指南", "制作"};

        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i <= screenWidth / 2; i++) {
            drawImageAt(tileImage, i << 1, 0, 0);
            drawImageAt(tileImage, i << 1, 160, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xff0000);
        graphics.setFont(font);

        int x = screenWidth / 2 - font.stringWidth(labels[0]) / 2;
        int y = 100;
        for (int i = 0; i < labels.length; i++) {
            graphics.drawString(labels[i], x, y -8, 20);

            y += 25;
        }
        drawConfirm();
        drawBack();
    }


    private static void turnPage() {
        // Up decreases page down to 1, and down increases it up to lastPage.
        if ((_b_pushed & 4) != 0) {
            page--;
            if (page < 1) {
                page = 1;
            }
        } else if ((_b_pushed & 0x100) != 0) {
            page++;
            if (page > lastPage) {
                page = lastPage;
            }
        }
    }

    /**
     * Tiled background with red text and the default font set up. The useImage argument is not
     * read.
     */
    private void drawBackdrop(boolean useImage) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < screenWidth / 2; i++) {
            drawImageAt(tileImage, i << 1, 0, 0);
            drawImageAt(tileImage, i << 1, 160, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xff0000);
        graphics.setFont(font);
    }

    /**
     * Loads the data every menu uses and sets lineSpacing and character wrapping, which layoutText
     * needs.
     */
    private void loadImages() {
        tileImage = createImage("/bk.png");
        mainMenuImage = createImage("/mainMenu.png");
        mainMenuFrames = loadSidTable(0);
        lineSpacing = font.getHeight() + 3;
        wrapMode = 0;
    }


    /**
     * Frees the title image before the large loads.
     */
    private void releaseTitleImage() {
        titleImage = null;
        System.gc();
    }


    @SuppressWarnings("unused")
	private void releaseAll() {
        titleImage = null;
        courtSheet.release();
        for (int i = 0; i < cupPlayerCount; i++) {
            portraits[i] = null;
        }

        mainMenuImage = null;
        nameImage = null;
        statLabelImage = null; 
        numberImage = null;
        netImage = null;
        System.gc();
    }

	/**
	 * Drops the current text and its line and page arrays; the next showText builds a new layout.
	 */
	private void resetTextLayout() {
		textLength = 0;
		text = null;
		lineStarts = null;
		lineBreaks = null;
		scrollOffset = -1;
	}

	
	/**
	 * Draws one page of the laid-out text. lineBreaks[page - 1] is the page's first line
	 * (1-based); its last line is one before the next page's first line, or lineCount on the last
	 * page. The do-while draws at least one line. Mode 3 centres each line in lineWidth from x 6,
	 * mode 4 scrolls every line upward one pixel per call, and other modes left-align. The x
	 * argument is not read.
	 */
	private void drawTextLines(Graphics graphics, int page, int x, int y) {
		int bottom = 0;
		int lineY = y;
		final int left = 6;
		final char[] text = this.text;
		int line = lineBreaks[page - 1];
		int lastLine = (page < pageCount) ? (lineBreaks[page] - 1) : lineCount;
		final Font font = graphics.getFont();
		switch (alignment) { 
		case 3:
			do {
				final int start = lineStarts[line - 1];
				final int end = lineEnds[line - 1];
				if (end - start != 0) {
					graphics.drawChars(text, start, end - start, left + (lineWidth - font.charsWidth(text,
							start, end - start)) / 2, lineY, Graphics.LEFT | Graphics.TOP);
				}
				lineY += lineSpacing;
			} while (line++ < lastLine);
			break;
		case 4:
			// 居中滚动显示
			line = lineBreaks[0];
			lastLine = lineCount;
			bottom = y + textBoxHeight;
			// The scroll grows by 1 each call and restarts at one line pitch once the text has
			// passed through the box.
			if (scrollOffset >= 0 && scrollOffset <= textTotalHeight
					+ textBoxHeight)
				++scrollOffset;
			else
				scrollOffset = lineSpacing;
			lineY = (bottom - scrollOffset);
			graphics.setClip(left, y, lineWidth, textBoxHeight);
			do {
				final int start = lineStarts[line - 1];
				final int end = lineEnds[line - 1];
				if (end - start != 0 && lineY > y - lineSpacing && lineY < bottom)
					graphics.drawChars(text, start, end - start, left + (lineWidth - font
							.charsWidth(text, start, end - start)) / 2, lineY, Graphics.LEFT
							| Graphics.TOP);
				lineY += lineSpacing;
			} while (line++ < lastLine);
			break;
		default:
			do {
				final int start = lineStarts[line - 1];
				final int end = lineEnds[line - 1];
				if (end - start != 0)
					graphics.drawChars(text, start, end - start, left, lineY, Graphics.LEFT | Graphics.TOP);
				lineY += lineSpacing;
			} while (line++ < lastLine);
			break;
		}
	
	}


	/**
	 * 对文字进行布局编排
	 * 
	 * @param font
	 *            文字的字体
	 * @param mode
	 *            对齐方式，3为居中，4为居中滚动，其它为左对齐
	 * @param width
	 *            文本的区域宽度
	 * @param height
	 *            文本的区域高度
	 */
	private void layoutText(Font font, int mode, int width, int height) {
		if (text == null) {
			throw new NullPointerException();
		} 
		lineWidth = width;
		textBoxHeight = height;
		final char[] text = this.text;
		alignment = mode;
		int[] starts = new int[100];
		int[] ends = new int[100];
		int[] pageStarts = new int[30];
		int[] paraStarts = new int[100];
		int lines = 0;
		int pages = 0;
		int paras = 0;
		int usedWidth = 0;
		int usedHeight = height; // 当前页已用高度
		final int length = textLength;
		boolean paraBreak = false; // 当前行是否以转义符结束
		boolean newPara = true;
		if (wrapMode == 0) {
			int x = 0;
			for (; x < length; )
			{
				starts[lines++] = x;
				if (usedHeight >= height) {
					pageStarts[pages++] = lines;
					usedHeight = (lineSpacing - 3);
					if (newPara) {
						paraStarts[paras++] = pages;
						newPara = false;
					}
				}
				// Character mode adds characters while the running width stays below width; a
				// backslash escape ends the line early.
				for (int w = font.charWidth(text[x]); w < width && x < length; w += font.charWidth(text[(x < length ? x
						: (length - 1))])) {
					char c = text[x++];
					if (c == 92) { // 转义字符
						c = text[x];
						if (c == escapeChars[0]) {
							paraBreak = true; // 只换行
							++x;
							break;
						}
						if (c == escapeChars[1]) { // 换页
							paraBreak = true; 
							++x;
							usedHeight = height;
							newPara = true;
							break;
						}
					}
				}
				// End indices are exclusive; after an escape x has moved past both escape
				// characters, so x - 2 ends the line before the backslash.
				ends[lines - 1] = (paraBreak ? (x - 2) : x);
				paraBreak = false;
				usedHeight += lineSpacing;
			}
		} else {
			int x = 0;
			int lineStart = 0;
			int lineEnd = 0;
			int wordWidth = 0;
			for (; x < length;) {
				starts[lines++] = lineStart;
				if (usedHeight >= height) { 
					pageStarts[pages++] = lines;
					usedHeight = (lineSpacing - 3);
					if (newPara) { 
						paraStarts[paras++] = pages;
						newPara = false;
					}
				}
				for (; x < length;) {
					char c = text[x++];
					if (c == 92) { // 转义字符
						c = text[x];
						if (c == escapeChars[0]) {
							++x;
							paraBreak = true; // 只换行
							lineStart = x; // 下一行开头=换行符后一字符
							lineEnd = x - 2; // 本行结尾=换行符前一字符
							usedWidth = wordWidth;
							wordWidth = 0;
							break;
						}
						if (c == escapeChars[1]) { // 换页
							++x;
							usedHeight = height;
							paraBreak = true;
							newPara = true;
							lineStart = x;
							lineEnd = x - 2;
							usedWidth = wordWidth;
							wordWidth = 0;
							break;
						}
					} else if (c == 32 || x >= length) {
						// Word mode: at a space or the end of the text, a word that would overflow
						// the line moves to the next line by stepping x back.
						if (usedWidth + wordWidth > width) {
							usedWidth = wordWidth;
							wordWidth = 0;
							--x;
							break;
						}
						usedWidth += wordWidth;
						wordWidth = 0;
						lineStart = x;
						lineEnd = x - 1;
					}
					wordWidth += font.charWidth(text[(x < length ? x : (length - 1))]);
				}
				if (x >= length && paraBreak == false)
					lineEnd = length;
				paraBreak = false;
				ends[lines - 1] = lineEnd;
				usedHeight += lineSpacing;
			}
		}
		lineStarts = new int[lines];
		System.arraycopy(starts, 0, lineStarts, 0, lines);
		lineEnds = new int[lines];
		System.arraycopy(ends, 0, lineEnds, 0, lines);
		lineBreaks = new int[pages];
		System.arraycopy(pageStarts, 0, lineBreaks, 0, pages);
		paragraphBreaks = new int[paras];
		System.arraycopy(paraStarts, 0, paragraphBreaks, 0, paras);
		lineCount = lines;
		pageCount = pages;
		// Total height for the scroll mode, with 10 pixels of margin.
		textTotalHeight = lines * lineSpacing + 10;
	}


	/**
	 * 读取并排版文字
	 */
	private void showText(String path, int section, Font font, int x, int y,
			int height) {
		loadText(path, section, null);
		layoutText(font, 3, 228, 293);//边框长
	}


	/**
	 * 读取带标头的文字并排版
	 */
	private void showTextWithTitle(String path, int section, String info, Font font,
			int x, int y, int height) {
		// Always reads section 5, whose tag is D followed by info; the layout height comes from
		// height.
		loadText(path, 5, info);
		layoutText(font, 3, 228, height);//228为边框长
	}


	/**
	 * 读取文字信息
	 */
	private void loadText(String path, int section, String title) {
		// Reads one section of a 16-bit little-endian text file. Only closing tags are examined:
		// the first whose name matches the tag starts the section and the next one ends it. Line
		// feeds and carriage returns are skipped, at most 1024 characters are kept, and the result
		// replaces text and textLength. Example: "</S>" yields 'S' and '>', two characters, and
		// one less matches a tag of length 1.
		try {
			DataInputStream dis = new DataInputStream("a".getClass()
					.getResourceAsStream(path));
			int tagLength = textTable[section].length; // 读取标签长度
			char[] tag;
			if (section == 5) {
				tag = new char[tagLength += title.length()]; // 加上标头信息
				System.arraycopy(textTable[section], 0, tag, 0, tagLength
						- title.length());
				System.arraycopy(title.toCharArray(), 0, tag, tagLength
						- title.length(), title.length());
			} else {
				tag = new char[tagLength];
				System.arraycopy(textTable[section], 0, tag, 0, tagLength);
			}
			char[] tagBuffer = new char[10];
			char[] content = new char[1024];
			int tagRead = 0;
			int count = 0;
			int inSection = 0;
			int sectionEnd = 0;
			boolean hasContent = false;
			// The first 16-bit unit of the file is skipped.
			readChar(dis); // 跳过第一个字符
			try {
				while (true) {
					char ch;
					if (((ch = readChar(dis)) != 10) && (ch != 13)) {
						if (ch == 60) {
							if ((ch = readChar(dis)) == 47) {
								do {
									tagBuffer[tagRead++] = readChar(dis);
								} while (tagBuffer[tagRead - 1] != 62);
								// The count includes the closing '>', so one is taken off before
								// comparing with the tag length.
								if (--tagRead == tagLength) {
									for (int i = 0; i < tagRead; ++i) {
										if (tagBuffer[i] != tag[i]) {
											tagRead = 0;
											break;
										}
									}
									if (tagRead != 0) {
										if (inSection != 0) {
											sectionEnd = 1;
										} else {
											inSection = 1;
										}
									}
								}
								tagRead = 0;
							}
						} else if (inSection != 0) {
							hasContent = true;
						}
						if (inSection != 0 && hasContent) {
							if (sectionEnd != 0) {
								break;
							}
							content[count++] = ch;
						}
					}
				}
			} catch (EOFException e) {
				;
			}
			dis.close();
			text = null;
			textLength = count;
			text = new char[textLength];
			System.arraycopy(content, 0, text, 0, textLength);

			System.gc();
		} catch (IOException e) {
			// Any other read failure is reported as IllegalArgumentException.
			throw new IllegalArgumentException();
		}
	}
 

	/**
	 * 返回读入流中文字的下一个Unicode值
	 */
	private static char readChar(DataInputStream dis) throws IOException {
		// Reads one 16-bit unit, low byte first. Either byte missing means end of file, signalled
		// by EOFException, which loadText uses to stop reading.
		int low = dis.read();
		int high = dis.read();
		if ((low | high) < 0) {
			throw new EOFException();
		}
		return (char) ((high << 8) + low);
	}
}

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {
    private boolean running = true;
    private boolean ready;
    private boolean paused = false;
    private static int keyCode;
    private static int keyState;
    private static int lastKeyState;
    private static int gameState;
    private static int subState = 0;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    private static int menuState;
    private Image[] images = new Image[4];
    private SpriteSheet buffer = new SpriteSheet((byte) 0);
    private int offsetX;
    private int offsetY;
    private int screenWidth = 240;
    private int screenHeight = 320;
    private Player music;
    private Animation actionA;
    private Animation actionB;
    private static int[] boardBounds = {80, 42, 55, 43, 16, 145, 70};
    private static int[][] entities = new int[4][3];
    private static int[][] actors = new int[2][10];
    private static Image cardImage;
    private static Image buttonImages;
    private static Image tileImage;
    private short[][] cardFrames;
    private short[][] buttonFrames;
    // Ball position and trajectory values are 20-bit fixed point
    private static long ballXFixed;
    private static long ballYFixed;
    private static long coeffA;
    private static long ratioNumerator;
    private static long diffVel;
    private static long baseHeight;
    private static long baseOffset;
    private static long anchorOffset;
    private static int delay;
    private static int frameDelay = 10;
    private static int groundHeight = 48;
    private static int cooldown;
    private static int[][] textIndexes = new int[2][3];
    private static boolean canHit;
    private static boolean phaseStarted;
    private static boolean attackFlag;
    private static int busy;
    private static int activeIndex;
    private static int phase;
    private static int[] hitOutcome = new int[2];
    private static int[] shotType = new int[2];
    private static boolean ended;
    private static long elapsedTime;
    // [0] target position, [1] step per frame, [2] current position (fixed point)
    private static int[][] tabScores = new int[3][2];
    private static int[] textPositions = {boardBounds[1] * 6 / 10, boardBounds[0] * 9 / 10};
    private static int textIndex;
    private static boolean useAltLayout = false;
    private static int[][] lastPosition = new int[2][2];
    private static int[][] actionTimer = new int[2][2];
    private static boolean pendingReset;
    private static boolean resumeAvailable;
    private static int[][] statScores = new int[8][4];
    private static int resultPage = 1;
    private static int menuIndex = 1;
    private static int opponentCard;
    private static int[] menuOffsets = new int[10];
    private static boolean showingHelp;
    private static int markerRow;

    /**
     * Moves player actor 0 for the current key bit and starts shots. Nothing happens once ended is
     * set. Every path finishes with clampState(0).
     */
    private void update_input(int actor) {
        if (ended) {
            return;
        }
        switch (keyState) {
            case 64: {
                actors[0][0] += actors[0][4];
                // While canHit holds, phase decides which half of the row range the active player
                // may move in: phase 1 allows -boardBounds[1]..0 and any other phase allows
                // 0..boardBounds[1].
                if (canHit && activeIndex == 0) {
                    switch (phase) {
                        case 1: {
                            if (actors[0][0] > 0) {
                                actors[0][0] = 0;
                            }
                            break;
                        }
                        default: {
                            if (actors[0][0] > boardBounds[1]) {
                                actors[0][0] = boardBounds[1];
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 256: {
                if (!canHit) {
                    actors[0][1] += actors[0][4];
                    // Moving toward the far side sets the opponent row negative and moving back
                    // keeps the player's row positive, so the two actors stay on opposite sides of
                    // row 0.
                    if (activeIndex == 0) {
                        if (actors[1][1] >= 0) {
                            actors[1][1] = -1;
                        }
                    }
                }
                break;
            }
            case 16: {
                actors[0][0] -= actors[0][4];
                if (canHit && activeIndex == 0) {
                    switch (phase) {
                        case 1: {
                            if (actors[0][0] < -boardBounds[1]) {
                                actors[0][0] = -boardBounds[1];
                            }
                            break;
                        }
                        default: {
                            if (actors[0][0] < 0) {
                                actors[0][0] = 0;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                if (!canHit) {
                    actors[0][1] -= actors[0][4];
                    if (activeIndex == 0) {
                        if (actors[0][1] <= 0) {
                            actors[0][1] = 1;
                        }
                    }
                }
                break;
            }
            case 8: {
                if (!canHit) {
                    // A shot type and a random spread of up to a third of actors[0][6] are set
                    // only when no action is running and no reset is pending; cooldown is set
                    // either way.
                    if (actionTimer[0][0] == 0) {
                        if (pendingReset == false) {
                            shotType[0] = 4;
                            elapsedTime = randomInt(-actors[0][6] / 3, actors[0][6] / 3);
                        }
                    }
                    cooldown = 8;
                }
                break;
            }
            case 32: {
                // With canHit the key ends the input phase and, for the active player, serves. The
                // ball starts 2 columns right of the player at height 12, and delay is drawn from
                // 90..100 percent of actors[0][2].
                if (canHit) {
                    ended = true;
                    pendingReset = true;
                    actionTimer[0][0] = 1;
                    if (activeIndex == 0) {
                        attackFlag = true;
                        delay = randomInt(actors[0][2] * 9 / 10, actors[0][2]);
                        entities[0][0] = actors[0][0] + 2;
                        entities[0][1] = actors[0][1];
                        entities[0][2] = 12;
                    }
                } else {
                    if (actionTimer[0][0] == 0) {
                        if (pendingReset == false) {
                            shotType[0] = 1;
                            elapsedTime = randomInt(-actors[0][6] / 3, actors[0][6] / 3);
                        }
                    }
                    cooldown = 8;
                }
                break;
            }
            default:
                break;
        }
        clampState(0);
    }

    /**
     * Picks a directional shot for actor 0 only when busy is 0 and the ball entity's row lies
     * within the player's reach; prepareShot runs after any key.
     */
    private void update_attack(int actor) {
        if (busy == 0) {
            switch (keyState) {
                case 64: {
                    if (inSignedRange(entities[0][1], 0, Math.abs(actors[0][1]))) {
                        // The sign comes from the player's side and the ball's row direction; the
                        // magnitude is drawn from two-thirds to all of actors[0][6].
                        // entities[2][1] must be non-zero or the division fails.
                        elapsedTime = -sideSign(0) * -entities[2][1]
                                / Math.abs(entities[2][1])
                                * randomInt((actors[0][6] << 1) / 3, actors[0][6]);
                    }
                    break;
                }
                case 256: {
                    if (inSignedRange(entities[0][1], 0, Math.abs(actors[0][1]))) {
                        shotType[0] = 3;
                    }
                    break;
                }
                case 16: {
                    if (inSignedRange(entities[0][1], 0, Math.abs(actors[0][1]))) {
                        elapsedTime = -sideSign(0) * -entities[2][1]
                                / Math.abs(entities[2][1])
                                * randomInt((actors[0][6] << 1) / 3, actors[0][6]);
                    }
                    break;
                }
                case 4: {
                    if (inSignedRange(entities[0][1], 0, Math.abs(actors[0][1]))) {
                        shotType[0] = 2;
                    }
                    break;
                }
                default:
                    break;
            }
            prepareShot(0);
        }
    }

    private static void updateTargetPosition() {
        // While delay is above 6 the opponent keeps its current row; close to the end it only
        // keeps it inside the 20..50 band, otherwise it steps 3 to 5 units toward its own side.
        if (delay > 6) {
            tabScores[0][1] = actors[1][1];
        } else if (inSignedRange(actors[1][1], 20, 50)) {
            tabScores[0][1] = actors[1][1];
        } else {
            tabScores[0][1] = actors[1][1] - sideSign(1) * randomInt(3, 5);
        }
        // With no horizontal ratio the target column is taken straight from the ball entity's
        // current column.
        if (ratioNumerator == 0L) {
            tabScores[0][0] = entities[2][0];
        } else {
            // Maps the target row back to a column along the ball's line: x = (y - anchorOffset) *
            // ratioNumerator / diffVel, all in 20-bit fixed point. A zero ratioNumerator is
            // handled above so the line is never used when it has no slope term.
            long targetX = ((tabScores[0][1] << 20) - anchorOffset) * ratioNumerator / diffVel;
            tabScores[0][0] = (int) (targetX >> 20);
        }
        // A target within half a step (plus one unit) of the actor in both axes collapses onto the
        // actor's own position, so the movement code never has to step a sub-step distance.
        if (isBetween(tabScores[0][1], actors[1][1] - actors[1][4] / 2 - 1,
                actors[1][1] + actors[1][4] / 2 + 1)
                && isBetween(tabScores[0][0], actors[1][0] - actors[1][4] / 2 - 1,
                        actors[1][0] + actors[1][4] / 2 + 1)) {
            tabScores[0][0] = actors[1][0];
            tabScores[0][1] = actors[1][1];
        }
        // Clearing useAltLayout ends target selection until the actor reaches this target.
        useAltLayout = false;
    }

    /**
     * Moves actor 1 along a straight line to tabScores[0]. When useAltLayout is set a new target
     * is chosen by textIndex and a fixed-point step vector is computed; every call then advances
     * the 20-bit position in tabScores[2] and derives the integer position from it.
     */
    private void updateTargetMovement() {
        if (useAltLayout) {
            switch (textIndex) {
                case 0: {
                    tabScores[0][0] = randomInt(-textPositions[0], textPositions[0]);
                    if (randomInt(1, 100) <= actors[1][9]) {
                        tabScores[0][1] = sideSign(1) * randomInt(20, 50);
                    } else {
                        tabScores[0][1] = sideSign(1) * randomInt(50, textPositions[1]);
                    }
                    useAltLayout = false;
                    break;
                }
                case 1: {
                    updateTargetPosition();
                    break;
                }
                case 2: {
                    // Case 2 stays near the current row only while the actor is inside the playing
                    // band; otherwise it falls back to a random target (case 0) on the next pass.
                    if (inSignedRange(actors[1][1], 20, textPositions[1])
                            && isBetween(actors[1][0], -textPositions[0], textPositions[0])) {
                        tabScores[0][0] = actors[1][0];
                        tabScores[0][1] = actors[1][1] + randomInt(-2, 2);
                        // Keeps the target row at least 20 away from the centre line; a negative
                        // row below 20 in magnitude is also replaced by a positive 20.
                        if (Math.abs(tabScores[0][1]) < 20) {
                            tabScores[0][1] = 20;
                        }
                        useAltLayout = false;
                    } else {
                        textIndex = 0;
                        useAltLayout = true;
                    }
                    break;
                }
                case 3: {
                    tabScores[0][0] = actors[0][0];
                    tabScores[0][1] = actors[1][1];
                    useAltLayout = false;
                    break;
                }
                case 4: {
                    tabScores[0][0] = actors[1][0];
                    tabScores[0][1] = actors[1][1];
                    useAltLayout = false;
                    break;
                }
                case 5: {
                    // randomInt(0, 60) is shifted into 20-bit fixed point before the square-root
                    // solve.
                    long time = randomInt(0, 60) << 20;
                    // Solves the trajectory for the row at which the ball reaches the chosen
                    // height: y = side * sqrt((t - baseHeight) / coeffA) + baseOffset. The
                    // subtraction binds before the shift, so (time - baseHeight) is shifted by 20
                    // again to keep the quotient in fixed point after dividing by coeffA.
                    long targetY = sideSign(1) * sqrtFixed((time - baseHeight << 20) / coeffA)
                            + baseOffset;
                    long targetX = (targetY - anchorOffset) * ratioNumerator / diffVel;
                    tabScores[0][0] = (int) (targetX >> 20);
                    tabScores[0][1] = (int) (targetY >> 20);
                    useAltLayout = false;
                    break;
                }
                case 6: {
                    tabScores[0][0] = entities[2][0];
                    tabScores[0][1] = entities[2][1];
                    useAltLayout = false;
                    break;
                }
                default:
                    break;
            }
            // Case 1 is evaluated a second time here, so the target reflects any values changed
            // during the switch.
            if (textIndex == 1) {
                updateTargetPosition();
            }
            // The target is clamped before the step is built so the step vector points at a
            // reachable spot.
            clampState(1);
            // Step towards the target at the actor's speed
            long dx = tabScores[0][0] - actors[1][0] << 20;
            long dy = tabScores[0][1] - actors[1][1] << 20;
            // Distance comes from squared 20-bit values shifted back down once, so it stays in
            // 20-bit fixed point. Example: dx = 3 << 20 and dy = 4 << 20 give a distance of 5 <<
            // 20. A zero distance, when the actor already stands on the target, divides by zero
            // below.
            long distance = sqrtFixed((dx * dx >> 20) + (dy * dy >> 20));
            // Scales the unit direction by the actor speed in actors[1][4]. With speed 2 and the
            // 3-4-5 example, the step is 1.2 and 1.6 units per frame in fixed point.
            long stepX = (actors[1][4] << 20) * dx / distance;
            long stepY = (actors[1][4] << 20) * dy / distance;
            tabScores[1][0] = (int) stepX;
            tabScores[1][1] = (int) stepY;
        }
        // Position is accumulated in fixed point so fractional steps are not lost; only the
        // integer part is written back to actors[1].
        tabScores[2][0] += tabScores[1][0];
        tabScores[2][1] += tabScores[1][1];
        actors[1][0] = tabScores[2][0] >> 20;
        actors[1][1] = tabScores[2][1] >> 20;
        // Arrival uses the same half-step tolerance as target selection; the actor snaps exactly
        // onto the target and the next target kind is queued through textIndex.
        if (isBetween(actors[1][1], tabScores[0][1] - actors[1][4] / 2 - 1,
                tabScores[0][1] + actors[1][4] / 2 + 1)
                && isBetween(actors[1][0], tabScores[0][0] - actors[1][4] / 2 - 1,
                        tabScores[0][0] + actors[1][4] / 2 + 1)) {
            actors[1][1] = tabScores[0][1];
            actors[1][0] = tabScores[0][0];
            switch (textIndex) {
                case 0: {
                    textIndex = 3;
                    useAltLayout = true;
                    break;
                }
                case 1: {
                    textIndex = 4;
                    useAltLayout = true;
                    break;
                }
                case 2: {
                    textIndex = 3;
                    useAltLayout = true;
                    break;
                }
                case 3: {
                    textIndex = 4;
                    useAltLayout = true;
                    break;
                }
                case 5: {
                    textIndex = 4;
                    useAltLayout = true;
                    break;
                }
                case 6: {
                    textIndex = 4;
                    useAltLayout = true;
                    break;
                }
                default:
                    break;
            }
        }
        clampState(1);
    }

    /**
     * Draws the active actor's serve animation. On the last cell the actor returns to idle
     * sequence 10 and its action timers are reset.
     */
    private void drawCursor() {
        setPosition(actors[activeIndex][0], actors[activeIndex][1]);
        actionA.setSequence(0);
        if (entities[0][2] > groundHeight || frameDelay >= 0) {
            actionA.cellIndex = 1;
        }
        actionA.render((int) (ballXFixed >> 20) + 120 - offsetX,
                (int) (ballYFixed >> 20) + 160
                        + (30 * actors[activeIndex][1] / boardBounds[5]) - offsetY,
                graphics);
        if (actionA.cellIndex == (actionA.frames[0].length) - 1) {
            actionA.setSequence(10);
            phaseStarted = false;
            pendingReset = true;
            actionTimer[activeIndex][0] = 0;
            actionTimer[activeIndex][1] = 0;
        }
    }

    /**
     * Draws a moving or idle sprite according to the direction of travel since the previous frame.
     * lastPosition is updated afterwards, so it must run once per actor per frame.
     */
    private void drawSideAction(int actor, int side) {
        try {
            setPosition(actors[actor][0], actors[actor][1]);
            switch (side) {
                case 1: {
                    if (actors[actor][0] < lastPosition[actor][0]) {
                        actionA.setSequence(2);
                    } else if (actors[actor][0] > lastPosition[actor][0]) {
                        actionA.setSequence(3);
                    } else if (actors[actor][1] > lastPosition[actor][1]) {
                        actionA.setSequence(4);
                    } else if (actors[actor][1] < lastPosition[actor][1]) {
                        actionA.setSequence(4);
                    } else if (phaseStarted == true) {
                        actionA.setSequence(0);
                        actionA.cellIndex = 0;
                    } else {
                        actionA.setSequence(10);
                    }
                    actionA.render(
                            (int) (ballXFixed >> 20) + 120 - offsetX,
                            (int) (ballYFixed >> 20) + 160
                                    + (30 * actors[activeIndex][1] / boardBounds[5])
                                    - offsetY, graphics);
                    break;
                }
                case 2: {
                    if (actors[actor][0] < lastPosition[actor][0]) {
                        actionB.setSequence(4);
                    } else if (actors[actor][0] > lastPosition[actor][0]) {
                        actionB.setSequence(3);
                    } else if (actors[actor][1] > lastPosition[actor][1]) {
                        actionB.setSequence(5);
                    } else if (actors[actor][1] < lastPosition[actor][1]) {
                        actionB.setSequence(6);
                    } else {
                        actionB.setSequence(11);
                    }
                    actionB.render(
                            (int) (ballXFixed >> 20) + 120 - offsetX,
                            (int) (ballYFixed >> 20) + 160 - offsetY, graphics);
                    break;
                }
                default:
                    break;
            }
            lastPosition[actor][0] = actors[actor][0];
            lastPosition[actor][1] = actors[actor][1];
        } catch (Exception exception) {
        }
    }

    /**
     * Chooses a hit animation from hitOutcome and the ball's column relative to the actor. This
     * happens only once per action, guarded by actionTimer[actor][1], and hitOutcome is consumed.
     * Both timers clear when the last cell is drawn.
     */
    private void drawMenuSelection(int actor, int side) {
        try {
            setPosition(actors[actor][0], actors[actor][1]);
            switch (side) {
                case 1: {
                    if (actionTimer[actor][1] == 0) {
                        switch (hitOutcome[actor]) {
                            case 1: {
                                // These checks run in sequence, so a later match overrides an
                                // earlier one; the ball being 1 left of the actor or further right
                                // ends as sequence 5.
                                if (entities[0][0] <= actors[actor][0] - 3) {
                                    actionA.setSequence(1);
                                }
                                if (entities[0][0] > actors[actor][0] - 3
                                        && entities[0][0] < actors[actor][0] + 2) {
                                    actionA.setSequence(11);
                                }
                                if (entities[0][0] >= actors[actor][0] - 1) {
                                    actionA.setSequence(5);
                                }
                                if (shotType[actor] == 5) {
                                    actionA.setSequence(8);
                                }
                                break;
                            }
                            case 2: {
                                if (entities[0][2] <= 33) {
                                    if (entities[0][0] < actors[actor][0]) {
                                        actionA.setSequence(6);
                                    }
                                    if (entities[0][0] > actors[actor][0]) {
                                        actionA.setSequence(7);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                if (entities[0][2] <= 33) {
                                    if (entities[0][0] < actors[actor][0]) {
                                        actionA.setSequence(6);
                                    }
                                    if (entities[0][0] > actors[actor][0]) {
                                        actionA.setSequence(7);
                                    }
                                }
                                break;
                            }
                            default: {
                                actionA.setSequence(8);
                                break;
                            }
                        }
                        actionTimer[actor][1] = 1;
                        hitOutcome[actor] = 0;
                    }
                    actionA.render(
                            (int) (ballXFixed >> 20) + 120 - offsetX,
                            (int) (ballYFixed >> 20) + 160
                                    + (30 * actors[activeIndex][1] / boardBounds[5])
                                    - offsetY, graphics);
                    if (actionA.cellIndex == (actionA.frames[actionA.frameIndex].length) - 1) {
                        actionTimer[actor][0] = 0;
                        actionTimer[actor][1] = 0;
                    }
                    break;
                }
                case 2: {
                    if (actionTimer[actor][1] == 0) {
                        switch (hitOutcome[actor]) {
                            case 1: {
                                if (entities[0][0] <= actors[actor][0] + 1) {
                                    actionB.setSequence(0);
                                }
                                if (entities[0][0] > actors[actor][0] + 1) {
                                    actionB.setSequence(1);
                                }
                                if (shotType[actor] == 5) {
                                    actionB.setSequence(2);
                                }
                                break;
                            }
                            case 2: {
                                if (entities[0][2] <= 33) {
                                    if (entities[0][0] <= actors[actor][0]) {
                                        actionB.setSequence(7);
                                    }
                                    if (entities[0][0] > actors[actor][0]) {
                                        actionB.setSequence(8);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                if (entities[0][2] <= 33) {
                                    if (entities[0][0] < actors[actor][0]) {
                                        actionB.setSequence(7);
                                    }
                                    if (entities[0][0] > actors[actor][0]) {
                                        actionB.setSequence(8);
                                    }
                                }
                                break;
                            }
                            default: {
                                actionB.setSequence(0);
                                break;
                            }
                        }
                        actionTimer[actor][1] = 1;
                        hitOutcome[actor] = 0;
                    }
                    actionB.render(
                            (int) (ballXFixed >> 20) + 120 - offsetX,
                            (int) (ballYFixed >> 20) + 160 - offsetY, graphics);
                    if (actionB.cellIndex == (actionB.frames[actionB.frameIndex].length) - 1) {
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
     * outside the scores. Card numbers are 1-based and index cardFrames[card - 1]; 0 is not a
     * valid card.
     */
    private void drawCard(int leftCard, int rightCard, int leftScore, int rightScore, int x, int y) {
        drawFrame(buttonImages, buttonFrames[10],
                x - buttonFrames[10][2] / 2, y, 0);
        drawFrame(buttonImages,
                buttonFrames[leftScore],
                x
                        - buttonFrames[10][2] / 2
                        - 3
                        - buttonFrames[0][2], y
                        - buttonFrames[0][3] / 2, 0);
        drawFrame(buttonImages,
                buttonFrames[rightScore], x
                        + buttonFrames[10][2] / 2
                        + 3, y
                        - buttonFrames[0][3] / 2, 0);
        drawFrame(cardImage,
                cardFrames[leftCard - 1],
                x
                        - buttonFrames[10][2] / 2
                        - 3
                        - buttonFrames[0][2]
                        - cardFrames[leftCard - 1][2]
                        - 1, y
                        - buttonFrames[0][3] / 2, 0);
        if (resumeAvailable) {
            drawFrame(cardImage, cardFrames[rightCard - 1], x
                    + buttonFrames[10][2] / 2 + 3
                    + buttonFrames[0][2] + 1, y
                    - buttonFrames[0][3] / 2, 0);
        }
        if (showingHelp) {
            graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
            graphics.setColor(16711680);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.drawString(
                    "选手",
                    offsetX + x + buttonFrames[10][2] / 2 + 3
                            + buttonFrames[0][2] + 1, offsetY + y
                            - buttonFrames[0][3] / 2, 0);
        }
    }

    /**
     * Draws the results screen. Pages 1 to 3 show three pairings of slots 2..8, pages 4 and 5 show
     * slot 1 against opponentCard.
     */
    private void drawResults() {
        drawBackground();
        fillScreen(graphics, 0, 0, 0);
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
            // statScores[k][1] gives the slot (1..8) and [0] the entry. An empty slot stays 0,
            // which is not valid as a card number in drawCard.
            if (statScores[k][1] == 1) {
                slot1 = statScores[k][0];
            }
            if (statScores[k][1] == 2) {
                slot2 = statScores[k][0];
            }
            if (statScores[k][1] == 3) {
                slot3 = statScores[k][0];
            }
            if (statScores[k][1] == 4) {
                slot4 = statScores[k][0];
            }
            if (statScores[k][1] == 5) {
                slot5 = statScores[k][0];
            }
            if (statScores[k][1] == 6) {
                slot6 = statScores[k][0];
            }
            if (statScores[k][1] == 7) {
                slot7 = statScores[k][0];
            }
            if (statScores[k][1] == 8) {
                slot8 = statScores[k][0];
            }
        }
        switch (resultPage) {
            case 1:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("其余场次", slot1 + screenWidth / 2,
                        slot2 + screenHeight / 2 - 60 + 5 - 10, 33);
                drawCard(slot3, slot4, menuOffsets[3], menuOffsets[4], screenWidth / 2, screenHeight / 2 - 20 - 10);
                drawCard(slot5, slot6, menuOffsets[5], menuOffsets[6], screenWidth / 2, screenHeight / 2 + 19 - 10);
                drawCard(slot7, slot8, menuOffsets[7], menuOffsets[8], screenWidth / 2, screenHeight / 2 + 59 - 10);
                break;
            case 2:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("其余场次", slot1 + screenWidth / 2,
                        slot3 + screenHeight / 2 - 60 + 5 - 10, 33);
                drawCard(slot2, slot4, menuOffsets[2], menuOffsets[4], screenWidth / 2, screenHeight / 2 - 20 - 10);
                drawCard(slot5, slot7, menuOffsets[5], menuOffsets[7], screenWidth / 2, screenHeight / 2 + 19 - 10);
                drawCard(slot6, slot8, menuOffsets[6], menuOffsets[8], screenWidth / 2, screenHeight / 2 + 59 - 10);
                break;
            case 3:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("其余场次", slot1 + screenWidth / 2,
                        slot4 + screenHeight / 2 - 60 + 5 - 10, 33);
                drawCard(slot2, slot3, menuOffsets[2], menuOffsets[3], screenWidth / 2, screenHeight / 2 - 20 - 10);
                drawCard(slot5, slot8, menuOffsets[5], menuOffsets[8], screenWidth / 2, screenHeight / 2 + 19 - 10);
                drawCard(slot6, slot7, menuOffsets[6], menuOffsets[7], screenWidth / 2, screenHeight / 2 + 59 - 10);
                break;
            case 4:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                drawCard(slot1, opponentCard, textIndexes[0][1], textIndexes[1][1], screenWidth / 2, screenHeight / 2 - 20);
                break;
            case 5:
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.fillArc(28, screenHeight / 2 - 2, 6, 6, 0, 360);
                drawCard(slot1, opponentCard, textIndexes[0][1], textIndexes[1][1], screenWidth / 2, screenHeight / 2);
                break;
            default:
                break;
        }
        if (resultPage <= 3) {
            drawBox(screenWidth / 2 - 75, screenHeight / 2 - 80 - 10, 150, 160);
            drawSeparator(screenWidth / 2 - 73, screenHeight / 2 - 10, 150);
            drawSeparator(screenWidth / 2 - 73, screenHeight / 2 - 40 - 10, 150);
            drawSeparator(screenWidth / 2 - 73, screenHeight / 2 + 40 - 10, 150);
            return;
        }
        if (resultPage == 5) {
            drawBox(screenWidth / 2 - 75, screenHeight / 2 - 20, 150, 40);
        }
    }

    /**
     * Fills the background with tiles two pixels apart, then draws the menu text with markers.
     * Rows are spacing pixels apart, and marker row n sits at menuY + (n - 1) * spacing.
     */
    private void drawMenuOptions(int menuX, int menuY, int spacing) {
        for (int i = 0; i < screenWidth / 2; i++) {
            drawImage(tileImage, i << 1, 0, 0);
            drawImage(tileImage, i << 1, 160, 0);
        }
        drawBox(1, 1, screenWidth - 7, screenHeight - 7);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16711680);
        graphics.setFont(font);
        // Selection markers beside the chosen rows
        if (resumeAvailable) {
            graphics.fillArc(menuX - 10, menuY + (menuIndex - 1) * spacing + 4 + 2, 8, 8, 0, 360);
        }
        if (showingHelp) {
            graphics.fillArc(menuX - 10, menuY + (markerRow - 1) * spacing + 4 + 2, 8, 8, 0, 360);
        }
        String[] menuItems = { "新游戏", "继续" };
        graphics.setFont(font);
        for (int i = 0; i < 2; i++) {
            graphics.drawString(menuItems[i], menuX, menuY, 0);
            menuY += spacing;
        }
    }
}

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {
    private boolean running = true;
    private boolean paused;
    private boolean ready = false;

    private static int keyState;
    private static int keysHeld;
    private static int keysPressed;
    private static int screenIndex = 0;
    private static Graphics graphics;

    private Font font = Font.getDefaultFont();
    private static int selectedItem = 1;
    private static int menuIndex;

    private Image[] logoImages = new Image[4];
    private GameData gameData = new GameData((byte) 0);

    private int offsetX;
    private int offsetY;
    private int canvasWidth = 240;
    private int canvasHeight = 320;

    private Player player;
    private Animation musicPlayerFirst;

    private static int cursorTick = 0;

    private static int[] screenSizeTable = {80, 42, 55, 43, 16, 145, 70};

    private static int[][] menuTable = new int[4][3];
    private static int menuCount;
    private static int[][] moveTable = new int[2][10];

    private static Image cardImage;
    private static Image ruleImage;
    private static Image arrowImage;

    private short[][] ruleFrames;
    private short[][] cardFrames;
    private short[][] buttonFrames;
    private short[][] arrowFrames;

    private static int animSpeed;

    private static long coeffA;
    private static long ratioNumerator;
    private static long diffVel;
    private static long speedSq;
    private static long baseHeight;
    private static long baseOffset;
    private static long anchorOffset;
    private static long posX;
    private static long posY;
    private static long height;

    private static int cursorIndex;
    private static int frameDelay = 10;
    private static int impulseDecay = 1;
    private static int groundHeight = 48;
    private static int hitResult;
    private static int cooldown;
    private static int[][] choices = new int[2][3];
    private static boolean ballInFlight;
    private static boolean canHit;
    private static boolean phaseStarted;
    private static boolean attackFlag;
    private static boolean doubleHit;
    private static int busy;
    private static int activeIndex;
    private static int phase;
    private static int[][] courtCorners = {{screenSizeTable[1] / 2, screenSizeTable[0]},
            {-screenSizeTable[1] / 2, screenSizeTable[0]}, {-screenSizeTable[1] / 2, -screenSizeTable[0]},
            {screenSizeTable[1] / 2, -screenSizeTable[0]}};
    private static int[][] netPoints = {{-screenSizeTable[1] / 2, -screenSizeTable[3]},
            {screenSizeTable[1] / 2, -screenSizeTable[3]}};
    private static int netWidth = (screenSizeTable[0] << 1) / 10;
    private static int[] hitOutcome = new int[2];
    private static int[] shotType = new int[2];
    private static boolean smashPending;
    private static boolean ended;
    private static int stepCountdown = 10;
    private static boolean rallyEnded;
    private static int resultCode;
    private static int highlightIndex;
    private static long damping;
    private static int offsetBias;
    private static boolean foulFlag;
    private static int firstPlayer;
    private static int rightY;
    private static int[][] actionTimer = new int[2][2];
    private static boolean pendingReset;
    private static int resetDelay = 2;
    private static boolean animating;
    private static int cardIndex;
    private static boolean doublePlayer;
    private static boolean destroyed;

    private void updateFrame() {
        if (!destroyed) {
            try {
                if (ballInFlight) {
                    // ball coordinates are kept in 20-bit fixed point
                    posY += (cursorIndex << 20) * diffVel / speedSq;
                    posX += (cursorIndex << 20) * ratioNumerator / speedSq;
                    // Height follows a parabola in Y centred on baseOffset: baseHeight plus coeffA
                    // times the squared distance from baseOffset. Each product is shifted right by
                    // 20 to stay in fixed point, so coeffA must be negative for the ball to come
                    // down.
                    height = baseHeight + (
                            coeffA * ((posY - baseOffset) * (posY - baseOffset) >> 20) >> 20
                    );

                    if (height < 0L) {
                        // bounce off the ground
                        height = 0L;
                        // On landing the ball snaps to the aimed target in menuTable[2], so the
                        // bounce always starts exactly at the aim point rather than wherever the
                        // last step overshot to.
                        posY = menuTable[2][1] << 20;
                        posX = menuTable[2][0] << 20;
                        // Mirrors the parabola's vertex about the landing Y: baseOffset becomes
                        // 2*landingY - baseOffset. For example, vertex 40 and landing 60 move the
                        // vertex to 80, so the bounce arc rises away from the landing spot.
                        baseOffset -= baseOffset - (menuTable[2][1] << 20) << 1;
                        // Each bounce keeps 80% of the speed using integer math: a speed of 10
                        // becomes 8, and 8 becomes 6 (64/10). Small speeds reach 0 after a few
                        // bounces.
                        cursorIndex = (cursorIndex << 3) / 10;
                    }

                    // Integer court coordinates of the ball are taken from the fixed-point values.
                    // Every rule check below and the drawing code read menuTable[0], not
                    // posX/posY/height.
                    menuTable[0][0] = (int)(posX >> 20);
                    menuTable[0][1] = (int)(posY >> 20);
                    menuTable[0][2] = (int)(height >> 20);

                    // Crossing Y 0 below the height screenSizeTable[4] counts as a net hit
                    // (hitResult 1, resultCode 1).
                    if (menuTable[0][1] == 0 && menuTable[0][2] < screenSizeTable[4]) {
                        hitResult = 1;
                        resultCode = 1;
                    }

                    // When attackFlag is set, a first touchdown (hitResult not yet 4) is judged
                    // only on X against a half-width of screenSizeTable[1]. The Y extent is not
                    // checked on this path.
                    if (attackFlag && hitResult != 4 && menuTable[0][2] == 0
                            && !inSignedRange(menuTable[0][0], 0, screenSizeTable[1])) {
                        hitResult = 2;
                        resultCode = 3;
                    }

                    // When attackFlag is clear, a first touchdown outside the full rectangle of
                    // ±screenSizeTable[1] by ±screenSizeTable[0] is out (resultCode 2).
                    if (!attackFlag && hitResult != 4 && menuTable[0][2] == 0
                            && (menuTable[0][0] < -screenSizeTable[1] || menuTable[0][0] > screenSizeTable[1]
                            || menuTable[0][1] < -screenSizeTable[0] || menuTable[0][1] > screenSizeTable[0])) {
                        hitResult = 2;
                        resultCode = 2;
                    }

                    // A second touchdown ends the point with hitResult 3. menuCount holds the
                    // previous frame's height, so menuCount != 0 keeps a ball that stays at height
                    // 0 from triggering this again.
                    if (hitResult == 4 && menuTable[0][2] == 0 && menuCount != 0) {
                        hitResult = 3;
                    }

                    // Leaving the playfield by more than 20 units past screenSizeTable[6] in X or
                    // screenSizeTable[5] in Y ends the point with hitResult 3, even in mid-air.
                    if (menuTable[0][0] < -screenSizeTable[6] - 20 || menuTable[0][0] > screenSizeTable[6] + 20
                            || menuTable[0][1] < -screenSizeTable[5] - 20 || menuTable[0][1] > screenSizeTable[5] + 20) {
                        hitResult = 3;
                    }

                    boolean pointOver = false;
                    if (hitResult == 1 || hitResult == 2 || hitResult == 3) {
                        pointOver = true;
                        // Faults (1, 2) go to state 4, which shows the result banner; a double
                        // bounce or a ball leaving play (3) skips straight to scoring in state 2.
                        if (hitResult != 3) {
                            // A fault while attackFlag is set is reported as code 3, or as code 4
                            // when doubleHit is also set. This overrides the net or out code
                            // chosen above.
                            if (attackFlag && !doubleHit) {
                                resultCode = 3;
                            }

                            if (attackFlag && doubleHit) {
                                resultCode = 4;
                            }

                            cooldown = 4;
                        } else {
                            cooldown = 2;
                        }

                        ballInFlight = false;
                        pendingReset = false;
                    } else {
                        // While the ball is still live, every state other than 8 is forced back to
                        // 1, the in-flight update state.
                        if (cooldown == 8) {
                            cooldown = 8;
                        } else {
                            cooldown = 1;
                        }
                    }

                    // The first touchdown that is not a fault marks the ball as bounced once,
                    // which the double-bounce check above relies on next frame.
                    if (!pointOver && menuTable[0][2] <= 0) {
                        hitResult = 4;
                    }

                    // The current height is saved here so the next frame can compare against it in
                    // the double-bounce check.
                    menuCount = menuTable[0][2];
                }
            } catch (Exception e) {
                System.out.println(0);
            }
        }

        // Resets any earlier translate so the HUD below is drawn in absolute screen coordinates.
        // The world translate is applied again further down.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // The player sprites are clipped to a 176x208 area, which is smaller than the canvas.
        graphics.setClip(0, 0, 176, 208);
        if (actionTimer[0][0] == 1) {
            if (phaseStarted) {
                if (activeIndex == 0) {
                    drawCursor();
                } else {
                    drawMenuSelection(0, firstPlayer);
                }
            } else {
                drawMenuSelection(0, firstPlayer);
            }
        } else {
            drawSideAction(0, firstPlayer);
        }

        if (actionTimer[1][0] == 1) {
            if (phaseStarted) {
                if (activeIndex == 1) {
                    drawCursor();
                }
            } else {
                drawMenuSelection(1, rightY);
            }
        } else {
            drawSideAction(1, rightY);
        }

        // Score panel at the bottom right: a three-tone bevelled box, drawn from the inner ring
        // outwards with one colour per ring.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(0);
        graphics.fillRect(171, canvasHeight - 22 - 4, 32, 22);
        int m = canvasHeight - 22 - 4;
        short boxHeight = 16;
        short boxWidth = 26;
        int boxY = m + 2;
        int boxX = 203;
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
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
        // Divider between the two score rows, drawn as five horizontal lines in three colours to
        // give a raised look.
        int rowY = canvasHeight - 12 - 4;
        short rowWidth = 26;
        int lineY = rowY;
        boxX = 205;
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(2894940);
        graphics.drawLine(boxX, lineY + 2, boxX + rowWidth, lineY + 2);
        graphics.drawLine(boxX, lineY - 2, boxX + rowWidth, lineY - 2);
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(7103632);
        graphics.drawLine(boxX, lineY + 1, boxX + rowWidth, lineY + 1);
        graphics.drawLine(boxX, lineY - 1, boxX + rowWidth, lineY - 1);
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.setColor(15330292);
        graphics.drawLine(boxX, lineY, boxX + rowWidth, lineY);
        drawTick(211, canvasHeight - 20 - 4, 6);
        drawTick(219, canvasHeight - 20 - 4, 6);
        drawTick(211, canvasHeight - 10 - 4, 6);
        drawTick(219, canvasHeight - 10 - 4, 6);
        DirectGraphics g = DirectUtils.getDirectGraphics(graphics);
        // The server's score is always in the top row. Which choices row goes on top depends on
        // activeIndex, and the triangle marks the lower row as the local side.
        if (activeIndex == 0) {
            drawDigits(choices[1][2], 222, canvasHeight - 20 - 4);
            drawDigits(choices[0][2], 222, canvasHeight - 10 - 4);
            if (choices[0][1] >= 1) {
                // One arrow icon is drawn per game won, up to two. The icons sit in screen space
                // because the offsetX and offsetY terms cancel the world translate.
                drawFrame(arrowImage, arrowFrames[10], 12 - offsetX + 130 + 31 + 32, canvasHeight - 10 - offsetY - 4, 0);
                if (choices[0][1] == 2) {
                    drawFrame(arrowImage, arrowFrames[10], 20 - offsetX + 130 + 31 + 32, canvasHeight - 10 - offsetY - 4, 0);
                }
            }

            if (choices[1][1] >= 1) {
                drawFrame(arrowImage, arrowFrames[10], 12 - offsetX + 130 + 31 + 32, canvasHeight - 20 - offsetY - 4, 0);
                if (choices[1][1] == 2) {
                    drawFrame(arrowImage, arrowFrames[10], 20 - offsetX + 130 + 31 + 32, canvasHeight - 20 - offsetY - 4, 0);
                }
            }

            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            g.fillTriangle(195, canvasHeight - 9 - 4, 195, canvasHeight - 3 - 4,
                  199, canvasHeight - 6 - 4, -256);
        }

        if (activeIndex == 1) {
            drawDigits(choices[0][2], 222, canvasHeight - 20 - 4);
            drawDigits(choices[1][2], 222, canvasHeight - 10 - 4);
            if (choices[0][1] >= 1) {
                drawFrame(arrowImage, arrowFrames[10], 12 - offsetX + 130 + 31 + 32, canvasHeight - 20 - offsetY - 4, 0);
                if (choices[0][1] == 2) {
                    drawFrame(arrowImage, arrowFrames[10], 20 - offsetX + 130 + 31 + 32, canvasHeight - 20 - offsetY - 4, 0);
                }
            }

            if (choices[1][1] >= 1) {
                drawFrame(arrowImage, arrowFrames[10], 12 - offsetX + 130 + 31 + 32, canvasHeight - 10 - offsetY - 4, 0);
                if (choices[1][1] == 2) {
                    drawFrame(arrowImage, arrowFrames[10], 20 - offsetX + 130 + 31 + 32, canvasHeight - 10 - offsetY - 4, 0);
                }
            }

            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            g.fillTriangle(195, canvasHeight - 19 - 4, 195, canvasHeight - 13 - 4,
                  199, canvasHeight - 16 - 4, -256);
        }

        ++cursorTick;
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 240, 320);
        // A blinking down arrow in the corner: it shifts up 3 pixels on one frame in four
        // (cursorTick % 4 == 3).
        int arrowShift = cursorTick % 4 > 2 ? 3 : 0;
        graphics.drawLine(1, 315 - arrowShift, 8, 315 - arrowShift);
        graphics.drawLine(2, 315 - arrowShift + 1, 7, 315 - arrowShift + 1);
        graphics.drawLine(3, 315 - arrowShift + 2, 6, 315 - arrowShift + 2);
        graphics.drawLine(4, 315 - arrowShift + 3, 5, 315 - arrowShift + 3);
        if (cursorTick > 100) {
            cursorTick = 0;
        }

        // Everything from here is drawn in world coordinates, shifted by the camera offset.
        graphics.translate(-offsetX, -offsetY);
        stateUpdate:
        if (!destroyed) {
            // cooldown drives the point state machine: 0 serve, 1 ball in flight, 2 scoring, 4
            // fault banner, 5 score banner, 6 and 7 change-of-ends banner, 8 player-hit
            // resolution.
            switch (cooldown) {
                case 0:
                    if (activeIndex == 0) {
                        updateActorInput(0);
                        if (actionTimer[0][0] == 1 && activeIndex == 0) {
                            // keysHeld must equal exactly one of these bit values, so pressing two
                            // keys at once does nothing. The serve target can only be changed
                            // while the tossed ball is above groundHeight.
                            switch (keysHeld) {
                                case 16:
                                    if (menuTable[0][2] > groundHeight) {
                                        menuTable[2][0] -= moveTable[0][5];
                                    }
                                    break;
                                case 64:
                                    if (menuTable[0][2] > groundHeight) {
                                        menuTable[2][0] += moveTable[0][5];
                                    }
                                    break;
                                case 256:
                                    if (menuTable[0][2] > groundHeight) {
                                        // A serve speed between 80% and 90% of moveTable[0][2];
                                        // for example 50 gives 40 to 45.
                                        cursorIndex = randomInt((moveTable[0][2] << 3) / 10, moveTable[0][2] * 9 / 10);
                                        menuTable[2][1] += moveTable[0][5];
                                    }
                            }
                        }
                    } else {
                        // The computer serves: with chance moveTable[1][9] percent it aims wide
                        // toward the sideline nearest the receiver, otherwise somewhere random
                        // near its own half of the service line.
                        if (randomInt(0, 100) <= moveTable[1][9]) {
                            if (moveTable[0][0] >= 0) {
                                menuTable[2][0] = (moveTable[0][0] > courtCorners[phase + 2][0] ? 1 : screenSizeTable[1]);
                            }

                            if (moveTable[0][0] <= 0) {
                                menuTable[2][0] = (moveTable[0][0] < courtCorners[phase + 2][0] ? -screenSizeTable[1] : -1);
                            }

                            menuTable[2][1] = netPoints[phase][1];
                            if (randomInt(0, 100) <= moveTable[1][9]) {
                                // On a good roll the serve runs at 90–100% of full speed,
                                // otherwise at 80–90%.
                                cursorIndex = randomInt(moveTable[1][2] * 9 / 10, moveTable[1][2]);
                            } else {
                                cursorIndex = randomInt((moveTable[1][2] << 3) / 10, moveTable[1][2] * 9 / 10);
                            }
                        } else {
                            menuTable[2][0] = randomInt(netPoints[phase][0], 0);
                            menuTable[2][1] = randomInt(netPoints[phase][1], netPoints[phase][1] - 10);
                            cursorIndex = randomInt((moveTable[1][2] << 3) / 10, moveTable[1][2] * 9 / 10);
                        }

                        // The toss starts once, from just beside the server, at height 12.
                        if (actionTimer[1][0] != 1) {
                            menuTable[0][0] = moveTable[1][0] + 2;
                            menuTable[0][1] = moveTable[1][1];
                            menuTable[0][2] = 12;
                            attackFlag = true;
                            actionTimer[1][0] = 1;
                        }

                        updateActorInput(0);
                    }
                    break stateUpdate;
                case 1:
                    updateActorInput(0);
                    updateTargetMovement();
                    break stateUpdate;
                case 2:
                    // After a fault on a first serve (attackFlag set, no doubleHit), the serve is
                    // reset without scoring. Because this branch exits the state machine, the
                    // check that follows can never be true.
                    if (attackFlag && !doubleHit) {
                        resetRound(1);
                        cooldown = 0;
                        break stateUpdate;
                    }

                    if (attackFlag && !doubleHit) {
                        break;
                    }

                    // hitResults 1 and 2 award the point to the side indexed by busy; hitResult 3
                    // awards it to the other side. hitResult 4 awards nothing.
                    int oppSide = busy;
                    switch (hitResult) {
                        case 1:
                        case 2:
                            ++choices[oppSide][0];
                            break;
                        case 3:
                            // There is no break after this case, so it falls through into the
                            // empty case 4.
                            if (oppSide == 0) {
                                ++choices[1][0];
                            } else {
                                ++choices[0][0];
                            }
                        case 4:
                    }

                    doubleHit = false;
                    // Converts points won into displayed tennis scores 0/15/30/40. Deuce and
                    // advantage both show as 40 and are worked out from the raw counts.
                    switch (choices[0][0]) {
                        case 0:
                            choices[0][2] = 0;
                            break;
                        case 1:
                            choices[0][2] = 15;
                            break;
                        case 2:
                            choices[0][2] = 30;
                            break;
                        case 3:
                            choices[0][2] = 40;
                            break;
                        default:
                            choices[0][2] = 40;
                    }

                    switch (choices[1][0]) {
                        case 0:
                            choices[1][2] = 0;
                            break;
                        case 1:
                            choices[1][2] = 15;
                            break;
                        case 2:
                            choices[1][2] = 30;
                            break;
                        case 3:
                            choices[1][2] = 40;
                            break;
                        default:
                            choices[1][2] = 40;
                    }

                    // A game is won at 4 or more points if the other side has at most 2, or when
                    // the lead is at least 2. For example, 5–3 wins and 4–3 does not.
                    if (choices[0][0] >= 4 && (choices[1][0] <= 2 || choices[0][0] - choices[1][0] > 1)) {
                        ++choices[0][1];
                        choices[0][0] = 0;
                        choices[0][2] = 0;
                        choices[1][0] = 0;
                        choices[1][2] = 0;
                        rallyEnded = true;
                    } else if (choices[1][0] >= 4 && (choices[0][0] <= 2 || choices[1][0] - choices[0][0] > 1)) {
                        ++choices[1][1];
                        choices[0][0] = 0;
                        choices[0][2] = 0;
                        choices[1][0] = 0;
                        choices[1][2] = 0;
                        rallyEnded = true;
                    } else {
                        rallyEnded = false;
                    }

                    if (rallyEnded) {
                        cooldown = 6;
                    } else {
                        cooldown = 5;
                    }
                    break stateUpdate;
                case 3:
                    break;
                case 4:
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
                        cooldown = 2;
                        resultCode = 0;
                        stepCountdown = 10;
                    }

                    if (keysPressed != 0) {
                        cooldown = 2;
                        resultCode = 0;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 5:
                    graphics.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
                    graphics.setColor(16776960);
                    graphics.fillRect(offsetX + canvasWidth / 2 - 45 - 8, offsetY + canvasHeight / 2 - 22, 109, 43);
                    graphics.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
                    drawBox(canvasWidth / 2 - 45 - 8, canvasHeight / 2 - 22, 106, 40);
                    // From 3–3 onward, the banner shows deuce when the counts are equal, or
                    // advantage for the side that leads.
                    if (choices[0][0] >= 3 && choices[1][0] >= 3) {
                        if (choices[0][0] == choices[1][0]) {
                            drawFrame(ruleImage, ruleFrames[0], canvasWidth / 2 - ruleFrames[0][2] / 2, canvasHeight / 2 - ruleFrames[0][3] / 2, 0);
                        }

                        if (choices[0][0] > choices[1][0]) {
                            // cardFrames is indexed with animSpeed - 1 and cardIndex - 1, so both
                            // values must be at least 1 here.
                            drawFrame(cardImage, cardFrames[animSpeed - 1], canvasWidth / 2 - 1 - 40, canvasHeight / 2 - cardFrames[animSpeed - 1][3] / 2, 0);
                            drawFrame(ruleImage, ruleFrames[1], canvasWidth / 2 + 1, canvasHeight / 2 - ruleFrames[1][3] / 2, 0);
                        }

                        if (choices[0][0] < choices[1][0]) {
                            if (animating) {
                                drawFrame(cardImage, cardFrames[cardIndex - 1], canvasWidth / 2 - 1 - cardFrames[animSpeed - 1][2], canvasHeight / 2 - cardFrames[cardIndex - 1][3] / 2, 0);
                            }

                            if (doublePlayer) {
                                graphics.setFont(Font.getFont(0, 0, 8));
                                graphics.setColor(16711680);
                                graphics.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
                                graphics.drawString("\u9009\u624b", offsetX + canvasWidth / 2 - 1 - cardFrames[animSpeed - 1][2], offsetY + canvasHeight / 2 - cardFrames[animSpeed - 1][3] / 2, 0);
                            }

                            drawFrame(ruleImage, ruleFrames[1], canvasWidth / 2 + 1, canvasHeight / 2 - ruleFrames[1][3] / 2, 0);
                        }
                    } else {
                        drawBar(canvasWidth / 2 - 28, canvasHeight / 2, 60);
                        drawFrame(cardImage, cardFrames[animSpeed - 1], canvasWidth / 2 - 26, canvasHeight / 2 + 5, 0);
                        graphics.setColor(16776960);
                        graphics.setClip(offsetX, offsetY, offsetX + canvasWidth, offsetY + canvasHeight);
                        graphics.fillArc(offsetX + canvasWidth / 2 - 26 + cardFrames[animSpeed - 1][2] + 2, offsetY + canvasHeight / 2 + 7, 5, 5, 0, 360);
                        if (animating) {
                            drawFrame(cardImage, cardFrames[cardIndex - 1], canvasWidth / 2 - 26, canvasHeight / 2 - cardFrames[2][3] - 4, 0);
                        }

                        if (doublePlayer) {
                            graphics.setFont(Font.getFont(0, 0, 8));
                            graphics.setColor(16711680);
                            graphics.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
                            graphics.drawString("\u9009\u624b", offsetX + canvasWidth / 2 - 26, offsetY + canvasHeight / 2 - cardFrames[2][3] - 7, 0);
                        }

                        drawScore(choices[0][2], canvasWidth / 2 + 30 - (buttonFrames[0][2] << 1), canvasHeight / 2 + 5);
                        drawScore(choices[1][2], canvasWidth / 2 + 30 - (buttonFrames[0][2] << 1), canvasHeight / 2 - cardFrames[2][3] - 4);
                    }

                    // highlightIndex picks a banner suffix: 1 game point, 2 match point (the side
                    // already holds one game), 3 break point. A later check overwrites an earlier
                    // one.
                    highlightIndex = 0;
                    if (choices[0][1] == 1) {
                        if (choices[0][0] == 3 && choices[1][0] != 3 || choices[0][0] > 3 && choices[0][0] - choices[1][0] > 0) {
                            highlightIndex = 2;
                        }
                    } else {
                        if (choices[0][0] == 3 && choices[1][0] != 3 && activeIndex == 0 || choices[0][0] > 3 && choices[0][0] - choices[1][0] > 0) {
                            highlightIndex = 1;
                        }

                        if (choices[1][0] == 3 && choices[0][0] != 3 && activeIndex == 0 || choices[1][0] > 3 && choices[1][0] - choices[0][0] > 0) {
                            highlightIndex = 3;
                        }
                    }

                    if (choices[1][1] == 1) {
                        if (choices[1][0] == 3 && choices[0][0] != 3 || choices[1][0] > 3 && choices[1][0] - choices[0][0] > 0) {
                            highlightIndex = 2;
                        }
                    } else {
                        if (choices[1][0] == 3 && choices[0][0] != 3 && activeIndex == 1 || choices[1][0] > 3 && choices[1][0] - choices[0][0] > 0) {
                            highlightIndex = 1;
                        }

                        if (choices[0][0] == 3 && choices[1][0] != 3 && activeIndex == 1 || choices[0][0] > 3 && choices[0][0] - choices[1][0] > 0) {
                            highlightIndex = 3;
                        }
                    }

                    switch (highlightIndex) {
                        case 1:
                            drawFrame(ruleImage, ruleFrames[9], canvasWidth / 2 - ruleFrames[9][2] - 1, canvasHeight / 2 - 26 - ruleFrames[9][3], 0);
                            drawFrame(ruleImage, ruleFrames[10], canvasWidth / 2 + 1, canvasHeight / 2 - 26 - ruleFrames[9][3], 0);
                            break;
                        case 2:
                            drawFrame(ruleImage, ruleFrames[11], canvasWidth / 2 - ruleFrames[11][2] - 1, canvasHeight / 2 - 26 - ruleFrames[11][3], 0);
                            drawFrame(ruleImage, ruleFrames[10], canvasWidth / 2 + 1, canvasHeight / 2 - 26 - ruleFrames[11][3], 0);
                            break;
                        case 3:
                            drawFrame(ruleImage, ruleFrames[12], canvasWidth / 2 - ruleFrames[12][2] - 1 - ruleFrames[4][2] / 2, canvasHeight / 2 - 26 - ruleFrames[4][3], 0);
                            drawFrame(ruleImage, ruleFrames[4], canvasWidth / 2 - ruleFrames[4][2] / 2, canvasHeight / 2 - 26 - ruleFrames[4][3], 0);
                            drawFrame(ruleImage, ruleFrames[10], canvasWidth / 2 + 1 + ruleFrames[4][2] / 2, canvasHeight / 2 - 26 - ruleFrames[4][3], 0);
                    }

                    // The banner disappears after 10 frames or as soon as any key is pressed.
                    --stepCountdown;
                    if (stepCountdown == 0) {
                        cooldown = 3;
                        stepCountdown = 10;
                    }

                    if (keysPressed != 0) {
                        cooldown = 3;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 6:
                    --stepCountdown;
                    if (stepCountdown == 0) {
                        cooldown = 7;
                        stepCountdown = 10;
                    }

                    if (keysPressed != 0) {
                        cooldown = 7;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 7:
                    graphics.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
                    graphics.setColor(16776960);
                    graphics.fillRect(offsetX + canvasWidth / 2 - 32 - 8, offsetY + canvasHeight / 2 - 22, 79, 43);
                    graphics.setClip(offsetX, offsetY, canvasWidth, canvasHeight);
                    drawBox(canvasWidth / 2 - 32 - 8, canvasHeight / 2 - 22, 76, 40);
                    graphics.setFont(Font.getFont(0, 0, 8));
                    graphics.setColor(16583681);
                    // The change-of-ends banner is centred from the canvas default font's metrics,
                    // even though a different font is used to draw it.
                    String text = "\u4ea4\u6362\u573a\u5730";
                    graphics.drawString(text, offsetX + canvasWidth / 2 - font.stringWidth(text) / 2 - 1 + 12, offsetY + canvasHeight / 2 - font.getHeight() / 2 + 3, 0);
                    --stepCountdown;
                    if (stepCountdown == 0) {
                        cooldown = 3;
                        stepCountdown = 10;
                    }

                    if (keysPressed != 0) {
                        cooldown = 3;
                        stepCountdown = 10;
                    }
                    break stateUpdate;
                case 8:
                    // offsetBias moves the hit window with the player's Y: 40*(y-80)/160. For
                    // example, y=240 gives 40, and y=0 gives -20.
                    offsetBias = 40 * (moveTable[0][1] - 80) / 160;
                    // The player can only react when the ball is within 40 units in Y of the
                    // biased hit line, and never on their own serve (busy 1).
                    if (busy != 1 && Math.abs(menuTable[0][1] - (moveTable[0][1] - offsetBias)) <= 40) {
                        classifyState(0);
                        if (!inSignedRange(menuTable[0][1], 0, Math.abs(moveTable[0][1]))) {
                            hitOutcome[0] = 4;
                        }

                        if (hitOutcome[0] == 1) {
                            updateAttack(0);
                            actionTimer[0][0] = 1;
                            ended = true;
                            pendingReset = true;
                        } else if (hitOutcome[0] != 2) {
                            actionTimer[0][0] = 1;
                            ended = true;
                        } else if (ratioNumerator == 0L) {
                            if (Math.abs(moveTable[0][1] - offsetBias - menuTable[0][1]) <= 40) {
                                smashPending = true;
                                ended = true;
                            } else {
                                updateAttack(0);
                                hitOutcome[0] = 4;
                                actionTimer[0][0] = 1;
                                ended = true;
                                pendingReset = true;
                            }
                        } else {
                            // the ball's line reaches the player's circle when the discriminant is not negative
                            long slope = (diffVel << 20) / ratioNumerator;
                            // Substitutes the ball's line x = slope·y + c into the player's reach
                            // circle. A discriminant B² - 4AC ≥ 0 means the path passes within
                            // moveTable[0][7]. Every product is scaled back by 20 bits.
                            long quadA = 1048576L + (slope * slope >> 20);
                            long quadB = -2 * (moveTable[0][0] << 20) - (2 * moveTable[0][1] << 20) * diffVel / ratioNumerator
                                    - 2L * diffVel * anchorOffset / ratioNumerator;
                            long playerX = moveTable[0][0] << 20;
                            long playerY = moveTable[0][1] << 20;
                            long reach = moveTable[0][7] << 20;
                            if ((quadB * quadB >> 20) - (4L * quadA * ((playerX * playerX >> 20)
                                    + (playerY * playerY >> 20) + 2 * moveTable[0][1] * anchorOffset
                                    + (anchorOffset * anchorOffset >> 20) - (reach * reach >> 20)) >> 20) >= 0L) {
                                smashPending = true;
                                ended = true;
                            } else {
                                updateAttack(0);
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

                    // After a player decision the rally always carries on in flight state 1; any
                    // result is settled by the flight rules.
                    updateTargetMovement();
                    cooldown = 1;
                    break stateUpdate;
                default:
                    break stateUpdate;
            }

            // The state machine reaches this point only through state 3. After a game, the scores
            // reset and the serve passes to the other side; otherwise the serve alternates between
            // court halves via phase.
            if (rallyEnded) {
                choices[0][0] = 0;
                choices[1][0] = 0;
                choices[0][2] = 0;
                choices[1][2] = 0;
                phase = 0;
                if (activeIndex == 0) {
                    activeIndex = 1;
                } else {
                    activeIndex = 0;
                }
            } else if (phase == 0) {
                phase = 1;
            } else {
                phase = 0;
            }

            resetRound(0);
        }

        if (!destroyed) {
            switch (activeIndex) {
                case 0:
                    if (actionTimer[0][0] == 1 && canHit) {
                        // Toss physics: frameDelay is the upward velocity and impulseDecay is
                        // gravity. The shot fires once the ball has peaked and dropped back to
                        // groundHeight.
                        menuTable[0][2] += frameDelay;
                        frameDelay -= impulseDecay;
                        if (menuTable[0][2] <= groundHeight && frameDelay < 0) {
                            prepareShot(0);
                            ballInFlight = true;
                            canHit = false;
                        }
                    }
                    break;
                case 1:
                    if (actionTimer[1][0] == 1 && canHit) {
                        menuTable[0][2] += frameDelay;
                        frameDelay -= impulseDecay;
                        if (menuTable[0][2] <= groundHeight && frameDelay < 0) {
                            prepareShot(1);
                            ballInFlight = true;
                            canHit = false;
                        }
                    }
            }

            // After a player hit, the player's hit window stays closed for two frames
            // (resetDelay), which keeps one contact from counting twice.
            if (pendingReset && actionTimer[0][0] == 0) {
                ended = false;
                --resetDelay;
                if (resetDelay <= 0) {
                    pendingReset = false;
                    resetDelay = 2;
                }
            }

            // A deferred hit is taken as soon as the ball enters the hit window.
            if (smashPending && Math.abs(menuTable[0][1] - (moveTable[0][1] - offsetBias)) <= 40) {
                smashPending = false;
                hitOutcome[0] = 1;
                updateAttack(0);
                actionTimer[0][0] = 1;
                pendingReset = true;
            }

            // The computer returns the ball only when it is within ±5 in Y of the computer's line
            // and within reach plus 3 in X. foulFlag and canHit block this during serves.
            if (!canHit && !foulFlag && busy == 1 && Math.abs(menuTable[0][1]) >= Math.abs(moveTable[1][1]) - 5
                && Math.abs(menuTable[0][1]) <= Math.abs(moveTable[1][1]) + 5
                && isBetween(menuTable[0][0], moveTable[1][0] - moveTable[1][8] - 3, moveTable[1][0] + moveTable[1][8] + 3)) {
                classifyState(1);
                if (hitOutcome[1] <= 2) {
                    int roll = randomInt(0, 100);
                    // A good roll angles the return away from the player's side. Otherwise the
                    // angle is random and may fall anywhere in the range.
                    if (roll <= moveTable[1][9]) {
                        if (moveTable[0][0] > 0) {
                            damping = sideSign(1) * randomInt(moveTable[1][5] * 4 / 5, moveTable[1][5]);
                        } else {
                            damping = -sideSign(1) * randomInt(moveTable[1][5] * 4 / 5, moveTable[1][5]);
                        }
                    } else if (moveTable[0][0] > 0) {
                        damping = sideSign(1) * randomInt(-moveTable[1][5], moveTable[1][5] * 4 / 5);
                    } else {
                        damping = -sideSign(1) * randomInt(-moveTable[1][5], moveTable[1][5] * 4 / 5);
                    }

                    switch (hitOutcome[1]) {
                        case 1:
                            // 0: deep, 1: close to the net, 2: mid court
                            int zone = 0;
                            if (moveTable[0][1] > 0) {
                                if (moveTable[0][1] < netWidth) {
                                    zone = 1;
                                } else if (moveTable[0][1] < screenSizeTable[0] && moveTable[0][1] > netWidth) {
                                    zone = 2;
                                }
                            } else if (moveTable[0][1] > -netWidth) {
                                zone = 1;
                            } else if (moveTable[0][1] > -screenSizeTable[0] && moveTable[0][1] < -netWidth) {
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

                            // A high ball (height 50 or more) after the player's hit is always
                            // smashed, overriding the shot chosen by zone.
                            boolean smash = menuTable[0][2] >= 50 && hitOutcome[0] == 1;
                            if (smash) {
                                shotType[1] = 5;
                            }
                            break;
                        case 2:
                            shotType[1] = 4;
                            break;
                        default:
                            break;
                    }

                    prepareShot(1);
                    actionTimer[1][0] = 1;
                    return;
                }

                if (hitOutcome[1] == 3) {
                    // A ball the computer cannot return keeps it posed only while the ball is
                    // close; otherwise its action timer is cleared.
                    if (Math.abs(menuTable[0][0] - moveTable[1][0]) <= moveTable[1][8] + 3 && Math.abs(menuTable[0][1] - moveTable[1][1]) <= 5) {
                        actionTimer[1][0] = 1;
                        return;
                    }
                    actionTimer[1][0] = 0;
                }
            }
        }
    }
}

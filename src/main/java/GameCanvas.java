import com.nokia.mid.ui.FullCanvas;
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

/**
 * Full-screen canvas that is also its own frame loop: run() repaints about every 80 ms, and
 * paint() reads keys, draws the screen for the current state and moves between states. Key state
 * lives in static bit masks, so there is one input state shared by every instance.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    private boolean _f_loop = true;
    private boolean _f_paused;
    private boolean _f_rendering = false;
    private static int key;
    private static int _b_released;
    private static int _b_last_pushed;
    private static int _b_pushed;
    private static int _m_key_cooldown;
    private static int current_flag = 0;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    private static int index = 1;
    private static int _str_text_size;
    private Image[] imagestitle = new Image[4];
    private Database DB = new Database((byte) 0);
    private int viewX;
    private int viewY;
    private int canvasWidth = 240;
    private int canvasHeight = 320;
    private Player player;
    private Animation horizontalLine;
    private Animation verticalLine;
    private static int _m_arrow_length = 0;
    private int prev;
    private static boolean _flag_bgm;
    private static int[] tableGeometry = {80, 42, 55, 43, 16, 145, 70};
    private static int[][] slotTable = new int[4][3];
    private static int slotCount;
    private static int[][] rowTable = new int[9][4];
    private static int[][] pairTable = new int[2][10];
    private static int rowCount = 9;
    private static int columnCount = 7;
    private static int levelCount = 3;
    private static int stepSize = 1;
    private static int fixedScale = 262144;
    private static int fixedLimit = 786432;
    private static int marginLeft = 20;
    private static int marginTop = 46;
    private static int marginRight = 20;
    private Image[] images = new Image[9];
    private static Image boardImage;
    private static Image panelImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image markerImage;
    private static Image overlayImage;
    private static Image badgeImage;
    private static Image stripImage;
    private short[][] layoutData;
    private short[][] frameData;
    private short[][] pathData;
    private short[][] shapeData;
    private short[][] spriteData;
    private short[][] tileData;
    private static int stateTimer;
    private static int stateStep;
    private static int stateValue;
    private static boolean _b_sound_on_stop = false;
    private static int turnIndex = 1;
    private static int remainingCount = 7;
    private static int[] scores = new int[3];
    private static int cellWidth = 24;
    private static int cellHeight = 24;
    private static int boxWidth = 30;
    private static int boxHeight = 30;
    private static long startTime;
    private static long elapsedTime;
    private static Random random = new Random(System.currentTimeMillis());
    private static long timerStart;
    private static long timerEnd;
    private static long tickStart;
    private static long tickEnd;
    private static long lastUpdate;
    private static long lastDraw;
    private static long moveStart;
    private static long moveEnd;
    private static long hitTime;
    private static long waitTime;
    private static int power;
    private static int powerStep = 10;
    private static int powerDirection = 1;
    private static int powerMax = 48;
    private static int aimX;
    private static int aimY;
    private static int[][] playerStats = new int[2][3];
    private static boolean moving;
    private static boolean aiming;
    private static boolean shooting;
    private static boolean foul;
    private static boolean finished;
    private static int cursorX;
    private static int cursorY;
    private static int cursorAngle;
    private static int[][] tableCorners = {{tableGeometry[1] / 2, tableGeometry[0]}, {-tableGeometry[1] / 2, tableGeometry[0]},
            {-tableGeometry[1] / 2, -tableGeometry[0]}, {tableGeometry[1] / 2, -tableGeometry[0]}};
    private static int[][] tableEdge = {{-tableGeometry[1] / 2, -tableGeometry[3]}, {tableGeometry[1] / 2, -tableGeometry[3]}};
    private static int[][] tableBands = {{tableGeometry[0] / 10, tableGeometry[0] * 3 / 10},
            {tableGeometry[0] * 3 / 10, (tableGeometry[0] << 3) / 10}, {tableGeometry[0] * 7 / 10, tableGeometry[0]}};
    private static int bandOffset = (tableGeometry[0] << 1) / 10;
    private static int[] hitPoint = new int[2];
    private static int[] aimPoint = new int[2];
    private static boolean showAim;
    private static boolean showHit;
    private static int aimSpeed = 10;
    private static boolean holding;
    private static int messageX;
    private static int messageY;
    private static int _str_info_num;
    private static long messageTime;
    private static int messageIndex;
    private static int[][] spots = new int[3][2];
    private static int[] tableSpot = {tableGeometry[1] * 6 / 10, tableGeometry[0] * 9 / 10};
    private static int spotIndex;
    private static boolean demoMode = false;
    private static boolean replay;
    private static int targetX;
    private static int targetY;
    private static int[][] lineStart = new int[2][2];
    private static int[][] lineEnd = new int[2][2];
    private static boolean lineVisible;
    private static int playerCount = 2;
    private static int gamePhase;
    private static boolean resumeAvailable;
    private static int ballCount = 9;
    private static int nextBall = 1;
    private static int[][] ballData = new int[8][4];
    private static int currentPlayer = 1;
    private static boolean firstShot = true;
    private static int firstHit = -1;
    private static int lastHit = -1;
    private static int pocketed = -1;
    private int frameCounter = 0;
    private static int playerOne = 1;
    private static int playerTwo = 2;
    private static int winner;
    private static boolean gameOver;
    private static int resultCount;
    private static int[] results = new int[10];
    private int mainMenuFlag = 0;
    private static int helpPhase;
    private static boolean showingHelp;
    private static int[][] leagueSettings = {{8, 1, 0, 3, 1}, {8, 1, 0, 3, 1}, {8, 1, 0, 3, 1}, {8, 1, 0, 3, 1},
            {8, 1, 0, 3, 1}};
    private static boolean leagueActive;
    private static int[][] leagueTable = new int[2][11];
    private static int leagueBalls = 9;
    private static int leagueRound = 1;
    private static int leagueWins;
    private static int leagueLosses;
    private static int[][] leagueResults = new int[2][11];
    private static int leagueHome = 1;
    private static int leagueAway = 2;
    private static int boardLevel = 1;
    private static int levelLimit = 3;
    private String[] leagueNames = {"丙级联赛", "乙级联赛", "甲级联赛", "超级联赛", "大师联赛"};
    private static int leagueIndex;
    private static boolean leagueUnlocked = false;
    private static int unlockIndex;
    private static boolean unlockShown = false;
    private static int flag;
    private Image imagetitle60;
    private static int wordCount = 1;
    private static int _word_length = 25;
    private static int menuSelection = 1;
    private static int menuItemCount = 5;
    private static int gameMode = 1;
    private static int gameModeCount = 4;
    private static boolean initSystemFlag = false;
    private static char[][] letterGroups = {{'H'}, {'A'}, {'S'}, {'P'}, {'E'}, {'D'}, {'I'}, {'G'}, {'C'}};
    private static char[] signChars = {'n', 'p'};
    private char[] textBuffer;
    private int textStart;
    private int m_wordCount;
    private int textLine;
    private int textWidth;
    private int textHeight;
    private int textLength;
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] lineWidths;
    private int[] lineOffsets;
    private int textX;
    private int textY;
    private int textAreaWidth;
    private int textAreaHeight;

    public final void paint(Graphics g) {
        // paint() can be entered again while a frame is still drawing, for example by a repaint
        // the platform issues itself. The guard drops that second call so the edge detection below
        // runs only once per frame.
        if (_f_rendering) return;
        _f_rendering = true;
        // keys that went down since the last frame
        _b_pushed = ~_b_last_pushed & key;
        _b_last_pushed = key;
        graphics = g;
        g.setFont(font);

        // Util.initSystem() is called on every frame until initSystemFlag is true. hideNotify()
        // sets that flag in some phases.
        if (!initSystemFlag) Util.initSystem();

        // current_flag 0 runs only on the first frame. It loads images and moves to 1, where flag
        // picks the screen.
        switch (current_flag) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    // Slot 1 of imagestitle is never loaded and stays null, so no screen should
                    // draw imagestitle[1].
                    if (i != 1) {
                        imagestitle[i] = createImage("/logo_" + (i + 1) + ".png");
                    }
                }
                imagetitle60 = createImage("/logo60.png");
                current_flag = 1;
                loadImages();
                break;

            case 1:
                switch (flag) {
                    case 0:
                        // wordCount steps through the splash screens 1 and 2, then the music
                        // prompt at 3, then the title at 4 and above. Screens 1 and 2 each last 25
                        // frames through _word_length, roughly 2 s at 80 ms per frame.
                        if (wordCount == 1) {
                            g.setClip(0, 0, canvasWidth, canvasHeight);
                            g.setColor(16777215);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            drawImageAt(imagestitle[0],
                                    canvasWidth / 2 - imagestitle[0].getWidth() / 2,
                                    canvasHeight / 2 - imagestitle[0].getHeight() / 2, 0);

                        }
                        if (wordCount == 2) {
                            g.setClip(0, 0, canvasWidth, canvasHeight);
                            g.setColor(16777215);
                            g.fillRect(0, 0, canvasWidth, canvasHeight);
                            drawImageAt(imagestitle[2],
                                    canvasWidth / 2 - imagestitle[2].getWidth() / 2,
                                    canvasHeight / 2 - imagestitle[2].getHeight() / 2 + 6, 0);
                            drawImageAt(imagestitle[3], 0, 0, 0);

                        }
                        if (wordCount == 3) {
                            g.setClip(0, 0, 240, 320);
                            g.setColor(0);
                            g.fillRect(0, 0, 240, 320);
                            g.setColor(255, 255, 255);
                            g.drawString("是否开启音乐？", 120, 150, 17);
                            g.drawString("是", 0, 320, 36);
                            g.drawString("否", 240, 320, 40);
                            // 0x1000 is the left soft key (answer yes) and 0x2000 the right soft
                            // key (answer no), as mapped in keyToMask.
                            if ((_b_pushed & 0x1000) != 0) {
                                _flag_bgm = true;
                                wordCount = 4;
                            } else if ((_b_pushed & 0x2000) != 0) {
                                _flag_bgm = false;
                                wordCount = 4;
                            }
                            // All key state is cleared on every frame of the prompt, so the key
                            // that answers it cannot also count as "any key" on the title screen
                            // that follows.
                            key = (_b_pushed = (_b_last_pushed = 0));
                        }
                        if (wordCount >= 4) {
                            drawImageAt(imagetitle60, 0, 0, 0);
                            String tip = "按任意键继续";
                            g.setClip(0, 0, canvasWidth, canvasHeight);
                            g.setColor(16777215);
                            g.drawString(tip, canvasWidth / 2 - font.stringWidth(tip) / 2,
                                    canvasHeight - font.getHeight() - 16, 0);
                            // Any newly pressed key leaves the title screen. The splash images are
                            // released here and music starts only if it was turned on.
                            if (_b_pushed != 0) {
                                flag = 7;
                                releaseImages();
                                if (_flag_bgm) {
                                    playMusic(_flag_bgm);
                                }
                            }

                        }
                        // The countdown only advances the timed splash screens. From screen 3 on,
                        // the screen changes only on a key press.
                        if (wordCount < 3) {
                            if (--_word_length == 0) {
                                wordCount++;
                                _word_length = 25;
                            }
                        }
                        break;

                    case 1:
                        update();

                        break;

                    case 2:
                        runState();

                        break;

                    case 3:
                        drawMenuItems();

                        g.setColor(16711680);
                        // switch on the whole _b_pushed value: a case matches only when exactly
                        // that one key is newly down. Two keys pressed in the same frame match no
                        // case. 4 is up, 256 down, 32 select, 4096 the left soft key and 8192 the
                        // right soft key.
                        switch (_b_pushed) {
                            case 4:
                                // Selection wraps around within 1..gameModeCount.
                                gameMode = gameMode - 1 <= 0 ? gameModeCount : gameMode - 1;
                                break;

                            case 256:
                                gameMode = gameMode + 1 > gameModeCount ? 1 : gameMode + 1;
                                break;

                            case 32:
                            case 4096:
                                switch (gameMode) {
                                    case 1:
                                        // Each mode shows a different section of /word.txt.
                                        // showText is expected to set m_wordCount, which becomes
                                        // the page count, and reading restarts at page 1.
                                        showText("/word.txt", 6, font, 3, 228, 293);
                                        _str_text_size = m_wordCount;
                                        index = 1;
                                        break;

                                    case 2:
                                        showText("/word.txt", 8, font, 3, 228, 293);
                                        _str_text_size = m_wordCount;
                                        index = 1;
                                        break;

                                    case 3:
                                        showText("/word.txt", 7, font, 3, 228, 293);
                                        _str_text_size = m_wordCount;
                                        index = 1;
                                        break;

                                    case 4:
                                        showText("/word.txt", 2, font, 3, 228, 293);
                                        _str_text_size = m_wordCount;
                                        index = 1;
                                        break;
                                }
                                flag = 6;
                                break;

                            case 8192:
                                flag = 7;
                                break;
                        }

                        int xOffset = 30;
                        int yOffset = 57;
                        int spacing = 25;

                        // The dot marker moves down by spacing (25 px) for each mode. For gameMode
                        // 1 its y is 57 - 7 + 1 + 45 + 3 = 99.
                        g.fillArc(xOffset, yOffset + (gameMode - 1) * spacing - 7 + 1 + 45 + 3, 6, 6, 0, 360);

                        break;
                    case 4:
                        drawBackground(false);

                        moveSelection();

                        drawTextLines(g, index, 6, 16);

                        // index is passed both as the current page and as the y value that
                        // drawArrowMarks tests.
                        drawArrowMarks(index, _str_text_size, 1, index);

                        drawBack();

                        if ((_b_pushed & 0x2000) != 0) {
                            // The right soft key leaves the text screen. The layout is reset so
                            // the next showText call starts fresh. Screen 4 returns to the main
                            // menu (7) and screen 6 returns to mode selection (3).
                            resetTextLayout();
                            flag = 7;
                        }
                        break;

                    case 5:
                        releaseAll();
                        // Ending the loop lets run() exit and call destroyApp. _f_rendering stays
                        // true so no later paint draws over released resources.
                        _f_loop = false;
                        _f_rendering = true;
                        break;

                    case 6:
                        drawBackground(false);

                        moveSelection();

                        drawTextLines(g, index, 6, 16);

                        drawArrowMarks(index, _str_text_size, 1, index);

                        drawBack();

                        if ((_b_pushed & 0x2000) != 0) {
                            resetTextLayout();
                            flag = 3;
                        }
                        break;

                    case 7:
                        // The effect is that mainMenuFlag is always 0 whenever the main menu is
                        // drawn.
                        if (mainMenuFlag != 0) {
                            mainMenuFlag = 0;
                        }

                        resetView();

                        drawMainMenu();

                        switch (_b_pushed) {
                            case 4:
                                menuSelection = menuSelection - 1 <= 0 ? menuItemCount : menuSelection - 1;
                                break;

                            case 256:
                                menuSelection = menuSelection + 1 > menuItemCount ? 1 : menuSelection + 1;
                                break;

                            case 32:
                            case 4096:
                                switch (menuSelection) {
                                    case 1:
                                        flag = 1;
                                        resumeAvailable = true;
                                        showingHelp = false;
                                        break;

                                    case 2:
                                        flag = 2;
                                        showingHelp = true;
                                        resumeAvailable = false;
                                        break;

                                    case 3:
                                        flag = 3;
                                        break;

                                    case 4:
                                        showText("/word.txt", 1, font, 3, 228, 293);
                                        _str_text_size = m_wordCount;
                                        index = 1;
                                        flag = 4;
                                        break;

                                    case 5:
                                        flag = 5;
                                        break;
                                }
                                break;
                        }

                        // boardLevel is reset to 1 on every frame that shows the main menu.
                        boardLevel = 1;
                        break;

                    case 88:
                        // paused after the canvas was hidden
                        g.setClip(0, 0, 240, 320);
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        g.setColor(255, 255, 255);
                        g.drawString("按5返回", 120, 150, 17);

                        if ((_b_pushed & 0x20) != 0) {
                            // Only the 5 or select key (0x20) leaves the pause screen. It returns
                            // to the screen saved by hideNotify, then clears the key state so that
                            // press is not also taken by that screen.
                            flag = prev;
                            playMusic(true);
                            key = (_b_pushed = (_b_last_pushed = 0));
                        }
                        break;
                }
                break;
        }

        if (_b_released != 0) {
            key = 0;
        }
        _b_released = 0;
        graphics = null;
        _f_rendering = false;
    }

    private static void drawArrowMarks(int i, int n, int x, int y) {
        _m_arrow_length++;
        graphics.setColor(16711680);
        graphics.setClip(0, 0, 240, 320);
        int k = 0;
        // The counter makes the arrows move 3 px on one frame out of every four, which gives the
        // bob effect. It goes back to 0 after 100 so it cannot overflow.
        if (_m_arrow_length % 4 > 2) {
            k = 3;
        }
        // The up arrow is drawn only when the page value y is above 1.
        if (y > 1) {
            graphics.drawLine(116, k + 5, 123, k + 5);
            graphics.drawLine(117, k + 5 - 1, 122, k + 5 - 1);
            graphics.drawLine(118, k + 5 - 2, 121, k + 5 - 2);
            graphics.drawLine(119, k + 5 - 3, 120, k + 5 - 3);
        }
        // The down arrow is hidden only when i and y are both equal to n, which is the last page.
        if (i <= n - 1 || y != n) {
            graphics.drawLine(116, 315 - k, 123, 315 - k);
            graphics.drawLine(117, 315 - k + 1, 122, 315 - k + 1);
            graphics.drawLine(118, 315 - k + 2, 121, 315 - k + 2);
            graphics.drawLine(119, 315 - k + 3, 120, 315 - k + 3);
        }
        if (_m_arrow_length > 100) {
            _m_arrow_length = 0;
        }
    }

    private static void drawConfirm() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16711680);
        graphics.drawString("确认", 3, 315, 36);
    }

    private static void drawBack() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(16711680);
        graphics.drawString("返回", 237, 315, 40);
    }

    public final void run() {
        Thread.yield();
        while (_f_loop) {
            long t = System.currentTimeMillis();
            if (_m_key_cooldown > 0) _m_key_cooldown--;
            repaint();
            serviceRepaints();
            while (System.currentTimeMillis() - t < 80L) Thread.yield();
            System.currentTimeMillis();
        }
        // Reached only after screen 5 clears _f_loop.
        GTSMIDlet.instance.destroyApp(true);
    }

    public final void resume() {
        if (_f_paused) {
            _f_paused = false;
            Display.getDisplay(GTSMIDlet.instance).setCurrent(this);
        }
        repaint();
    }

    public static void clearDisplay() {
        Display.getDisplay(GTSMIDlet.instance).setCurrent(null);
    }

    public final void pause() {
        _f_paused = true;
    }

    public final void hideNotify() {
        // Keys are cleared so a key held while the canvas was hidden is not seen as still down
        // when it comes back.
        key = (_b_pushed = (_b_last_pushed = 0));
        playMusic(false);
        // The current screen is saved so the pause screen (88) can return to it. If hideNotify
        // runs again while already paused, prev becomes 88 and that return path is lost.
        prev = flag;
        if (gamePhase == 5 || helpPhase == 5) {
            initSystemFlag = true;
            _b_sound_on_stop = true;
            _str_info_num = 2;
        }
        flag = 88;
    }

    public final void showNotify() {
    }

    private void playMusic(boolean f) {
        if (player != null) {
            try {
                // Music plays only when it is asked for and the user turned it on. Otherwise the
                // volume is muted before stopping. Media errors are swallowed, so sound failing
                // never stops the game.
                if (!f || !_flag_bgm) {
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
     * Maps key codes to one bit per key, using both the negative soft and arrow codes and their
     * positive forms. Any key not listed gives 0 and is ignored.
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
            case -1: case 1: case KEY_NUM2: mask = 0x0004; break;
            case KEY_POUND: mask = 0x0800; break;
            case KEY_STAR: mask = 0x0400; break;
            case KEY_NUM0: mask = 0x0001; break;
            case KEY_NUM1: mask = 0x0002; break;
            case KEY_NUM3: mask = 0x0008; break;
            case KEY_NUM7: mask = 0x0080; break;
            case KEY_NUM9: mask = 0x0200; break;
        }
        return mask;
    }

    protected final void keyPressed(int k) {
        if (_m_key_cooldown > 0) return;
        // Stores only the mask of the latest key, which replaces any key already held, so only one
        // key is tracked at a time.
        key = keyToMask(k);
    }

    public final void keyRepeated(int k) {
        if (_m_key_cooldown > 0) return;
        key = keyToMask(k);
    }

    /**
     * If the release happens before any frame has seen the press, the bit is kept in _b_released.
     * paint() then handles the press once before clearing key. This keeps short taps from being
     * lost between frames.
     */
    protected final void keyReleased(int k) {
        k = keyToMask(k);
        if ((_b_last_pushed & k) != 0) {
            key &= ~k;
        } else {
            _b_released |= k;
        }
    }

    /**
     * The clip is set to the destination rectangle and the whole image is shifted by (sx, sy),
     * which draws just that sub-region. Anchor 20 is TOP|LEFT.
     */
    private static void drawClippedImage(Image img, int sx, int sy, int sw, int sh, int x, int y) {
        graphics.setClip(x, y, sw, sh);
        graphics.drawImage(img, x - sx, y - sy, 20);
    }

    /**
     * The parameter named pos is the x coordinate and the one named x is the y coordinate. The
     * last argument is ignored.
     */
    private static void drawImageAt(Image img, int pos, int x, int y) {
        drawClippedImage(img, 0, 0, img.getWidth(), img.getHeight(), pos, x);
    }

    /**
     * Returns null if loading fails, so callers that draw the result must have a resource that
     * exists.
     */
    private static Image createImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public GameCanvas() {
        try {
            // The player is prepared and left muted, looping forever (-1). If it cannot be
            // created, player stays null and playMusic does nothing. The game thread starts only
            // after the canvas has been made current.
            player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(0);
            player.setLoopCount(-1);
        } catch (IOException ex) {
        } catch (MediaException ex) {
        }
        Display.getDisplay(GTSMIDlet.instance).setCurrent(this);
        new Thread(this).start();
    }
}

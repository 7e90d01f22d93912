import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// 游戏主Canvas
public final class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * running, paused and ready control the frame loop. ready starts false.
     */
    private boolean running = true, paused, ready = false;
    /**
     * keyStates is a bit mask read with codes such as 0x20, 0x1000 and 0x2000.
     */
    private static int bestScore, winLoseFlag, keyStates, keyState2; // keyStates 当前按键状态
    private static Graphics graphics; // 上下文 图形
    private Font font = Font.getDefaultFont();
    private static int level = 1;
    private static int loadingCount2;
    private Image imgLoading[] = new Image[4];
    private SpriteSheet gameData = new SpriteSheet((byte)0);
    /**
     * Screen size is fixed at 240x320, and many layouts below use these numbers directly.
     */
    private int offsetX, offsetY, screenWidth = 240, screenHeight = 320;
    private Animation actionB;
    private static int actionCounter = 0;
    private int counter;
    private static boolean lastInput;
    private static int[] layoutValues = { 80, 42, 55, 43, 16, 145, 70 };
    /**
     * Index 0 of matchResults is read for slot 1's result and index 1 for its opponent's. Column 1
     * equal to 2 means a win.
     */
    private static int[][] boardData = new int[4][3];
    private static int[][] playerStats = new int[9][4]; // 选手属性
    private static int frameStep = 1;
    /**
     * 262144 bytes is 256 * 1024.
     */
    private static int memoryLimit = 262144;
    private static int frameDelay = 20;
    private Image playerImages[] = new Image[9]; // 选手头像
    private static Image backgroundImage;
    private static Image titleImage;
    private static Image panelImage;
    private static Image nameImage;
    private static Image tileImage;
    private short[][] titleFrames;
    private short[][] statFrames;
    private short[][] nameFrames;
    private short[][] digitFrames;
    private static int currentStage;
    private static int playerCount;
    private static boolean menuVisible = false;
    /**
     * loadStep runs from 1 up to loadSteps (7). Reaching 7 ends loading.
     */
    private static int loadStep = 1, loadSteps = 7; // 当前加载步骤，加载步骤总数
    /**
     * statBuffer holds three values, one for each of the three stats copied from a playerStats
     * row.
     */
    private static int[] statBuffer = new int[3];
    private static int portraitWidth = 24, portraitHeight = 24;
    private static int cellWidth = 30, cellHeight = 30;
    private static int[][] matchResults = new int[2][3];
    private static int menuState;
    private static int gameState; // 游戏状态
    private static boolean resourcesLoaded;
    private static int playerTotal = 9;
    private static int selectedPlayer = 1;
    private static int[][] players = new int[8][4]; // 选手编号，位置，胜场，已结算轮次
    private static int round = 1;
    private static boolean roundPending = true;
    /**
     * -1 means no result has been drawn yet for that pair this round.
     */
    private static int pairResult1 = -1, pairResult2 = -1, pairResult3 = -1;
    private int hintIndex = 0;
    private static int menuIndex = 1, menuCount = 2;
    private static int opponent;
    private static boolean won;
    private static int nextState;
    /**
     * roundScores is indexed by slot 1..8, so index 0 is unused.
     */
    private static int[] roundScores = new int[10];
    private int winCount = 0;
    private static boolean gameSaved;
    private static int saveResult;
    private static boolean hasSavedGame;
    private static int returnState;
    private static boolean menuOpen;

    //更新
    private void update()
    {
        // Each case runs once per frame, so any work that should happen only once, such as loading
        // or settling a round, needs its own guard flag or counter.
        switch (gameState)
        {
            case 0: // 主菜单
                drawMenuCursor(screenWidth / 2 - 20, screenHeight / 2 - font.getHeight() - 12, font.getHeight() + 8);
                switch (keyStates)
                {
                    // Key code 4 moves up. From the first entry it wraps to the last (menuCount,
                    // 2), so index 1 goes to 2.
                    case 4:
                        menuIndex = menuIndex - 1 <= 0 ? menuCount : menuIndex - 1;
                        break;
                    // Codes 32 and 4096 both confirm the highlighted entry.
                    case 32:
                    case 4096:
                        switch (menuIndex)
                        {
                            case 1: // 开始游戏
                                currentStage = 1;
                                // playerTotal and playerCount are both set to 8 to match the eight
                                // rows of players. playerStats and playerImages have nine rows, so
                                // the ninth is never reached through these counts.
                                playerTotal = 8;
                                playerCount = 8;
                                hintIndex = randomInt(1, 3);
                                round = 1;
                                // Loading restarts at step 1 so state 1 reloads the images before
                                // the tournament table is built.
                                loadStep = 1;
                                gameState = 1;
                                break;
                            case 2: // 读取记录
                                hintIndex = randomInt(1, 3);
                                // Loading from a save also goes through state 2, which only checks
                                // whether the store has records.
                                loadStep = 1;
                                playerTotal = 8;
                                gameState = 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    // Key code 256 moves down and wraps from the last entry back to 1.
                    case 256:
                        menuIndex = menuIndex + 1 > menuCount ? 1 : menuIndex + 1;
                        break;
                    // Code 8192 only records returnState 7 and does not change gameState here.
                    case 8192:
                        returnState = 7;
                        break;
                    default:
                        break;
                }
                // Input is cleared every frame in this state so one key press moves the cursor at
                // most one step.
                resetInput();
                drawMainMenu();
                return;
            case 1: //加载资源
                // Step 1 loads the game and portrait images and frees the menu images first, then
                // asks for garbage collection so the freed memory can be reused.
                if (loadStep == 1)
                {
                    loadGameImages();
                    loadPlayerImages();
                    releaseMenuImages();
                    System.gc();
                }
                drawLoadingBackground();
                // At step 6 every table slot is reset: player numbers 1..playerCount, position 0,
                // no wins, no settled round. This happens before the step counter moves to 7 in
                // the same frame.
                if (loadStep == 6)
                {
                    resourcesLoaded = true;
                    gameSaved = false;
                    for (int i = 0; i < playerCount; i++)
                    {
                        players[i][0] = i + 1;
                        players[i][1] = 0;
                        players[i][2] = 0;
                        players[i][3] = 0;
                    }
                }
                // The bar is drawn for steps 1 to 6, one step per frame, so the first load takes
                // six visible frames.
                if (loadStep < loadSteps)
                {
                    drawLoadingBar(loadStep, loadSteps);
                    loadStep++;
                }
                // Step 7 is reached in the same frame that step 6 ran. The stats are rolled once,
                // each of the three values in 90..95 for every player below playerTotal.
                if (loadStep == 7)
                {
                    for (int i = 0; i <= playerTotal - 1; i++)
                    {
                        playerStats[i][1] = randomInt(90, 95);
                        playerStats[i][2] = randomInt(90, 95);
                        playerStats[i][3] = randomInt(90, 95);
                    }
                    menuState = 1;
                }
                // Once loading finishes the game goes to state 8, the help screen, not straight to
                // the table.
                if (loadStep == loadSteps)
                {
                    gameState = 8;
                    return;
                }
                break;
            case 2: // 检查是否有存档
                try
                {
                    // The second argument creates the store if it is missing, so a first run
                    // counts as having no save instead of throwing.
                    RecordStore store = RecordStore.openRecordStore("Tennis", true);
                    if (store.getNumRecords() <= 0)
                    {
                        hasSavedGame = false;
                    }
                    else
                    {
                        hasSavedGame = true;
                    }
                    store.closeRecordStore();
                } catch (Exception e1)
                {
                    System.out.println("asdf");
                    e1.printStackTrace();
                }
                gameState = 14;
                return;
            case 3: // 分组对阵表
                drawGroupBackground();
                drawFrame(titleImage, titleFrames[0], screenWidth / 2 - titleFrames[0][2] - 1, 4, 0);
                drawFrame(titleImage, titleFrames[1], screenWidth / 2 + 1, 4, 0);
                // Slots 1-4 form the top row at y 50 and slots 5-8 the bottom row at screenHeight
                // - cellHeight - 40 (320 - 30 - 40 = 250). Each column is one cellWidth plus a 1px
                // gap from the next.
                for (int i = 0; i < 8; i++)
                {
                    switch (players[i][1])
                    {
                        // Only slot 1 gets a border and a marker dot under its portrait. Its
                        // portrait x is 120 - 1 - 30 - 1 - 30 + 1 = 59.
                        case 1:
                            drawBorder(screenWidth / 2 - 1 - cellWidth - 1 - cellWidth - 2, 48, 24, 24);
                            // Player numbers start at 1, so the image index is number - 1.
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth - 1 - cellWidth + 1, 50, 0);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(16776960);
                            graphics.fillArc(screenWidth / 2 - 1 - cellWidth - 1 - cellWidth / 2 - 5, 82, 6, 6, 0, 360);
                            break;
                        case 2:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth + 2, 50, 0);
                            break;
                        case 3:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 + 1 + 2, 50, 0);
                            break;
                        case 4:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 + 1 + cellWidth + 1 + 2, 50, 0);
                            break;
                        case 5:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth - 1 - cellWidth + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        case 6:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 - 1 - cellWidth + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        case 7:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 + 1 + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        case 8:
                            drawImage(playerImages[players[i][0] - 1], screenWidth / 2 + 1 + cellWidth + 1 + 2, screenHeight - cellHeight - 20 - 20, 0);
                            break;
                        default:
                            break;
                    }
                }
                graphics.setColor(16776960);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawString("\u7b2c\u4e00\u5c0f\u7ec4", screenWidth / 2 - 28, screenHeight / 2 - 12 - 10, 0);
                graphics.drawString("\u7b2c\u4e8c\u5c0f\u7ec4", screenWidth / 2 - 28, screenHeight / 2 + 22 - 10, 0);
                drawDivider(0, screenHeight / 2 + 14 - 10, 240);
                // Either confirm code (0x20 or 0x1000) moves on to the opponent preview, but only
                // while the popup menu is closed. Otherwise the key belongs to the menu.
                if (!menuOpen && ((keyStates & 0x20) != 0 || (keyStates & 0x1000) != 0))
                {
                    gameState = 4;
                    hintIndex = randomInt(1, 3);
                }
                if (menuOpen && menuVisible)
                {
                    drawPopupMenu();
                    return;
                }
                break;
            case 4: // 对手预览
                // The loop keeps the last matching player, so at most one row should fit. If none
                // fits, opponent keeps the value from the previous round.
                for (int i = 0; i < 8; i++)
                {
                    switch (round)
                    {
                        // In the group rounds slot 1 meets slot 2, then 3, then 4, the same order
                        // used in settlement.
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
                        // with 12, and 10 meets 11.
                        case 4:
                            if (players[selectedPlayer - 1][2] == 9 && players[i][2] == 12)
                            {
                                opponent = players[i][0];
                            }
                            if (players[selectedPlayer - 1][2] == 10 && players[i][2] == 11)
                            {
                                opponent = players[i][0];
                            }
                            break;
                        // Round 5 pairs with whichever player has 13 wins.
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
                clearScreen(graphics, 0, 0, 0);
                drawBorder(screenWidth / 2 - 54, screenHeight / 2 - 54 - 25, 108, 108);
                drawDivider(screenWidth / 2 - 52, screenHeight / 2 - 25, 108);
                // The selected player's card is drawn in the upper half of a 108x108 box and the
                // opponent's in the lower half, split by the divider at screenHeight / 2 - 25.
                drawBorder(screenWidth / 2 - 32, screenHeight / 2 - 50 - 25, portraitWidth, portraitHeight);
                drawImage(playerImages[selectedPlayer - 1], screenWidth / 2 - 30, screenHeight / 2 - 48 - 25, 0);
                drawFrame(nameImage, nameFrames[selectedPlayer - 1], screenWidth / 2 - 30 + cellWidth - nameFrames[selectedPlayer - 1][2] - 4, screenHeight / 2 - 48 + 1 + cellHeight - 25, 0);
                drawStatLabels(screenWidth / 2 - 1, screenHeight / 2 - 48 - 25, statFrames[8][3] + 2);
                // statBuffer takes columns 1..3 of playerStats, since column 0 is not a stat.
                for (int i = 0; i < 3; i++)
                {
                    statBuffer[i] = playerStats[selectedPlayer - 1][i + 1];
                }
                drawStats(statBuffer, screenWidth / 2 - 1 + statFrames[8][2] + 2, screenHeight / 2 - 48 - 25, statFrames[8][3] + 2);
                drawImage(playerImages[opponent - 1], screenWidth / 2 + 14, screenHeight / 2 + 6 - 25, 0);
                drawFrame(nameImage, nameFrames[opponent - 1], screenWidth / 2 + 14, screenHeight / 2 + 6 + cellHeight - 25, 0);
                // The opponent's labels are placed to the left of the digits. The offset takes off
                // two digit widths (digitFrames[0][2] << 1) and the label width.
                drawStatLabels(screenWidth / 2 + 5 - (digitFrames[0][2] << 1) - 2 - statFrames[8][2], screenHeight / 2 + 6 - 25, statFrames[8][3] + 2);
                for (int i = 0; i < 3; i++)
                {
                    statBuffer[i] = playerStats[opponent - 1][i + 1];
                }
                drawStats(statBuffer, screenWidth / 2 + 5 - (digitFrames[0][2] << 1), screenHeight / 2 + 6 - 25, statFrames[8][3] + 2);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16711680);
                graphics.drawString("\u786e\u8ba4", 3, 283, 36);
                graphics.drawString("\u83dc\u5355", 237, 283, 40);
                // Confirm frees the selection images and goes through state 9, which loads the
                // match images before play starts.
                if (!menuOpen && ((keyStates & 0x20) != 0 || (keyStates & 0x1000) != 0))
                {
                    freeSelectionImages();
                    gameState = 9;
                }
                if (menuOpen && menuVisible)
                {
                    drawPopupMenu();
                }
                // In this state 0x1000 already confirms, so the popup menu opens on 0x2000
                // instead. menuState 2 then hands input to the menu.
                switch (menuState)
                {
                    case 1:
                        if ((keyStates & 0x2000) != 0)
                        {
                            menuOpen = true;
                            menuVisible = true;
                            menuState = 2;
                        }
                        break;
                    case 2:
                        if (menuVisible)
                        {
                            updatePopupMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 5: //游戏过程
                drawMatch(36, 69);
                updateMatch();
                drawScore();
                if (menuOpen && menuVisible)
                {
                    drawPopupMenu();
                }
                switch (menuState)
                {
                    // During a match 0x1000 opens the popup menu.
                    case 1:
                        if ((keyStates & 0x1000) != 0)
                        {
                            menuOpen = true;
                            menuVisible = true;
                            menuState = 2;
                        }
                        break;
                    case 2:
                        if (menuVisible)
                        {
                            updatePopupMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 6: // 本轮结算
                // roundPending makes the settlement below run only once, even though this state is
                // redrawn every frame. It is set back to true only when the player confirms moving
                // on.
                if (round <= 3 && roundPending)
                {
                    for (int i = 0; i <= playerTotal - 1; i++)
                    {
                        // Column 3 holds the last settled round, so a row is settled only if it
                        // still shows the previous round. This keeps a player from being counted
                        // twice in one pass.
                        switch (round)
                        {
                            case 1:
                                // Slot 1 wins when matchResults[0][1] is 2. The slot it faced that
                                // round reads matchResults[1][1] in the same way.
                                if (players[i][1] == 1 && players[i][3] == 0)
                                {
                                    if (matchResults[0][1] == 2)
                                    {
                                        players[i][2]++;
                                        winCount++;
                                        System.out.println("coutnwin" + winCount);
                                    }
                                    roundScores[1] = matchResults[0][1];
                                    players[i][3] = 1;
                                    System.out.println("1");
                                }
                                if (players[i][1] == 2 && players[i][3] == 0)
                                {
                                    if (matchResults[1][1] == 2)
                                    {
                                        players[i][2]++;
                                    }
                                    roundScores[2] = matchResults[1][1];
                                    players[i][3] = 1;
                                    System.out.println("2");
                                }
                                // Slots not played on screen share one random draw per pair, taken
                                // on first use. With 1 the lower slot of the pair wins and with 0
                                // the higher slot wins, so exactly one of the two gains a win.
                                if (players[i][1] == 3 && players[i][3] == 0)
                                {
                                    if (pairResult1 == -1)
                                    {
                                        pairResult1 = randomInt(0, 1);
                                    }
                                    if (pairResult1 == 1)
                                    {
                                        players[i][2]++;
                                        // The winner of a simulated match always shows 2. The
                                        // loser shows a random 0 or 1, so the score is never tied.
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
                                // In round 2 slot 1 meets slot 3 and slot 2 meets slot 4. In the
                                // other group 5 meets 7 and 6 meets 8.
                                if (players[i][1] == 1 && players[i][3] == 1)
                                {
                                    if (matchResults[0][1] == 2)
                                    {
                                        players[i][2]++;
                                        winCount++;
                                    }
                                    roundScores[1] = matchResults[0][1];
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
                                    if (matchResults[1][1] == 2)
                                    {
                                        players[i][2]++;
                                    }
                                    roundScores[3] = matchResults[1][1];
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
                                // In round 3 slot 1 meets slot 4 and slots 2 and 3 share a draw.
                                // In the other group 5 meets 8 and 6 meets 7.
                                if (players[i][1] == 1 && players[i][3] == 2)
                                {
                                    if (matchResults[0][1] == 2)
                                    {
                                        players[i][2]++;
                                        winCount++;
                                        roundScores[1] = matchResults[0][1];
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
                                    if (matchResults[1][1] == 2)
                                    {
                                        players[i][2]++;
                                        roundScores[4] = matchResults[1][1];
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
                    // The table is sorted after every row is settled, since sorting mid-pass could
                    // let the loop visit a row twice or skip one.
                    sortPlayers();
                    roundPending = false;
                    nextState = 3;
                    // After the third group round, if the player in slot 1 has 8 or fewer wins,
                    // the run ends as a loss.
                    if (round == 3)
                    {
                        for (int i = 0; i < 8; i++)
                        {
                            if (players[i][1] == 1 && players[i][2] <= 8)
                            {
                                won = false;
                                nextState = 10;
                            }
                        }
                    }
                }
                // Round 4 is judged only by matchResults[1][1]. A value of 2 ends the run as a
                // loss, and anything else advances the final pairing.
                if (round == 4)
                {
                    if (matchResults[1][1] == 2)
                    {
                        won = false;
                        nextState = 10;
                    }
                    else
                    {
                        nextState = 3;
                        advanceFinal();
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawRanking();
                // Menu images are released on every frame of this screen.
                releaseMenuImages();
                // Only 0x20 continues here, because 0x1000 opens the popup menu in this state.
                if (!menuOpen && (keyStates & 0x20) != 0)
                {
                    advanceRound();
                    clearKeyState();
                    // The pair draws are cleared so the next round rolls fresh outcomes instead of
                    // reusing this round's.
                    pairResult1 = -1;
                    pairResult2 = -1;
                    pairResult3 = -1;
                    roundPending = true;
                    // Starting the loader at step 2 skips the image loading done at step 1.
                    loadStep = 2;
                    gameState = 11;
                    hintIndex = randomInt(1, 3);
                }
                if (menuOpen && menuVisible)
                {
                    drawPopupMenu();
                }
                switch (menuState)
                {
                    case 1:
                        if ((keyStates & 0x1000) != 0)
                        {
                            menuOpen = true;
                            menuVisible = true;
                            menuState = 2;
                        }
                        break;
                    case 2:
                        if (menuVisible)
                        {
                            updatePopupMenu();
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 7: // 返回主菜单
                // Going back to the menu frees all game and selection images before the menu
                // images are loaded again.
                releaseMenuImages();
                freeSelectionImages();
                loadMenuImages();
                gameState = 0;
                returnState = 7;
                return;
            case 8:
                drawHelp();
                if (!menuOpen)
                {
                    handleHelpInput();
                    return;
                }
                break;
            case 9:
                loadMatchImages();
                gameState = 5;
                return;
            case 10: // 游戏结束
                switch (round)
                {
                    case 3:
                    case 4:
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // Tiles are drawn every 2px for i = 0..88, covering x 0..176 in two bands,
                        // one at y 0 and one at y 160.
                        for (int i = 0; i <= 88; i++)
                        {
                            drawImage(tileImage, i << 1, 0, 0);
                            drawImage(tileImage, i << 1, 160, 0);
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(16711680);
                        String result = "\u6e38\u620f\u5931\u8d25";
                        graphics.drawString(result, screenWidth / 2 - font.stringWidth(result) / 2, screenHeight / 2 - 12, 0);
                        // Any key leaves the loss screen.
                        if (keyStates != 0)
                        {
                            returnState = 7;
                            gameState = 0;
                        }
                        return;
                    }
                    case 5:
                    {
                        // won is only read when round is 5. In rounds 3 and 4 this state always
                        // shows the loss screen.
                        if (won) // 获得冠军
                        {
                            drawBackground(false);
                            drawVictory();
                            drawLevelInfo(graphics, level, 6, 6);
                            if (keyStates != 0)
                            {
                                // After a win the game state is reset, then state 7 reloads the
                                // menu images before returning to the menu.
                                resetGame();
                                gameState = 7;
                            }
                            return;
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        for (int i = 0; i <= 88; i++)
                        {
                            drawImage(tileImage, i << 1, 0, 0);
                            drawImage(tileImage, i << 1, 160, 0);
                        }
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.setColor(16711680);
                        String result = "\u6e38\u620f\u5931\u8d25";
                        graphics.drawString(result, screenWidth / 2 - font.stringWidth(result) / 2, screenHeight / 2 - 12, 0);
                        if (keyStates != 0)
                        {
                            returnState = 7;
                            gameState = 0;
                        }
                        return;
                    }
                    default:
                        break;
                }
                return;
            case 11: // 轮次之间加载
                drawLoadingBackground();
                // Between rounds, step 6 is skipped straight to 7. Starting from step 2, the bar
                // shows for steps 2 to 5 before control passes to nextState.
                if (loadStep == 6)
                {
                    loadStep = 7;
                }
                if (loadStep < loadSteps)
                {
                    drawLoadingBar(loadStep, loadSteps);
                    loadStep++;
                }
                if (loadStep == loadSteps)
                {
                    gameState = nextState;
                    hintIndex = randomInt(1, 3);
                    return;
                }
                break;
            case 12: // 存储游戏
                clearKeyState();
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // The loop runs i = 0..120, so tiles reach x 240 and cover the full screen width.
                for (int i = 0; i <= screenWidth / 2; i++)
                {
                    drawImage(tileImage, i << 1, 0, 0);
                    drawImage(tileImage, i << 1, 160, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("\u5b58\u50a8\u4e2d...", screenWidth / 2 - font.stringWidth("\u5b58\u50a8\u4e2d...") / 2,
                        screenHeight / 2 - font.getHeight() / 2, 0);
                // The save runs in the same frame that draws the saving message.
                saveGame();
                // A saveResult of 2 returns to the menu through state 7. Otherwise the game stays
                // in this state and only returnState is set to 5.
                if (saveResult == 2)
                {
                    gameState = 7;
                    return;
                }
                returnState = 5;
                return;
            case 13: // 读取存档后加载资源
                // This does the same resource loading as step 1 of state 1 in a single frame. It
                // skips resetting the table because loadGame has already filled it.
                drawBackground(false);
                loadGameImages();
                loadPlayerImages();
                releaseMenuImages();
                System.gc();
                resourcesLoaded = true;
                gameSaved = false;
                menuState = 1;
                // From here the game goes through the between-rounds loader to the table screen
                // (state 3).
                loadStep = 2;
                nextState = 3;
                gameState = 11;
                return;
            case 14: // 读取存档
                drawBackground(false);
                if (hasSavedGame)
                {
                    String text = "\u8bfb\u53d6\u4e2d...";
                    graphics.drawString(text, screenWidth / 2 - font.stringWidth(text) / 2, screenHeight / 2 - font.getHeight() - 1, 0);
                    // The loaded data is used by state 13, which loads the images needed to show
                    // it.
                    loadGame();
                    gameState = 13;
                }
                else
                {
                    String text = "\u6ca1\u6709\u8bb0\u5f55!";
                    graphics.drawString(text, screenWidth / 2 - font.stringWidth(text) / 2, screenHeight / 2 - font.getHeight() - 1, 0);
                    String hint = "\u6309\u4efb\u610f\u952e\u8fd4\u56de";
                    graphics.drawString(hint, screenWidth / 2 - font.stringWidth(hint) / 2, screenHeight / 2 + 1, 0);
                }
                // With no save this screen waits for any key and then returns to the main menu.
                if (!hasSavedGame && keyStates != 0)
                {
                    gameState = 0;
                }
                break;
            default:
                break;
        }
    }
}

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

    private boolean running = true;
    private boolean paused;
    private boolean ready = false;
    private static int keyState;
    private static int lastKey;
    private static int keyState2;
    private static int releasedKeys;
    private static int animationCounter = 0;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    private static int level = 1;
    private static int lineCount;
    private Image[] images = new Image[4];
    private GameEngine engine = new GameEngine((byte) 0);
    private int offsetX;
    private int offsetY;
    private int screenWidth = 240;
    private int screenHeight = 320;
    private static int[][] cellData = new int[4][3];
    private static int gridXBaseValue;
    private static int[][] rosterStats = new int[9][4];
    private static int[][] matchData = new int[2][10];
    private static int colCount = 9;
    private static int rowCount = 7;
    private static int gridZBaseValue = 3;
    private static int lineGap = 20;
    private Image[] cardSprites = new Image[9];
    private static Image backgroundImage;
    private static Image ballImage;
    private static Image cardImage;
    private static Image tileImage;
    private short[][] numberFrames;
    private short[][] cardFrames;
    private short[][] buttonFrames;
    private static int cardIndex;
    private static int opponentCount;
    private static boolean confirmed = false;
    private static int phase2 = 1;
    private static int phaseCount = 7;
    private static int[] digits = new int[3];
    private static int boxWidth = 24;
    private static int boxHeight = 24;
    private static int gapX = 30;
    private static int gapY = 30;
    private static int[][] choices = new int[2][3];
    private static int subState;
    private static boolean matchStarted;
    private int hintIndex = 0;
    private static int bonusTimer;
    private static boolean doublePlayer;
    private static int[][] rewardTable;
    private static boolean inGame;
    private static int[][] opponentData;
    private static int cellCountAlt;
    private static int maxMenuIndex;
    private static int menuSelection;
    private static int[][] playerRecord;
    private static int markerRow;
    private static int optionCount;
    private static int menuIndex2;
    private String[] leagueNames = {"丙级联赛", "乙级联赛", "甲级联赛", "超级联赛", "大师联赛"};
    private static int nextMode;
    private static boolean scoreDue;
    private static int levelCode;
    private static boolean hasRecords;
    private static int state;
    private static boolean destroyed;
    private int loadedLineCount;

    // 按当前状态处理按键并绘制画面
    private void runState() {
        // bonusTimer is the screen selector for this method: each case draws one frame of that
        // screen, reads keyState2 and may set bonusTimer to switch screens on the next call.
        switch (bonusTimer) {
            case 0:
                drawTitleMenu(screenWidth / 2 - 20, screenHeight / 2 - font.getHeight() - 12, font.getHeight() + 8);
                switch (keyState2) {
                    case 4:
                        // Moving up from the first option wraps to the last (optionCount), so
                        // markerRow always stays within 1..optionCount.
                        markerRow = markerRow - 1 < 1 ? optionCount : markerRow - 1;
                        break;
                    case 32:
                    case 4096:
                        // The buttons read here may change bonusTimer, and each branch returns
                        // after clearing input so the same press is not seen again by the next
                        // screen.
                        switch (markerRow) {
                            case 1:
                                loadText("/word.txt", 5, "7", font, 3, 228, 169);
                                lineCount = loadedLineCount;
                                level = 1;
                                hintIndex = randomInt(1, 3);
                                cardIndex = 1;
                                // A new game starts with one opponent per roster slot that is in
                                // use (cellCountAlt).
                                opponentCount = cellCountAlt;
                                phase2 = 1;
                                // Starts the step-by-step loading sequence in case 1 with phase2
                                // reset to 1.
                                bonusTimer = 1;
                                resetKeys();
                                resetInput();
                                return;
                            case 2:
                                hintIndex = randomInt(1, 3);
                                phase2 = 1;
                                // Goes to the record check in case 2, which then shows either the
                                // load screen or the "no records" screen.
                                bonusTimer = 2;
                                resetKeys();
                                resetInput();
                                return;
                            default:
                                resetKeys();
                                resetInput();
                                return;
                        }
                    case 256:
                        // Moving down from the last option wraps back to 1.
                        markerRow = markerRow + 1 > optionCount ? 1 : markerRow + 1;
                        break;
                    case 8192:
                        state = 7;
                        break;
                    default:
                        break;
                }
                resetKeys();
                resetInput();
                return;
            case 1:
                // Only the first loading step frees the previous images and asks for a collection,
                // so memory is released before loadStageImagesAlt allocates again.
                if (phase2 == 1) {
                    releaseBackBuffer();
                    unloadNumbers();
                    unloadStage();
                    System.gc();
                }
                loadStageImagesAlt();
                // This check runs before phase2 is incremented, so the match flags and menu limits
                // are set during the step that shows phase 6. Four menu rows are offered only when
                // a game is in progress (inGame); otherwise there are three, starting on row 1.
                if (phase2 == 6) {
                    matchStarted = false;
                    doublePlayer = true;
                    if (inGame) {
                        maxMenuIndex = 4;
                        menuSelection = 4;
                    } else {
                        maxMenuIndex = 3;
                        menuSelection = 1;
                    }
                }
                // Each call draws one loading step and advances phase2 by one, so loading takes
                // phaseCount calls. With phaseCount 7 that means steps 1..6, and phase2 reaches 7
                // on the last one.
                if (phase2 < phaseCount) {
                    drawLoading(phase2, phaseCount);
                    moveSelection();
                    graphics.setColor(16711680);
                    drawTextLines(graphics, level, 6, 161);
                    phase2++;
                }
                // Once loading finishes, each used roster slot gets three fresh stats, each in
                // 20..30.
                if (phase2 == 7) {
                    for (int i = 0; i <= cellCountAlt - 1; i++) {
                        rosterStats[i][1] = randomInt(20, 30);
                        rosterStats[i][2] = randomInt(20, 30);
                        rosterStats[i][3] = randomInt(20, 30);
                    }
                    subState = 1;
                }
                // After the final step the info panel (case 8) takes over.
                if (phase2 == phaseCount) {
                    bonusTimer = 8;
                    return;
                }
                break;
            case 2:
                try {
                    // Passing true creates the store if it does not exist, so on a first run the
                    // count is 0 and hasRecords becomes false instead of an exception.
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
                // Whether the check succeeds or fails, the record screen (13) is shown next. If an
                // exception is thrown, hasRecords keeps its previous value.
                bonusTimer = 13;
                return;
            case 3:
                // Input is ignored while the pause overlay is active (destroyed), but the screen
                // is still redrawn below.
                if (!destroyed) {
                    switch (keyState2) {
                        case 4:
                            menuSelection = menuSelection - 1 > 0 ? menuSelection - 1 : maxMenuIndex;
                            break;
                        case 16:
                            // Row 4 selects the league to play. It goes down to 0 and never below.
                            if (menuSelection == 4) {
                                if (playerRecord[0][9] <= 0) {
                                    playerRecord[0][9] = 0;
                                    break;
                                }
                                playerRecord[0][9]--;
                                break;
                            }
                            // Rows 1..3 adjust attributes 3..5 (menuSelection + 2). Row 1 of
                            // playerRecord holds the floor for each attribute, so points cannot be
                            // lowered below it. Each step down refunds one point into the pool at
                            // index 6.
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
                            restoreScores();
                            int minSkill = 20;
                            int maxSkill = 25;
                            // Opponent attribute range depends on the league index. For example,
                            // league 2 gives each of the three attributes a value in 50..65. An
                            // unknown index keeps the default 20..25.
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
                            // in indices 3..5, matching the player's layout so drawSlots can show
                            // both the same way.
                            opponentData[1][0] = randomInt(1, 100);
                            opponentData[1][3] = randomInt(minSkill, maxSkill);
                            opponentData[1][4] = randomInt(minSkill, maxSkill);
                            opponentData[1][5] = randomInt(minSkill, maxSkill);
                            bonusTimer = 4;
                            break;
                        }
                        case 64:
                            if (menuSelection == 4) {
                                // Row 4 can go up to the player's own league ([0][1]). Pressing
                                // past that sets it to opponentData[0][1].
                                if (playerRecord[0][9] >= playerRecord[0][1]) {
                                    playerRecord[0][9] = opponentData[0][1];
                                    break;
                                }
                                playerRecord[0][9]++;
                                break;
                            }
                            // An attribute can only be raised while the pool at index 6 has
                            // points.
                            if (playerRecord[0][6] <= 0) {
                                playerRecord[0][menuSelection + 2] = playerRecord[0][menuSelection + 2];
                                break;
                            }
                            // The check is <= 98 before incrementing, so an attribute never goes
                            // above 99. Each raise costs one pool point.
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
                drawBackground();
                drawPanel();
                graphics.setColor(16711680);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // playerRecord[0][1] indexes leagueNames, so it must stay within 0..4.
                graphics.drawString(leagueNames[playerRecord[0][1]], screenWidth / 2, 6, 17);
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                String pointsLabel = "点数";
                graphics.drawString(pointsLabel, 2, offsetY + screenHeight - 20 - 35, 20);
                drawScore(playerRecord[0][6], 2 + font.stringWidth(pointsLabel) + 3,
                        offsetY + screenHeight - 20 - 35 + 3);
                String scoreLabel = "积分";
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString(scoreLabel,
                        screenWidth - font.stringWidth(scoreLabel) - 2 - 2 - buttonFrames[0][2] * 3,
                        offsetY + screenHeight - 20 - 35, 20);
                drawScore(playerRecord[0][7], screenWidth - 2 - buttonFrames[0][2] * 3,
                        offsetY + screenHeight - 20 - 35 + 3);
                drawSelector(screenWidth / 2 - 2, 100, 6, 8, 20, (menuSelection - 1) * (buttonFrames[0][3] + 8) + 2);
                // playerRecord[0][0] is 1-based; subtracting 1 selects the matching entry in
                // cardSprites and cardFrames.
                drawBox(screenWidth / 2 - 10 - 1 - gapX - 4, 47, cardSprites[playerRecord[0][0] - 1].getWidth(),
                        cardSprites[playerRecord[0][0] - 1].getHeight());
                drawTile(cardSprites[playerRecord[0][0] - 1], screenWidth / 2 - 10 - 1 - gapX - 2, 50, 0);
                drawFrame(cardImage, cardFrames[playerRecord[0][0] - 1], screenWidth / 2 + 10, 54, 0);
                drawRowOfIcons(screenWidth / 2 - 10 - 1 - gapX - 2, 100, numberFrames[8][3] + 8);
                // digits is a shared buffer. It is refilled with attributes 3..5 before each
                // drawSlots call.
                for (int i = 0; i < 3; i++) {
                    digits[i] = playerRecord[0][i + 3];
                }
                drawSlots(digits, screenWidth / 2 + 10, 100, numberFrames[8][3] + 8);
                if (destroyed && confirmed) {
                    checkResult();
                    return;
                }
                break;
            case 4:
                drawHint(graphics, 0, 0, 0);
                drawBox(screenWidth / 2 - 54, screenHeight / 2 - 54 - 25, 108, 108);
                drawBar(screenWidth / 2 - 52, screenHeight / 2 - 25, 108);
                graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
                graphics.setColor(16711680);
                graphics.drawString("选手", screenWidth / 2 + 14, screenHeight / 2 + 6 - 25, 0);
                drawScore(opponentData[1][0], screenWidth / 2 + 14, screenHeight / 2 + 6 + gapY - 25);
                drawRowOfIcons(screenWidth / 2 + 5 - (buttonFrames[0][2] << 1) - 2 - numberFrames[8][2],
                        screenHeight / 2 + 6 - 25, numberFrames[8][3] + 2);
                for (int i = 0; i < 3; i++) {
                    digits[i] = opponentData[1][i + 3];
                }
                drawSlots(digits, screenWidth / 2 + 5 - (buttonFrames[0][2] << 1), screenHeight / 2 + 6 - 25,
                        numberFrames[8][3] + 2);
                drawBox(screenWidth / 2 - 32, screenHeight / 2 - 50 - 25, boxWidth, boxHeight);
                drawTile(cardSprites[playerRecord[0][0] - 1], screenWidth / 2 - 30, screenHeight / 2 - 48 - 25, 0);
                drawFrame(cardImage, cardFrames[opponentData[0][0] - 1],
                        screenWidth / 2 - 30 + gapX - cardFrames[cardIndex - 1][2] - 4,
                        screenHeight / 2 - 48 + 1 + gapY - 25, 0);
                drawRowOfIcons(screenWidth / 2 - 1, screenHeight / 2 - 48 - 25, numberFrames[8][3] + 2);
                for (int i = 0; i < 3; i++) {
                    digits[i] = playerRecord[0][i + 3];
                }
                drawSlots(digits, screenWidth / 2 - 1 + numberFrames[8][2] + 2, screenHeight / 2 - 48 - 25,
                        numberFrames[8][3] + 2);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(16711680);
                graphics.drawString("确认", 3, 283, 36);
                graphics.drawString("菜单", 237, 283, 40);
                // Confirm starts the match: case 9 prepares it and then hands over to case 5.
                // unloadNumbersAlt frees the number images first.
                if (!destroyed && ((keyState2 & 0x20) != 0 || (keyState2 & 0x1000) != 0)) {
                    bonusTimer = 9;
                    unloadNumbersAlt();
                }
                if (destroyed && confirmed) {
                    checkResult();
                }
                // subState 1 waits for the menu key to open the pause overlay. subState 2 lets
                // handlePauseMenu run while the overlay is confirmed.
                switch (subState) {
                    case 1:
                        if ((keyState2 & 0x2000) != 0) {
                            destroyed = true;
                            confirmed = true;
                            subState = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (confirmed) {
                            handlePauseMenu();
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 5:
                drawScene(36, 69);
                paintFrame();
                updateMatch();
                // scoreDue stays set during play, so the result screen (case 6) awards points
                // exactly once and then clears the flag.
                scoreDue = true;
                if (destroyed && confirmed) {
                    checkResult();
                }
                switch (subState) {
                    case 1:
                        if ((keyState2 & 0x1000) != 0) {
                            destroyed = true;
                            confirmed = true;
                            subState = 2;
                            return;
                        }
                        return;
                    case 2:
                        if (confirmed) {
                            handlePauseMenu();
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            case 6:
                unloadStage();
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                // 绘制背景方块
                for (int i = 0; i <= screenWidth / 2; i++) {
                    drawTile(tileImage, i << 1, 0, 0);
                    drawTile(tileImage, i << 1, 160, 0);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                Font smallFont = Font.getFont(0, 0, 8);
                graphics.setFont(smallFont);
                graphics.setColor(16711680);

                // 显示结果
                if (playerRecord[0][9] == playerRecord[0][1]) {
                    if (choices[0][1] == 2) {
                        // Once points reach 99, a win only shows the message instead of reward
                        // amounts.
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
                        if (choices[0][1] == 2) {
                            if (playerRecord[0][7] < 99) {
                                playerRecord[0][7] += rewardTable[playerRecord[0][1]][1];
                            }
                            if (playerRecord[0][6] < 99) {
                                playerRecord[0][6] += rewardTable[playerRecord[0][1]][3];
                            }
                            // Index 8 counts wins this season, which is used for promotion. Index
                            // 10 keeps a running total that gates the last promotion.
                            playerRecord[0][8]++;
                            playerRecord[0][10]++;
                        } else {
                            playerRecord[0][7] += rewardTable[playerRecord[0][1]][2];
                            playerRecord[0][6] += rewardTable[playerRecord[0][1]][4];
                        }
                    }
                    // Index 2 counts matches left in the season. It drops on every result,
                    // including matches played in another league.
                    playerRecord[0][2]--;
                    scoreDue = false;
                }

                // 按下键后页面跳转
                if (!destroyed && ((keyState2 & 0x20) != 0 || (keyState2 & 0x1000) != 0)) {
                    hintIndex = randomInt(1, 3);
                    nextMode = 3;
                    // A season ends when the remaining-match count reaches 0. Promotion needs at
                    // least 7 season wins in the player's own league.
                    if (playerRecord[0][2] == 0) {
                        if (playerRecord[0][9] == playerRecord[0][1]) {
                            if (playerRecord[0][8] >= 7) {  // 晋级
                                graphics.setColor(16777215);
                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.setColor(1604360);
                                // Leagues 0..2 promote directly. League 3 also needs at least 29
                                // total wins, otherwise it stays at 3. League 4 with exactly 8
                                // season wins grants 50 extra pool points instead of a promotion.
                                // levelCode selects the text shown later by case 10.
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
                                // A new season always restarts with 8 matches and is saved
                                // immediately.
                                playerRecord[0][2] = 8;
                                restoreScores();
                                inGame = true;
                                nextMode = 3;
                                saveGame();
                            } else {
                                restoreScores();
                                graphics.drawString("游戏结束", 0, 0, 0);
                                nextMode = 7;
                            }
                        } else {
                            inGame = true;
                            bonusTimer = 10;
                            saveGame();
                        }
                    } else {
                        inGame = false;
                        bonusTimer = 3;
                        saveGame();
                    }
                    // bonusTimer is always set to 12 here, overriding the values assigned above.
                    // The transition therefore runs the loading steps from phase2 2 and then goes
                    // to nextMode.
                    phase2 = 2;
                    bonusTimer = 12;
                }
                if (destroyed && confirmed) {
                    checkResult();
                    return;
                }
                break;
            case 7:
                loadGame();
                unloadStage();
                unloadNumbersAlt();
                loadImages();
                bonusTimer = 0;
                state = 7;
                return;
            case 8:
                drawInfoPanel();
                if (!destroyed) {
                    handleKey();
                    return;
                }
                break;
            case 9:
                prepareMatch();
                bonusTimer = 5;
                return;
            case 10:
                // levelCode is turned into the section key passed to loadText.
                loadText("/word.txt", 5, new StringBuffer().append(levelCode).toString(), font, 3, 228, 293);
                lineCount = loadedLineCount;
                level = 1;
                bonusTimer = 11;
                return;
            case 11:
                drawBackdrop(false);
                moveSelection();
                drawTextLines(graphics, level, 6, 6);
                // Any key leaves the text screen and returns to the player menu.
                if (keyState2 != 0) {
                    resetTextLayout();
                    bonusTimer = 3;
                    return;
                }
                break;
            case 12:
                loadStageImagesAlt();
                // Step 6 is skipped here, so case 12 loads steps 2..5 and then jumps to nextMode
                // once phase2 reaches phaseCount.
                if (phase2 == 6) {
                    phase2 = 7;
                }
                if (phase2 < phaseCount) {
                    drawLoading(phase2, phaseCount);
                    phase2++;
                }
                if (phase2 == phaseCount) {
                    bonusTimer = nextMode;
                    return;
                }
                break;
            case 13:
                drawBackdrop(false);
                if (hasRecords) {
                    String message = "读取中...";
                    graphics.drawString(message, screenWidth / 2 - font.stringWidth(message) / 2,
                            screenHeight / 2 - font.getHeight() - 1, 0);
                    readRecords();
                    bonusTimer = 14;
                } else {
                    String message = "没有记录!";
                    graphics.drawString(message, screenWidth / 2 - font.stringWidth(message) / 2,
                            screenHeight / 2 - font.getHeight() - 1, 0);
                    String hint = "按任意键返回";
                    graphics.drawString(hint, screenWidth / 2 - font.stringWidth(hint) / 2, screenHeight / 2 + 1, 0);
                }
                // Without records, any key returns to the title menu. With records, loading
                // proceeds to case 14 without waiting for a key.
                if (!hasRecords && keyState2 != 0) {
                    bonusTimer = 0;
                    return;
                }
                break;
            case 14:
                drawBackdrop(false);
                releaseBackBuffer();
                unloadNumbers();
                unloadStage();
                System.gc();
                matchStarted = false;
                doublePlayer = true;
                subState = 1;
                phase2 = 2;
                nextMode = 3;
                // The loaded record decides inGame, and that sets the menu size: four rows with
                // the league row selected, or three rows starting at row 1.
                applyLoadedRecord();
                if (inGame) {
                    maxMenuIndex = 4;
                    menuSelection = 4;
                } else {
                    maxMenuIndex = 3;
                    menuSelection = 1;
                }
                bonusTimer = 12;
                return;
            case 15:
                for (int i = 0; i <= screenWidth / 2; i++) {
                    drawTile(tileImage, i << 1, 0, 0);
                    drawTile(tileImage, i << 1, 160, 0);
                }
                drawBackground();
                graphics.setClip(0, 0, screenWidth, screenHeight);
                for (int i = 0; i <= 64; i++) {
                    drawTile(tileImage, i << 1, 0, 0);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16776960);
                graphics.drawString("存储中...", screenWidth / 2 - font.stringWidth("存储中...") / 2,
                        screenHeight / 2 - font.getHeight() / 2, 0);
                // Copies playerRecord row 1 into opponentData row 0 over its full length, so row 1
                // must be at least that long.
                for (int i = 0; i < opponentData[0].length; i++) {
                    opponentData[0][i] = playerRecord[1][i];
                }
                loadGame();
                // Menu item 2 goes to case 7, which reloads and returns to the title. Any other
                // choice sets state to 5.
                if (menuIndex2 == 2) {
                    bonusTimer = 7;
                    return;
                }
                state = 5;
                break;
            default:
                break;
        }
    }
}

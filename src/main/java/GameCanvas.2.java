import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
   private boolean running = true;
   private boolean paused;
   private boolean ready = false;
   private static int bestScore;
   private static int keyState;
   private static int keyState2;
   private static int frameCounter;
   private static int counter = 0;
   private static Graphics graphics;
   private Font font = Font.getDefaultFont();
   private static int level = 1;
   private static int counter2;
   private Image[] images = new Image[4];
   private SpriteSheet buffer = new SpriteSheet((byte)0);
   private int offsetX;
   private int offsetY;
   private int screenWidth = 240;
   private int screenHeight = 320;
   private Animation actionA;
   private Animation actionB;
   private static boolean soundOn;
   private static int[] boardBounds = new int[]{80, 42, 55, 43, 16, 145, 70};
   private static int[][] entities = new int[4][3];
   private static int[][] cellData = new int[9][4];
   private static int[][] actors = new int[2][10];
   private static int gridXBaseValue = 9;
   private static int colCount = 7;
   private static int gridZBaseValue = 3;
   private static int heightBase = 1;
   private static int memBudget = 256 << 10;
   private static int maxScale = 768 << 10;
   private static int meterXBase = 20;
   private static int menuSpacing = 46;
   private static int lineGap = 20;
   private Image[] cardSprites = new Image[9];
   private static Image backgroundImage;
   private static Image boardImage;
   private static Image ballImage;
   private static Image nameImage;
   private static Image buttonImages;
   private static Image tileImage;
   private short[][] leftFrames;
   private short[][] numberFrames;
   private short[][] cardFrames;
   private short[][] buttonFrames;
   private static int chosenTrack;
   private static int cpuWins;
   private static int maxIndex;
   private static boolean confirmed = false;
   private static int phase2 = 1;
   private static int[] digits = new int[3];
   private static int gapX = 30;
   private static long ballXFixed;
   private static long ballYFixed;
   private static boolean ballInFlight;
   private static int activeIndex;
   private static int[][] actionTimer = new int[2][2];
   private static int bonusPoints;
   private static boolean animating;
   private static int cellCount = 9;
   private static int selectedRow = 1;
   private static int[][] cells = new int[8][4];
   private int hintIndex = 0;
   private static int bonusTimer;
   private static boolean doublePlayer;
   private static int[][] opponentData;
   private static int cellCountAlt;
   private static int selectedAlt;

   private static short[][] loadSidTable(int index) {
      short[][] table = (short[][])null;

      try {
         DataInputStream stream;
         byte count;
         // Resource "/<index>.sid": a signed count byte, then per row one skipped byte and four
         // 16-bit values. A count byte over 127 reads as negative and makes the array allocation
         // throw.
         table = new short[count = (stream = new DataInputStream("a".getClass().getResourceAsStream((new StringBuffer()).append("/").append((new Integer(index)).toString()).append(".sid").toString()))).readByte()][4];

         for(int row = 0; row < count; ++row) {
            stream.readByte();

            for(int col = 0; col < 4; ++col) {
               // each value is a little-endian 16-bit number
               int low = stream.read();
               int high = stream.read();
               // read() returns -1 at end of stream, so OR-ing the two bytes is negative exactly
               // when either one is missing.
               if ((low | high) < 0) {
                  throw new EOFException();
               }

               // Example: low 0x34 and high 0x12 give 0x1234. Values above 0x7FFF wrap to negative
               // shorts.
               table[row][col] = (short)((high << 8) + low);
            }
         }

         // Any failure skips close(); the catch swallows it and returns whatever table exists.
         // That is null if the header failed, or a partly filled table if a row ended early.
         stream.close();
      } catch (Exception e) {
      }

      return table;
   }

   private void drawHint(Graphics g, int x, int y, int flags) {
      g.getClipX();
      g.getClipY();
      g.getClipWidth();
      g.getClipHeight();
      // The earlier clip getters discard their results, so the caller's clip is replaced rather
      // than saved.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Translates by the negative scroll offset before the buffer draws. Nothing here undoes the
      // translation, so later drawing in the same frame inherits it.
      g.translate(0 - this.offsetX, 0 - this.offsetY);
      this.buffer.draw(g, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.fillRect(0, 320 - 35, 240, 35);
      // Value 5 in either counter hides the hint text. The black strip under it is still filled.
      if (bonusPoints != 5 && bonusTimer != 5) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(255, 255, 255);
         graphics.setFont(Font.getFont(0, 0, 8));
         if (this.hintIndex == 1) {
            // Anchor 32 | 1 is BOTTOM | HCENTER, so the text is centred with its baseline 10
            // pixels above the screen bottom.
            graphics.drawString("回球是打好网球的关键", 240 >> 1, 320 - 10, 32 | 1);
         } else if (this.hintIndex == 2) {
            graphics.drawString("各种属性间都是相关的", 240 >> 1, 320 - 10, 32 | 1);
         } else {
            graphics.drawString("5键发球、击球,3键挑球", 240 >> 1, 320 - 10, 32 | 1);
         }
      }
   }

   private void unloadStage() {
      // Clears the shared registry and drops the stage references so System.gc() can reclaim the
      // memory before the next stage loads.
      ImageRegistry.unloadAll();
      actionA = null;
      actionB = null;
      backgroundImage = null;
      this.offsetX = 0;
      this.offsetY = 0;
      System.gc();
   }

   private void unloadNumbers() {
      for(int slot = 0; slot < cellCount; ++slot) {
         this.cardSprites[slot] = null;
      }

      boardImage = null;
      System.gc();
   }

   private void loadStageImages() {
      // phase2 chooses which batch to load, so one call loads one group and loading can be spread
      // over several calls.
      if (phase2 == 2) {
         if (chosenTrack == 0) {
            // Picks a track only when none is chosen, so a pick made earlier is kept on reloads.
            // Values outside 1..3 match no case and load nothing.
            chosenTrack = randomInt(1, 3);
         }

         switch(chosenTrack) {
         case 1:
            this.buffer.load("/1.m10", 1, 1, 0);
            break;
         case 2:
            this.buffer.load("/2.m10", 1, 1, 0);
            break;
         case 3:
            this.buffer.load("/3.m10", 1, 1, 0);
         }
      }

      if (phase2 == 3) {
         for(int slot = 0; slot < cellCount; ++slot) {
            // Image files are numbered from 1, so slot 0 reads "/1.png". The loop bound must not
            // exceed cardSprites' length of 9.
            this.cardSprites[slot] = loadImage((new StringBuffer()).append("/").append(slot + 1).append(".png").toString());
         }
      }

      if (phase2 == 4) {
         boardImage = loadImage("/mainMenu.png");
         ballImage = loadImage("/subMenu.png");
         nameImage = loadImage("/characterName.png");
         buttonImages = loadImage("/number.png");
         // The result is discarded; the image is loaded for the call's side effects only.
         loadImage("/selectMenu.png");
      }

      if (phase2 == 5) {
         this.leftFrames = loadSidTable(0);
         this.numberFrames = loadSidTable(1);
         // Table 7 is read and discarded, like table 3 in the other variant.
         loadSidTable(7);
         this.cardFrames = loadSidTable(2);
         this.buttonFrames = loadSidTable(5);
      }

   }

   private void loadStageImagesAlt() {
      if (phase2 == 2) {
         if (chosenTrack == 0) {
            chosenTrack = randomInt(1, 3);
         }

         switch(chosenTrack) {
         case 1:
            this.buffer.load("/1.m10", 1, 1, 0);
            break;
         case 2:
            this.buffer.load("/2.m10", 1, 1, 0);
            break;
         case 3:
            this.buffer.load("/3.m10", 1, 1, 0);
         }
      }

      if (phase2 == 3) {
         // Same as loadStageImages, except this variant uses cellCountAlt as the card count and
         // also reads table 3.
         for(int slot = 0; slot < cellCountAlt; ++slot) {
            this.cardSprites[slot] = loadImage((new StringBuffer()).append("/").append(slot + 1).append(".png").toString());
         }
      }

      if (phase2 == 4) {
         boardImage = loadImage("/mainMenu.png");
         ballImage = loadImage("/subMenu.png");
         nameImage = loadImage("/characterName.png");
         buttonImages = loadImage("/number.png");
         loadImage("/selectMenu.png");
      }

      if (phase2 == 5) {
         this.leftFrames = loadSidTable(0);
         this.numberFrames = loadSidTable(1);
         loadSidTable(7);
         loadSidTable(3);
         this.cardFrames = loadSidTable(2);
         this.buttonFrames = loadSidTable(5);
      }

   }

   private void unloadNumbersAlt() {
      for(int slot = 0; slot < cellCount; ++slot) {
         this.cardSprites[slot] = null;
      }

      boardImage = null;
      System.gc();
   }

   private static int gridX(int value) {
      // Integer division truncates toward zero. Example: 60 gives (40/20)+9 = 11; input 20 gives
      // the base 9, and inputs below 20 round up toward the base.
      int result = (value - 20) / 20 + gridXBaseValue;
      return result;
   }

   private static int gridY(int value) {
      int result = (value - 20) / 20 + colCount;
      return result;
   }

   private static int gridZ(int value) {
      int result = (value - 20) / 20 + gridZBaseValue;
      return result;
   }

   private static int meterX(int value) {
      // A step of 5 makes this five times finer than the grid helpers. Example: 45 gives 5+20 =
      // 25.
      int result = (value - 20) / 5 + meterXBase;
      return result;
   }

   private static int meterY(int value) {
      int result = (value - 20) / 5 + menuSpacing;
      return result;
   }

   private void setupCell(int actor, int primary, int secondary, int tertiary) {
      if (actor == 1) {
         // Actor 1's adjustments test slots 2 and 1 of its own row before they are overwritten, so
         // the offsets depend on earlier values.
         if (actors[actor][2] <= 60) {
            actors[actor][2] = gridX(primary) - 1;
         } else {
            actors[actor][2] = gridX(primary) - 2;
         }
      } else {
         actors[actor][2] = gridX(primary);
      }

      if (actor == 1) {
         if (actors[actor][2] <= 60) {
            actors[actor][3] = gridY(primary) - 1;
         } else {
            actors[actor][3] = gridY(primary) - 2;
         }
      } else {
         actors[actor][3] = gridY(primary);
      }

      if (actor == 1) {
         if (actors[actor][1] <= 70) {
            actors[actor][4] = gridZ(secondary) - 1;
         } else {
            actors[actor][4] = gridZ(secondary) - 2;
         }
      } else {
         actors[actor][4] = gridZ(secondary);
      }

      actors[actor][5] = (tertiary - 20) / 20 + heightBase;
      // Interpolates linearly from memBudget (262144) at 0 toward maxScale (786432) at 120.
      // Example: 60 gives 524288*60/120 + 262144 = 524288. The multiply happens first, so a
      // tertiary above about 4096 overflows int.
      actors[actor][6] = (maxScale - memBudget) * tertiary / 120 + memBudget;
      if (actor == 1) {
         actors[actor][7] = meterX(tertiary) - 5;
      } else {
         actors[actor][7] = meterX(tertiary);
      }

      if (actor == 1) {
         actors[actor][8] = meterY(tertiary) - 5;
      } else {
         actors[actor][8] = meterY(tertiary);
      }

      // Example: tertiary 60 gives 40/2+20 = 40.
      actors[actor][9] = (tertiary - 20) / 2 + lineGap;
   }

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
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      // setPosition presumably updates ballXFixed and ballYFixed, which are read right below.
      setPosition(actors[0][0], actors[0][1]);
      // ball position is fixed-point with 20 fractional bits
      if (actors[0][1] > 0) {
         // Colour -256 is ARGB 0xFFFFFF00, which is opaque yellow.
         directGraphics.fillTriangle((int)(ballXFixed >> 20) + 120, (int)(ballYFixed >> 20) + 160 + 1 + 30 * actors[0][1] / boardBounds[5], (int)(ballXFixed >> 20) + 120 - 3, (int)(ballYFixed >> 20) + 160 + 4 + 30 * actors[0][1] / boardBounds[5], (int)(ballXFixed >> 20) + 120 + 3, (int)(ballYFixed >> 20) + 160 + 4 + 30 * actors[0][1] / boardBounds[5], -256);
      }

      if (actors[0][1] <= 0) {
         directGraphics.fillTriangle((int)(ballXFixed >> 20) + 120, (int)(ballYFixed >> 20) + 160 + 1, (int)(ballXFixed >> 20) + 120 - 3, (int)(ballYFixed >> 20) + 160 + 4, (int)(ballXFixed >> 20) + 120 + 3, (int)(ballYFixed >> 20) + 160 + 4, -256);
      }

      drawImage(backgroundImage, 36, 142, 0);
      // The clip is widened by the offsets to match the translation applied in drawHint.
      graphics.setClip(0, 0, this.offsetX + this.screenWidth, this.offsetY + this.screenHeight);
      setPosition(entities[0][0], entities[0][1]);
      // The ball draws while in flight or while the active side's first timer equals 1. The shadow
      // is black, and the ball is orange and raised by entities[0][2].
      if (ballInFlight || actionTimer[activeIndex][0] == 1) {
         graphics.setColor(0);
         if (entities[0][1] > 0) {
            graphics.fillArc((int)(ballXFixed >> 20) + 84 - 2 + 36, (int)(ballYFixed >> 20) + 91 + 69 - 1 + 30 * entities[0][1] / boardBounds[5], 5, 2, 0, 360);
            graphics.setColor(13827840);
            graphics.fillArc((int)(ballXFixed >> 20) + 84 - 2 + 36, (int)(ballYFixed >> 20) + 91 + 69 - entities[0][2] - 2 + 30 * entities[0][1] / boardBounds[5], 5, 5, 0, 360);
         } else {
            graphics.fillArc((int)(ballXFixed >> 20) + 84 - 2 + 36, (int)(ballYFixed >> 20) + 91 + 69 - 1, 5, 2, 0, 360);
            graphics.setColor(13827840);
            graphics.fillArc((int)(ballXFixed >> 20) + 84 - 2 + 36, (int)(ballYFixed >> 20) + 91 + 69 - entities[0][2] - 2, 5, 5, 0, 360);
         }
      }

   }

   private void drawRowOfIcons(int x, int y, int step) {
      for(int row = 0; row < 3; ++row) {
         // numberFrames must hold at least 9 entries, because rows 8, 7 and 6 are drawn.
         drawFrame(ballImage, this.numberFrames[8 - row], x, y, 0);
         y += step;
      }

   }

   private void drawSlots(int[] values, int x, int y, int step) {
      for(int row = 0; row < 3; ++row) {
         this.drawScore(values[row], x, y);
         y += step;
      }

   }

   private void handleKey() {
      if (!confirmed) {
         switch(keyState2) {
         case 16:
            // Left wraps the 1-based selection from 1 to maxIndex. The right key at 64 wraps
            // maxIndex back to 1.
            cpuWins = cpuWins - 1 <= 0 ? maxIndex : cpuWins - 1;
            break;
         case 32:
         case 4096:
            if (animating) {
               selectedRow = cpuWins;
               bonusPoints = 3;
               // The chosen entry gets rank 1. The others get 2..4 from the low group or 5..8 from
               // the high group.
               cells[selectedRow - 1][1] = 1;
               int lowSlot = 2;
               int highSlot = 5;

               // spread the other entries over the two groups at random
               for(int row = 0; row <= cellCount - 1; ++row) {
                  if (row != selectedRow - 1) {
                     switch(randomInt(1, 2)) {
                     case 1:
                        // When the low group is full the break falls through to the high group; a
                        // full high group instead takes a low slot. The groups hold 3+4 = 7
                        // entries, which fits the 8 rows other than the chosen one only if
                        // cellCount stays at 9 or less.
                        if (lowSlot <= 4) {
                           cells[row][1] = lowSlot;
                           ++lowSlot;
                           continue;
                        }
                        break;
                     case 2:
                        if (highSlot > 8) {
                           cells[row][1] = lowSlot;
                           ++lowSlot;
                           continue;
                        }
                        break;
                     default:
                        continue;
                     }

                     cells[row][1] = highSlot;
                     ++highSlot;
                  }
               }

               this.hintIndex = randomInt(1, 3);
            }

            if (doublePlayer) {
               selectedAlt = cpuWins;
               bonusTimer = 3;
               // opponentData needs at least 11 columns in row 0. It is never allocated in this
               // class, so it must be set before a two-player confirm.
               opponentData[0][0] = selectedAlt;
               opponentData[0][1] = 0;
               opponentData[0][2] = 8;
               // Stats are read from cellData using the 1-based selection, so cpuWins must be
               // between 1 and 9.
               opponentData[0][3] = cellData[cpuWins - 1][1];
               opponentData[0][4] = cellData[cpuWins - 1][2];
               opponentData[0][5] = cellData[cpuWins - 1][3];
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
            cpuWins = cpuWins + 1 > maxIndex ? 1 : cpuWins + 1;
         }
      }
   }

   private void drawOptionsMenu() {
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(16776960);
      graphics.fillRect(this.offsetX + this.screenWidth / 2 - 40, this.offsetY + this.screenHeight / 2 - 44 - 10, 73, 74 + 6 + 3);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      this.drawBox(this.screenWidth / 2 - 40, this.screenHeight / 2 - 44 - 10, 70, 74 + 6);
      graphics.setFont(Font.getFont(0, 0, 8));
      graphics.setColor(255);
      String[] labels = new String[]{"继续", "主菜单", "音乐"};
      graphics.setClip(this.offsetX, this.offsetY, 240, 320);
      // Labels are centred on the width of the longest one, "主菜单", and all three are drawn in a
      // column 25 pixels apart.
      int left = this.screenWidth / 2 - this.font.stringWidth(labels[1]) / 2 - 10;
      int top = 40;

      for(int index = 0; index < labels.length; ++index) {
         graphics.drawString(labels[index], this.offsetX + left + 10 + 5 + 2 + 2, this.offsetY + top + 30 - 8 + 4 + 45 + 4, 20);
         top += 25;
      }

      graphics.setClip(this.offsetX, this.offsetY, 240, 320);
      if (soundOn) {
         // top has already moved past the last label, so subtracting 25 puts the on/off text on
         // the "音乐" row.
         graphics.drawString("开", this.offsetX + left + 45 + 5 + 2 + 2, this.offsetY + top - 25 + 30 - 8 + 4 + 45 + 4, 20);
      } else {
         graphics.drawString("关", this.offsetX + left + 45 + 5 + 2 + 2, this.offsetY + top - 25 + 30 - 8 + 4 + 45 + 4, 20);
      }
   }

   private void resetView() {
      this.offsetX = 0;
      this.offsetY = 0;
      graphics.translate(0, 0);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   private void drawTopBar() {
      this.drawHint(graphics, 0, 0, 0);
      graphics.setColor(16776960);
      graphics.fillRect(0, 0, this.screenWidth, 30);
   }

   private void drawLoading(int progress, int total) {
      this.resetView();
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

      // Tiles are placed every 2 pixels across the screen width, in two rows at y 0 and y 160.
      for(int column = 0; column <= this.screenWidth / 2; ++column) {
         drawImage(tileImage, column << 1, 0, 0);
         drawImage(tileImage, column << 1, 160, 0);
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16711680);
      graphics.drawString("载入中。。。", this.screenWidth / 2 - 42, this.screenHeight / 2 - 10 - this.font.getHeight() - 4 - 20, 0);
      this.drawBox(this.screenWidth / 2 - 40, this.screenHeight / 2 - 10 - 20, 80, 12);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16776960);
      // The fill width scales progress to 80 pixels. Example: 3 of 6 gives 40. A total of 0 throws
      // ArithmeticException.
      graphics.fillRect(this.screenWidth / 2 - 36, this.screenHeight / 2 - 7 - 20, progress * 80 / total, 11);
   }

   private void drawInfoPanel() {
      this.drawTopBar();
      if (animating) {
         drawFrame(boardImage, this.leftFrames[0], this.screenWidth / 2 - this.leftFrames[0][2] - 1, 10, 0);
         drawFrame(boardImage, this.leftFrames[1], this.screenWidth / 2 + 1, 10, 0);
      }

      if (doublePlayer) {
         drawFrame(boardImage, this.leftFrames[0], this.screenWidth / 2 - this.leftFrames[0][2] - 1, 10, 0);
         drawFrame(boardImage, this.leftFrames[2], this.screenWidth / 2 + 1, 10, 0);
      }

      this.drawPanelFrame(this.screenWidth / 2 - 10 - 1 - gapX - 2 - 15 - 2, 50, 10, 20, gapX, 0);
      // cpuWins is 1-based here as well; a value of 0 indexes -1 and throws.
      this.drawBox(this.screenWidth / 2 - 10 - 1 - gapX - 2 - 2, 50 - 3, this.cardSprites[cpuWins - 1].getWidth(), this.cardSprites[cpuWins - 1].getHeight());
      drawImage(this.cardSprites[cpuWins - 1], this.screenWidth / 2 - 10 - 1 - gapX - 2, 50, 0);
      drawFrame(nameImage, this.cardFrames[cpuWins - 1], this.screenWidth / 2 + 10, 54, 0);
      // Row spacing is the height of frame 8 (index 3) plus 8 pixels, which keeps the icons in
      // line with the stat digits drawn alongside.
      this.drawRowOfIcons(this.screenWidth / 2 - 10 - 1 - gapX - 2, 100, this.numberFrames[8][3] + 8);

      for(int stat = 0; stat < 3; ++stat) {
         digits[stat] = cellData[cpuWins - 1][stat + 1];
      }

      this.drawSlots(digits, this.screenWidth / 2 + 10, 100, this.numberFrames[8][3] + 8);
   }

   private void drawBox(int x, int y, int width, int height) {
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      // Coordinates are screen-relative, so the scroll offset is added to match the translated
      // clip.
      x += this.offsetX;
      y += this.offsetY;
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(14286847);
      // Draws an inner lighter rectangle inset by 1, then an outer one 4 pixels larger, giving a
      // two-tone border around width by height.
      graphics.drawLine(x + 1, y + 1, x + 1, y + 3 + height);
      graphics.drawLine(x + 1, y + 3 + height, x + 3 + width, y + 3 + height);
      graphics.drawLine(x + 3 + width, y + 3 + height, x + 3 + width, y + 1);
      graphics.drawLine(x + 3 + width, y + 1, x + 1, y + 1);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      graphics.setColor(11652351);
      graphics.drawLine(x, y, x, y + 4 + height);
      graphics.drawLine(x, y + 4 + height, x + 4 + width, y + 4 + height);
      graphics.drawLine(x + 4 + width, y + 4 + height, x + 4 + width, y);
      graphics.drawLine(x + 4 + width, y, x, y);
   }

   private void drawBar(int x, int y, int length) {
      graphics.setClip(this.offsetX, this.offsetY, this.screenWidth, this.screenHeight);
      x += this.offsetX;
      y += this.offsetY;
      graphics.setColor(5865102);
      // Five stacked lines, y-2 through y+2, get lighter toward the centre line to give a bevelled
      // bar.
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

   private void drawTick(int x, int y, int size) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(2894940);
      // Vertical counterpart of drawBar: five lines 7 pixels tall centred on x. The size parameter
      // is never used.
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
}

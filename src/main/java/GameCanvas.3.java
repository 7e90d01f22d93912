import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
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
	private int offsetX;
	private int offsetY;
	private int screenWidth = 240;
	private int screenHeight = 320;
	private Animation actionA;
	private Animation actionB;
	private static int boardBounds[]={
//球台信息存放数组
	80, 42, 55, 43, 16, 145, 70};
	private static int[][] menuTable = new int[4][3];
	private static int [][] boardCells = new int[9][4];
	private static int[][] moveTable = new int[2][10];
	private static Image imageBoard;
	private static Image imageHighlight;
	private static Image imageFrame;
	private static Image imageButton;
	private short ruleFrames[][];
	private short buttonFrames[][];
	private short arrowFrames[][];
	private static long ballXFixed;
	private static long ballYFixed;
	private static Random random = new Random(System.currentTimeMillis());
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
	private static int delay;
	private static int frameDelay = 10;
	private static int hitResult;
	private static int cooldown;
	private static int choices[][] = new int[2][3];
	private static boolean ballInFlight;
	private static boolean canHit;
	private static boolean phaseStarted;
	private static boolean attackFlag;
	private static boolean doubleHit;
	private static int busy;
	private static int activeIndex;
	private static int phase;
	private static int courtCorners[][] =
	{
		{
			boardBounds[1] / 2, boardBounds[0]
		}, {
			-boardBounds[1] / 2, boardBounds[0]
		}, {
			-boardBounds[1] / 2, -boardBounds[0]
		}, {
			boardBounds[1] / 2, -boardBounds[0]
		},
	};
	private static int netPoints[][] =
	{
		{
			-boardBounds[1] / 2, -boardBounds[3]
		}, {
			boardBounds[1] / 2, -boardBounds[3]
		},
	};
	private static int speedRanges[][] =
	{
		{
			boardBounds[0] / 10, boardBounds[0] * 3 / 10
		}, {
			boardBounds[0] * 3 / 10, (boardBounds[0] << 3) / 10
		}, {
			boardBounds[0] * 7 / 10, boardBounds[0]
		},
		//0:近 1:中 2:远
	};
	private static int hitOutcome[] = new int[2];
	private static int shotType[] = new int[2];
	private static boolean ended;
	private static int subState;
	private static long damping;
	private static int prevState[][] = new int[3][2];
	private static int phase3;
	private static boolean moving = false;
	private static boolean foulFlag;
	private static int firstPlayer;
	private static int rightY;
	private static int lastPosition[][] = new int[2][2];
	private static int actionTimer[][] = new int[2][2];
	private static boolean pendingReset;
	private static int bonusPoints;
	private static boolean animating;
	private static int selectedRow = 1;
	private int hintIndex = 0;
	private static int cardIndex;
	private static int bonusTimer;
	private static boolean doublePlayer;
	private static int opponentData[][];
	private static int playerRecord[][];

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

	private void drawFrame(Image image, short frame[], int x, int y, int anchor)
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		int xPos = x + offsetX;
		int yPos = y + offsetY;
		drawRegion(image, frame[0], frame[1], frame[2], frame[3], xPos, yPos);
	}

	private void drawNumber(int score, int x, int y)
	{
		if(score / 100 == 0)
		{
			// Numbers up to 99 are drawn from digit frames, each shifted right by the width of the
			// digit before it plus one pixel. A single-digit score still draws a leading zero
			// frame.
			drawFrame(imageHighlight, buttonFrames[score % 10], x + buttonFrames[score / 10][2] + 1, y, 0);
			drawFrame(imageHighlight, buttonFrames[score / 10], x, y, 0);
		} else
		{
			drawFrame(imageHighlight, buttonFrames[score / 100], x, y, 0);
			// In the three-digit case the ones digit's x adds the width of the frame at index
			// score / 10. That index is only within the frame table while score is below 100 times
			// its length.
			drawFrame(imageHighlight, buttonFrames[score % 100 % 10], x + buttonFrames[score / 10][2] + 1 + buttonFrames[score % 100 / 10][2] + 1, y, 0);
			drawFrame(imageHighlight, buttonFrames[score % 100 / 10], x + buttonFrames[score / 100][2] + 1, y, 0);
		}
	}

	// Draws a two-digit number at a fixed horizontal position
	private void drawSmallNumber(int score, int x, int y)
	{
		// The x is fixed at 222, and offsetX and offsetY are subtracted because drawFrame adds
		// them back. The x parameter is not used.
		drawFrame(imageButton, arrowFrames[score % 10], 222 + arrowFrames[score / 10][2] + 1 - offsetX, y - offsetY, 0);
		drawFrame(imageButton, arrowFrames[score / 10], 222 - offsetX, y - offsetY, 0);
	}

	private static void setPosition(int x, int y)
	{
		long skew = -98304L;
		// Positions are kept in fixed point with 20 fractional bits, so x << 20 is x in fixed
		// form. The x term is skewed by y and shifted by an amount scaled by x over
		// boardBounds[2], and y gains an offset that grows from the far edge toward the near edge.
		ballXFixed = (x << 20) - (y * (-98304L * x / boardBounds[2]));
		ballXFixed += x * 18874368 / boardBounds[2];
		ballYFixed = y * 1048576L + 12582912 * (boardBounds[5] + y) / (2 * boardBounds[5]);
	}

	private static void clampState(int player)
	{
		// Keeps each player on its own half: with activeIndex 0 player 0 stays at positive y and
		// player 1 at negative y, and the reverse for activeIndex 1. A player found on the wrong
		// side is moved just past the centre line.
		if(activeIndex == 0)
		{
			if(moveTable[0][1] <= 0)
				moveTable[0][1] = 1;
			if(moveTable[1][1] >= 0)
				moveTable[1][1] = -5;
		} else
		if(activeIndex == 1)
		{
			if(moveTable[0][1] >= 0)
				moveTable[0][1] = -1;
			if(moveTable[1][1] <= 0)
				moveTable[1][1] = 5;
		}
		if(moveTable[0][0] < -boardBounds[6])
			moveTable[0][0] = -boardBounds[6];
		else
		if(moveTable[0][0] > boardBounds[6])
			moveTable[0][0] = boardBounds[6];
		if(moveTable[player][1] < (-boardBounds[5] + 30))
			moveTable[player][1] = -boardBounds[5] + 30;
		else
		if(moveTable[player][1] > (boardBounds[5] - 40))
			moveTable[player][1] = boardBounds[5] - 40;
		// Player 1's allowed x range depends on how far it is from the centre line: near the net
		// it is the half width, farther back a wider band, and at the back the side limit minus
		// 10.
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

	private static int randomInt(int min, int max)
	{
		// The unsigned shift drops the sign bit so the modulo is never negative. The result lies
		// in min..max inclusive; max must not be below min, or the modulo divides by zero or a
		// negative span.
		return (random.nextInt() >>> 1) % (max - min + 1) + min;
	}

	// Approximate square root of a value with 20 fractional bits
	private static long sqrtFixed(long value)
	{
		// Integer square root by odd-number subtraction: after g starts at 3, each pass adds 2 and
		// subtracts the next odd number, so the count of passes tracks the root of n. Large inputs
		// are first divided by 4 per shift so the loop stays short, and the root is scaled back by
		// one bit per shift.
		long n = value;
		long g = 3;
		long rem = n - g;
		int shift = 0;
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
		// The shift by 10 turns the integer root of a 20-bit fixed value into a 20-bit fixed root,
		// since sqrt(2^20) is 2^10. For example, 4.0 stored as 4 << 20 gives a root of about 2 <<
		// 20.
		g <<= 10;
		return g;
	}

	private static boolean inSignedRange(int value, int min, int max)
	{
		// Matches by magnitude on either side of zero: a positive value must lie in min..max, a
		// negative one in -max..-min. Zero never matches, whatever min is.
		if(value > 0 && value >= min && value <= max)
			return true;
		return value < 0 && value <= -min && value >= -max;
	}

	private static boolean isBetween(int value, int min, int max)
	{
		// Both bounds are exclusive, so a value equal to min or max is outside.
		if(value > min && value < max)
			return true;
		return false;
	}

	private static int sideSign(int i)
	{
		// When the y coordinate is exactly zero, the side is taken from the last stored position
		// instead, so a player on the centre line keeps the side they came from.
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

	private void prepareShot(int player)
	{
		menuTable[1][0] = menuTable[0][0];
		menuTable[1][1] = menuTable[0][1];
		menuTable[1][2] = menuTable[0][2];
		hitResult = 0;
		if(canHit)
		{
			menuTable[2][0] = menuTable[2][0];
			menuTable[2][1] = menuTable[2][1];
		} else
		{
			int i = busy;
			int sign = -sideSign(i);
			switch(shotType[i])
			{
			case 1: // '\001'
				menuTable[2][1] = sign * randomInt(speedRanges[1][0], speedRanges[1][1]);
				menuTable[3][2] = randomInt(boardBounds[4], boardBounds[4] + 4);
				delay = randomInt((moveTable[i][3] << 3) / 10, (moveTable[i][3] * 9) / 10);
				break;

			case 2: // '\002'
				menuTable[2][1] = sign * randomInt(speedRanges[2][0], speedRanges[2][1]);
				menuTable[3][2] = randomInt(boardBounds[4] + 3, boardBounds[4] + 7);
				delay = randomInt((moveTable[i][3] * 9) / 10, moveTable[i][3]);
				break;

			case 3: // '\003'
				menuTable[2][1] = sign * randomInt(speedRanges[0][0], speedRanges[0][1]);
				menuTable[3][2] = randomInt(boardBounds[4] - 1, boardBounds[4] + 2);
				delay = randomInt((moveTable[i][3] * 7) / 10, (moveTable[i][3] << 3) / 10);
				break;

			case 4: // '\004'
				if(hitOutcome[i] == 1)
				{
					menuTable[2][1] = sign * randomInt(speedRanges[2][0], speedRanges[2][1]);
					menuTable[3][2] = randomInt(boardBounds[4] + 50, boardBounds[4] + 65);
				} else
				if(hitOutcome[i] == 2)
					menuTable[2][1] = sign * randomInt(speedRanges[2][0] + 4, speedRanges[2][1] + 4);
				delay = randomInt(moveTable[i][3] * 5 / 10, moveTable[i][3] * 6 / 10);
				break;

			case 5: // '\005'
				menuTable[2][1] = sign * randomInt(speedRanges[2][0], speedRanges[2][1]);
				delay = randomInt(moveTable[i][2] * 9 / 10, moveTable[i][2]);
				break;
			}
			i = busy;
			long prevDiff = diffVel;
			diffVel = diffVel - (damping * ratioNumerator);
			ratioNumerator += (damping * prevDiff);
			// A zero x component means the path runs straight along y, so the landing x stays
			// equal to the start x and no division by zero occurs.
			if(ratioNumerator == 0L)
			{
				menuTable[2][0] = menuTable[1][0];
			} else
			{
				// The line through the start point is rebuilt from the rotated direction. The
				// landing x is then found where that line reaches the target y.
				anchorOffset = (menuTable[1][1] << 20) - ((diffVel * menuTable[1][0] << 20) / ratioNumerator);
				long targetX = ((menuTable[2][1] << 20) - anchorOffset) * ratioNumerator / diffVel;
				menuTable[2][0] = (int)(targetX >> 20);
			}
			switch(hitOutcome[i])
			{
			case 1: // '\001'
				if(menuTable[2][0] < -boardBounds[1])
					if(i == 1 && randomInt(0, 100) > moveTable[1][9] + 30)
						menuTable[2][0] = randomInt(-boardBounds[2] - 5, -boardBounds[1]);
					else
						menuTable[2][0] = -boardBounds[1];
				if(menuTable[2][0] > boardBounds[1])
					if(i == 1)
					{
						if(randomInt(0, 100) <= moveTable[1][9] + 30)
							menuTable[2][0] = boardBounds[1];
						else
							menuTable[2][0] = randomInt(boardBounds[1], boardBounds[2] + 5);
					} else
					{
						menuTable[2][0] = boardBounds[1];
					}
				break;

			case 2: // '\002'
				if(menuTable[2][0] < -boardBounds[1])
					menuTable[2][0] = randomInt(-boardBounds[6], -boardBounds[1]);
				if(menuTable[2][0] > boardBounds[1])
					menuTable[2][0] = randomInt(boardBounds[6], boardBounds[1]);
				break;
			}
			menuTable[2][2] = 0;
		}
		// The direction vector must be recomputed from the final target, since the random target
		// and clamping above have changed it.
		ratioNumerator = menuTable[2][0] - menuTable[1][0] << 20;
		diffVel = menuTable[2][1] - menuTable[1][1] << 20;
		if(ratioNumerator != 0L)
			anchorOffset = (menuTable[1][1] << 20) - ((diffVel * (menuTable[1][0] << 20)) / ratioNumerator);
		// The two squares are shifted back by 20 bits after multiplying, so the sum stays in
		// 20-bit fixed point before the root is taken.
		long length = sqrtFixed(((ratioNumerator * ratioNumerator) >> 20) + ((diffVel * diffVel) >> 20));
		speedSq = length;
		if(canHit || shotType[player] == 5)
		{
			baseHeight = menuTable[1][2] << 20;
			baseOffset = menuTable[1][1] << 20;
			coeffA = ((((menuTable[2][2] << 20) - baseHeight << 20) / ((((menuTable[2][1] << 20) - baseOffset) * ((menuTable[2][1] << 20) - baseOffset)) >> 20)));
		} else
		{
			// Parabola through the start point and the peak, in fixed point
			long startHeight = menuTable[1][2] << 20;
			long startY = menuTable[1][1] << 20;
			long peakHeight = menuTable[3][2] << 20;
			long endY = menuTable[2][1] << 20;
			// Solves for the curvature of a height curve h = a(y - c)^2 + k that starts at
			// startHeight at startY and has peakHeight as its extreme height. The later lines
			// derive the vertex offset c and the height k from it.
			long coefficient = ((((startHeight * endY) >> 20) + ((peakHeight * startY) >> 20)) - ((peakHeight * endY) >> 20) << 20) / (((endY * ((startY * startY) >> 20)) >> 20) - ((startY * ((endY * endY) >> 20)) >> 20));
			coeffA = coefficient;
			long numerator = (((coefficient * ((startY * startY) >> 20)) >> 20) - ((coefficient * ((endY * endY) >> 20)) >> 20)) - startHeight << 20;
			baseOffset = numerator / ((2L * coefficient * (startY - endY)) >> 20);
			long offset = baseOffset;
			baseHeight = peakHeight - ((coefficient * ((offset * offset) >> 20)) >> 20);
		}
		posX = menuTable[1][0] << 20;
		posY = menuTable[1][1] << 20;
		height = menuTable[1][2] << 20;
		// Switches whose turn it is, so the checks below apply to the player who is now receiving
		// the ball.
		busy = busy != 0 ? 0 : 1;
		if(busy == 1)
		{
			phase3 = 1;
			moving = true;
			if(canHit)
			{
				// On a serve the ball must land on the receiver's half, between zero and the half
				// width, and short of the net line. Otherwise the rally ends as a foul.
				if(!inSignedRange(menuTable[2][0], 0, boardBounds[1]) || menuTable[2][1] < -boardBounds[3])
				{
					phase3 = 4;
					foulFlag = true;
				}
			} else
			if(menuTable[2][0] < -boardBounds[1] || menuTable[2][0] > boardBounds[1] || menuTable[2][1] < -boardBounds[0] || menuTable[2][1] > boardBounds[0])
			{
				phase3 = 6;
				foulFlag = true;
			}
			int firstShot = shotType[0];
			if(firstShot == 4)
				phase3 = 5;
		} else
		{
			if(canHit)
				phase3 = 0;
			else
				phase3 = 2;
			moving = true;
		}
		if(attackFlag && inSignedRange(menuTable[2][0], 0, boardBounds[1]))
			attackFlag = false;
	}

	private static void classifyState(int i)
	{
		long distSq = 0L;
		// Above height 33 the distance to the player includes the height difference, so the check
		// is a 3D sphere. At or below it only the flat distance counts.
		if(menuTable[0][2] > 33)
		{
			long dx = menuTable[0][0] - moveTable[i][0] << 20;
			long dy = menuTable[0][1] - moveTable[i][1] << 20;
			long dz = menuTable[0][2] - 33 << 20;
			distSq = (dx * dx) >> 20;
			distSq += (dy * dy) >> 20;
			distSq += (dz * dz) >> 20;
			long radius = moveTable[i][8] << 20;
			long limitSq = (radius * radius) >> 20;
			// Outside the outer radius in moveTable[i][8] the ball is missed, outcome 3. Between
			// the inner and outer radius it is a weak hit, outcome 2, and inside the inner radius
			// a clean hit, outcome 1.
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
			long dx = menuTable[0][0] - moveTable[i][0] << 20;
			long dy = menuTable[0][1] - moveTable[i][1] << 20;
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

	private void checkResult()
	{
		if(choices[0][1] == 2 || choices[1][1] == 2)
		{
			if(animating)
				bonusPoints = 6;
			if(doublePlayer)
				bonusTimer = 6;
			hintIndex = randomInt(1, 3);
		} else
		{
			if(animating)
				bonusPoints = 5;
			if(doublePlayer)
				bonusTimer = 5;
		}
	}

	private void loadResources()
	{
		int marginY = 69;
		int marginX = 36;
		// The offsets centre the 240 by 320 layout on screens of other sizes. For a 240 by 320
		// screen offsetX is 84 - 120 + 36 = 0.
		offsetX = 84 - screenWidth / 2 + 36;
		offsetY = 92 - screenHeight / 2 + 69;
		imageBoard = loadImage("/927qiuwang60.png");
		imageFrame = loadImage("/gameRule.png");
		ruleFrames = loadSidTable(4);
		imageHighlight = loadImage("/number.png");
		imageButton = loadImage("/shuzi1.png");
		arrowFrames = loadSidTable(9);
		ImageRegistry.register("/dongzuo.png");
		ImageRegistry.register("/dongzuo60zhen.png");
		actionA = ImageRegistry.loadAnimation("/dongzuo.sfb");
		actionB = ImageRegistry.loadAnimation("/dongzuo60.sfb");
		ImageRegistry.loadImages();
		subState = 1;
		activeIndex = 0;
		phase = 0;
		if(animating)
		{
			// selectedRow and cardIndex are 1-based, so they must be at least 1 here.
			setupCell(0, boardCells[selectedRow - 1][1], boardCells[selectedRow - 1][2], boardCells[selectedRow - 1][3]);
			setupCell(1, boardCells[cardIndex - 1][1], boardCells[cardIndex - 1][2], boardCells[cardIndex - 1][3]);
		}
		if(doublePlayer)
		{
			setupCell(0, playerRecord[1][3], playerRecord[1][4], playerRecord[1][5]);
			setupCell(1, opponentData[1][3], opponentData[1][4], opponentData[1][5]);
		}
		choices[0][0] = 0;
		choices[0][1] = 0;
		choices[1][0] = 0;
		choices[1][1] = 0;
		choices[0][2] = 0;
		choices[1][2] = 0;
		resetRound(0);
	}

	private void resetRound(int i)
	{
		canHit = true;
		phaseStarted = true;
		if(i == 0)
			doubleHit = false;
		else
			doubleHit = true;
		ballInFlight = false;
		pendingReset = false;
		offsetX = 120 - screenWidth / 2;
		offsetY = 160 - screenHeight / 2;
		if(activeIndex == 0)
		{
			// courtCorners is indexed by phase and phase + 2, which point to opposite corners.
			// phase must therefore be 0 or 1, and it also indexes netPoints, which has only two
			// rows.
			moveTable[0][0] = courtCorners[phase][0];
			moveTable[0][1] = courtCorners[phase][1];
			moveTable[1][0] = courtCorners[phase + 2][0];
			moveTable[1][1] = courtCorners[phase + 2][1];
		} else
		{
			moveTable[1][0] = courtCorners[phase][0];
			moveTable[1][1] = courtCorners[phase][1];
			moveTable[0][0] = courtCorners[phase + 2][0];
			moveTable[0][1] = courtCorners[phase + 2][1];
		}
		lastPosition[0][0] = moveTable[0][0];
		lastPosition[0][1] = moveTable[0][1];
		lastPosition[1][0] = moveTable[1][0];
		lastPosition[1][1] = moveTable[1][1];
		// The player who starts at negative y gets value 2 in firstPlayer, and rightY always holds
		// the other player's value.
		if(moveTable[0][1] < 0)
			firstPlayer = 2;
		else
			firstPlayer = 1;
		if(firstPlayer == 1)
			rightY = 2;
		else
			rightY = 1;
		menuTable[0][0] = moveTable[activeIndex][0];
		menuTable[0][1] = moveTable[activeIndex][1];
		menuTable[0][2] = 12;
		menuTable[2][0] = netPoints[phase][0];
		menuTable[2][1] = netPoints[phase][1];
		menuTable[2][2] = 0;
		actionTimer[0][0] = 0;
		actionTimer[1][0] = 0;
		ended = false;
		attackFlag = false;
		busy = activeIndex;
		frameDelay = 10;
		hitResult = 0;
		prevState[2][0] = moveTable[1][0] << 20;
		prevState[2][1] = moveTable[1][1] << 20;
		foulFlag = false;
		offsetX = 120 - screenWidth / 2;
		offsetY = 160 - screenHeight / 2;
		cooldown = 0;
	}

	private void drawResult(int i)
	{
		// The yellow rectangle is drawn 3 pixels larger and one row higher than the box on top of
		// it, which shows as a border. The result code picks which rule frames are shown, and any
		// other code draws only the empty box.
		graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
		graphics.setColor(0xffff00);
		graphics.fillRect(offsetX + screenWidth / 2 - 32, offsetY + screenHeight / 2 - 21 - 1, 60 + 3, 40 + 3);
		graphics.setClip(offsetX, offsetY, screenWidth, screenHeight);
		drawFrameBox(screenWidth / 2 - 32, screenHeight / 2 - 22, 60, 40);
		switch(i)
		{
		case 1: // '\001'
			drawFrame(imageFrame, ruleFrames[3], screenWidth / 2 - ruleFrames[3][2] / 2, screenHeight / 2 - ruleFrames[3][3] / 2, 0);
			break;

		case 2: // '\002'
			drawFrame(imageFrame, ruleFrames[2], screenWidth / 2 - ruleFrames[2][2] / 2, screenHeight / 2 - ruleFrames[2][3] / 2, 0);
			break;

		case 3: // '\003'
			drawFrame(imageFrame, ruleFrames[6], screenWidth / 2 - ruleFrames[6][2] - 1, screenHeight / 2 - ruleFrames[6][3] / 2, 0);
			drawFrame(imageFrame, ruleFrames[8], screenWidth / 2 + 1, screenHeight / 2 - ruleFrames[6][3] / 2, 0);
			break;

		case 4: // '\004'
			drawFrame(imageFrame, ruleFrames[7], screenWidth / 2 - ruleFrames[7][2] - 1, screenHeight / 2 - ruleFrames[7][3] / 2, 0);
			drawFrame(imageFrame, ruleFrames[8], screenWidth / 2 + 1, screenHeight / 2 - ruleFrames[7][3] / 2, 0);
			break;

		default:
			break;
		}
	}
}

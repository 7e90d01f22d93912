/*
 * Loads a binary animation table and plays it back. The constructor reads three things as
 * little-endian shorts through ImageRegistry.readShort: source regions of images, groups of cells
 * that place those regions, and sequences of timed entries that place groups. render draws the
 * current entry of the current sequence by walking entry, group, cells, regions, combining mirror
 * bits at each level, and takes its pixels from ImageRegistry.images, so those images must be
 * loaded first. advance moves tick and cellIndex forward once per call, and setSequence restarts
 * playback. All three share frameIndex, cellIndex, tick and loopsLeft.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
	/*幀表魔法*/
	//需要循環
	private static int LOOP_MODE = 2;
	//不需要循環
	private static int ONCE_MODE = 3;
	//默認一遍
	private int loopsLeft = 1;
	/**
	 * Both the field initializer and setSequence assign LOOP_MODE here; advance sets finished only
	 * when this holds ONCE_MODE.
	 */
	private int loopMode = LOOP_MODE;
	//完成不能再次render了
	private boolean finished = false;

	//BmpData
	private short[][] regions;
	//存儲格子和填充的表的
	private short[][][] cells;
	/**
	 * For each group, [0] is the width and [1] the height of the box its cells fill; render
	 * mirrors cell positions inside this box.
	 */
	private short[][] cellSizes;
	//幀表:幀號 >> 格子號 >> 內容0
	public short[][][] frames;
	//幀號對應
	private int[] frameOrder;
	//幀上各個幀對準方式
	private short[] frameFlags;
	//尺寸
	private int width;
	
	/**
	 * width and height bound the whole animation; render mirrors an entry's position inside this
	 * box when the sequence flag flips it.
	 */
	private int height;

	//當前幀號
	public int frameIndex;
	//同幀更換時間(按幀)
	private int tick;
	//同幀內格子號
	public int cellIndex;


	public Animation()
	{
	}

	/*
	 * 標準構造函數,需要一個byte映射、幀表流、X、Y修正和尺寸
	 */
	public Animation(byte[][] imageTable, InputStream frameStream, int originX, int originY, int width, int height)
	{
		//得保留
		this.width = width;
		
		this.height = height;
		
		//讀key用的緩衝
		byte[] keyBytes = new byte[16];
		//輪廓數 格子數 組別數/幀數
		short regionCount, cellCount, count;
		//填充表內容
		regionCount = ImageRegistry.readShort(frameStream);
		
		// Each region is four shorts: [0],[1] its top-left inside the source image and [2],[3] its
		// width and height, which render uses for the clip and the image offset.
		regions = new short[regionCount][];
		
		for (int i = 0; i < regionCount; i++)
		{
			regions[i] = new short[4];
			
			regions[i][0] = ImageRegistry.readShort(frameStream);
			
			regions[i][1] = ImageRegistry.readShort(frameStream);
			
			regions[i][2] = ImageRegistry.readShort(frameStream);
			
			regions[i][3] = ImageRegistry.readShort(frameStream);
		}
		
		//組別數
		count = ImageRegistry.readShort(frameStream);
		
		this.cells = new short[count][][];
		
		cellSizes = new short[count][];
		
		//each patch length two shorts;
		for (int i = 0; i < count; i++)
		{
			//組別格子個數
			cellCount = ImageRegistry.readShort(frameStream);
			
			cellSizes[i] = new short[2];
			
			cellSizes[i][0] = ImageRegistry.readShort(frameStream);
			
			cellSizes[i][1] = ImageRegistry.readShort(frameStream);
			
			//分配空間，有几个
			this.cells[i] = new short[cellCount][];
			//具体
			for (int j = 0; j < cellCount; j++)
			{
				this.cells[i][j] = new short[5];

				//用于读key
				try
				{
					// Each cell has two key bytes, and only the second is matched below. A thrown
					// read error is swallowed, and keyBytes keeps whatever it held.
					frameStream.read(keyBytes, 0, 2);
				}
				catch (Exception e)
				{
				}

				//读Key
				byte imageIndex = 0;
				// Linear search for the key in imageTable, whose rows are {key, registry index};
				// with no match the cell uses image 0.
				for (int k = 0; k < imageTable.length; k++)
				{
					if (imageTable[k][0] == keyBytes[1])
					{
						imageIndex = imageTable[k][1];
						break;
					}
				}

				// Masking with 0xff turns the byte back into 0 to 255, so registry indexes above
				// 127 survive the byte cast made in ImageRegistry.loadAnimation.
				this.cells[i][j][0] = (short)(imageIndex & 0xff);

				this.cells[i][j][1] = ImageRegistry.readShort(frameStream);
				//格仔AB面
				this.cells[i][j][2] =(short)( ImageRegistry.readShort(frameStream) & 3);
				//格仔坐標
				this.cells[i][j][3] = ImageRegistry.readShort(frameStream);
				// Cell layout: [0] image index, [1] region index, [2] flip bits (1 mirrors
				// horizontally, 2 vertically, 3 both), [3],[4] position inside the group box.
				this.cells[i][j][4] = ImageRegistry.readShort(frameStream);
			}
		}
		
		//幀數
		count = ImageRegistry.readShort(frameStream);
		
		//分配幀大小
		this.frames = new short[count][][];
		
		frameOrder = new int[count];
		
		frameFlags = new short[count];
		
		for (int i = 0; i < count; i++)
		{
			frameOrder[i] = i;
			
			cellCount = ImageRegistry.readShort(frameStream);
			
			frameFlags[i] = (short)(ImageRegistry.readShort(frameStream) & 3);
			
			this.frames[i] = new short[cellCount][];
			
			for (int j = 0; j < cellCount; j++)
			{
				this.frames[i][j] = new short[5];
				
				// Entry layout: [0],[1] position, [2] duration in advance calls, [3] flip bits,
				// [4] group index. Subtracting originX and originY here lets render add the
				// positions straight to its x and y.
				this.frames[i][j][0] = (short)(ImageRegistry.readShort(frameStream) - originX);
				
				this.frames[i][j][1] = (short)(ImageRegistry.readShort(frameStream) - originY);
				
				this.frames[i][j][2] = ImageRegistry.readShort(frameStream);
				
				this.frames[i][j][3] = (short)(ImageRegistry.readShort(frameStream) & 3);
				
				this.frames[i][j][4] = ImageRegistry.readShort(frameStream);
			}
		}

	}

	/*
	 *繪製當前幀
	 */
	public final void render(int x, int y, Graphics graphics)
	{
		// Once finished is set, nothing is drawn until setSequence clears it.
		if (!finished)
		{
			short groupNumber = frames[frameIndex][cellIndex][4];

			short frameFlip = frameFlags[frameIndex];

			// DirectGraphics is needed for the flipped and rotated draws below; the unflipped case
			// uses plain Graphics.
			DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
			//取出幀表中相對的X和Y
			switch (frameFlip)
			{
				case 0:
					x += frames[frameIndex][cellIndex][0];

					y += frames[frameIndex][cellIndex][1];

					break;

				case 1:
					// Mirrors the group box horizontally inside the animation width: with width
					// 40, entry x 5 and group width 10, x moves by 40 - 5 - 10 = 25.
					x += width - frames[frameIndex][cellIndex][0] - cellSizes[frames[frameIndex][cellIndex][4]][0];

					y += frames[frameIndex][cellIndex][1];

					break;

				case 2:
					x += frames[frameIndex][cellIndex][0];

					y += height - frames[frameIndex][cellIndex][1] - cellSizes[frames[frameIndex][cellIndex][4]][1];

					break;

				case 3:
					x += width - frames[frameIndex][cellIndex][0] - cellSizes[frames[frameIndex][cellIndex][4]][0];

					y += height - frames[frameIndex][cellIndex][1] - cellSizes[frames[frameIndex][cellIndex][4]][1];

					break;
			}

			//判斷AB面
			int flipTag = (frameFlip ^ frames[frameIndex][cellIndex][3]);

			// flipTag is the sequence flag XOR the entry's flip bits, so two horizontal flips
			// cancel; it decides where each cell sits in the group box.
			for (int i = 0; i < cells[groupNumber].length; i++)
			{
				int drawX = 0;
				int drawY = 0;

				switch (flipTag)
				{
					case 0:
						drawX = x + cells[groupNumber][i][3];
						drawY = y + cells[groupNumber][i][4];

						break;

					case 1:
						// Mirrors the cell inside the group width using its region width: group
						// width 30, cell x 4 and region width 8 give drawX = x + 18.
						drawX = x + cellSizes[groupNumber][0] - cells[groupNumber][i][3] - regions[cells[groupNumber][i][1]][2];

						drawY = y + cells[groupNumber][i][4];

						break;

					case 2:
						drawX = x + cells[groupNumber][i][3];

						drawY = y + cellSizes[groupNumber][1] - cells[groupNumber][i][4] - regions[cells[groupNumber][i][1]][3];

						break;

					case 3:
						drawX = x + cellSizes[groupNumber][0] - cells[groupNumber][i][3] - regions[cells[groupNumber][i][1]][2];

						drawY = y + cellSizes[groupNumber][1] - cells[groupNumber][i][4] - regions[cells[groupNumber][i][1]][3];

						break;
				}

				// Slot cell[0] of the registry supplies the image; that slot is null unless
				// ImageRegistry.loadImages created it.
				Image curImage = (Image)ImageRegistry.images.elementAt(cells[groupNumber][i][0]);

				// XOR with the cell's own flip bits gives the final orientation of the region's
				// pixels. Each case clips to the region's size at (drawX, drawY) and shifts the
				// image so the region's top-left lands there.
				switch (flipTag ^ cells[groupNumber][i][2])
				{
					case 0:
						// setClip replaces the caller's clip rather than narrowing it, and render
						// leaves the last region's clip in place, so callers drawing afterwards
						// must set their own.
						graphics.setClip(drawX, drawY, regions[cells[groupNumber][i][1]][2], regions[cells[groupNumber][i][1]][3]);

						graphics.drawImage(curImage, drawX - regions[cells[groupNumber][i][1]][0], drawY - regions[cells[groupNumber][i][1]][1], Graphics.TOP | Graphics.LEFT);

						break;

					case 1:
						graphics.setClip(drawX, drawY, regions[cells[groupNumber][i][1]][2], regions[cells[groupNumber][i][1]][3]);

						// In a horizontally flipped image the region starts at imageWidth -
						// regionX - regionWidth, so that mirrored offset is subtracted instead of
						// regionX.
						dg.drawImage(curImage, drawX - (curImage.getWidth() - regions[cells[groupNumber][i][1]][0] - regions[cells[groupNumber][i][1]][2]), drawY - regions[cells[groupNumber][i][1]][1], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);

						break;

					case 2:
						graphics.setClip(drawX, drawY, regions[cells[groupNumber][i][1]][2], regions[cells[groupNumber][i][1]][3]);

						dg.drawImage(curImage, drawX - regions[cells[groupNumber][i][1]][0], drawY - (curImage.getHeight() - regions[cells[groupNumber][i][1]][1] - regions[cells[groupNumber][i][1]][3]), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);

						break;

					case 3:
						graphics.setClip(drawX, drawY, regions[cells[groupNumber][i][1]][2], regions[cells[groupNumber][i][1]][3]);

						// ROTATE_180 equals flipping both ways, so both mirrored offsets are used.
						dg.drawImage(curImage, drawX - (curImage.getWidth() - regions[cells[groupNumber][i][1]][0] - regions[cells[groupNumber][i][1]][2]), drawY - (curImage.getHeight() - regions[cells[groupNumber][i][1]][1] - regions[cells[groupNumber][i][1]][3]), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);

						break;
				}

			}
		}
	}

	/**
	 * Called once per update by ImageRegistry.updateAll. An entry of duration d stays for d calls:
	 * for d = 3, tick goes 0 to 1 to 2, and the third call moves to the next entry; a d of 0 or 1
	 * moves on every call.
	 */
	public final void advance()
	{
		if (loopsLeft != 0)
		{
			//正常下一帧
			if (frames[frameIndex][cellIndex][2] > tick + 1)
			{
				tick++;

				return;
			}

			tick = 0;

			if (frames[frameIndex].length - 1 > cellIndex)
			{
				cellIndex++;

				return;
			}

			// After the last entry one pass is used up. With the default of 1, loopsLeft reaches 0
			// here and cellIndex returns to 0. Later calls then change nothing until setSequence,
			// because the outer test needs loopsLeft != 0.
			loopsLeft--;

			//再次播放此動畫
			if ((loopMode == LOOP_MODE) || (loopsLeft != 0))
			{
				cellIndex = 0;

				return;
			}

			//不能再次
			if (loopMode == ONCE_MODE)
			{
				finished = true;
			}

		}

	}
	/*
		 * 播放此幀表的某幀
		 */
	public final void setSequence(int frame)
	{
		//換個幀
		if (frame != frameIndex || loopsLeft == 0)
		{
			// Resets only when the sequence changes or playback has stopped (loopsLeft 0), so
			// calling this every update with the same sequence keeps the running position.
			finished = false;

			loopsLeft = 1;

			loopMode = LOOP_MODE;

			frameIndex = frame;

			cellIndex = 0;

			tick = 0;
		}

	}
}

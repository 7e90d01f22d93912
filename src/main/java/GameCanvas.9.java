import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {

    private boolean running = true;
    private boolean loaded;
    private boolean paused = false;
    private static int tick;
    private static int keyState2;
    private static Graphics graphics;
    private Font font = Font.getDefaultFont();
    private static int level = 1;
    private static int counter2;

    private Image[] images = new Image[4];

    private SpriteSheet buffer = new SpriteSheet((byte) 0);

    private int screenWidth = 240;
    private int screenHeight = 320;

    private static int[][] cellData = new int[9][4];
    private static int[][] actors = new int[2][10];

    private static int gridXBaseValue = 9;
    private static int colCount = 7;
    private static int gridZBaseValue = 3;
    private static int heightBase = 1;
    private static int memBudget = 0x40000;
    private static int maxScale = 0xC0000;
    private static int meterXBase = 20;
    private static int menuSpacing = 46;
    private static int lineGap = 20;

    private Image[] cardSprites = new Image[9];
    private static Image backgroundImage;
    private static Image boardImage;
    private static Image ballImage;
    private static Image extraImage;
    private static Image overlayImage;
    private static Image tileImage;
    private short[][] leftFrames;

    private static int chosenTrack;
	private static int cpuWins;
	private static boolean ended;
	private static int cellCount = 9;
	private static int selectedRow = 1;
    private static int[][] cells = new int[8][4];
    private static int aiLevel = 1;
    private int winCount = 0;
	private static boolean inGame;

    private static int[][] opponentData;
	private static int[][] playerRecord;
	private static boolean hasRecords; // 是否有存档
    private Image backBuffer;

    private static int menuIndex3;

    private static char[][] textTable;
	private static char[] escapeChars;

	private char[] text;
	private int textLength;
	private int baseIndex;
	private int lineCount;
	private int textTotalHeight;
	private int lineWidth;
	private int boxHeight2;
	private int[] lineStarts;
	private int[] lineEnds;
	private int[] lineBreaks;
	private int[] paragraphBreaks;
	private int lineSpacing;
	private int alignment;
	private int scrollOffset;
	private int wrapMode;

	/**
	 * 复制分数到两份记录
	 */
	private static void backupScores() {
		// Both record rows take row 0 of opponentData, so after this call they are equal.
		for(int i = 0; i < opponentData[0].length; ++i) {
			playerRecord[0][i] = opponentData[0][i];
			playerRecord[1][i] = opponentData[0][i];
		}
	}

	/**
	 * 恢复分数
	 */
	private static void restoreScores() {
		// Row 0 of playerRecord is the kept copy; row 1 is reset to it.
		for(int i = 0; i < playerRecord[0].length; ++i) {
			playerRecord[1][i] = playerRecord[0][i];
		}
	}
	private static void resetFlags() {
		inGame = false;
		ended = false;
	}

    private static void saveGame() {
    	try {
    		// "Tennis1" holds only the score row and two counters, separate from the "Tennis"
    		// progress store.
    		RecordStore recordStore = RecordStore.openRecordStore("Tennis1",true);
    		int num = recordStore.getNumRecords(); 
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);   		
    		for(int i = 0; i < opponentData[0].length;i++){
    			dos.writeInt(opponentData[0][i]);
    		}
    		dos.writeInt(chosenTrack);
    		dos.writeInt(cpuWins);
    		byte[] data = baos.toByteArray();
    		// With no record yet the first one is added, which gets record id 1; later saves
    		// overwrite id 1.
    		if(num <= 0){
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

    private void loadGame() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x187b08);
        graphics.fillRect(0, 0, 240, 320);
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
        		chosenTrack = dis.readInt();
        		cpuWins = dis.readInt();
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

    private void loadProgress() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x187b08);
        graphics.fillRect(0, 0, 240, 320);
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
    			
    			// Only rows 0-7 are read; the order here must match saveProgress exactly, since
    			// the record has no field tags.
    			for(int i = 0; i < 8; i++) {
        			for(int j = 0; j < cells[i].length; j++) {
        				cells[i][j] = dis.readInt();
        			}
    			}
    			for(int i = 0; i < 8; i++) {
        			for(int j = 0; j < cellData[i].length; j++) {
        				cellData[i][j] = dis.readInt();
        			}
    			}
    			aiLevel = dis.readInt();
        		chosenTrack = dis.readInt();
        		selectedRow = dis.readInt();	
        		cpuWins = dis.readInt();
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

    private void saveProgress() {
    	try {
    		RecordStore recordStore = RecordStore.openRecordStore("Tennis",true);
    		
    		int num = recordStore.getNumRecords();

    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);
    		
			// Only the first 8 rows of cellData are stored; row 8 is never persisted.
			for(int i = 0; i < 8; i++) {
    			for(int j = 0; j < cells[i].length; j++) {
    				dos.writeInt(cells[i][j]);
    			}
			}
			
    		for(int i = 0;i < 8;i++) {
    			for(int j= 0;j < cellData[i].length;j++) {
        			dos.writeInt(cellData[i][j]);
    			}
    		}

    		dos.writeInt(aiLevel);
    		dos.writeInt(chosenTrack);
    		dos.writeInt(selectedRow);
    		dos.writeInt(cpuWins);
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

    private void releaseImages() {
        for (int i = 0; i < 4; i++) {
            images[i] = null;
        }
        backBuffer = null;
        System.gc();
    }
    private void drawMainMenu() {

        // Tiles are 2 px apart, so screenWidth / 2 + 1 steps cover 0 to 240; the rows at y 0 and
        // 160 fill the screen height.
        for (int i = 0; i <= screenWidth / 2; i++) {
            drawImage(tileImage, i << 1, 0, 0);
            drawImage(tileImage, i << 1, 160, 0);
        }
        int ml = screenWidth / 2 - 20;
        int ml2 = leftFrames[0][3] + 8;
        int ml3 = 100;
        int ml4 = ml;
        for (int i = 0; i < 5; i++) {
            switch (i) {
            case 0:
                drawFrame(boardImage, leftFrames[0], ml4, ml3, 0);
                drawFrame(boardImage, leftFrames[1], (ml4 + 2) + leftFrames[0][2], ml3, 0);
                break;

            case 1:
                drawFrame(boardImage, leftFrames[0], ml4, ml3, 0);
                drawFrame(boardImage, leftFrames[2], (ml4 + 2) + leftFrames[0][2], ml3, 0);
                break;

            case 2:
                drawFrame(boardImage, leftFrames[3], ml4, ml3, 0);
                break;

            case 3:
                drawFrame(boardImage, leftFrames[8], ml4, ml3, 0);
                drawFrame(boardImage, leftFrames[9], (ml4 + 2) + leftFrames[8][2], ml3, 0);
                break;

            case 4:
                drawFrame(boardImage, leftFrames[5], ml4, ml3, 0);
                break;

            default:
                break;
            }
            ml3 += ml2;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xff0000);
        // The red marker's y follows the menu row pitch, leftFrames[0][3] + 8, the same step added
        // to ml3 per entry.
        graphics.fillArc(screenWidth / 2 - 40, 52 + (menuIndex3 - 1) * (leftFrames[0][3] + 8) + 50, 8, 8, 0, 360);

        this.drawBox(1, 1, screenWidth - 7, screenHeight - 7);
    }

    private void drawMenuItems() {
        String ml[] = {"游戏简介", "操作说明", "玩法指南", "制作"};

        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i <= screenWidth / 2; i++) {
            drawImage(tileImage, i << 1, 0, 0);
            drawImage(tileImage, i << 1, 160, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xff0000);
        graphics.setFont(font);

        int ml2 = screenWidth / 2 - font.stringWidth(ml[0]) / 2;
        int ml3 = 100;
        for (int i = 0; i < ml.length; i++) {
            graphics.drawString(ml[i], ml2, ml3 -8, 20);

            ml3 += 25;
        }
        drawHeader();
        drawFooter();
    }

    private static void moveSelection() {
        // Left decreases level down to 1, and right increases it up to counter2.
        if ((keyState2 & 4) != 0) {
            level--;
            if (level < 1) {
                level = 1;
            }
        } else if ((keyState2 & 0x100) != 0) {
            level++;
            if (level > counter2) {
                level = counter2;
            }
        }
    }
    private void drawBackdrop(boolean useImage) {
        graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < screenWidth / 2; i++) {
            drawImage(tileImage, i << 1, 0, 0);
            drawImage(tileImage, i << 1, 160, 0);
        }
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xff0000);
        graphics.setFont(font);
    }
    private void loadImages() {
        tileImage = loadImage("/bk.png");
        boardImage = loadImage("/mainMenu.png");
        leftFrames = loadSidTable(0);
        int ml = font.getHeight();
        // Lines are spaced 3 px more than the font height; layoutText and drawTextLines both rely
        // on this value.
        lineSpacing = ml + 3;
        wrapMode = 0;
    }

    private void releaseBackBuffer() {
        backBuffer = null;
        System.gc();
    }

    @SuppressWarnings("unused")
	private void releaseAll() {
        backBuffer = null;
        buffer.release();
        for (int i = 0; i < cellCount; i++) {
            cardSprites[i] = null;
        }

        boardImage = null;
        extraImage = null;
        ballImage = null; 
        overlayImage = null;
        backgroundImage = null;
        System.gc();
    }
	private void resetTextLayout() {
		textLength = 0;
		text = null;
		lineStarts = null;
		lineBreaks = null;
		scrollOffset = -1;
	}
	
	private void drawTextLines(Graphics graphics, int page, int x, int y) {
		int bottom = 0;
		int lineY = y;
		final int left = 6;
		final char[] text = this.text;
		// page is 1-based; the page's first line number is also 1-based, hence the -1 when
		// indexing lineStarts.
		int line = lineBreaks[page - 1];
		// The last page runs to the final line; any other page stops one line before the next page
		// begins.
		int lastLine = (page < baseIndex) ? (lineBreaks[page] - 1) : lineCount;
		final Font font = graphics.getFont();
		switch (alignment) { 
		case 3:
			do {
				final int start = lineStarts[line - 1];
				final int end = lineEnds[line - 1];
				if (end - start != 0) {
					// Centred: the leftover width is split evenly; with lineWidth 228 and a line
					// 100 wide, drawing starts at 6 + 64 = 70.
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
			bottom = y + boxHeight2;
			// Each call advances the scroll by one pixel; once the whole text plus one box height
			// has passed, it restarts at one line spacing.
			if (scrollOffset >= 0 && scrollOffset <= textTotalHeight
					+ boxHeight2)
				++scrollOffset;
			else
				scrollOffset = lineSpacing;
			lineY = (bottom - scrollOffset);
			graphics.setClip(left, y, lineWidth, boxHeight2);
			do {
				final int start = lineStarts[line - 1];
				final int end = lineEnds[line - 1];
				// Only lines at least partly inside the box are drawn; the clip cuts the rest.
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
		boxHeight2 = height;
		final char[] text = this.text;
		alignment = mode;
		// Fixed capacities: at most 100 lines, 30 pages and 100 paragraphs per text; more
		// overflows these arrays.
		int[] starts = new int[100];
		int[] ends = new int[100];
		int[] pageStarts = new int[30];
		int[] paraStarts = new int[100];
		int lines = 0;
		int pages = 0;
		int paras = 0;
		int usedWidth = 0;
		// Starting at the full height forces the first line to open a new page.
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
					// A fresh page starts at lineSpacing - 3 rather than zero; with an 18px font,
					// lineSpacing is 21 and the page starts at 18.
					usedHeight = (lineSpacing - 3);
					if (newPara) {
						paraStarts[paras++] = pages;
						newPara = false;
					}
				}
				// Chars are added while the running width stays below the box width, so a line is
				// always at least one char even if that char is wider than the box.
				for (int w = font.charWidth(text[x]); w < width && x < length; w += font.charWidth(text[(x < length ? x
						: (length - 1))])) {
					char c = text[x++];
					// A backslash followed by escapeChars[0] ends the line; followed by
					// escapeChars[1] it also forces the next line onto a new page.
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
				// After an escape, x sits two past the last visible char, so x - 2 drops both the
				// backslash and the escape letter from the line.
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
				// The last line runs to the end of text unless it was closed by an escape.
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
		baseIndex = pages;
		// The extra 10 pixels give the scrolling mode some room after the last line before it
		// restarts.
		textTotalHeight = lines * lineSpacing + 10;
	}

	/**
	 * 读取并排版文字
	 */
	private void showText(String path, int index, Font font, int x, int y,
			int height) {
		loadText(path, index, null);
		layoutText(font, 3, 228, 293);//边框长
	}

	/**
	 * 读取带标头的文字并排版
	 */
	private void showTextWithTitle(String path, int index, String info, Font font,
			int x, int y, int height) {
		loadText(path, 5, info);
		layoutText(font, 3, 228, height);//228为边框长
	}

	/**
	 * 读取文字信息
	 */
	private void loadText(String path, int index, String title) {
		try {
			DataInputStream dis = new DataInputStream("a".getClass()
					.getResourceAsStream(path));
			int tagLength = textTable[index].length; // 读取标签长度
			char[] tag;
			// Index 5 appends the title to the stored tag, so a caller's string selects among
			// several sections sharing one prefix; a null title here throws.
			if (index == 5) {
				tag = new char[tagLength += title.length()]; // 加上标头信息
				System.arraycopy(textTable[index], 0, tag, 0, tagLength
						- title.length());
				System.arraycopy(title.toCharArray(), 0, tag, tagLength
						- title.length(), title.length());
			} else {
				tag = new char[tagLength];
				System.arraycopy(textTable[index], 0, tag, 0, tagLength);
			}
			char[] tagBuffer = new char[10];
			char[] content = new char[1024];
			int tagRead = 0;
			int count = 0;
			int inSection = 0;
			int sectionEnd = 0;
			boolean hasContent = false;
			// The first char of the resource is dropped unread, so content scanning starts at the
			// second char.
			readChar(dis); // 跳过第一个字符
			try {
				while (true) {
					char ch;
					if (((ch = readChar(dis)) != 10) && (ch != 13)) {
						// Only a closing tag of the form "</name>" is recognised; the same tag
						// closes twice, the first match opens the section and the second ends it.
						if (ch == 60) {
							if ((ch = readChar(dis)) == 47) {
								do {
									// The tag name is collected up to and including '>'; tagBuffer
									// holds 10 chars, so a longer tag name runs past its end.
									tagBuffer[tagRead++] = readChar(dis);
								} while (tagBuffer[tagRead - 1] != 62);
								// Dropping the trailing '>' leaves the name length; a tag only
								// matches when its length equals the expected tag and every char
								// agrees.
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
						// Chars are copied only once inside the section; line feeds and carriage
						// returns are never copied, and content holds at most 1024 chars.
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
			// Any other read failure surfaces as IllegalArgumentException, and text keeps its
			// previous value.
			throw new IllegalArgumentException();
		}
	} 

	/**
	 * 返回读入流中文字的下一个Unicode值
	 */
	private static char readChar(DataInputStream dis) throws IOException {
		int low = dis.read();
		int high = dis.read();
		// Either read returning -1 makes the OR negative, so a stream that ends mid-character is
		// also treated as end of input.
		if ((low | high) < 0) {
			throw new EOFException();
		}
		return (char) ((high << 8) + low);
	}

}

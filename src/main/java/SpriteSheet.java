/*
 * Reads a sprite sheet description and draws its frames inside the current Graphics clip. load
 * parses image names, a shared table of two-short rectangles and frame records, then loads images
 * through loadImages according to mode. Frame records hold rectangle ids, so every lookup goes
 * through rects. A TILE frame is a grid whose cells hold an image and a source rectangle, and a
 * SPRITE frame is a list whose cells also hold offset and size rectangles. draw decodes one frame
 * per call through getFrameField or getCellField.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	/*======================常量=======================*/
	//帧类型
	final static private short TILE		= 1;
	final static private short SPRITE	= 2;
	//帧信息表
	final static private short F_TYPE			= 0; 
	/**
	 * Indexes into a frame's header row frames[f][0]: the type, then rectangle ids for origin,
	 * cell size and grid size; a SPRITE header stops after the cell-size id.
	 */
	final static private short F_ORIGIN			= 1;
	final static private short F_CELL_RECT		= 2;
	final static private short F_MATRIX_RECT	= 3;
	//格子字段
	final static private short F_ITEM_ID		= 30000;
	final static private short F_SRC_X			= 30001;
	final static private short F_SRC_Y			= 30002;
	final static private short F_OFFSET_X		= 30003;
	final static private short F_OFFSET_Y		= 30004;
	final static private short F_SIZE_W			= 30005;
	final static private short F_SIZE_H			= 30006;
	//空白格子标记
	final static private short	EMPTY = 255;
	/*==================成员变量======================*/
	//具有统一格式的帧信息
	private short[][][] frames; //this is not packed
	/**
	 * Shared table of (x, y) or (width, height) pairs that frame records refer to by index.
	 */
	private short[][] rects;
	/**
	 * totalSlots - frameCount is the number of extra layers that add bits to the pixelFrame's
	 * masks; load sets both fields to 1, so that loop runs zero times.
	 */
	private int totalSlots;
	private int frameCount;
	//贴图方式用到的图片
	private String[] framePaths;
	private Image[] images;
	//白盒精灵用到的图片数据
	private short[][][] pixelData;
	/*===================其他========================*/
	//标记帧号
	private int pixelFrame;
	//控制用哪种方式读图
	//0：每张一图
	//1：贴图
	//2：白盒精灵
	private byte mode = 0;
	//所用格子宽高
	private short tileWidth;
	/**
	 * Set from the pixelFrame's cell size when mode 1 cuts images into tiles.
	 */
	private short tileHeight;
	//tile模式数据，覆盖图片分段贴图
	private Image[][] tileImages;
	//用来读帧信息
	private DataInputStream stream;
	/*****************************************************
	 * 
	 * 							构造析构
	 * 
	 ******************************************************/
	public SpriteSheet(byte mode)
	{
		
	}
	
	public final void  release()
	{
		images = null;
		rects = null;
		frames = null;
		tileImages = null;
		framePaths = null;
		System.gc();
	}
	
	
	
	/**
	 * 
	 * @param path
	 * @param width
	 * @param height
	 * @param len
	 */
	public final void load(String path, int width, int height, int len)
	{
		try
		{
			/*==================初始化数据========================*/
			pixelFrame = 0;
			totalSlots = 1;
			frameCount = 1;
			
			/*==================读取帧信息=======================*/
			stream = new DataInputStream( getClass().getResourceAsStream( path ) );
			// The first 10 bytes are a header that is skipped; the byte after them counts the
			// image names.
			stream.skipBytes( 10 );
			//生成路径名缓冲区
			short count = (short) stream.readUnsignedByte();
			framePaths = new String[count];
			for (int i=0 ; i<count ; i++)
			{
				// Each name entry is 1 flag byte, a length byte, 6 skipped bytes, then that many
				// 16-bit little-endian characters.
				String fName = "" ;
				//跳过标志
				stream.skipBytes( 1 );
				//读名字长度
				short nameLen = (short) stream.readUnsignedByte();
				//跳过形态和时间
				stream.skipBytes( 6 );
				//读名字
				for (int j=0 ; j<nameLen ; j++)
				{
					fName += (char)readShort( stream );
				}
				//格式化名字
				String name;
				// mode 2 looks for raw pixel files, every other mode for PNG resources, both under
				// a leading slash.
				switch(mode)
				{
				case 2:
					name = "/" + fName + ".pixels";
					break;
				default:
					name = "/" + fName + ".png";
					break;
				}
				framePaths[i] = name;
			}
			
			//创建矩形表并读取
			rects = new short[ readShort(stream) ][2];
			for (int i=0 ; i<rects.length ; i++)
			{
				rects[i][0] = readShort( stream );
				rects[i][1] = readShort( stream );
			}
			//跳过图片数量
			stream.skip( 1 );
			//创建帧信息表
			frames =  new short[frameCount][][];
			
			short type;//读到的类型
			//每次循环生成一帧
			for (int i=0 ; i<frameCount ; i++)
			{
				//读帧类型
				type = (short) stream.readUnsignedByte();
				//第一维为帧号，第二维：0-帧信息，1-格子信息
				frames[i] = new short[2][];
				//读帧类型，并且将帧信息读入数组
				//IGS TILE
				if( (type & 0xf0) == 0x20 )
				{
					//帧信息表以TILE_INFO开始
					frames[i][0] = new short[4];
					// A type byte whose high nibble is 0x20 marks a grid; the three header shorts
					// are rectangle ids for the origin, the cell size and the row and column
					// count.
					frames[i][0][F_TYPE] = TILE;
					//读 原点、格子尺寸、矩阵尺寸的矩形号
					for (int j=0 ; j<3 ; j++)
						frames[i][0][j+1] = readShort( stream );
					
					//要填充的格子的个数，从角度来看就是矩阵元素的个数
					short cells = readShort( stream );
					//下面读格子信息，只有标记帧才带mask
					if (i==pixelFrame)
					{
						//可爱的格子集合
						frames[i][1] = new short[cells*3];
						//积累
						int addUp  = 0;
						// The pixelFrame keeps three shorts per cell so the extra layers can add
						// bits to the third; other TILE frames keep two. Each cell begins with one
						// skipped byte.
						for (int j=0 ; j<cells ; j++)
						{
							stream.skip( 1 );
							//像素图
							frames[i][1][addUp++] = (short) stream.readUnsignedByte();
							//源矩形id
							frames[i][1][addUp++] = readShort( stream );
							//mask
							frames[i][1][addUp++] = 0;
						}
						
					}
					else
					{
						//可爱的格子集合
						frames[i][1] = new short[cells*2];
						//积累
						int addUp  = 0;
						for (int j=0 ; j<cells ; j++)
						{
							stream.skip( 1 );
							//像素图
							frames[i][1][addUp++] = (short) stream.readUnsignedByte();
							//源矩形id

							frames[i][1][addUp++] = readShort( stream );
						}
					}
					
					
				}
				//IGS SPRITE
				else if( (type & 0xf0) == 0x40 )
				{
					// A high nibble of 0x40 marks a sprite list; any other type leaves both rows
					// of frames[i] null.
					frames[i][0] = new short[3];
					frames[i][0][F_TYPE] = SPRITE;
					for (int j=0 ; j<2 ; j++)
						frames[i][0][j+1] = readShort( stream );

					short cells = readShort( stream );
					frames[i][1] = new short[cells*4];
					//积累
					int addUp  = 0;
					// Four shorts per cell, in the order getCellField reads them: image, offset
					// rectangle, source rectangle, size rectangle.
					for (int j=0 ; j<cells ; j++)
					{
						stream.skip( 1 );
						//像素图
						frames[i][1][addUp++] = (short) stream.readUnsignedByte();
						//偏移矩形id
						frames[i][1][addUp++] = readShort( stream );
						//源矩形id
						frames[i][1][addUp++] = readShort( stream );
						//尺寸矩形id
						frames[i][1][addUp++] = readShort( stream );
					}
				}
			}
			//其余层，累加到标记帧的mask
			for (int i=0 ; i<totalSlots-frameCount ; i++)
			{
				// For each point j whose type is not 255, layer i adds 2^i to the mask of the
				// pixelFrame's cell j; layer 0 adds 1 and layer 2 adds 4.
				stream.skip( 7 );
				//填有点类型
				short fill = readShort( stream );
				//填充点
				short pointType = 0;
				for (int j=0 ; j<fill ; j++)
				{
					//读点类型
					stream.skip( 1 );
					pointType = (short) stream.readUnsignedByte();
					if (pointType!=255)
					{
						frames[pixelFrame][1][j*3+2] += powerOfTwo(2, i);
					}
					//跳过坐标
					stream.skip( 2 );
				}
			}
			
			// Images are loaded only after every frame is read, because mode 1 needs the
			// pixelFrame's cell size to cut them.
			loadImages( framePaths );
			
			stream.close();
			System.gc();
		}
		catch(java.lang.IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			System.out.println( "fuck, call LC" );
		}
	}
	
	/*******************************************************
	 * 
	 * 					访问方法
	 * 
	 ********************************************************/
	//在TILE模式下获取行数
	private short getRowCount(int frame)
	{
		// Entry [0] of the grid-size rectangle is the row count and [1] the column count; non-TILE
		// frames give -1.
		return getType(frame)==TILE?rects[frames[frame][0][F_MATRIX_RECT]][0]:-1;
	}
	//在TILE模式下获取列数
	private short getColCount(int frame)
	{
		return getType(frame)==TILE?rects[frames[frame][0][F_MATRIX_RECT]][1]:-1;
	}	
	//间格宽
	private short getCellWidth(int frame)
	{
		return getType(frame)==TILE?rects[frames[frame][0][F_CELL_RECT]][0]:-1;
	}
	//间个高
	private short getCellHeight(int frame)
	{
		return getType(frame)==TILE?rects[frames[frame][0][F_CELL_RECT]][1]:-1;
	}
	
	private short getType(int frame)
	{
		return frames[frame][0][F_TYPE];
	}
	
	/**
	 * The origin rectangle gives the frame's top-left on screen.
	 */
	private short getOriginX(int frame)
	{
		return rects[frames[frame][0][F_ORIGIN]][0];
	}
	
	private short getOriginY(int frame)
	{
		return rects[frames[frame][0][F_ORIGIN]][1];
	}
	/**************************************************
	 * 
	 * 					绘制部分
	 * 
	 ***************************************************/
	/**
	 * @param g			graphics
	 * @param frame		帧号
	 */
	public final void  draw(Graphics g, int frame)
	{
		DirectUtils.getDirectGraphics( g);
		// The caller's clip is saved because each drawClipped narrows it; it is restored before
		// every cell and after the frame.
		int origClipX = g.getClipX();
		int origClipY = g.getClipY();
		int origClipW = g.getClipWidth();
		int origClipH = g.getClipHeight();
		
		switch(getType( frame ))
		{
		case TILE:
			//只画与剪裁区相交的行列
			int fromRow = 0;
			int toRow;
			// Only rows that cross the clip are drawn. With originY 0, clipY 50, a clip height of
			// 100 and a cell height of 16: fromRow = 50 / 16 = 3 and toRow = 150 / 16 + 1 = 10,
			// covering y 48 to 160.
			if(getOriginY( frame ) < origClipY)
			{
				fromRow = (origClipY - getOriginY( frame )) / getCellHeight( frame );
				toRow = (origClipY - getOriginY( frame ) + origClipH) / getCellHeight( frame ) + 1;
			}
			else
			{
				// When the grid starts at or below the clip top, clip height / cell height + 1
				// rows reach past the clip bottom.
				toRow = origClipH / getCellHeight( frame ) + 1;
			}
			
			// toRow is capped to the grid but fromRow is not, so a clip below the grid gives an
			// empty loop.
			if(toRow> getRowCount( frame ))
				toRow = getRowCount( frame );
			
			int fromCol = 0;
			int toCol;
			if(getOriginX( frame ) < origClipX)
			{
				fromCol = (origClipX - getOriginX( frame )) / getCellWidth( frame );
				toCol = (origClipX - getOriginX( frame ) + origClipW) / getCellWidth( frame ) + 1;
			}
			else
			{
				toCol = origClipW / getCellWidth( frame ) + 1;
			}
			
			if(toCol> getColCount( frame ))
				toCol = getColCount( frame );
			
			// Drawing starts at the first visible cell, not at the origin.
			int startX = getOriginX(frame) + fromCol * getCellWidth(frame);
			int startY = getOriginY(frame) + fromRow * getCellHeight(frame);
			int posX = startX;
			int posY = startY;
			//绘图了
			for (int i=fromRow ; i<toRow ; i++)
			{
				for (int j=fromCol ; j<toCol ; j++)
				{
					//空格子不画
					if( getFrameField( i , j , frame , F_ITEM_ID ) != EMPTY)
					{
						// The full clip is restored first; otherwise drawClipped's clipRect would
						// intersect with the previous cell's box.
						g.setClip( origClipX, origClipY, origClipW, origClipH );
						drawClipped( g, images[getFrameField( i , j , frame , F_ITEM_ID )], 
								posX,  posY,
								getFrameField( i , j , frame , F_SRC_X ), 
								getFrameField( i , j , frame , F_SRC_Y ),
								getCellWidth( frame ), getCellHeight( frame ) );
					}
					posX += getCellWidth( frame );
				}
				
				posX = startX;
				posY += getCellHeight( frame );
			}
			break;
			
		case SPRITE:
			// SPRITE cells take four shorts each, hence length / 4.
			for (int i=0 ; i<frames[frame][1].length/4 ; i++)
			{
				int posX2 = getCellField( frame , i , F_OFFSET_X ) + 
							 getOriginX( frame );
				int posY2 = getCellField( frame , i , F_OFFSET_Y ) + 
							 getOriginY( frame );
				short cellWidth = 
					getCellField( frame , i , F_SIZE_W );
				short cellHeight = 
					getCellField( frame , i , F_SIZE_H );
				// A cell is drawn only when its box touches the clip, edges included.
				if( posX2 <= origClipX + origClipW && posX2 + cellWidth >= origClipX
						&& posY2 <= origClipY + origClipH && posY2 + cellHeight >= origClipY)
				{
					//draw
					short rectX = getCellField(frame , i , F_SRC_X );
					short rectY = getCellField(frame , i , F_SRC_Y );
					short imagePos = getCellField( frame , i , F_ITEM_ID );
					g.setClip( origClipX, origClipY, origClipW, origClipH );
					drawClipped( g, images[imagePos], posX2, posY2, rectX, rectY, cellWidth, cellHeight );
				}
			}
			break;
		default:
			
		}
		g.setClip( origClipX, origClipY, origClipW, origClipH );
	}
	
	/***************************************************
	 * 
	 * 					Setup
	 * 
	 ***************************************************/
	//兼容多图
	private void  loadImages(String[] paths)
	{
		// mode 0 keeps whole images, mode 1 also cuts each image into tiles, and mode 2 reads raw
		// pixel data instead.
		switch(mode)
		{
		case 0:
			this.images = new Image[paths.length];
			for (int i=0 ; i<paths.length ; i++)
			{
				try
				{
					images[i] = Image.createImage( paths[i] );
				}
				catch(IOException e)
				{
					System.out.println( "read image error : " + paths[i] );
				}
			}
			break;
		case 1:
			this.images = new Image[paths.length];
			this.tileImages = new Image[paths.length][];
			for (int i=0 ; i<paths.length ; i++)
			{
				try
				{
					images[i] = Image.createImage( paths[i] );
				}
				catch(IOException e)
				{
					System.out.println( "read image error : " + paths[i] );
				}
			}
			//探测长宽，读取图片分片
			for (int i=0 ; i<paths.length ; i++)
			{
				try
				{
					Image myImg;
					myImg = Image.createImage( paths[i] );
					int imageWidth = myImg.getWidth();
					int imageHeight = myImg.getHeight();
					tileWidth = getCellWidth( pixelFrame );
					tileHeight = getCellHeight( pixelFrame );
					// Pieces are stored row by row: a 64 x 32 image with 16 x 16 tiles gives 4
					// columns, 2 rows and 8 pieces, and piece 5 is row 1, column 1.
					int colCount = imageWidth/tileWidth;
					int rowCount = imageHeight/tileHeight;
					int count = colCount * rowCount;
					tileImages[i] = new Image[count];
					int currElement = 0;
					for (int j=0 ; j<imageHeight/tileHeight ; j++)
					{
						for (int k=0 ; k<imageWidth/tileWidth ; k++)
						{
							Image piece = Image.createImage( tileWidth, tileHeight );
							Graphics g2 = piece.getGraphics();
							// Drawing the whole image, shifted back by the tile's offset, into a
							// tile-sized mutable image copies just that tile.
							g2.drawImage( myImg, -(k*tileWidth), -(j*tileHeight) , Graphics.TOP|Graphics.LEFT );
							tileImages[i][currElement] = piece;
							currElement++;
						}
					}
					
				}
				
				catch(IOException e)
				{
					System.out.println( "read image error : " + paths[i] );
				}
			}
			break;
		case 2:
			pixelData = new short[paths.length][][];
			for (int i=0 ; i<paths.length ; i++)
			{
				pixelData[i] = loadPixels( paths[i] );
			}
			break;
		default:
		}
	}

	/*****************************************************
	 * 
	 * 					IO 
	 * 
	 *******************************************************/
	private static short readShort( DataInputStream isRef) throws IOException
	{
		byte[] b = new byte[2];
		isRef.readFully( b, 0, 2 );
		// Little-endian: << binds tighter than &, and & tighter than |, so this is (b[0] & 0xff) |
		// ((b[1] << 8) & 0xff00). readFully throws EOFException on a short stream.
		return (short)((b[0]& 0xff| b[1] << 8& 0xff00));
	}
	
	/***************************************************
	 * 
	 * 若此帧不是TILE帧，返回-1
	 * 总的地址是 <行号>x<列个数>x<每一个是3个元素>
	 * x代表乘 
	 * 
	 * @param row
	 * @param col
	 * @param frame
	 * @param field
	 * @return
	 */
	private short getFrameField(int row, int col , int frame , int field)
	{
		//for tiles
		if(getType( frame )!=TILE)
			return (-1);
		// Cells are stored row by row, with a stride of 3 for the pixelFrame and 2 otherwise: with
		// 10 columns, row 2 column 3 of a normal frame starts at 2 * 20 + 6 = 46.
		int address = 0;
		if( frame == pixelFrame )
			address = row * getColCount( frame ) *3 + col *3;
		else
			address = row * (getColCount( frame )<<1) + (col<<1);
		switch( field )
		{
		// Returns the image index, or EMPTY (255) for a cell that draw skips; the short after it
		// is the id of the rectangle holding the source point.
		case F_ITEM_ID:
			return frames[frame][1][address];
		case F_SRC_X:
			return rects[frames[frame][1][address+1]][0];
		case F_SRC_Y:
			return rects[frames[frame][1][address+1]][1];
		default:
			return -2;
		}
	}
	
	private short getCellField(int frame , int no , int field)
	{
		//for Sprite only
		if(getType( frame )!=SPRITE)
			return (-1);
		switch( field )
		{
		case F_ITEM_ID:
			// Each sprite cell starts at no * 4.
			return frames[frame][1][no<<2];
		case F_SRC_X:
			return rects[frames[frame][1][(no<<2)+2]][0];
		case F_SRC_Y:
			return rects[frames[frame][1][(no<<2)+2]][1];
		case F_OFFSET_X:
			return rects[frames[frame][1][(no<<2)+1]][0];
		case F_OFFSET_Y:
			return rects[frames[frame][1][(no<<2)+1]][1];
		case F_SIZE_W:
			return rects[frames[frame][1][(no<<2)+3]][0];
		case F_SIZE_H:
			return rects[frames[frame][1][(no<<2)+3]][1];
		default:
			return -2;
		}
	}
	
	private static int powerOfTwo(int number, int power)
	{
		// Returns 2 raised to power and ignores number: power 3 starts at 2 and shifts twice,
		// giving 8.
		if(power ==0)
			return 1;
		int result = 2;
		for(int i =0; i< power-1; i++)
		{
			result <<= 1;
		}
		return result;
	}
	
	//w h pixel pixel...
	private short[][] loadPixels(String path)
	{
		DataInputStream dis = null;
		short[][] pixels;
		try
		{
			dis =  new DataInputStream( getClass().getResourceAsStream( path ));
			short width = readShort(dis);
			short height = readShort( dis );
			// Row [0] holds {width, height} and row [1] the width x height little-endian shorts;
			// any failure returns null instead.
			pixels = new short[2][];
			pixels[0] = new short[2];
			pixels[1] = new short[width*height];
			pixels[0][0] = width;
			pixels[0][1] = height;
			for (int i=0 ; i<pixels[1].length ; i++)
			{
				pixels[1][i] = readShort( dis );
			}
			dis.close();
		}
		catch(Exception e)
		{
			System.out.println( path );
			System.out.println( "fuck" );
			return null;
		}
		System.gc();
		return pixels;
	}
	/**
	 * clip to drawX, drawY, width, height, inside the current clip;
	 * @param g
	 * @param image
	 * @param drawX		起始点X（屏幕上的）
	 * @param drawY		起始点Y（屏幕上的）
	 * @param srcX		源（图片上）的起点
	 * @param srcY
	 * @param width
	 * @param height
	 */
	private static void drawClipped(Graphics g, Image image, int drawX, int drawY , int srcX , int srcY , int width, int height )
	{
		// The clip is narrowed to the cell, and the image is shifted so the source point (srcX,
		// srcY) lands at (drawX, drawY).
		g.clipRect( drawX, drawY, width, height );
		g.drawImage( image, drawX-srcX , drawY-srcY, Graphics.TOP | Graphics.LEFT );
	}
}

/*
 * Maps image resource paths to numbered slots and loads animation tables against them. register
 * must be called for every image before any loadAnimation, because each call reallocates the
 * loaded flags. loadAnimation resolves each name hash in a table to a slot and flags it, and
 * loadImages then creates only the flagged images, which Animation.render reads from images by
 * slot. updateAll advances every Animation that loadAnimation returned, and unloadAll empties
 * slots, flags and that list.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageRegistry
{
	/*註冊名字 與名字Hash */
	private static Vector names = new Vector();

	private static Vector hashes = new Vector();

	//圖片們
	public static Vector images = new Vector();

	//分佈圖
	private static boolean[]loaded;

	private static int count = 0;

	private static ImageRegistry instance = new ImageRegistry();

	//哈希碼
	private static int hashName(String name)
	{
		int hash = 0;

		for (int i = 0; i < name.length(); i++)
		{
			// Computes hash * 33 + char, with int overflow wrapping: "ab" gives 97 * 33 + 98 =
			// 3299. Only the base name is hashed, since register strips the folder and extension
			// first.
			hash = (hash << 5) + hash + (name.charAt(i)&0xffff);
		}

		return hash;
	}

	private static Vector animations = new Vector();

	private ImageRegistry()
	{
	}

	//長名字
	public static void register(String name)
	{
		names.addElement(name);

		name = name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf('.'));

		Integer hashCode = new Integer(hashName(name));

		hashes.addElement(hashCode);

		//先佔好位子
		images.addElement(null);

		// The new array clears every earlier flag, which is why all registrations must come before
		// loadAnimation.
		loaded = new boolean[++count];
	}

	//讀取動畫幀表
	public static Animation loadAnimation(String name)
	{
		try
		{
			InputStream aniStream = instance.getClass().getResourceAsStream(name);

			byte[] t = new byte[0x200];

			// The first 9 bytes of the table are read into t and not used.
			aniStream.read(t, 0, 9);

			//偏移X
			short originX = readShort(aniStream);

			//Y
			short originY = readShort(aniStream);

			//寬
			short width = readShort(aniStream);

			//高
			short height = readShort(aniStream);

			//映射內部圖片索引值名字
			byte[][]imageMap = new byte[readShort(aniStream)][];

			for (int i = 0; i < imageMap.length; i++)
			{
				//key爲1字節
				imageMap[i] = new byte[2];

				aniStream.read(imageMap[i], 0, 1);

				Integer nameHash = new Integer(readInt(aniStream));

				//查找註冊過的圖片索引
				int imageIndex = hashes.indexOf(nameHash);
				// A hash that was never registered gives -1; the array access then throws, and the
				// method prints the error and returns null.
				loaded[imageIndex] = true;
				imageMap[i][1] = (byte)imageIndex;
			}

			Animation newAni = new Animation(
			imageMap, aniStream, originX, originY, width, height);

			aniStream.close();
			animations.addElement(newAni);

			return newAni;

		}
		catch (Exception e)
		{
			System.out.println("555555555~~~~bad");
			System.out.println(e);
		}

		return null;

	}

	//僅讀取必要圖片
	public static void loadImages()
	{
		for (int i = 0; i < count; i++)
		{
			if (loaded[i])
			{
				try
				{
					images.setElementAt(Image.createImage((String)names.elementAt(i)), i);
				}
				catch(Exception e)
				{
					System.out.println("mei tu pian a !!!");
				}
			}
		}

	}

	public static void updateAll()
	{
		for (int i = 0; i < animations.size(); i++)
		{
			((Animation)animations.elementAt(i)).advance();
		}
	}

	public static void unloadAll()
	{
		for (int i = 0; i < count; i++)
		{
			images.setElementAt(null, i);
			loaded[i] = false;
		}

		animations.removeAllElements();
	}

	public static short readShort(InputStream a)
	{
		short result = 0;

		byte[]temp = new byte[2];

		try
		{
			a.read(temp, 0, 2);
		}
		catch(Exception e)
		{
		}

		// Little-endian: bytes 0x34, 0x12 give 0x1234. A failed read is swallowed and leaves zero
		// bytes, so the result is 0.
		result = (short)(((((short)temp[1]) << 8) & 0xff00) + ((short)temp[0] & 0xff));

		return result;
	}
	
	private static int readInt(InputStream a)
	{
		byte[] temp  = new byte[4];
		try
		{
			a.read( temp, 0, 4 );
		}
		catch(Exception e){}
		return (((int)temp[3]<<24)&0xffffffff)+
				(((int)temp[2]<<16)&0x00ff0000)+
				(((int)temp[1]<<8)&0x0000ff00)+
				((int)temp[0]&0x000000ff);
	}
}

/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: the members the
 * game calls, drawn through MIDP 2.0 Graphics (drawRegion with a Sprite transform, fillTriangle,
 * drawLine). Colours are ARGB; the alpha byte is not blended.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int ROTATE_180 = 180;

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor, int manipulation) {
		int transform;
		switch (manipulation) {
			case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
			case FLIP_VERTICAL: transform = Sprite.TRANS_MIRROR_ROT180; break;
			case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
			// In this stub, combined manipulations fall here and draw untransformed; the Nokia API
			// combines flips with rotations.
			default: transform = Sprite.TRANS_NONE;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		int old = g.getColor();
		g.setColor(argbColor & 0xffffff);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
		g.setColor(old);
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		int old = g.getColor();
		g.setColor(argbColor & 0xffffff);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x3, y3);
		g.drawLine(x3, y3, x1, y1);
		g.setColor(old);
	}
}

package app.midlet2;

import javax.microedition.lcdui.Canvas;

/**
 * Fixed settings of game B: the font file, its text offsets and the raw key codes that the
 * canvas queues without mapping them to game actions.
 */
public final class GameConstants {
	public static String FONT_PATH = "/font.bin";

	/** Glyphs are drawn from the top of their 16 px cell: BOTTOM lifts a line by a cell, VCENTER by half. */
	public static int BOTTOM_OFFSET = -16;
	public static int VCENTER_OFFSET = -8;

	/** The keys '*', '0' and '#', which have no game action. */
	public static int KEY_SPECIAL_1 = Canvas.KEY_STAR;
	public static int KEY_SPECIAL_2 = Canvas.KEY_NUM0;
	public static int KEY_SPECIAL_3 = Canvas.KEY_POUND;
}

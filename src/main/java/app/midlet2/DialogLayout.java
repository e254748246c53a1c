package app.midlet2;

import app.model.GameApp;

/**
 * Bounds of the confirmation dialogs: a box across the screen, less a margin at each side, a
 * third of the screen high and centred. Set on first use, once the screen size is known.
 */
public final class DialogLayout {
	public static int MARGIN = 16;
	public static int HEIGHT = GameApp.screenHeight / 3;
	public static int TOP = (GameApp.screenHeight - HEIGHT) / 2;
}

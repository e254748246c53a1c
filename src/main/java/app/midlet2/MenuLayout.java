package app.midlet2;

import app.model.GameApp;

/**
 * Bounds of a full-screen text page between the top bar and the soft keys, leaving room for its
 * scroll arrows above and below. Set on first use, once the menu images are loaded.
 */
public final class MenuLayout {
	public static int marginX = 16;
	public static int top = MenuImages.topBar.getHeight() + MenuImages.arrowUp.getHeight() * 3 / 2;
	public static int height = GameApp.screenHeight - top - MenuImages.backButton.getHeight()
			- MenuImages.arrowDown.getHeight() * 3 / 2;
}

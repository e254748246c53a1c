/*
 * Turns key and pointer callbacks into entries on RequestQueue, which GameMain.tick later
 * consumes, and sets the held-direction flags inherited from GameScreen. Key callbacks are ignored
 * when GameMain.touchScreen is set, and presses and releases are dropped while the screen is in
 * landscape. Directions and fire, whether they arrive as keypad digits or as game actions, are
 * queued as the digit codes for 2, 8, 4, 6 and 5.
 */
package app.engine;

import app.image.GraphicsHelper;
import app.midlet.GameScreen;

public final class GameView extends GameScreen {

	private int pointerX = -1;
	private int pointerY = -1;
	private long lastPointerTime = 0;

	/**
	 * Binds GraphicsHelper to this view's graphics, so the view must be built before anything is
	 * drawn.
	 */
	public GameView() {
		GameMain.screenHeight = super.getScreenHeight();
		GameMain.screenWidth = super.getScreenWidth();
		GraphicsHelper.setGraphics(super.getCanvasGraphics());
	}

	public final void keyReleased(int p_key) {
		if (GameMain.touchScreen) {
			return;
		}

		handleKey(p_key, false);
	}

	public final void keyPressed(int p_key) {
		if (GameMain.touchScreen) {
			return;
		}

		handleKey(p_key, true);
	}

	private void handleKey(int p_key, boolean p_pressed) {
		if (GameMain.isLandscape()) {
			return;
		}

		// soft-buttons

		if (p_key == GameMain.softKeyLeft || p_key == GameMain.softKeyRight) {
			RequestQueue.addKey(p_key, p_pressed);
		}

		// directional keys (numeric keypad 2, 8, 4, 6)

		else if (p_key == KEY_NUM2) {
			RequestQueue.addKey(KEY_NUM2, p_pressed);
			this.upHeld = p_pressed;
		}

		else if (p_key == KEY_NUM8) {
			RequestQueue.addKey(KEY_NUM8, p_pressed);
			this.downHeld = p_pressed;
		}

		else if (p_key == KEY_NUM4) {
			RequestQueue.addKey(KEY_NUM4, p_pressed);
			this.leftHeld = p_pressed;
		}

		else if (p_key == KEY_NUM6) {
			RequestQueue.addKey(KEY_NUM6, p_pressed);
			this.rightHeld = p_pressed;
		}

		// fire button (numeric keypad 5)

		else if (p_key == KEY_NUM5) {
			RequestQueue.addKey(KEY_NUM5, p_pressed);
		}

		// game actions

		else if (getGameAction(p_key) == UP) {
			RequestQueue.addKey(KEY_NUM2, p_pressed);
			this.upHeld = p_pressed;
		}

		else if (getGameAction(p_key) == DOWN) {
			RequestQueue.addKey(KEY_NUM8, p_pressed);
			downHeld = p_pressed;
		}

		else if (getGameAction(p_key) == LEFT) {
			RequestQueue.addKey(KEY_NUM4, p_pressed);
			this.leftHeld = p_pressed;
		}

		else if (getGameAction(p_key) == RIGHT) {
			RequestQueue.addKey(KEY_NUM6, p_pressed);
			this.rightHeld = p_pressed;
		}

		else if (getGameAction(p_key) == FIRE) {
			RequestQueue.addKey(KEY_NUM5, p_pressed);
		}

		// pass other keys through unchanged

		else {
			RequestQueue.addKey(p_key, p_pressed);
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (GameMain.isLandscape()) {
			return;
		}

		// A second press within 400 ms and within screenWidth/20 pixels of the last one on both
		// axes, which is 12 px on a 240-wide screen, counts as a repeat tap.
		if ((System.currentTimeMillis() - lastPointerTime) < 400) {
			int maxDistance = (GameMain.screenWidth / 20);

			if (Math.abs(x - pointerX) < maxDistance) {
				if (Math.abs(y - pointerY) < maxDistance) {
					// Both paths queue the same event, but a matched tap clears the stored point
					// and time so a third tap starts a new pair.
					RequestQueue.addEvent(x, y, true);
					pointerX = -1;
					pointerY = -1;
					lastPointerTime = 0;
					return;
				}
			}
		}

		pointerX = x;
		pointerY = y;
		lastPointerTime = System.currentTimeMillis();
		RequestQueue.addEvent(x, y, true);
	}

	/**
	 * Drags are queued as pressed events without the landscape check that presses and releases
	 * make.
	 */
	protected final void pointerDragged(int x, int y) {
		RequestQueue.addEvent(x, y, true);
	}

	protected final void pointerReleased(int x, int y) {
		if (GameMain.isLandscape()) {
			return;
		}

		RequestQueue.addEvent(x, y, false);
	}
}

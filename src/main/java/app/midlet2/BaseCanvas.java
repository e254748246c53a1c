package app.midlet2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import app.menu3.Screen;
import app.model.GameApp;
import sprite.Renderer;

public class BaseCanvas  extends GameCanvas {
	/* Canvas state variables. */
	public boolean firstShow = true;
	public boolean visible = true;
	/** Key hold flags, cleared when the canvas is hidden. */
	protected boolean heldA = false;
	protected boolean heldB = false;
	protected boolean heldC = false;
	protected boolean heldD = false;
	public static boolean pausedByHide = false;

	/** The main BaseCanvas of the game. */
	public BaseCanvas() {
		super(false);
		// Toggling off then on makes some devices apply full-screen mode.
		setFullScreenMode(false);
		setFullScreenMode(true);
		// Records whether the device supports pointer events.
		GameApp.hasPointerEvents = hasPointerEvents();
	}

	/** Game Pausing When the BaseCanvas is hidden. */
	protected void hideNotify() {
		visible = false;
		// Same pause steps as BaseMidlet.pauseApp, so hiding the canvas and pausing the MIDlet
		// leave the game in the same state.
		if (GameApp.appState != 3 && Screen.getCurrent() == null) {
			GameApp.showPauseMenu();
		}
		GameApp.pause();
		// Hold flags are cleared so keys released while hidden do not stay held.
		heldA = heldB = heldC = heldD = false;
		if (GameApp.soundPlayer != null) {
			GameApp.soundPlayer.stopMusic();
		}

		BaseCanvas.pausedByHide = true;
	}

	/** Game Resuming When the game is resumed. */
	protected void showNotify() {
		visible = true;
		// Skipped on the first show, since no sound has been paused yet.
		if (GameApp.soundPlayer != null && firstShow == false) {
			GameApp.soundPlayer.resumeMusic();
		}
		GameApp.resume();
		firstShow = false;
	}

	/** A turned screen gets a new buffer: drawing goes on in that one. */
	protected void sizeChanged(int w, int h) {
		Renderer.setGraphics(getGraphics());
	}

	/** Returns the height of the BaseCanvas. */
	public final int getCanvasHeight() {
		return getHeight();
	}

	/** Returns the width of the BaseCanvas. */
	public final int getCanvasWidth() {
		return getWidth();
	}

	/** Returns the graphics of the BaseCanvas. */
	public final Graphics getCanvasGraphics() {
		return getGraphics();
	}

	/** Updates the contents of the BaseCanvas. */
	public final void flushBuffer() {
		super.flushGraphics();
	}

	/** Returns the state of the Left Button. */
	public final boolean isLeftHeld() {
		if ((getKeyStates() & GameCanvas.LEFT_PRESSED) != 0) {
			return true;
		}
		return false;
	}

	/** Returns the state of the Right Button. */
	public final boolean isRightHeld() {
		if ((getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0) {
			return true;
		}
		return false;
	}

	/** Returns the state of the Up Button. */
	public final boolean isUpHeld() {
		if ((getKeyStates() & GameCanvas.UP_PRESSED) != 0) {
			return true;
		}
		return false;
	}

	/** Returns the state of the Down Button. */
	public final boolean isDownHeld() {
		if ((getKeyStates() & GameCanvas.DOWN_PRESSED) != 0) {
			return true;
		}
		return false;
	}

	public int getGameAction(int keyCode) {
		return super.getGameAction(keyCode);
	}

	public boolean isShown() {
		return super.isShown();
	}

}

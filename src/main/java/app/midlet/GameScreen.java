/*
 * A full-screen game canvas that keeps the game in step with its visibility. hideNotify suspends
 * the game, may open the pause menu, clears held directions and pauses sound, and showNotify
 * resumes the game and sound. Direction queries combine the held flags with GameCanvas key states,
 * and a size change points GraphicsHelper at the new buffer.
 */
package app.midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import app.engine.GameMain;
import app.image.GraphicsHelper;
import app.screen.Screen;

public class GameScreen extends GameCanvas {

    /**
     * True until the first showNotify, so the show at launch does not resume sound that was never
     * paused.
     */
    public boolean firstShowPending;
    public boolean shown;
    protected boolean upHeld;
    protected boolean downHeld;
    protected boolean leftHeld;
    protected boolean rightHeld;
    public static boolean hiddenFlag;

    public GameScreen() {
        // false keeps key events delivered to keyPressed and keyReleased as well as polled through
        // getKeyStates.
        super(false);

        firstShowPending = true;
        shown = true;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;

        this.setFullScreenMode(false);
        this.setFullScreenMode(true);
        // touchScreen is true on touch devices. ImageAssets then skips the separate selected
        // button image.
        GameMain.touchScreen = this.hasPointerEvents();
    }

    protected void hideNotify() {
        this.shown = false;
        // The pause menu opens only when appState is not 3 and no Screen is already current.
        if (GameMain.appState != 3 && Screen.getCurrent() == null) {
            GameMain.showPauseMenu();
        }
        GameMain.suspend();
        // Held flags are cleared so that a direction released while hidden does not stay held on
        // return.
        this.downHeld = false;
        this.upHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
        if (GameMain.soundPlayer != null)
            GameMain.soundPlayer.pause();
        hiddenFlag = true;
    }

    protected void showNotify() {
        shown = true;
        if (GameMain.soundPlayer != null &&
            !firstShowPending)
        {
           GameMain.soundPlayer.resume();
        }
        GameMain.resume();
        firstShowPending = false;
    }

    /** A turned screen gets a new buffer: drawing goes on in that one. */
    protected void sizeChanged(int w, int h) {
        GraphicsHelper.setGraphics(getGraphics());
    }

    public final int getScreenHeight() {
        return this.getHeight();
    }

    public final int getScreenWidth() {
        return this.getWidth();
    }

    public final Graphics getCanvasGraphics() {
        return this.getGraphics();
    }

    public final void flushBuffer() {
        super.flushGraphics();
    }

    /**
     * True when the held flag is set or GameCanvas reports the key; getKeyStates also reports a
     * press released since the last poll. The other three directions work the same way.
     */
    public final boolean isLeftHeld() {
        if (this.leftHeld || (
            this.getKeyStates() & LEFT_PRESSED) != 0)
        {
            return true;
        }
        return false;
    }

    public final boolean isRightHeld() {
        if (this.rightHeld || (
            this.getKeyStates() & RIGHT_PRESSED) != 0)
        {
            return true;
        }
        return false;
    }

    public final boolean isUpHeld() {
        if (this.upHeld || (
            this.getKeyStates() & UP_PRESSED) != 0)
        {
            return true;
        }
        return false;
    }

    public final boolean isDownHeld() {
        if (this.downHeld || (
            this.getKeyStates() & DOWN_PRESSED) != 0)
        {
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

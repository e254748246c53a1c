/*
 * Bridges the platform canvas to the game. The constructor publishes the canvas size and graphics
 * to GameApp and Renderer. Each key or pointer callback becomes an event appended to InputQueue,
 * which GameApp.paintFrame drains once per frame. While GameApp.isLandscape() is true every
 * callback returns at once, so nothing is queued in that orientation.
 */
package app.model;

import app.menu2.DebugCheats;
import app.midlet2.BaseCanvas;
import app.midlet2.GameConstants;
import sprite.Renderer;

public final class AppCanvas extends BaseCanvas
{
    static 
    {
        int topRowKeys[] = {
                81, 113, 87, 119, 69, 101, 82, 114, 84, 116, 
                89, 121, 85, 117, 73, 105, 79, 111, 80, 112
            };
        int bottomRowKeys[] = {
                90, 122, 88, 120, 67, 99, 86, 118, 66, 98, 
                78, 110, 77, 109, 44, 46
            };
        int homeRowLeftKeys[] = {
                65, 97, 83, 115, 68, 100, 70, 102
            };
        int homeRowRightKeys[] = {
                72, 104, 74, 106, 75, 107, 76, 108
            };
    }
    
    public AppCanvas() {
        GameApp.screenHeight = getCanvasHeight();
        GameApp.screenWidth = getCanvasWidth();
        Renderer.setGraphics(getCanvasGraphics());
    }

    public final void keyReleased(int key)
    {
        if (GameApp.isLandscape())
            return;
        // Soft keys and the three special keys are queued by raw code. Every other key is queued
        // as its getGameAction value, and keyPressed uses the same mapping, so a press and its
        // release are queued under the same value.
        if (key == GameApp.softKeyLeft || key == GameApp.softKeyRight)
        {
            InputQueue.addKeyEvent(key, false);
            return;
        }
        if (key == GameConstants.KEY_SPECIAL_1 || key == GameConstants.KEY_SPECIAL_2 || key == GameConstants.KEY_SPECIAL_3)
        {
            InputQueue.addKeyEvent(key, false);
            return;
        }
        InputQueue.addKeyEvent(getGameAction(key), false);
    }

    public final void keyPressed(int key)
    {
        if (GameApp.isLandscape())
            return;
        if (key == GameApp.softKeyLeft || key == GameApp.softKeyRight)
            InputQueue.addKeyEvent(key, true);
        else
        if (key == GameConstants.KEY_SPECIAL_1 || key == GameConstants.KEY_SPECIAL_2 || key == GameConstants.KEY_SPECIAL_3)
            InputQueue.addKeyEvent(key, true);
        else
            InputQueue.addKeyEvent(getGameAction(key), true);
        // The raw key code reaches DebugCheats after queuing; in landscape the early return skips
        // this call too.
        DebugCheats.handleKey(key);
    }

    protected final void pointerPressed(int pointerX, int pointerY)
    {
        if (GameApp.isLandscape())
            return;
        InputQueue.addPointerEvent(pointerX, pointerY, true);
    }

    protected final void pointerDragged(int pointerX, int pointerY)
    {
    }

    protected final void pointerReleased(int pointerX, int pointerY)
    {
        if (GameApp.isLandscape())
            return;
        InputQueue.addPointerEvent(pointerX, pointerY, false);
    }
}

package app.midlet;

import app.engine.GameMain;

/**
 * Box of the text dialogs: side margin, top and height, set from the screen size when first used.
 */
public final class DialogLayout {
    public static int margin = GameMain.screenWidth / 12;
    public static int top = GameMain.screenHeight / 4;
    public static int height = GameMain.screenHeight / 2;
}

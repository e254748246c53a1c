/*
 * Paints a menu screen's backdrop: the menu background anchored to the bottom centre, one of four
 * overlay frames chosen from elapsed time, and the title when showText is set.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.midlet.ImageAssets;
import app.screen.Screen;

public class HeaderScreen extends Screen {

    protected boolean showBackground = true;
    protected boolean showFrame = true;
    protected boolean showText = true;

    public void draw() {
        GraphicsHelper.drawImage(ImageAssets.menuBackground, GameMain.screenWidth / 2,
                GameMain.screenHeight, 33);
        // The frame index steps twice per unit of elapsed and cycles 0 to 3, so elapsed 1.7 gives
        // 3 and 2.1 gives 0; a null slot skips the overlay.
        int frame = (int) (this.elapsed * 2.0f) % 4;
        if (ImageAssets.placeholders[frame] != null) {
            GraphicsHelper.drawImage(ImageAssets.placeholders[frame], GameMain.screenWidth / 2,
                    GameMain.screenHeight, 33);
        }
        if (this.showText) {
            TextWrapper.drawText(this.title,
                    GameMain.screenWidth, ImageAssets.topBar.getHeight() / 2, 10, 0);
        }
    }

    public void updateState() {
    }
}

/*
 * Draws the backdrop for a list menu: the background, a four-frame overlay picked from elapsed
 * time, and the game logo at top centre when it is loaded and showBanner is set. draw is final, so
 * every subclass keeps this backdrop.
 */
package app.menu;

import app.engine.GameMain;
import app.image.GraphicsHelper;
import app.midlet.ImageAssets;
import app.screen.ListMenu;

public class LogoMenu extends ListMenu {

    protected boolean showLogo = true;
    private boolean animating = true;
    protected boolean showBanner = true;

    public final void draw() {
        animating = false;
        GraphicsHelper.drawImage(ImageAssets.menuBackground, GameMain.screenWidth / 2,
                GameMain.screenHeight, 33);
        int frame = (int) (this.elapsed * 2.0f) % 4;
        if (ImageAssets.placeholders[frame] != null) {
            GraphicsHelper.drawImage(ImageAssets.placeholders[frame], GameMain.screenWidth / 2,
                    GameMain.screenHeight, 33);
        }
        if (ImageAssets.gameLogo != null && this.showBanner) {
            GraphicsHelper.drawImage(ImageAssets.gameLogo, GameMain.screenWidth / 2,
                    0, 17);
        }
    }

    /**
     * Does nothing here; a subclass such as the main menu overrides it to act on the chosen row.
     */
    public void onSelect(int row) {
    }
}

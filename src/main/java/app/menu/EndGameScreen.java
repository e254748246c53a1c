/*
 * Closing credits screen shown after the final level. It pauses the game and shows the TID_ENDGAME
 * text in a scrolling panel that fills the screen above the OK button. Select or the right soft
 * key returns to MainMenu, and back is ignored.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.TextBlock;
import app.screen.Screen;

public final class EndGameScreen extends HeaderScreen {
    private TextBlock endGameLabel;

    public EndGameScreen() {
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_HEADER_CREDITS"));
        onShow();
        showBackground = false;
        showText = false;
        GameController.paused = true;

        // The panel takes the full width, so scrollX is 0; its height leaves room for the OK
        // button.
        int scrollH = GameMain.screenHeight - ImageAssets.okButton.getHeight();
        int scrollW = GameMain.screenWidth;
        int scrollX = (GameMain.screenWidth - scrollW) / 2;
        endGameLabel = new TextBlock(false, scrollX, 0, scrollW, scrollH);
        endGameLabel.setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ENDGAME"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, null, null);
    }

    public final void advance(float dt) {
        super.advance(dt);
    }

    public final void draw() {
        super.draw();
        // The credits panel is painted after the superclass so it appears on top of the header.
        endGameLabel.paint();
    }

    public final boolean onRightKey() {
        Screen.setCurrent(new MainMenu());
        return true;
    }

    /**
     * Returns false, so back does not leave the credits; the only way out is OK.
     */
    public final boolean onSelectKey() {
        return false;
    }

    public final boolean onAltKey() {
        return onRightKey();
    }
}

/*
 * Shown when a mission is lost. It shows a title and a scrolling "repeat mission" text panel above
 * the buttons. OK reloads the mission through LoadingScreen, and cancel or back restarts the music
 * and opens level selection for the current level.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.TextBlock;
import app.screen.Screen;

public final class ResultScreen extends HeaderScreen {
    private TextBlock repeatLabel;

    public ResultScreen() {
        showBackground = true;
        showText = true;
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_RESULT_LOST"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.cancelButton, ImageAssets.cancelButtonSelected);

        // The panel is four font lines tall and sits two button heights above the bottom; with a
        // 12-pixel font, a 320-pixel screen and 30-pixel buttons, panelH is 48 and panelY is 212.
        int panelH = GameMain.primaryFont.getHeight() << 2;
        int panelY = GameMain.screenHeight - (2 * ImageAssets.okButton.getHeight()) - panelH;
        repeatLabel = new TextBlock(true, 0, panelY, GameMain.screenWidth, panelH);
        GameMain.appState = 3;
        repeatLabel.setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_REPEAT_MISSION"));
    }

    public final void onShow() {
        maxItems = 0;
        padding = height;
    }

    public final void advance(float dt) {
        super.advance(dt);
        // The scroll advances every frame here, while painting happens only in updateState.
        repeatLabel.updateScroll(dt);
    }

    public final void updateState() {
        repeatLabel.paint();
    }

    public final boolean onSelectKey() {
        GameMain.playTrack();
        // GameController.level is 1-based, and LevelSelectScreen takes a 0-based index.
        Screen.setCurrent(new LevelSelectScreen(GameController.level - 1));
        return true;
    }

    public final boolean onRightKey() {
        Screen.setCurrent(new LoadingScreen());
        return true;
    }

    public final boolean onAltKey() {
        return onRightKey();
    }
}

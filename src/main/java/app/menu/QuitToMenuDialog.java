/*
 * Asks whether to leave the game for the main menu; MainMenuScreen sets itself as this dialog's
 * parent. Confirming clears the current screen, sets appState to 3, restarts the music track and
 * shows the splash screen. Cancel is left to ScrollList.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.screen.ScrollList;
import app.screen.Screen;

public final class QuitToMenuDialog extends ScrollList {
    public QuitToMenuDialog() {
        super(
            DialogLayout.margin,
            DialogLayout.top,
            GameMain.screenWidth - 2 * DialogLayout.margin,
            DialogLayout.height,
            false
        );
        onShow();
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_QUIT_TO_MAIN_MENU"));
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ARE_YOU_SURE"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.cancelButton, ImageAssets.cancelButtonSelected);
    }

    public final boolean onRightKey() {
        // The current screen is cleared before the splash is shown, so the paused game screen is
        // no longer current afterwards.
        Screen.setCurrent(null);
        GameMain.appState = 3;
        GameMain.playTrack();
        GameMain.showMainMenu();
        return true;
    }
}

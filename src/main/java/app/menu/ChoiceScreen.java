/*
 * Dialog that shows the credits text over parentScreen with only a back button. The isLocked,
 * index and flag arguments are accepted but not used. Back sets finished when a parent exists,
 * and select does nothing.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.screen.ScrollList;
import app.screen.Screen;

public final class ChoiceScreen extends ScrollList {
    public ChoiceScreen(boolean isLocked, int index, boolean flag, Screen parentScreen) {
        super(
            DialogLayout.margin,
            DialogLayout.top,
            GameMain.screenWidth - 2 * DialogLayout.margin,
            DialogLayout.height,
            true,
            0,
            false,
            parentScreen
        );
        onShow();
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_CREDITS"));
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_CREDITS_TEXT"));
        setButtons(null, null, ImageAssets.backButton, ImageAssets.backButtonSelected);
    }

    public final boolean onSelectKey() {
        // Without a parent there is nothing to return to, so back is reported as unhandled and the
        // dialog stays up.
        if (parent != null) {
            finished = true;
            return true;
        }
        return false;
    }

    public final boolean onRightKey() {
        return false;
    }
}

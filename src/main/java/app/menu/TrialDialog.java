/*
 * Dialog telling the user that a feature is not available in the trial version, shown over
 * parentScreen with only a back button. The isLocked, index and flag arguments are not used. Back
 * sets finished when a parent exists, and select does nothing.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.screen.ScrollList;
import app.screen.Screen;

public final class TrialDialog extends ScrollList {

    public TrialDialog(boolean isLocked, int index, boolean flag, Screen parentScreen) {
        super(
            DialogLayout.margin,
            DialogLayout.top,
            GameMain.screenWidth - 2 * DialogLayout.margin,
            DialogLayout.height,
            false,
            2,
            false,
            parentScreen
        );
        onShow();
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_TRIAL_VERSION"));
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_NOT_AVAILABLE_IN_TRIAL"));
        setButtons(null, null, ImageAssets.backButton, ImageAssets.backButtonSelected);
    }

    public final boolean onRightKey() {
        return false;
    }

    public final boolean onSelectKey() {
        // Without a parent, back is reported as unhandled and the dialog stays open.
        if (parent != null) {
            finished = true;
            return true;
        }
        return false;
    }
}

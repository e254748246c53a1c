/*
 * Confirmation dialog for resetting progress, shown with background and marked modal. OK reloads
 * the option texts, resets the career data and achievements, then returns to OptionsScreen. Cancel
 * or back returns to OptionsScreen with nothing changed.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.Achievements;
import app.scenario.CareerData;
import app.screen.ScrollList;
import app.screen.Screen;

public final class CreditsScreen extends ScrollList {
    public CreditsScreen() {
        super(
            DialogLayout.margin,
            DialogLayout.top,
            GameMain.screenWidth - 2 * DialogLayout.margin,
            DialogLayout.height,
            false
        );
        onShow();
        modal = true;
        showBackground = true;
        setTitle("");
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ARE_YOU_SURE"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.cancelButton, ImageAssets.cancelButtonSelected);
    }

    public final boolean onSelectKey() {
        Screen.setCurrent(new OptionsScreen());
        return true;
    }

    public final boolean onRightKey() {
        // All three resets run before the new OptionsScreen is built, so that screen is created
        // after the texts are reloaded and the data is cleared.
        OptionsScreen.reloadTexts();
        CareerData.resetCareer();
        Achievements.reset();
        Screen.setCurrent(new OptionsScreen());
        return true;
    }
}

/*
 * Builds one help page from three text-table entries, choosing the controls text by whether the
 * device is a touch screen, and offers only a back button.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.ImageAssets;
import app.midlet.Layout;
import app.midlet.OptionsScreen;
import app.screen.Screen;
import app.screen.ScrollList;

/**
 * The help text of the settings, opened from the main menu; back returns to the main menu.
 */
public final class HelpScreen extends ScrollList {
    public HelpScreen() {
        super(Layout.marginX, Layout.marginY, GameMain.screenWidth - 2 * Layout.marginX,
                Layout.textHeight, true);
        int lang = OptionsScreen.languageIndex;
        setTitle(GameMain.textTable.getText(lang, "TID_HELP"));
        // Touch devices get TID_HELP_CONTROLS_TS and keypad devices TID_HELP_CONTROLS; the general
        // help text always follows.
        String text = GameMain.textTable.getText(lang,
                GameMain.touchScreen ? "TID_HELP_CONTROLS_TS" : "TID_HELP_CONTROLS");
        text += "\u00ff\u00ff" + GameMain.textTable.getText(lang, "TID_HELP_TEXT");
        setButtons(null, null, ImageAssets.backButton, ImageAssets.backButtonSelected);
        // The text is set last, after the buttons, with CR LF passed as its separator.
        setText(text, "\r\n");
    }

    public final boolean onSelectKey() {
        Screen.setCurrent(new MainMenu());
        return true;
    }
}

/*
 * Demo-build upsell dialog filled from two text-table entries, sized by the shared dialog layout
 * and given OK and cancel buttons.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.MainMidlet;
import app.midlet.OptionsScreen;
import app.screen.Screen;
import app.screen.ScrollList;

/**
 * Demo build only: offers the full game at GameMain.demoUrl. OK hands the address to the
 * platform; cancel or back returns to MainMenu.
 */
public final class DemoScreen extends ScrollList {
    public DemoScreen() {
        // The width takes the layout margin off both sides, so the dialog sits centred across the
        // screen.
        super(DialogLayout.margin, DialogLayout.top,
                GameMain.screenWidth - 2 * DialogLayout.margin, DialogLayout.height, false);
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_DEMO_VERSION"));
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_UPSELL_GAME_TEXT"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.cancelButton,
                ImageAssets.cancelButtonSelected);
    }

    public final boolean onSelectKey() {
        // Returning true marks the key as handled by this screen.
        Screen.setCurrent(new MainMenu());
        return true;
    }

    public final boolean onRightKey() {
        try {
            // A failing request is only printed, and the screen still moves to the main menu
            // below, so the player is never left on this dialog.
            MainMidlet.instance.platformRequest(GameMain.demoUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Screen.setCurrent(new MainMenu());
        return true;
    }
}

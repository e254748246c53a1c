/*
 * Asks for confirmation before quitting. OK calls GameMain.stop, and cancel or back returns to
 * MainMenu. The dialog is placed by DialogLayout and spans the screen width minus a margin on each
 * side.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.screen.ScrollList;
import app.screen.Screen;

public final class QuitConfirmScreen extends ScrollList {

    public QuitConfirmScreen() {
        super(
            DialogLayout.margin,
            DialogLayout.top,
            GameMain.screenWidth - 2 * DialogLayout.margin,
            DialogLayout.height,
            false
        );
        onShow();
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_QUIT"));
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ARE_YOU_SURE"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.cancelButton, ImageAssets.cancelButtonSelected);
    }

    public final boolean onSelectKey() {
        Screen.setCurrent(new MainMenu());
        return true;
    }

    public final boolean onRightKey() {
        GameMain.stop();
        return true;
    }
}

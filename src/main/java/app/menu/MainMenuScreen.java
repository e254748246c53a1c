/*
 * Pause menu shown during play; building it pauses the game. onSelect(index) handles the four
 * options. Resume unpauses the game and returns to the parent screen, Settings opens
 * OptionsScreen, and Main Menu opens a quit dialog whose parent is this menu. Restart acts only
 * when no parent is set. Key commands from 1000 upward map onto option indexes.
 */
package app.menu;

import app.engine.GameMain;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.Screen;

public final class MainMenuScreen extends LogoMenu {
    public MainMenuScreen() {
        GameController.paused = true;
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_MENU_RESUME"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_MENU_RESTART"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SETTINGS"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_MAIN_MENU"));
        if (!GameMain.touchScreen) {
            // The OK button is left out while GameMain.touchScreen is set.
            setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, null, null);
        }
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_PAUSE_MENU"));
    }

    public final void onShow() {
        super.onShow();
        // Resets the highlighted option to Resume every time the menu is shown.
        selectedRow = 0;
    }

    public final void onSelect(int optionIndex) {
        switch (optionIndex) {
            case 0:
                GameController.paused = false;
                Screen.setCurrent(parent);
                return;
            case 2:
                Screen.setCurrent(new OptionsScreen());
                return;
            case 3: {
                QuitToMenuDialog dialog = new QuitToMenuDialog();
                dialog.setParent(this);
                Screen.setCurrent(dialog);
                break;
            }
            case 1:
                // With no parent, Restart starts a LoadingScreen; with a parent it falls through
                // to default and does nothing.
                if (parent == null) {
                    Screen.setCurrent(new LoadingScreen());
                    return;
                }
            default:
                return;
        }
    }

    public final boolean setItemSelected(int id, boolean selected) {
        // Presses go to the superclass. On a release, ids from 1000 up are option commands, so
        // 1002 opens Settings, and the page arrows (100 and 101) go to the superclass to move.
        if (selected) {
            return super.setItemSelected(id, selected);
        }
        // Option commands are numbered from 1000
        if (id >= 1000) {
            onSelect(id - 1000);
            return true;
        }
        return super.setItemSelected(id, selected);
    }

    public final boolean onRightKey() {
        // Runs whichever option selectedRow holds, which is Resume after onShow.
        onSelect(selectedRow);
        return true;
    }
}

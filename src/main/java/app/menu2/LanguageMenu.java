/*
 * Lists six languages, with names given in the current language, and on a choice swaps in that
 * language's text table, stores the choice in OptionsMenu.languageIndex and goes on to the sound
 * prompt. The item order is the language index passed to TextTable.load, so English is 0 and
 * Portuguese 5.
 */
package app.menu2;

import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextTable;

public final class LanguageMenu extends TiledScreen {
    public LanguageMenu() {
        addItem(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_ENGLISH"));
        addItem(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_GERMAN"));
        addItem(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_SPANISH"));
        addItem(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_ITALIAN"));
        addItem(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_FRENCH"));
        addItem(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_PORTUGUESE"));

        // Only an OK key is set, and onRightKey returns false, so this screen offers no way back.
        setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, null, null);
        setTitle(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "ID_SELECT_LANGUAGE"));
    }

    public final void onItemSelected(int index) {
        // The loaded table is kept when it already holds this language; any other index loads that
        // language's table from the resource file.
        if (index != TextTable.loadedLanguage) {
            GameApp.gameTexts = TextTable.load("/gameTexts.EEE", index);
        }
        OptionsMenu.languageIndex = index;
        // The next screen is opened by GameApp.showSoundPrompt, not by this menu.
        GameApp.showSoundPrompt();
    }

    public final boolean activateItem(int id, boolean pressed) {
        // Ids from 1000 upwards stand for list items, e.g. id 1003 picks index 3, Italian; lower
        // ids go to the base class.
        if (id >= 1000) {
            onItemSelected(id - 1000);
            return true;
        }
        return super.activateItem(id, pressed);
    }

    public final boolean onLeftKey() {
        // OK applies whichever item is currently highlighted in the list.
        onItemSelected(this.selectedIndex);
        return true;
    }

    public final boolean onRightKey() {
        return false;
    }
}

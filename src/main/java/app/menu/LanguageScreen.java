/*
 * Language picker with six options; the option index is also the language index. The constructor
 * immediately calls onSelect(0), so building the screen already sets language 0 and goes on to the
 * sound prompt. For any other choice, onSelect loads that language's text table from
 * /gameTexts.EEE before switching. Key commands from 1000 upward select options directly, and back
 * is ignored.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.LocaleLoader;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;

public final class LanguageScreen extends LogoMenu {
    public LanguageScreen() {
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ENGLISH"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_GERMAN"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SPANISH"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ITALIAN"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_FRENCH"));
        addItem(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_PORTUGUESE"));
        if (!GameMain.touchScreen) {
            // The OK button is left out while GameMain.touchScreen is set.
            setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, null, null);
        }
        showLogo = false;
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_SELECT_LANGUAGE"));
        // This selects language 0 and opens the sound prompt as soon as the screen is constructed.
        onSelect(0);
    }

    public final void onSelect(int optionIndex) {
        // Language 0 uses the texts already loaded
        if (optionIndex != 0) {
            // Replaces the shared text table, so every text looked up after this comes from the
            // chosen language.
            GameMain.textTable = LocaleLoader.load("/gameTexts.EEE", optionIndex);
        }
        OptionsScreen.languageIndex = optionIndex;
        // Always leads on to the sound prompt, including for language 0.
        GameMain.showSoundPrompt();
    }

    public final boolean setItemSelected(int id, boolean selected) {
        // Command codes map straight to option indexes, so 1004 picks the fifth entry, French;
        // codes below 1000 go to the superclass.
        if (id >= 1000) {
            onSelect(id - 1000);
            return true;
        }
        return super.setItemSelected(id, selected);
    }

    public final boolean onSelectKey() {
        // Returns false, so back does not leave the language picker.
        return false;
    }

    public final boolean onRightKey() {
        onSelect(selectedRow);
        return true;
    }
}

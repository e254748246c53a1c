/*
 * Asks for confirmation before wiping saved progress. OK reloads the text table, clears the career
 * data and achievements, then returns to the options menu; cancel returns to it with nothing
 * changed.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import bubbles.Achievements;
import bubbles.CareerData;

public final class ResetAppDataDialog extends Dialog {
    public ResetAppDataDialog() {
        // The dialog spans the screen width minus a margin on each side.
        super(DialogLayout.MARGIN, DialogLayout.TOP, GameApp.screenWidth - 2 * DialogLayout.MARGIN,
                DialogLayout.HEIGHT, false);

        initLayout();
        this.showFrame = true;
        this.showTitle = true;

        setTitle(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_OPTIONS_RESETAPP_DATA"));
        setMessage(GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "TID_ARE_YOU_SURE"));
        setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, 
                    MenuImages.cancelButton, MenuImages.cancelButtonSelected);
    }

    public final boolean onRightKey() {
        Screen.setCurrent(new OptionsMenu());
        return true;
    }

    public final boolean onLeftKey() {
        // Resets go first, and only then does the options menu open, so it is built on the cleared
        // state.
        OptionsMenu.reloadTextTable();
        CareerData.resetCareer();
        Achievements.reset();
        Screen.setCurrent(new OptionsMenu());
        return true;
    }
}

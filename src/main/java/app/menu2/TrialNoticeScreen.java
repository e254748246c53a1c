/*
 * Tells the user that a feature is not available in the trial version, in a dialog that has only a
 * back soft key. Left does nothing, and back only marks the dialog as handled rather than
 * switching screens itself.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;

public final class TrialNoticeScreen extends Dialog {
    public TrialNoticeScreen(boolean state, int itemId, boolean reserved, Screen parent) {
        // Of the constructor's parameters, only parent is passed on to the base dialog.
        super(DialogLayout.MARGIN, DialogLayout.TOP, GameApp.screenWidth - 2 * DialogLayout.MARGIN, DialogLayout.HEIGHT, false, 2, false, parent);
        initLayout();
        
        String title = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "ID_TRIAL_VERSION");
        String message = GameApp.gameTexts.lookup(OptionsMenu.languageIndex, "ID_NOT_AVAILABLE_IN_TRIAL");
        
        setTitle(title);
        setMessage(message);
        
        // With no left soft key, only back is shown, and onLeftKey returns false.
        setSoftKeys(null, null, MenuImages.backButton, MenuImages.backButtonSelected);
    }

    public final boolean onLeftKey() {
        return false;
    }

    public final boolean onRightKey() {
        // Sets handled only when the back widget exists; otherwise it returns false and the key
        // goes unhandled.
        if (findWidget(RIGHT_KEY_ID) != null) {
            this.handled = true;
            return true;
        }
        return false;
    }
}

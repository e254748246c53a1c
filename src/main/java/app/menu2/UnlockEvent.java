package app.menu2;

import app.menu3.Screen;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import bubbles.CareerData;
import bubbles.LevelManager;

/**
 * Notice shown in play when a power-up appears for the first time and is unlocked in the shop.
 * The level is paused while it is open; OK returns to the game.
 */
public final class UnlockEvent extends Dialog {

    public UnlockEvent(int powerupIndex) {
        super(DialogLayout.MARGIN, DialogLayout.TOP, GameApp.screenWidth - 2 * DialogLayout.MARGIN,
                DialogLayout.HEIGHT, false);
        LevelManager.paused = true;
        setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_POWERUP_SHORT_DESCRIPTION_" + powerupIndex));
        setText(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_POWERUP_LEVEL")
                + GameApp.primaryFont.formatText(": " + CareerData.getUpgradeLevel(powerupIndex)));
        setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, null, null);
    }

    public final boolean onConfirm() {
        LevelManager.paused = false;
        Screen.setCurrent(null);
        return true;
    }

    public final boolean onCancel() {
        return false;
    }
}

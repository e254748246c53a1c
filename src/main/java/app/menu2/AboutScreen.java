package app.menu2;

import app.menu3.Screen;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;

/**
 * Information about the demo build. OK leads to the offer to buy the full game, back returns to
 * the main menu.
 */
public final class AboutScreen extends Dialog {

    public AboutScreen() {
        super(DialogLayout.MARGIN, DialogLayout.TOP, GameApp.screenWidth - 2 * DialogLayout.MARGIN,
                DialogLayout.HEIGHT, false);
        setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_DEMO_VERSION"));
        setText(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_FREE_TRIAL"));
        setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.backButton,
                MenuImages.backButtonSelected);
    }

    public final boolean onConfirm() {
        Screen.setCurrent(new BuyFullDialog());
        return true;
    }

    public final boolean onCancel() {
        Screen.setCurrent(new MainMenuScreen());
        return true;
    }
}

/*
 * Dialog that offers the full game. Cancel or back returns to MainMenu. OK runs onRightKey, which
 * hands GameMain.upsellUrl to the MIDP platformRequest. Depending on what that call returns,
 * onRightKey either stays on this dialog after resuming the MIDlet or goes back to MainMenu.
 */
package app.menu;

import app.ads.AdHost;
import app.ads.FastTrigger;
import app.engine.GameMain;
import app.midlet.DialogLayout;
import app.midlet.ImageAssets;
import app.midlet.MainMidlet;
import app.midlet.OptionsScreen;
import app.screen.ScrollList;
import app.screen.Screen;
import javax.microedition.midlet.MIDlet;

public final class UpsellScreen extends ScrollList {

    public UpsellScreen() {
        // The dialog spans the screen width minus DialogLayout.margin on both sides.
        super(
            DialogLayout.margin,
            DialogLayout.top,
            GameMain.screenWidth - 2 * DialogLayout.margin,
            DialogLayout.height,
            false
        );
        onShow();
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_UPSELL_GAME"));
        setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "ID_UPSELL_GAME_TEXT"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.cancelButton, ImageAssets.cancelButtonSelected);
    }

    public final boolean onSelectKey() {
        Screen.setCurrent(new MainMenu());
        return true;
    }

    // Opens the upsell link; if the platform handles it, resumes the MIDlet and stays here
    public final boolean onRightKey() {
        try {
            // In MIDP, platformRequest returns true when the MIDlet has to exit before the request
            // can be carried out. In that case the ad host's onAfterInit runs (any exception is
            // ignored), resumeRequest is called, and the method returns false without changing
            // screen.
            if (((MIDlet) MainMidlet.instance).platformRequest(GameMain.upsellUrl)) {
                MIDlet midlet = MainMidlet.instance;
                try {
                    ((AdHost) FastTrigger.midlet).onAfterInit();
                } catch (Exception e) { }
                midlet.resumeRequest();
                Object obj = null;
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when platformRequest returns false or throws; in both cases the dialog closes to
        // MainMenu.
        Screen.setCurrent(new MainMenu());
        return true;
    }
}

package app.menu2;

import ads.trigger.AdCallback;
import ads.trigger.TriggerManager;
import app.menu3.Screen;
import app.midlet2.BaseMidlet;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import javax.microedition.midlet.MIDlet;

/**
 * Offer to open the full-version page. Confirm opens the upsell
 * URL ({@link GameApp#upsellUrl}) through the platform; if that is not
 * possible, or on cancel, the main menu is shown.
 */
public final class UpsellGameDialog extends Dialog {

   public UpsellGameDialog() {
      super(DialogLayout.MARGIN, DialogLayout.TOP, (GameApp.screenWidth - (2 * DialogLayout.MARGIN)),
            DialogLayout.HEIGHT, false);
      UpsellGameDialog.this.onShow();
      this.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_UPSELL_GAME"));
      this.setText(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_UPSELL_GAME_TEXT"));
      this.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.cancelButton,
            MenuImages.cancelButtonSelected);
   }

   @Override
   public final boolean onCancel() {
      Screen.setCurrent(new MainMenuScreen());
      return true;
   }

   @Override
   public final boolean onConfirm() {
      try {
         // Ask the platform to open an external link (store / landing page).
         if (((MIDlet) BaseMidlet.instance).platformRequest(GameApp.upsellUrl) == true) {
            // True means the MIDlet must exit before the page opens: the game loop ends as on
            // quit, saving first.
            GameApp.stop();
            MIDlet newMidlet = BaseMidlet.instance;
            try {
               ((AdCallback) TriggerManager.midlet).onPrepare();
            } catch (Exception ex) {
               // ad callback failures are ignored
            }
            newMidlet.resumeRequest();
            // Returning false keeps this dialog's state; the main menu is only shown when the
            // request fails or throws.
            return false;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // If the platform request failed, back to the main menu
      Screen.setCurrent(new MainMenuScreen());
      return true;

   }

}

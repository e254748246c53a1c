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
 * Offer to buy the full game.
 * Yes opens the store URL (GameApp.demoUrl) via platformRequest.
 * No goes back to the About screen.
 */
public final class BuyFullDialog extends Dialog {

   public BuyFullDialog() {
      super(DialogLayout.MARGIN, DialogLayout.TOP, (GameApp.screenWidth - (2 * DialogLayout.MARGIN)),
            DialogLayout.HEIGHT, false);
      BuyFullDialog.this.onShow();
      this.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_BUY_FULL_HEADER"));
      this.setText(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_BUY_FULL_TEXT"));
      this.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.cancelButton,
            MenuImages.cancelButtonSelected);
   }

   @Override
   public final boolean onCancel() {
      Screen.setCurrent(new AboutScreen());
      return true;
   }

   @Override
   public final boolean onConfirm() {
      try {
         // Ask the platform to open an external link (store / landing page).
         if (((MIDlet) BaseMidlet.instance).platformRequest(GameApp.demoUrl) == true) {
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
            // false leaves the dialog in place while the platform opens the page.
            return false;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // Platform open failed or not supported: return to the main menu.
      Screen.setCurrent(new MainMenuScreen());
      return true;

   }

}

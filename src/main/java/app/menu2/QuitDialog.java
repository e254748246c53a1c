/*
 * Dialog that asks whether to quit the application: confirm stops the game through GameApp.stop,
 * and cancel opens a new main menu screen.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;

/** Confirmation to quit the application entirely; cancel returns to the main menu. */
public final class QuitDialog extends Dialog {

   public QuitDialog() {
      super(DialogLayout.MARGIN, DialogLayout.TOP, (GameApp.screenWidth - (2 * DialogLayout.MARGIN)),
         DialogLayout.HEIGHT, false);
      // onShow runs inside the constructor, before the title, text and soft keys are set.
      this.onShow();
      this.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_QUIT"));
      this.setText(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_ARE_YOU_SURE"));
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
      // Returns true after stopping, so the confirm is reported as handled.
      GameApp.stop();
      return true;
   }

}

/*
 * Dialog that leaves the current match: confirm clears the screen, resets the app state, restarts
 * the state music and shows the main menu, while cancel keeps Dialog's own behaviour.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.DialogLayout;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;

/** Confirmation to abort the current match and return to main menu. */
public final class QuitToMenuDialog extends Dialog {

   public QuitToMenuDialog() {
      super(DialogLayout.MARGIN, DialogLayout.TOP, (GameApp.screenWidth - (2 * DialogLayout.MARGIN)),
         DialogLayout.HEIGHT, false);

      onShow();
      setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_QUIT_TO_MAIN_MENU"));
      setText(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_ARE_YOU_SURE"));
      setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.cancelButton,
         MenuImages.cancelButtonSelected);
   }

   @Override
   public final boolean onConfirm() {
      // The screen is cleared and appState set to 3 before the menu music starts and the main menu
      // is shown.
      Screen.setCurrent(null);
      GameApp.appState = 3;
      GameApp.playStateMusic();
      GameApp.showMainMenu();
      return true;
   }

}

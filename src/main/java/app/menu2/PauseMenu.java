package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import bubbles.LevelManager;

/**
 * In-game pause menu with Resume, Restart level, Settings, and Quit to main menu.
 *
 * <p>Pressing Resume restores the parent screen; Restart reloads the current level, Settings opens
 * the options menu, and Quit opens the quit confirmation dialog.</p>
 */
public final class PauseMenu extends TiledScreen {
   public PauseMenu() {
      // Gameplay stays paused until Resume clears this flag; other items leave it set.
      LevelManager.paused = true;
      this.addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_MENU_RESUME"));
      this.addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_MENU_RESTART"));
      this.addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_SETTINGS"));
      this.addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_MAIN_MENU"));
      super.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, null, null);
      super.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "ID_PAUSE_MENU"));
   }

   @Override
   public final void onBlur() {
      super.onBlur();
      // The highlight returns to Resume whenever the menu loses focus.
      super.selectedIndex = 0;
   }

   @Override
   public final void onItemSelected(int index) {
      /* 0: Resume, 1: Restart, 2: Settings, 3: Main menu (confirm). */
      switch (index) {
         case 0:
            // Resume: clear pause and return to the parent screen.
            LevelManager.paused = false;
            Screen.setCurrent(super.parent);
            break;

         case 1:
            // Restart only when there is no parent screen; otherwise nothing happens.
            if (super.parent == null) {
               Screen.setCurrent(new CosmoInfoScreen());
            }
            break;

         case 2:
            Screen.setCurrent(new OptionsMenu());
            break;

         case 3:
            final QuitToMenuDialog dialog = new QuitToMenuDialog();
            // The dialog's parent is this menu, presumably so it can come back here.
            dialog.setParent(this);
            Screen.setCurrent(dialog);
            break;

         default:
            break;
      }
   }

   @Override
   public final boolean activateItem(int id, boolean pressed) {
      if (pressed) {
         return super.activateItem(id, pressed);
      }
      // Item ids are numbered from 1000, so id 1002 selects item 2, Settings.
      this.onItemSelected(id - 1000);
      return true;
   }

   @Override
   public final boolean onLeftKey() {
      // The left soft key activates the highlighted item, like a select.
      this.onItemSelected(super.selectedIndex);
      return true;
   }
}

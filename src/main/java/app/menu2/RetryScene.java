/*
 * Lost-map screen: a scrolling list holding the repeat-mission text sits above the soft keys, is
 * advanced with the screen's time step and is the only thing render draws.
 */
package app.menu2;

import app.menu3.ScrollList;
import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;

/**
 * Shown when a survival map is lost. The left soft key plays the map again, the right one returns
 * to the survival menu.
 */
public final class RetryScene extends BackgroundScreen {
   private ScrollList list;

   public RetryScene() {
      super.showScore = true;
      super.showHeader = true;
      super.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_RESULT_LOST"));
      super.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.cancelButton,
         MenuImages.cancelButtonSelected);
      // The list is four font heights tall and ends two button heights above the bottom: a 320 px
      // screen, 16 px font and 20 px button give y = 320 - 40 - 64 = 216 and height 64.
      this.list = new ScrollList(true, 0,
         GameApp.screenHeight - 2 * MenuImages.okButton.getHeight()
            - (GameApp.primaryFont.getHeight() << 2),
         GameApp.screenWidth, GameApp.primaryFont.getHeight() << 2);
      GameApp.appState = 3;
      this.list.setItems(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_REPEAT_MISSION"));
   }

   public final void advance(float deltaTime) {
      // The base screen advances first, then the list scrolls by the same time step.
      super.advance(deltaTime);
      this.list.scroll(deltaTime);
   }

   public final void render() {
      this.list.draw();
   }

   public final boolean onRightKey() {
      // As on the win screen, the state's music restarts before the survival menu.
      GameApp.playStateMusic();
      Screen.setCurrent(new SurvivalMenu());
      return true;
   }

   public final boolean onLeftKey() {
      // Playing again goes through CosmoInfoScreen rather than straight back into play.
      Screen.setCurrent(new CosmoInfoScreen());
      return true;
   }
}

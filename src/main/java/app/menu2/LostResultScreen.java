package app.menu2;

import app.menu3.ScrollList;
import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import bubbles.LevelManager;

/**
 * Shown after the player loses a stage. Shows a scrolling repeat-mission text;
 * the right soft key returns to the level menu, the left one repeats the mission.
 */
public final class LostResultScreen extends BackgroundScreen {
   private ScrollList list;

   public LostResultScreen() {
      super.showScore = true;
      super.showHeader = true;
      super.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_RESULT_LOST"));
      super.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected, MenuImages.cancelButton,
         MenuImages.cancelButtonSelected);
      // Four text lines high, placed above the two soft-key button heights at the bottom.
      this.list = new ScrollList(true, 0,
         GameApp.screenHeight - 2 * MenuImages.okButton.getHeight()
            - (GameApp.primaryFont.getHeight() << 2),
         GameApp.screenWidth, GameApp.primaryFont.getHeight() << 2);
      // appState 3 marks menu mode for the rest of the app.
      GameApp.appState = 3;
      this.list.setItems(GameApp.gameTexts.getText(
         OptionsMenu.languageIndex, "TID_REPEAT_MISSION"));
   }

   @Override
   public final void onShow() {
      // Reset scroll so the panel starts at the top each time the screen is shown.
      super.offsetY = 0;
      super.availableHeight = super.panelHeight;
   }

   @Override
   public final void advance(float deltaTime) {
      super.advance(deltaTime);
      this.list.scroll(deltaTime);
   }

   @Override
   public final void render() {
      this.list.draw();
   }

   @Override
   public final boolean onRightKey() {
      GameApp.playStateMusic();
      // The galaxy is 1-based while PlanetLevelMenu takes a 0-based index.
      Screen.setCurrent(new PlanetLevelMenu(LevelManager.galaxy - 1));
      return true;
   }

   @Override
   public final boolean onLeftKey() {
      // Repeating goes through the info screen, which reloads the same level from LevelManager.
      Screen.setCurrent(new CosmoInfoScreen());
      return true;
   }

   @Override
   public final boolean onSelect() {
      return this.onLeftKey();
   }

}

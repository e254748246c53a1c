/*
 * Win screen for a survival map: turns on the header and score, offers only back, and draws the
 * run's score and formatted time stacked around a third of the screen height.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.GameStats;
import sprite.Renderer;

/**
 * Shown when all waves of a survival map are cleared: the score and time of the run. Back returns
 * to the survival menu.
 */
public final class NextLevelScene extends BackgroundScreen {

   public NextLevelScene() {
      super.showScore = true;
      super.showHeader = true;
      super.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_RESULT_WIN"));
      this.setSoftKeys(null, null, MenuImages.backButton, MenuImages.backButtonSelected);
      GameApp.appState = 3;
   }

   public final void render() {
      // Both lines are bottom-anchored, so the score ends at a third of the height and the time
      // ends one font height below it.
      final int y = GameApp.screenHeight / 3;
      TextUtil.drawText(GameApp.primaryFont.toDisplayText("" + GameStats.score), GameApp.screenWidth / 2, y,
         Renderer.BOTTOM | Renderer.HCENTER, 0);
      TextUtil.drawText(GameApp.primaryFont.toDisplayText(TextUtil.formatTime(GameStats.time)),
         GameApp.screenWidth / 2, y + GameApp.primaryFont.getHeight(), Renderer.BOTTOM | Renderer.HCENTER, 0);
   }

   public final boolean onRightKey() {
      // The music for the current state is restarted before the survival menu opens.
      GameApp.playStateMusic();
      Screen.setCurrent(new SurvivalMenu());
      return true;
   }
}

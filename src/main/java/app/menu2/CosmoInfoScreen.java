/*
 * Interstitial shown before a level. It picks one of four TID_COSMO_INFO texts at random, wraps it
 * to the screen width and draws it centred above a progress bar. render adds one to progress per
 * frame up to 50, so the bar fills over 50 rendered frames. Once it is full, advance builds the
 * level file path, runs prepareLoad, four loadStep calls and beginPlay, then clears the current
 * screen. The constructor releases the sound player first.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.LevelManager;
import java.util.Random;
import java.util.Vector;
import sprite.Renderer;

/**
 * Brief info interstitial shown before entering gameplay. Displays one of four
 * random texts and a filling progress bar, then loads and starts the selected level.
 */
public final class CosmoInfoScreen extends BackgroundScreen {
   private int bgColor = 0xff000000;
   private int lineHeight = 30;
   private int textColor = 0xffd4a004;
   private int barHeight = 22;
   /**
    * Counts up to 50. Bar width is progress * screenWidth / 50, so 25 on a 240-wide screen draws
    * 120 pixels.
    */
   private int progress = 0;
   private int scrollOffset = 0;
   private Vector lines = new Vector();

   static {
      // Created and discarded.
      new Random();
   }

   public CosmoInfoScreen() {
      super.showScore = false;
      super.showHeader = false;
      GameApp.soundPlayer.releasePlayer();
      // Always 0 to 3. Even Integer.MIN_VALUE, whose absolute value stays negative, gives 0
      // because it is divisible by 4.
      int index = Math.abs(GameApp.random.nextInt()) % 4;
      String text = GameApp.gameTexts.getText(OptionsMenu.languageIndex,
         "TID_COSMO_INFO_" + index);
      this.lines = TextUtil.wrapText(text, "+",
         GameApp.screenWidth, 0);
   }

   @Override
   public final void layout() {
   }

   @Override
   public final void tick() {
      super.tick();
   }

   @Override
   public final void render() {
      int fontHeight = GameApp.getFont(0).getHeight();
      // Top of a strip lineHeight tall that ends half an OK button height above the bottom of the
      // screen.
      int barTop = GameApp.screenHeight - MenuImages.okButton.getHeight() / 2 - this.lineHeight;
      Renderer.setColor(this.bgColor);
      // Dark bands above and below the bar, each (30 - 22) / 2 = 4 pixels tall with the default
      // sizes.
      Renderer.fillRect(0, barTop, GameApp.screenWidth, (this.lineHeight - this.barHeight) / 2);
      Renderer.fillRect(0, barTop + this.lineHeight - (this.lineHeight - this.barHeight) / 2,
         GameApp.screenWidth, (this.lineHeight - this.barHeight) / 2);
      Renderer.setColor(this.textColor);
      Renderer.fillRect(0, barTop + (this.lineHeight - this.barHeight) / 2,
         this.progress * GameApp.screenWidth / 50, this.barHeight);
      int length = this.lines.size();
      // Starts the block of lines half its total height above the centre, so the text is centred
      // vertically.
      int cy = GameApp.screenHeight / 2 - length * fontHeight / 2;

      for (int i = 0; i < length; ++i) {
         String line = (String) this.lines.elementAt(i);
         TextUtil.drawText(line, GameApp.screenWidth / 2, cy, 17, 0);
         cy += fontHeight;
      }

      // progress grows in render, not in advance, so the fill speed follows the render rate rather
      // than deltaTime.
      if (this.progress < 50) {
         ++this.progress;
      }

      GameApp.appState = 3;
   }

   @Override
   public final void advance(float deltaTime) {
      if (this.progress >= 50) {
         // Campaign path, e.g. galaxy 2, level 5 gives "/map_2_5.lrs". A gameMode of 0 or more
         // replaces it, so mode 0 gives "/survival_1.lrs".
         String path = "/map_" + LevelManager.galaxy + "_" + LevelManager.level + ".lrs";
         if (LevelManager.gameMode >= 0) {
            path = "/survival_" + (LevelManager.gameMode + 1) + ".lrs";
         }

         // prepareLoad must run before the load steps so no state from the last match
         // remains; loadStep is one load step and beginPlay starts the level.
         GameApp.getGameLogic().prepareLoad();
         GameApp.getGameLogic().loadStep(path);
         GameApp.getGameLogic().loadStep(path);
         GameApp.getGameLogic().loadStep(path);
         GameApp.getGameLogic().loadStep(path);
         GameApp.getGameLogic().beginPlay();
         GameApp.appState = 4;
         // Clears the current screen once the level has begun.
         Screen.setCurrent(null);
      }
   }
}

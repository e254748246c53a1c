/*
 * Post-win screen that does all the career bookkeeping once, in the constructor, and afterwards
 * only draws. The stage index is (galaxy - 1) * 15 + (level - 1), so galaxies 1 to 3 give 0 to 44.
 * The constructor unlocks survival maps on set stages and earns each of the three stars at most
 * once, each with a gem. It then stores the best time and score, adds experience, unlocks the next
 * stage and runs the achievement checks. render reads the same CareerData back to draw the score,
 * time and three star rows. Navigation changes only on galaxy 3, level 15.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.AchievementPopup;
import bubbles.Achievements;
import bubbles.CareerData;
import bubbles.GameStats;
import bubbles.LevelManager;
import sprite.Renderer;

/**
 * Shown after completing a stage. Updates achievements, grants star
 * rewards for level/time/score goals, adds experience and gems, and unlocks the
 * next stage. Left soft key plays the next stage, right returns to the level
 * menu (or the main menu after the last stage).
 */
public final class WinResultScreen extends BackgroundScreen {

   public WinResultScreen() {
      super.showScore = true;
      super.showHeader = true;
      super.setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex, "TID_RESULT_WIN"));

      /* Determine current stage index (world stage × 15 + level within set). */
      final int index = (LevelManager.galaxy - 1) * 15 + (LevelManager.level - 1);

      /* Survival map unlocks keyed to specific cleared-stage indices. */
      if (index == 2 && !CareerData.survivalUnlocked[0]) {
         // Stages 2, 7, ..., 42 unlock survival slot (index - 2) / 5 and show popup 100 + slot.
         // The flag test makes each unlock and popup happen only once.
         CareerData.survivalUnlocked[0] = true;
         AchievementPopup.show(100 + 0);
      }
      if (index == 7 && !CareerData.survivalUnlocked[1]) {
         CareerData.survivalUnlocked[1] = true;
         AchievementPopup.show(100 + 1);
      }
      if (index == 12 && !CareerData.survivalUnlocked[2]) {
         CareerData.survivalUnlocked[2] = true;
         AchievementPopup.show(100 + 2);
      }
      if (index == 17 && !CareerData.survivalUnlocked[3]) {
         CareerData.survivalUnlocked[3] = true;
         AchievementPopup.show(100 + 3);
      }
      if (index == 22 && !CareerData.survivalUnlocked[4]) {
         CareerData.survivalUnlocked[4] = true;
         AchievementPopup.show(100 + 4);
      }
      if (index == 27 && !CareerData.survivalUnlocked[5]) {
         CareerData.survivalUnlocked[5] = true;
         AchievementPopup.show(100 + 5);
      }
      if (index == 32 && !CareerData.survivalUnlocked[6]) {
         CareerData.survivalUnlocked[6] = true;
         AchievementPopup.show(100 + 6);
      }
      if (index == 37 && !CareerData.survivalUnlocked[7]) {
         CareerData.survivalUnlocked[7] = true;
         AchievementPopup.show(100 + 7);
      }
      if (index == 42 && !CareerData.survivalUnlocked[8]) {
         CareerData.survivalUnlocked[8] = true;
         AchievementPopup.show(100 + 8);
      }

      /* Pull best/target score and time for this stage. */
      final int bestScore = CareerData.getBestScore(index);
      // The best values are read before this run is stored, so the star tests compare against the
      // previous records.
      final int targetScore = CareerData.getTargetScore(index);
      final int bestTime = CareerData.getBestTime(index);
      final int targetTime = CareerData.getTargetTime(index);
      // The level star is earned the first time the stage is cleared.
      if (CareerData.getStar(index, 0) == 0) {
         CareerData.earnStar(index, 0, 1);
         CareerData.addGems(1);
      }
      // The time star needs a time lower than both the stored best and the target: with a target
      // of 60, a best of 75 and a run of 50, it is earned.
      if (GameStats.time < bestTime && GameStats.time < targetTime && CareerData.getStar(index, 1) == 0) {
         CareerData.earnStar(index, 1, 1);
         CareerData.addGems(1);
         Achievements.unlock(23);
      }
      // The setters keep the better of the stored and this run's values (lower time, higher score).
      CareerData.setBestTime(index, GameStats.time);
      // The score star needs a score higher than both the stored best and the target, and is given
      // only while star 2 is still 0.
      if (GameStats.score > bestScore && GameStats.score > targetScore && CareerData.getStar(index, 2) == 0) {
         CareerData.earnStar(index, 2, 1);
         CareerData.addGems(1);
         Achievements.unlock(22);
      }
      CareerData.setBestScore(index, GameStats.score);
      // Experience grows by the raw score of this run.
      CareerData.addExperience(GameStats.score);
      // Same value as index; next is the stage that follows it.
      final int current = (LevelManager.galaxy - 1) * 15 + (LevelManager.level - 1);
      final int next = current + 1;
      // unlockedStage keeps the highest unlocked stage index, never lowered: clearing index 17 sets at
      // least 18.
      if (CareerData.getUnlockedStage() < next) {
         CareerData.setUnlockedStage(next);
      }

      // These checks run after the stars, records and unlocked stage are stored, so they see this
      // run's results.
      Achievements.checkCollect15();
      Achievements.checkCollect30();
      Achievements.checkCollect45();
      Achievements.checkAllBossesDefeated();
      Achievements.checkAllStagesCleared();
      Achievements.checkAllTargetsHit();

      /* Last stage of last world: offer back-only navigation. */
      final boolean isTerminalStage = LevelManager.galaxy == 3 && LevelManager.level == 15;
      // On the final stage the left soft key is hidden and only Back remains.
      if (isTerminalStage) {
         this.setSoftKeys(null, null, MenuImages.backButton, MenuImages.backButtonSelected);
      } else {
         this.setSoftKeys(MenuImages.okButton, MenuImages.okButtonSelected,
               MenuImages.backButton, MenuImages.backButtonSelected);
      }
      GameApp.appState = 3;
   }

   @Override
   public final void onShow() {
      // Resets the panel offset and gives it its full height each time the screen is shown.
      super.offsetY = 0;
      super.availableHeight = super.panelHeight;
   }

   @Override
   public final void advance(float deltaTime) {
      super.advance(deltaTime);
   }

   @Override
   public final void render() {
      // The score is drawn at a quarter of the screen height and the time one font height below
      // it. The star rows start at half height, each 1.5 star heights below the last.
      final int scoreY = GameApp.screenHeight / 4;
      TextUtil.drawText(GameApp.primaryFont.toDisplayText("" + GameStats.score),
         GameApp.screenWidth / 2, scoreY, 33, 0);
      final int timeY = scoreY + GameApp.primaryFont.getHeight();
      TextUtil.drawText(GameApp.primaryFont.toDisplayText(TextUtil.formatTime(GameStats.time)),
         GameApp.screenWidth / 2, timeY, 33, 0);
      final int starsTop = GameApp.screenHeight / 2;
      final int index = (LevelManager.galaxy - 1) * 15 + (LevelManager.level - 1);
      final int levelStarY = starsTop + MenuImages.levelStar.getHeight() / 4;
      TextUtil.drawText(GameApp.primaryFont.toDisplayText("Beat level"), GameApp.screenWidth / 2, levelStarY, 6, 0);
      // The row label is centred and its star icon is drawn at one third of the screen width.
      if (CareerData.getStar(index, 0) > 0) {
         Renderer.drawImage(MenuImages.levelStar, GameApp.screenWidth / 3, levelStarY, 3);
      } else {
         Renderer.drawImage(MenuImages.levelStarEmpty, GameApp.screenWidth / 3, levelStarY, 3);
      }
      final int timeStarY = levelStarY + 3 * MenuImages.levelStar.getHeight() / 2;
      TextUtil.drawText(GameApp.primaryFont.toDisplayText("Beat time"), GameApp.screenWidth / 2, timeStarY, 36, 0);
      // An earned time star shows the stored best time; otherwise the target time to beat is
      // shown.
      if (CareerData.getStar(index, 1) > 0) {
         TextUtil.drawText(GameApp.primaryFont.toDisplayText(TextUtil.formatTime(CareerData.getBestTime(index))),
            GameApp.screenWidth / 2, timeStarY, 20, 0);
         Renderer.drawImage(MenuImages.levelStar, GameApp.screenWidth / 3, timeStarY, 3);
      } else {
         TextUtil.drawText(GameApp.primaryFont.toDisplayText(TextUtil.formatTime(CareerData.getTargetTime(index))),
            GameApp.screenWidth / 2, timeStarY, 20, 0);
         Renderer.drawImage(MenuImages.levelStarEmpty, GameApp.screenWidth / 3, timeStarY, 3);
      }
      final int scoreStarY = timeStarY + 3 * MenuImages.levelStar.getHeight() / 2;
      TextUtil.drawText(GameApp.primaryFont.toDisplayText("Beat score"), GameApp.screenWidth / 2, scoreStarY, 36, 0);
      // Same choice for score: best score once the star is earned, target score before.
      if (CareerData.getStar(index, 2) > 0) {
         TextUtil.drawText(GameApp.primaryFont.toDisplayText("" + CareerData.getBestScore(index)),
            GameApp.screenWidth / 2, scoreStarY, 20, 0);
         Renderer.drawImage(MenuImages.levelStar, GameApp.screenWidth / 3, scoreStarY, 3);
      } else {
         TextUtil.drawText(GameApp.primaryFont.toDisplayText("" + CareerData.getTargetScore(index)),
            GameApp.screenWidth / 2, scoreStarY, 20, 0);
         Renderer.drawImage(MenuImages.levelStarEmpty, GameApp.screenWidth / 3, scoreStarY, 3);
      }
   }

   @Override
   public final boolean onRightKey() {
      // After the final stage the player goes to the main menu instead of the level menu.
      if (LevelManager.galaxy == 3 && LevelManager.level == 15) {
         GameApp.appState = 3;
         Screen.setCurrent(new MainMenuScreen());
      } else {
         Screen.setCurrent(new PlanetLevelMenu(LevelManager.galaxy - 1));
      }
      GameApp.playStateMusic();
      return true;
   }

   @Override
   public final boolean onLeftKey() {
      final boolean isTerminalStage = LevelManager.galaxy == 3 && LevelManager.level == 15;
      if (isTerminalStage) {
         // The final stage has no next stage, so the key is left unhandled.
         return false;
      }
      // The level must be advanced first, because CosmoInfoScreen builds its map path from
      // LevelManager.galaxy and LevelManager.level.
      LevelManager.nextLevel();
      Screen.setCurrent(new CosmoInfoScreen());
      return true;
   }

   @Override
   public final boolean onSelect() {
      return this.onLeftKey();
   }

}

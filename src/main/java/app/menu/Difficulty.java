/*
 * Level-complete screen. The constructor stores the run's time and score for the current level,
 * raises the career credits so the next level is unlocked, and runs the win achievement checks.
 * updateState draws the background, a title, three stars and the score. With a star animation
 * available, the earned stars appear one at a time over two-second phases based on elapsed.
 * onRightKey moves on to the next level or an adventure intro. onSelectKey returns to level selection, or
 * to EndGameScreen after level 3-15, where OK is not offered.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.Achievements;
import app.scenario.CareerData;
import app.scenario.GameController;
import app.scenario.GameStats;
import app.scenario.HitEffect;
import app.screen.Screen;

public final class Difficulty extends HeaderScreen {
    /**
     * When greater than 0, onRightKey opens AdventureIntroScreen with this index instead of level
     * selection.
     */
    public static int unlockedWorldIndex = 0;

    public Difficulty() {
        showBackground = true;
        showText = true;
        setTitle("");

        // Levels have 15 sub-levels each, so the flat index for level 2, sub-level 4 is 15 + 3 =
        // 18.
        int levelIndex = (GameController.level - 1) * 15 + (GameController.subLevel - 1);
        CareerData.recordTime(levelIndex, GameStats.elapsedTime);
        CareerData.recordScore(levelIndex, GameStats.score);
        CareerData.addPoints(GameStats.score);

        int credits = CareerData.getCredits();
        int nextIdx = (GameController.level - 1) * 15 + (GameController.subLevel - 1) + 1;
        // Credits only ever go up to the index after the cleared level: clearing index 18 leaves
        // credits at least 19, and a higher value is kept.
        if (credits < nextIdx) {
            CareerData.setCredits(nextIdx);
        }

        // Achievement 0 is unlocked on every clear, before the win checks run.
        Achievements.unlock(0);
        Achievements.checkFirstWin();
        Achievements.checkSecondWin();
        Achievements.checkThirdWin();

        // The last sub-level of level 3 gets only a back button, matching onRightKey's refusal to
        // continue from there.
        if (GameController.level == 3 && GameController.subLevel == 15) {
            setButtons(null, null, ImageAssets.backButton, ImageAssets.backButtonSelected);
        } else {
            setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        }
        GameMain.appState = 3;
    }

    public final void onShow() {
        maxItems = 0;
        padding = height;
    }

    public final void advance(float dt) {
        super.advance(dt);
    }

    public final void updateState() {
        // Holds the star count (0 to 3) earned on this level, not a level number.
        int stars = CareerData.levelStats[(GameController.level - 1) * 15 + (GameController.subLevel - 1)].stars;
        GraphicsHelper.drawImage(ImageAssets.levelClearedBg, GameMain.screenWidth / 2, GameMain.screenHeight / 2, 3);

        // Uses frame 8 of HitEffect as a title image when it is loaded, and falls back to
        // localized text otherwise.
        if (HitEffect.frames[8][0] != null) {
            GraphicsHelper.drawImage(HitEffect.frames[8][0], GameMain.screenWidth / 2, GameMain.screenHeight / 4, 3);
        } else {
            TextWrapper.drawText(
                GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LEVEL_CLEARED"),
                GameMain.screenWidth / 2,
                GameMain.screenHeight / 4,
                3,
                0
            );
        }
        System.out.println("1111");

        // Without the star animation, all three stars are drawn in their final state at once.
        if (ImageAssets.scoreStarAnim == null) {
            System.out.println("2222");
            for (int i = 1; i <= 3; i++) {
                if (stars < i) {
                    GraphicsHelper.drawImage(
                        ImageAssets.scoreStarOff,
                        i * GameMain.screenWidth / 4,
                        GameMain.screenHeight / 2,
                        3
                    );
                } else {
                    GraphicsHelper.drawImage(
                        ImageAssets.scoreStarOn,
                        i * GameMain.screenWidth / 4,
                        GameMain.screenHeight / 2,
                        3
                    );
                }
            }
        } else if (elapsed < 2.0f) {
            // First phase (elapsed under 2 s): the first star plays the animation at elapsed
            // milliseconds if it was earned, and is drawn off otherwise.
            if (stars > 0) {
                ImageAssets.scoreStarAnim.advance((int) (elapsed * 1000.0f));
                ImageAssets.scoreStarAnim.draw(GameMain.screenWidth / 4, GameMain.screenHeight / 2);
            } else {
                GraphicsHelper.drawImage(
                    ImageAssets.scoreStarOff,
                    GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
            }
        } else if (elapsed < 4.0f) {
            System.out.println("5555");
            // Second phase: star 1 is drawn static and star 2 animates from elapsed minus 2 s.
            // Example: elapsed 3.5 with 2 stars advances the animation to 1500 ms. The third slot
            // stays empty during this phase whenever the second star was earned.
            if (stars >= 2) {
                GraphicsHelper.drawImage(
                    ImageAssets.scoreStarOn,
                    GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
                ImageAssets.scoreStarAnim.advance((int) ((elapsed - 2.0f) * 1000.0f));
                ImageAssets.scoreStarAnim.draw(2 * GameMain.screenWidth / 4, GameMain.screenHeight / 2);
            } else {
                GraphicsHelper.drawImage(
                    ImageAssets.scoreStarOff,
                    2 * GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
                GraphicsHelper.drawImage(
                    (stars > 0 ? ImageAssets.scoreStarOn : ImageAssets.scoreStarOff),
                    GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
            }
        } else if (elapsed < 6.0f) {
            // Third phase: with three stars, the first two are static and the third animates from
            // elapsed minus 4 s; otherwise all three are drawn in their final on or off state.
            if (stars >= 3) {
                GraphicsHelper.drawImage(
                    ImageAssets.scoreStarOn,
                    GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
                GraphicsHelper.drawImage(
                    ImageAssets.scoreStarOn,
                    2 * GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
                ImageAssets.scoreStarAnim.advance((int) ((elapsed - 4.0f) * 1000.0f));
                ImageAssets.scoreStarAnim.draw(3 * GameMain.screenWidth / 4, GameMain.screenHeight / 2);
            } else {
                GraphicsHelper.drawImage(
                    ImageAssets.scoreStarOff,
                    3 * GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
                GraphicsHelper.drawImage(
                    (stars > 0 ? ImageAssets.scoreStarOn : ImageAssets.scoreStarOff),
                    GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
                GraphicsHelper.drawImage(
                    (stars >= 2 ? ImageAssets.scoreStarOn : ImageAssets.scoreStarOff),
                    2 * GameMain.screenWidth / 4,
                    GameMain.screenHeight / 2,
                    3
                );
            }
        } else {
            // After 6 seconds every star is drawn in its final state.
            for (int i = 1; i <= 3; i++) {
                if (stars < i) {
                    GraphicsHelper.drawImage(
                        ImageAssets.scoreStarOff,
                        i * GameMain.screenWidth / 4,
                        GameMain.screenHeight / 2,
                        3
                    );
                } else {
                    GraphicsHelper.drawImage(
                        ImageAssets.scoreStarOn,
                        i * GameMain.screenWidth / 4,
                        GameMain.screenHeight / 2,
                        3
                    );
                }
            }
        }

        // The score is appended to an empty string and passed through the font's localize before
        // drawing.
        String scoreText = GameMain.primaryFont.localize("" + GameStats.score);
        TextWrapper.drawText(
            scoreText,
            GameMain.screenWidth / 2,
            3 * GameMain.screenHeight / 4,
            3,
            0
        );
    }

    public final boolean onSelectKey() {
        // Level and sub-level are saved before advanceSubLevel changes them, so level selection
        // opens at the level just cleared, converted to 0-based numbers.
        if (GameController.level == 3 && GameController.subLevel == 15) {
            GameMain.appState = 3;
            Screen.setCurrent(new EndGameScreen());
        } else {
            int lvl = GameController.level;
            int sub = GameController.subLevel;
            GameController.advanceSubLevel();
            Screen.setCurrent(new LevelSelectScreen(lvl - 1, sub - 1));
        }
        GameMain.playTrack();
        return true;
    }

    public final boolean onRightKey() {
        // On the final level, OK does nothing and only back leads on, to the end credits.
        if (GameController.level == 3 && GameController.subLevel == 15) {
            return false;
        }
        if (unlockedWorldIndex > 0) {
            Screen.setCurrent(new AdventureIntroScreen(unlockedWorldIndex));
        } else {
            GameController.advanceSubLevel();
            Screen.setCurrent(new LevelSelectScreen(GameController.level - 1, GameController.subLevel - 1));
        }
        return true;
    }

    public final boolean onAltKey() {
        return onRightKey();
    }
}

/*
 * Picks the mode's record table, folds the finished run into that entry's records, and each frame
 * draws the run's score and both records as three centred lines starting a third of the way down
 * the screen.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.CareerData;
import app.scenario.GameController;
import app.scenario.GameStats;
import app.screen.Screen;

/**
 * End of a survival or zen run. The run's score and time raise the entry's records (score in
 * column 0, milliseconds in column 1 of the mode's table), which are shown. OK plays the entry
 * again; back returns to the mode select.
 */
public final class NextLevelScreen extends HeaderScreen {
    private int[] record;

    public NextLevelScreen() {
        // Mode 3 reads statsSecondary, mode 4 statsTertiary, and any other mode statsPrimary.
        int[][] stats = GameController.mode == 3 ? CareerData.statsSecondary
                : GameController.mode == 4 ? CareerData.statsTertiary : CareerData.statsPrimary;
        // record is the row held in CareerData itself, not a copy, so the updates below change the
        // stored records directly.
        record = stats[GameController.campaignIndex];
        // A record only rises: a score of 900 against a best of 1200 leaves 1200 in place.
        if (GameStats.score > record[0]) {
            record[0] = GameStats.score;
        }
        if (GameStats.elapsedTime > record[1]) {
            record[1] = GameStats.elapsedTime;
        }
        GameMain.appState = 3;
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex,
                GameController.mode == 4 ? "TID_ZEN" : "TID_SURVIVAL"));
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected,
                ImageAssets.backButton, ImageAssets.backButtonSelected);
    }

    public final void updateState() {
        int lineHeight = GameMain.primaryFont.getHeight();
        int textY = GameMain.screenHeight / 3;
        // Lines sit at textY and then two and four font heights lower, leaving a blank line
        // between each; a 320 px screen with a 16 px font gives 106, 138 and 170.
        TextWrapper.drawText(GameMain.primaryFont.formatNumber("" + GameStats.score),
                GameMain.screenWidth / 2, textY, 17, 0);
        TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex,
                "TID_BEST_SCORE_SURVIVE") + GameMain.primaryFont.formatNumber(" " + record[0]),
                GameMain.screenWidth / 2, textY + 2 * lineHeight, 17, 0);
        // record[1] holds milliseconds, so integer division shows whole seconds: 95400 ms is shown
        // as 95.
        TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex,
                "TID_LONGEST_TIME_SURVIVE") + GameMain.primaryFont.formatNumber(" " + record[1] / 1000),
                GameMain.screenWidth / 2, textY + 4 * lineHeight, 17, 0);
    }

    public final boolean onRightKey() {
        Screen.setCurrent(new LoadingScreen());
        return true;
    }

    public final boolean onSelectKey() {
        // The track restarts before the mode select opens, and that screen is given the current
        // mode.
        GameMain.playTrack();
        Screen.setCurrent(new ModeSelectScreen(GameController.mode));
        return true;
    }
}

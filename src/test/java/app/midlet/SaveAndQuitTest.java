package app.midlet;

import static app.midlet.GameAHost.at;
import static app.midlet.GameAHost.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import app.engine.GameMain;
import app.menu.Difficulty;
import app.menu.MainMenu;
import app.menu.OptionDialogScreen;
import app.menu.QuitConfirmScreen;
import app.scenario.Achievements;
import app.scenario.CareerData;
import app.scenario.GameController;
import app.scenario.GameStats;
import org.junit.Test;
import suite.Phone;

/**
 * Quit from the main menu saves and ends the game; the next start reads the setting, the cleared
 * level and the achievement back from the record stores.
 */
public class SaveAndQuitTest {

    private static final int OK = -6, BACK = -7, DOWN = '8', SELECT = '5';

    private static void toMainMenu() throws Exception {
        assertTrue(at(OptionDialogScreen.class));
        keys(OK);
        assertTrue(at(MainMenu.class));
        assertTrue(Phone.waitFor(5000, () -> CareerData.levelStats[0] != null));
    }

    @Test
    public void quitSavesAndTheNextStartReadsItBack() throws Exception {
        Phone.wipe();
        Properties jad = new Properties();
        jad.setProperty("A-Glu-Locale", "en");
        GameAHost.start(jad);
        toMainMenu();
        keys(DOWN, DOWN, DOWN, DOWN, SELECT, OK);  // Settings; OK on its first row: sound off
        assertTrue(at(OptionsScreen.class));
        assertFalse(OptionsScreen.soundOn);
        keys(BACK);
        assertTrue(at(MainMenu.class));

        // Level 1-1 cleared with 150 points, as the level-cleared screen records it.
        GameController.level = 1;
        GameController.subLevel = 1;
        GameStats.score = 150;
        new Difficulty();
        GameMain.appState = 3;

        keys(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertTrue(at(QuitConfirmScreen.class));
        keys(OK);
        assertTrue(Phone.waitFor(5000, () -> GameAHost.ended));
        assertFalse(GameMain.running);

        // What is in memory goes; the next start has only the record stores.
        OptionsScreen.soundOn = true;
        SoundManager.volume = SoundManager.volumeOn;
        GameMain.soundPlayer.enableSound();
        CareerData.setCredits(0);
        CareerData.levelStats[0].bestScore = 0;
        Achievements.reset();
        GameAHost.start(jad);
        assertTrue(at(OptionDialogScreen.class));
        assertFalse(OptionsScreen.soundOn);
        assertEquals(0, SoundManager.volume);
        assertFalse(GameMain.soundPlayer.isSoundEnabled());
        keys(BACK);
        assertTrue(at(MainMenu.class));
        assertTrue(Phone.waitFor(5000, () -> CareerData.getCredits() == 1));
        assertEquals(150, CareerData.levelStats[0].bestScore);
        assertTrue(Achievements.isUnlocked(0));
    }
}

package app.midlet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.menu2.LanguageMenu;
import app.menu2.MainMenuScreen;
import app.menu2.SoundPrompt;
import app.menu2.SplashScreen;
import app.menu3.Screen;
import app.model.GameApp;
import app.model.TextTable;
import bubbles.Ball;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import suite.Phone;

public class GameBBootTest {

    private static boolean isAt(final Class screen) throws Exception {
        return Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return screen.isInstance(Screen.getCurrent());
            }
        });
    }

    /**
     * Language menu (keys), sound prompt and splash (taps), loading, main menu: the game's own
     * start with the shipped font, texts and animation parameters.
     */
    @Test
    public void bootReachesMainMenuInTheChosenLanguage() throws Exception {
        Phone.wipe();
        Phone.start("app.midlet2.BootMidlet", null);
        assertTrue(isAt(LanguageMenu.class));
        assertNotNull(GameApp.primaryFont);
        assertTrue(GameApp.primaryFont.getHeight() > 0);
        String english = GameApp.gameTexts.lookup(0, "TID_SETTINGS");

        // Down to the second row (German), then the left soft key.
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        Thread.sleep(200);
        Phone.key(-6);
        assertTrue(isAt(SoundPrompt.class));
        assertEquals(1, OptionsMenu.languageIndex);
        assertEquals(1, TextTable.loadedLanguage);

        // No sound, by touch on the right soft key; then a tap ends the splash.
        Phone.tap(Phone.WIDTH - 5, Phone.HEIGHT - 5);
        assertTrue(isAt(SplashScreen.class));
        assertTrue(!OptionsMenu.soundOn && !GameApp.soundPlayer.isEnabled());
        Phone.tap(Phone.WIDTH / 2, Phone.HEIGHT / 2);
        assertTrue(isAt(MainMenuScreen.class));

        for (int i = 0; i < Ball.STATE_COUNT; i++) {
            assertNotNull(Ball.ANIM_PARAMS[i]);
        }
        String german = GameApp.gameTexts.lookup(1, "TID_SETTINGS");
        assertTrue(!german.equals(english) && !german.equals("NO_STRING_FOUND"));
        GameApp.stop();
    }
}

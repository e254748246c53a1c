package app.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.engine.BitmapFont;
import app.engine.GameMain;
import app.engine.LocaleLoader;
import app.menu.LanguageScreen;
import app.menu.MainMenu;
import app.menu.OptionDialogScreen;
import app.screen.Screen;
import org.junit.Test;
import suite.Phone;

/**
 * Game A's boot as the ad wrapper starts it: language screen, sound question, splash, main menu.
 */
public class BootTest {

    private static String english;

    /** Waits until the current game A screen is of the given type and has been laid out. */
    public static boolean current(final Class type) throws Exception {
        boolean shown = Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return type.isInstance(Screen.getCurrent());
            }
        });
        Thread.sleep(200);
        return shown;
    }

    /**
     * Boots game A once per test run, the way AdMidlet.startGame does: German is picked by keys,
     * the sound question is answered by touch.
     */
    public static synchronized void boot() throws Exception {
        if (english != null) {
            return;
        }
        Phone.wipe();
        MainMidlet midlet = (MainMidlet) Phone.start("app.midlet.MainMidlet", null);
        MainMidlet.resetState();
        midlet.init();
        // The phone has pointer events; the language is picked as on a key-only phone.
        assertTrue(GameMain.touchScreen);
        GameMain.touchScreen = false;
        midlet.started = true;
        midlet.startApp();
        assertTrue(current(LanguageScreen.class));
        english = GameMain.textTable.getText(0, "TID_ADVENTURE");

        Phone.key('8');   // down to the second row, German
        Phone.key('5');   // choose it
        assertTrue(current(OptionDialogScreen.class));
        GameMain.touchScreen = true;
        Phone.tap(4, Phone.HEIGHT - 4);   // OK, bottom left
        assertTrue(current(MainMenu.class));
    }

    @Test
    public void bootReachesMainMenuInChosenLanguage() throws Exception {
        boot();
        assertEquals(1, OptionsScreen.languageIndex);
        assertTrue(OptionsScreen.soundOn);

        // The font and the text table come from the shipped files.
        BitmapFont font = GameMain.primaryFont;
        assertTrue(font.getLineHeight() > 0);
        assertFalse("NO_STRING_FOUND".equals(english));
        assertEquals(-1, english.indexOf((char) -1));
        assertTrue(font.getTextWidth(english) > 0);

        String german = LocaleLoader.load("/gameTexts.EEE", 1).getText(0, "TID_ADVENTURE");
        assertEquals(german, GameMain.textTable.getText(0, "TID_ADVENTURE"));
        assertFalse(german.equals(english));
    }

    /** Turned, the menu gives way to the rotate notice on black; turned back, it is drawn again. */
    @Test
    public void turnedPhoneShowsNoticeThenGameAgain() throws Exception {
        boot();
        final int menu = Phone.pixel(5, 5);
        assertTrue(menu != 0);
        Phone.turn(Phone.HEIGHT, Phone.WIDTH);
        assertTrue(Phone.waitFor(3000, () -> Phone.pixel(5, 5) == 0));
        assertTrue(current(MainMenu.class));
        Phone.turn(Phone.WIDTH, Phone.HEIGHT);
        assertTrue(Phone.waitFor(3000, () -> Phone.pixel(5, 5) == menu));
    }
}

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

    private static boolean current(final Class type) throws Exception {
        return Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return type.isInstance(Screen.getCurrent());
            }
        });
    }

    @Test
    public void bootReachesMainMenuInChosenLanguage() throws Exception {
        Phone.wipe();
        MainMidlet midlet = (MainMidlet) Phone.start("app.midlet.MainMidlet", null);
        MainMidlet.resetState();
        midlet.init();
        // The phone has pointer events; the language is picked as on a key-only phone.
        assertTrue(GameMain.inputBlocked);
        GameMain.inputBlocked = false;
        midlet.started = true;
        midlet.startApp();
        assertTrue(current(LanguageScreen.class));

        // The font and the text table come from the shipped files.
        BitmapFont font = GameMain.primaryFont;
        assertTrue(font.getLineHeight() > 0);
        String adventure = GameMain.textTable.getText(0, "TID_ADVENTURE");
        assertFalse("NO_STRING_FOUND".equals(adventure));
        assertEquals(-1, adventure.indexOf((char) -1));
        assertTrue(font.getTextWidth(adventure) > 0);

        Phone.key('8');   // down to the second row, German
        Phone.key('5');   // choose it
        assertTrue(current(OptionDialogScreen.class));
        assertEquals(1, OptionsScreen.languageIndex);

        // The sound question is answered by touch: OK sits in the bottom left corner.
        GameMain.inputBlocked = true;
        Phone.tap(4, Phone.HEIGHT - 4);
        assertTrue(current(MainMenu.class));
        assertTrue(OptionsScreen.soundOn);

        String german = LocaleLoader.load("/gameTexts.EEE", 1).getText(0, "TID_ADVENTURE");
        assertEquals(german, GameMain.textTable.getText(0, "TID_ADVENTURE"));
        assertFalse(german.equals(adventure));
    }
}

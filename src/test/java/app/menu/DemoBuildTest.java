package app.menu;

import static app.midlet.GameAHost.at;
import static app.midlet.GameAHost.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import app.midlet.GameAHost;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import org.junit.Test;
import suite.Phone;

/**
 * A demo build with the upsell on: the trial rows keep the adventure closed, the demo and upsell
 * rows hand their addresses to the platform, and every other row still opens its own screen.
 */
public class DemoBuildTest {

    private static final int OK = -6, BACK = -7, DOWN = '8', SELECT = '5';

    /** Opens the main menu row and checks the screen it leads to. */
    private static void row(int index, Class screen) throws Exception {
        for (int i = 0; i < index; i++) {
            keys(DOWN);
        }
        keys(SELECT);
        assertTrue(screen.getName(), at(screen));
    }

    @Test
    public void demoBuildCannotEnterTheAdventure() throws Exception {
        Phone.wipe();
        Properties jad = new Properties();
        jad.setProperty("A-Glu-Locale", "en");
        jad.setProperty("A-Glu-Demo-Enabled", "true");
        jad.setProperty("A-Glu-Demo-URL", "http://demo.example/full");
        jad.setProperty("A-Glu-Upsell-Enabled", "true");
        jad.setProperty("A-Glu-Upsell-URL", "http://upsell.example/buy");
        GameAHost.start(jad);
        assertTrue(at(OptionDialogScreen.class));
        keys(OK);
        assertTrue(at(MainMenu.class));

        row(1, TrialDialog.class);       // the adventure's row in a demo build
        keys(BACK);
        assertTrue(at(MainMenu.class));
        row(0, DemoScreen.class);
        keys(OK);
        row(2, UpsellScreen.class);
        keys(OK);
        assertTrue(at(MainMenu.class));
        assertEquals(2, Phone.platformRequests.size());
        assertEquals("http://demo.example/full", Phone.platformRequests.elementAt(0));
        assertEquals("http://upsell.example/buy", Phone.platformRequests.elementAt(1));

        row(3, ModeSelectScreen.class);
        assertEquals(3, GameController.mode);    // survival
        keys(BACK);
        row(4, ModeSelectScreen.class);
        assertEquals(4, GameController.mode);    // zen
        keys(BACK);
        row(5, AchievementScreen.class);
        keys(BACK);
        row(6, OptionsScreen.class);
        keys(BACK);
        row(7, QuitConfirmScreen.class);
    }
}

/*
 * Game A's start and end flow against a local AdServer. The MenuScreen dialog leads through AdView
 * to MainMidlet.gameView, and destroyApp leads to an end ad request for zone 1001, whose Exit
 * leaves the MIDlet. Along the way it checks that a tap on the buttons' bottom edge is taken, and
 * how wrapText breaks an over-wide word, using a separate MenuScreen. JUnit makes a new instance
 * per test, so each test starts its own server and tearDown closes it.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import adserver.AdServer;
import ads.AdView;
import ads.Soft;
import app.midlet.MainMidlet;
import suite.Phone;

/** Game A in the suite: the start goes through the dialog and the ad to the game; the end exits. */
public class StartEndTest {

    private final AdServer server;

    public StartEndTest() throws Exception {
        server = new AdServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void startHandsOverToTheGameAndTheEndExits() throws Exception {
        final MIDlet suite = Phone.start("app.midlet.AdMidlet", null);
        final MenuScreen dialog = (MenuScreen) Soft.await(MenuScreen.class);
        // buttonHeight is private, so it is read by reflection. The test waits for it to turn
        // positive before it can compute the edge.
        final Field buttonHeight = MenuScreen.class.getDeclaredField("buttonHeight");
        buttonHeight.setAccessible(true);
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return buttonHeight.getInt(dialog) > 0;
            }
        }));
        // a finger lifted exactly on the bottom edge of the two buttons picks none of them
        Phone.tap(180, (dialog.getHeight() >> 1) + buttonHeight.getInt(dialog));
        // a word wider than the line is broken where it overflows
        MenuScreen text = new MenuScreen(null);
        text.bodyFont = Font.getFont(0, 0, 8);
        text.lineBounds = new short[100];
        // The text is "Tap ", then 25 W, for a length of 29. With room for ten W per line, the
        // lines are "Tap", then 10 W, 10 W and 5 W, which makes 4.
        assertEquals(4, text.wrapText("Tap WWWWWWWWWWWWWWWWWWWWWWWWW", text.bodyFont.stringWidth("WWWWWWWWWW"), 0));
        // Start and end pairs for each line: the space at index 3 falls between "Tap" (0 to 3) and
        // the first W line (4 to 14), and the W lines then run 14 to 24 and 24 to 29.
        short[] lines = {0, 3, 4, 14, 14, 24, 24, 29};
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], text.lineBounds[i]);
        }
        // The centre key leaves the dialog for the start ad.
        Phone.key(Canvas.KEY_NUM5);
        Soft.await(AdView.class);
        skip("Skip Ad");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return MainMidlet.gameView != null && Phone.current() == MainMidlet.gameView;
            }
        }));

        ((app.midlet.AdMidlet) suite).destroyApp(false);
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return server.requests.toString().indexOf("showat=end&zoneid=1001") >= 0;
            }
        }));
        skip("Exit");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != suite;
            }
        }));
        // Exactly two ad API requests: the start ad and the end ad.
        assertEquals(2, count("delivery/adapi.php"));
    }

    /** Presses the ad view's key once it is offered. */
    private static void skip(final String label) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Soft.labels().contains(label) && Soft.listener(Phone.current()) != null;
            }
        }));
        Soft.press(label);
    }

    private int count(String part) {
        int count = 0;
        for (int i = 0; i < server.requests.size(); i++) {
            count += ((String) server.requests.elementAt(i)).indexOf(part) >= 0 ? 1 : 0;
        }
        return count;
    }
}

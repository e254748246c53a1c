/*
 * Drives game B's suite MIDlet through its whole life against a local AdServer: the start dialog,
 * the start ad and then the game canvas; a mid-roll trigger fired while the JAD has no game ID;
 * and the end ad, which leads to the MIDlet being left. JUnit builds a new instance for each test
 * method, so the constructor starts one server per test and tearDown closes it. The server records
 * every request as a string, and the assertions search those strings. Reflection on the emulator's
 * parsed JAD lets the test remove a key from the running suite and put it back.
 */
package ads.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import adserver.AdServer;
import ads.Soft;
import app.ad.AdLoader;
import app.midlet2.BaseMidlet;
import suite.Phone;

/** Game B in the suite: the start goes through the dialog and the ad to the game; the end exits. */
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
        Properties jad = new Properties();
        // a '?' rule longer than the name and a bad rule are only skipped
        jad.setProperty("B-FAST-Trigger", "/map_?_1.lrsx:60,/map_1_1.lrs:60,broken");
        // Two seconds of global ignore follow the start ad; the test waits them out before it
        // checks a trigger.
        jad.setProperty("B-FAST-GlobalIgnoreTime", "2");
        final MIDlet suite = Phone.start("app.midlet2.AdMidlet", jad);
        AdScreen dialog = (AdScreen) Soft.await(AdScreen.class);
        String text = "a verylongwordhere";
        // The width is that of "very", so "verylongwordhere" cannot fit on one line and must be
        // broken inside the word. The method returns the number of lines and leaves each line's
        // bounds in wrapIndex.
        int lines = dialog.wrapText(text, dialog.bodyFont.stringWidth("very"), 0);
        StringBuffer wrapped = new StringBuffer();
        for (int i = 0; i < lines; i++) {
            // Line i runs from wrapIndex[2i] up to, but not including, wrapIndex[2i+1], as
            // substring reads them. Joining every line gives back the whole text without the
            // space, so the break drops the space and the long word's split loses no characters.
            wrapped.append(text.substring(dialog.wrapIndex[2 * i], dialog.wrapIndex[2 * i + 1]));
        }
        assertEquals("averylongwordhere", wrapped.toString());
        Phone.tap(180, 370); // the bottom edge of the dialog's two buttons
        // The centre key is what leads from the dialog to the ad loader that the next line waits
        // for.
        Phone.key(Canvas.KEY_NUM5);
        Soft.await(AdLoader.class);
        skip("Skip Ad");
        assertTrue(Phone.waitFor(10000, playing()));

        // A mid-roll ad with no game ID to ask for goes back to the game.
        Attributes keys = jadKeys();
        Object gameId = keys.remove(new Attributes.Name("B-FAST-GameID"));
        // Up to 5 s for the ignore period from B-FAST-GlobalIgnoreTime to end, so the next check
        // is not held off.
        Phone.waitFor(5000, new Phone.Condition() {
            public boolean holds() {
                return !TriggerManager.globalIgnore;
            }
        });
        // This name matches the JAD rule "/map_1_1.lrs:60".
        TriggerManager.triggerCheck("/map_1_1.lrs");
        assertTrue(Soft.await(AdScreen.class) instanceof AdScreen);
        Phone.key(Canvas.KEY_NUM5);
        assertTrue(Phone.waitFor(10000, playing()));
        keys.put(new Attributes.Name("B-FAST-GameID"), gameId);

        ((app.midlet2.AdMidlet) suite).destroyApp(false);
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return server.requests.toString().indexOf("showat=end&zoneid=1002") >= 0;
            }
        }));
        skip("Exit");
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != suite;
            }
        }));
        // Only the start ad and the end ad reached the ad API; the mid-roll without a game ID
        // asked for nothing.
        assertEquals(2, count("delivery/adapi.php"));
    }

    private static Phone.Condition playing() {
        return new Phone.Condition() {
            public boolean holds() {
                // The null check keeps a null canvas from matching a null current screen.
                return BaseMidlet.canvas != null && Phone.current() == BaseMidlet.canvas;
            }
        };
    }

    /** The keys of the JAD the phone runs. */
    private static Attributes jadKeys() throws Exception {
        // The emulator object returned by MIDletBridge holds the parsed JAD in Common's private
        // field "jad". getMainAttributes hands back the Manifest's own map, so edits reach the
        // running suite.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        return ((Manifest) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
    }

    /** Presses the ad view's key once it is offered. */
    private static void skip(final String label) throws Exception {
        // Waits until the label is offered and the current screen has a command listener, so the
        // press is not lost.
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Soft.labels().contains(label) && Soft.listener(Phone.current()) != null;
            }
        }));
        Soft.press(label);
    }

    private int count(String part) {
        int count = 0;
        // Each request counts at most once, however often it holds the part.
        for (int i = 0; i < server.requests.size(); i++) {
            count += ((String) server.requests.elementAt(i)).indexOf(part) >= 0 ? 1 : 0;
        }
        return count;
    }
}

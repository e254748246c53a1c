package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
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
        Soft.await(MenuScreen.class);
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

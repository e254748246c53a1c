/*
 * Base for game A's ad tests: setUp resets the static state of the trigger, menu, ad view and
 * manager, wipes the phone and starts a fresh AdServer, and tearDown destroys the MIDlet, stops
 * every ad view the test opened and closes the server. The helpers poll through Phone.waitFor for
 * a request, a command, a host callback or a painted pixel; play records each view it reaches so
 * tearDown can stop its threads.
 */
package ads;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;

import org.microemu.MIDletBridge;

import adserver.AdServer;
import app.ads.FastTrigger;
import app.ads.MenuScreen;
import app.midlet2.VservManager;
import suite.Phone;
import unnamed.DrmMidlet;

/** Test base: game A's ad wrapper on the phone, hosted by its own MIDlet, with the ad server stand-in. */
public abstract class WrapperA {

    /** The wrapper's host MIDlet, noting which of its ad callbacks the view reached. */
    public static class Host extends DrmMidlet {
        /**
         * Static so the test can read it after the MIDlet is gone; setUp clears it.
         */
        public static final Vector calls = new Vector();

        public void adFinished() {
            calls.addElement("start ad done");
            // Calls super after recording so DrmMidlet's own handling still runs.
            super.adFinished();
        }

        public void midAdFinished() {
            calls.addElement("mid ad done");
            super.midAdFinished();
        }
    }

    /**
     * Binary name of Host, with $ for the nested class, passed to Phone.start.
     */
    protected static final String HOST = "ads.WrapperA$Host";

    protected AdServer server;
    private final Vector views = new Vector();

    @Before
    public void setUp() throws Exception {
        // These statics outlive a test in the same JVM, so each is reset before the phone starts;
        // a globalIgnore left true would otherwise hold back the next test's mid-roll.
        FastTrigger.midlet = null;
        FastTrigger.instance = null;
        FastTrigger.globalIgnore = false;
        FastTrigger.screenBusy = false;
        MenuScreen.directMode = true;
        AdView.adEnded = false;
        AdView.adCache.clear();
        AdView.vservContext = null;
        VservManager.startMainApp = false;
        Host.calls.removeAllElements();
        Phone.wipe();
        server = new AdServer().start();
    }

    @After
    public void tearDown() throws Exception {
        MIDletBridge.getCurrentMIDlet().notifyDestroyed();
        for (int i = 0; i < views.size(); i++) {
            // Soft.stop clears the view's running flag and joins each of its Thread fields.
            Soft.stop(AdView.class, views.elementAt(i));
        }
        server.close();
    }

    /** Picks "play" in the wrapper's dialog. */
    protected void play() throws Exception {
        Soft.await(MenuScreen.class);
        // Key 5 picks play in the menu screen.
        Phone.key(Canvas.KEY_NUM5);
        Displayable shown = Soft.await(AdView.class, Alert.class);
        // When the connection fails an Alert is shown instead, and its command listener is kept as
        // the view so tearDown can still stop it.
        views.addElement(shown instanceof Alert ? Soft.listener(shown) : shown);
    }

    /** Once the global ignore time is over, fires the mid-roll rule and picks "play". */
    protected void midRoll() throws Exception {
        Phone.waitFor(5000, new Phone.Condition() {
            public boolean holds() {
                return !FastTrigger.globalIgnore;
            }
        });
        // The map resource path fires the mid-roll rule once global ignore is off.
        FastTrigger.triggerCheck("/map_1_1.txt");
        play();
    }

    protected int awaitRequest(final String part) throws Exception {
        Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                // A match in the whole list's text is found first; the loop below then finds its
                // index.
                return server.requests.toString().indexOf(part) >= 0;
            }
        });
        for (int i = 0; i < server.requests.size(); i++) {
            if (((String) server.requests.elementAt(i)).indexOf(part) >= 0) {
                return i;
            }
        }
        throw new AssertionError("no request with " + part + " in " + server.requests);
    }

    /** Waits until the current screen offers this command and listens to it. */
    protected static void awaitCommand(final String label) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                // A listener is also required, because pressing a command before one is set would
                // do nothing.
                return Soft.labels().contains(label) && Soft.listener(Phone.current()) != null;
            }
        }));
    }

    protected static void awaitCall(final String call) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                // Waiting for screenBusy to clear lets the next step start from an idle trigger.
                return Host.calls.contains(call) && FastTrigger.screenBusy == false;
            }
        }));
    }

    /** Waits until the ad view paints this colour at x, y. */
    protected static void awaitPixel(final int x, final int y, final int rgb) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                int[] pixel = new int[1];
                Phone.screen().getRGB(pixel, 0, 1, x, y, 1, 1);
                // The mask drops the alpha byte so only the RGB is compared.
                return (pixel[0] & 0xffffff) == rgb;
            }
        }));
    }
}

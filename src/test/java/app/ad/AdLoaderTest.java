/*
 * Hosts game B's ad view (AdLoader) in a subclass of the wrapper MIDlet that logs which
 * ad-finished callbacks it reaches, against a local AdServer. setUp puts the static state of
 * TriggerManager, AdScreen, the AdLoader cache and VservManager back to known values, because
 * these statics outlive each test in one JVM. tearDown destroys the MIDlet, stops every ad view
 * that play() collected, and closes the server. Each check polls with Phone.waitFor on screen
 * pixels, soft key labels, the server's request strings or the Host's call log.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import adserver.AdServer;
import ads.AdViewTest;
import ads.Soft;
import ads.trigger.AdScreen;
import ads.trigger.TriggerManager;
import app.midlet2.VservManager;
import suite.Phone;

/** Game B's ad view against the ad server stand-in, hosted by the wrapper's own MIDlet. */
public class AdLoaderTest {

    /** The wrapper's host MIDlet, noting which of its ad callbacks the view reached. */
    public static class Host extends unnamed.AdMidlet {
        /**
         * Static so the waits and asserts can read it without a Host reference; setUp empties it
         * before each test.
         */
        static final Vector calls = new Vector();

        public void onStartAdFinished() {
            calls.addElement("start ad done");
            // The entry is added before the call to super, so it is already logged once the
            // wrapper's flow moves on.
            super.onStartAdFinished();
        }

        public void onMidAdFinished() {
            calls.addElement("mid ad done");
            super.onMidAdFinished();
        }
    }

    private AdServer server;
    /**
     * Every AdLoader awaited in play(), so tearDown can stop each one.
     */
    private final Vector views = new Vector();

    @After
    public void tearDown() throws Exception {
        MIDletBridge.getCurrentMIDlet().notifyDestroyed();
        for (int i = 0; i < views.size(); i++) {
            Soft.stop(AdLoader.class, views.elementAt(i));
        }
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        TriggerManager.midlet = null;
        TriggerManager.globalIgnore = false;
        AdScreen.directMode = true;
        // Emptied so nothing an earlier test left there carries over into this test.
        AdLoader.adCache.clear();
        VservManager.startMainApp = false;
        Host.calls.removeAllElements();
        server = new AdServer().start();
    }

    @Test
    public void servedAdIsShownAndItsEndReachesTheHostAtStartAndAtMid() throws Exception {
        Properties jad = new Properties();
        jad.setProperty("B-FAST-GlobalIgnoreTime", "2");
        Phone.start("app.ad.AdLoaderTest$Host", jad);

        play();
        // The colour 0xe65100 at (180, 320) marks the start ad as drawn. The helper also requires
        // the Skip Ad key to be live.
        awaitPixel(180, 320, 0xe65100);
        assertTrue(server.requests.toString().indexOf("showat=start&zoneid=1002") >= 0);
        Soft.press("Skip Ad");
        awaitCall("start ad done");

        Phone.waitFor(5000, new Phone.Condition() {
            public boolean holds() {
                return !TriggerManager.globalIgnore;
            }
        });
        // play() expects the wrapper's dialog again, then a new ad view.
        TriggerManager.triggerCheck("/map_1_1.lrs");
        play();
        // The colour and point differ from the start ad's, so they identify the mid-roll ad.
        awaitPixel(5, 100, 0x1a237e);
        assertTrue(server.requests.toString().indexOf("showat=mid&zoneid=1002") >= 0);
        Soft.press("Skip Ad");
        awaitCall("mid ad done");
        // Vector.toString lists the entries in order, so this proves each callback came exactly
        // once, start before mid.
        assertEquals("[start ad done, mid ad done]", Host.calls.toString());
    }

    /** A ping after a form submit posts no form data. */
    @Test
    public void formDataGoesWithTheFormOnly() throws Exception {
        Phone.start("app.ad.AdLoaderTest$Host", null);
        play();
        // The view event is awaited first, so the ad is showing before the tap at (180, 458) opens
        // its list of choices.
        awaitRequest("GET http://ads.example/notify?ad=image&event=view");
        Phone.tap(180, 458);
        Soft.await(List.class);
        Soft.choose("Enter by form");
        ((TextField) ((Form) Soft.await(Form.class)).get(0)).setString("ann@x.org");
        Soft.press("Send");
        assertEquals("Thank you. Your details were sent.", ((Alert) Soft.await(Alert.class)).getString());
        Soft.press("OK");
        Soft.await(List.class);
        Soft.choose("Call me back");
        awaitRequest("/ping?ad=image");
        // contains needs the exact string, so a ping carrying form data would not match. The
        // message shows every request if the check fails.
        assertTrue(server.requests.toString(), server.requests.contains("GET http://ads.example/ping?ad=image"));
    }

    @Test
    public void adSentWithoutItsLengthIsShown() throws Exception {
        // The server is reached through a socket that AdViewTest.withoutLength opens. Setting
        // http.proxyPort sends the emulator's HTTP through it.
        ServerSocket proxy = AdViewTest.withoutLength(server);
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        Phone.start("app.ad.AdLoaderTest$Host", null);
        play();
        awaitPixel(180, 320, 0xe65100);
        Soft.press("Skip Ad");
        awaitCall("start ad done");
        proxy.close();
    }

    private void awaitRequest(final String part) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                // Searches the Vector's toString, so the part may be any piece of a request line.
                return server.requests.toString().indexOf(part) >= 0;
            }
        }));
    }

    /** Picks "play" in the wrapper's dialog. */
    private void play() throws Exception {
        Soft.await(AdScreen.class);
        // The centre key picks "play" in the dialog; the resulting ad view is recorded for
        // tearDown.
        Phone.key(Canvas.KEY_NUM5);
        views.addElement(Soft.await(AdLoader.class));
    }

    private static void awaitCall(final String call) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                // Also waits for screenBusy to clear, so the next step starts with the screen
                // free.
                return Host.calls.contains(call) && !TriggerManager.screenBusy;
            }
        }));
    }

    private static void awaitPixel(final int x, final int y, final int rgb) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                int[] pixel = new int[1];
                // Reads a single pixel. The mask drops the alpha byte so only RGB is compared.
                Phone.screen().getRGB(pixel, 0, 1, x, y, 1, 1);
                return (pixel[0] & 0xffffff) == rgb && Soft.labels().contains("Skip Ad")
                        && Soft.listener(Phone.current()) != null;
            }
        }));
    }
}

package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.MIDletBridge;

import adserver.AdServer;
import app.ads.FastTrigger;
import app.ads.MenuScreen;
import app.midlet2.VservManager;
import suite.Phone;
import unnamed.DrmMidlet;

/** Game A's ad view against the ad server stand-in, hosted by the wrapper's own MIDlet. */
public class AdViewTest {

    /** The wrapper's host MIDlet, noting which of its ad callbacks the view reached. */
    public static class Host extends DrmMidlet {
        static final Vector calls = new Vector();

        public void adFinished() {
            calls.addElement("start ad done");
            super.adFinished();
        }

        public void midAdFinished() {
            calls.addElement("mid ad done");
            super.midAdFinished();
        }
    }

    private AdServer server;
    private final Vector views = new Vector();

    @Before
    public void setUp() throws Exception {
        FastTrigger.midlet = null;
        FastTrigger.instance = null;
        FastTrigger.globalIgnore = false;
        FastTrigger.ready = false;
        MenuScreen.directMode = true;
        AdView.adEnded = false;
        AdView.adCache.clear();
        VservManager.startMainApp = false;
        Host.calls.removeAllElements();
        Phone.wipe();
        server = new AdServer().start();
    }

    @After
    public void tearDown() throws Exception {
        MIDletBridge.getCurrentMIDlet().notifyDestroyed();
        for (int i = 0; i < views.size(); i++) {
            Soft.stop(AdView.class, views.elementAt(i));
        }
        server.close();
    }

    @Test
    public void servedAdIsShownAndItsEndReachesTheHostAtStartAndAtMid() throws Exception {
        Properties jad = new Properties();
        jad.setProperty("A-FAST-GlobalIgnoreTime", "2");
        Phone.start("ads.AdViewTest$Host", jad);
        play();
        awaitRequest("showat=start&zoneid=1001");
        awaitPixel(5, 100, 0x1a237e);
        assertEquals(null, server.sentHeaders.elementAt(0));
        Soft.press("Skip Ad");
        awaitCall("start ad done");

        Phone.waitFor(5000, new Phone.Condition() {
            public boolean holds() {
                return !FastTrigger.globalIgnore;
            }
        });
        FastTrigger.triggerCheck2("/map_1_1.txt");
        play();
        int mid = awaitRequest("showat=mid&zoneid=1001");
        RecordStore store = RecordStore.openRecordStore("A-X_VSERV_PARAMETERS", false);
        assertEquals("x-vserv-session:s1", new String(store.getRecord(1)));
        assertTrue(((String) server.sentHeaders.elementAt(mid)).indexOf("x-vserv-session:s1\n") >= 0);
        awaitPixel(180, 320, 0xe65100);
        Soft.press("Skip Ad");
        awaitCall("mid ad done");
        assertEquals("[start ad done, mid ad done]", Host.calls.toString());
    }

    @Test
    public void eachActionOfTheAdRuns() throws Exception {
        Phone.start("ads.AdViewTest$Host", null);
        play();
        awaitRequest("GET http://ads.example/notify?ad=text&event=view");
        awaitCommand("Skip Ad");
        Phone.tap(180, 349);
        Soft.await(List.class);

        Soft.choose("Call to enter");
        assertTrue(Phone.platformRequests.contains("tel:5550100"));
        Soft.choose("Enter by SMS");
        assertTrue(org.microemu.cldc.sms.Connection.sent.contains("5550101: WEEKEND"));
        Soft.choose("Visit the site");
        assertTrue(Phone.platformRequests.contains("http://ads.example/site?ad=text"));
        Soft.choose("Call me back");
        awaitRequest("GET http://ads.example/ping?ad=text");
        assertEquals("Thank you. We will call you back.", ((Alert) Soft.await(Alert.class)).getString());
        Soft.press("OK");

        Soft.await(List.class);
        Soft.choose("Enter by form");
        Form form = (Form) Soft.await(Form.class);
        ((TextField) form.get(0)).setString("Ann");
        Soft.press("Send");
        awaitRequest("POST http://ads.example/form?ad=text data=Name%3AAnn|Contact%20me%20by%3APhone");
        assertEquals("Thank you. Your details were sent.", ((Alert) Soft.await(Alert.class)).getString());
    }

    @Test
    public void failedConnectionOffersRetryExitAndHelp() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        Phone.start("ads.AdViewTest$Host", null);
        play();
        Alert alert = (Alert) Soft.await(Alert.class);
        assertEquals("Data connection unavailable", alert.getString());
        assertEquals("[Retry, Exit, Help]", Soft.labels().toString());

        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Soft.press("Retry");
        awaitRequest("showat=start&zoneid=1001");
        awaitCommand("Skip Ad");
    }

    /** Picks "play" in the wrapper's dialog. */
    private void play() throws Exception {
        Soft.await(MenuScreen.class);
        Phone.key(Canvas.KEY_NUM5);
        Displayable shown = Soft.await(AdView.class, Alert.class);
        views.addElement(shown instanceof Alert ? Soft.listener(shown) : shown);
    }

    private int awaitRequest(final String part) throws Exception {
        Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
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

    private static void awaitCommand(final String label) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() throws Exception {
                return Soft.labels().contains(label);
            }
        }));
    }

    private static void awaitCall(final String call) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                return Host.calls.contains(call) && FastTrigger.ready == false;
            }
        }));
    }

    /** Waits until the ad view paints this colour at x, y. */
    private static void awaitPixel(final int x, final int y, final int rgb) throws Exception {
        assertTrue(Phone.waitFor(10000, new Phone.Condition() {
            public boolean holds() {
                int[] pixel = new int[1];
                Phone.screen().getRGB(pixel, 0, 1, x, y, 1, 1);
                return (pixel[0] & 0xffffff) == rgb;
            }
        }));
    }
}

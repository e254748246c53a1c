/*
 * Drives game A's ad view on the emulated phone against the local AdServer and checks what it
 * requests, paints and calls back on the host. The tests cover a start ad followed by a mid-roll
 * ad whose request carries a session saved in a record store, each action of the ad's menu,
 * replies with their Content-Length removed by a proxy, and the retry alert after a refused
 * connection. Each test starts the phone with the Host MIDlet and an optional JAD, then uses the
 * helpers inherited from WrapperA, whose setUp and tearDown reset static state and stop the view's
 * threads.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import adserver.AdServer;
import suite.Phone;

/** Game A's ad view against the ad server stand-in. */
public class AdViewTest extends WrapperA {

    @Test
    public void servedAdIsShownAndItsEndReachesTheHostAtStartAndAtMid() throws Exception {
        Properties jad = new Properties();
        // The key carries the "A-" prefix because game A's JAD lookups go through
        // BundleManager.rewriteJadParam1; midRoll later waits for the global ignore this sets to
        // end.
        jad.setProperty("A-FAST-GlobalIgnoreTime", "2");
        Phone.start(HOST, jad);
        play();
        awaitRequest("showat=start&zoneid=1001");
        awaitPixel(5, 100, 0x1a237e);
        awaitCommand("Skip Ad");
        // sentHeaders holds one entry per request, in request order; the first request sends none.
        assertEquals(null, server.sentHeaders.elementAt(0));
        Soft.press("Skip Ad");
        awaitCall("start ad done");

        midRoll();
        // The index returned is the request's position, used to pick its headers from sentHeaders.
        int mid = awaitRequest("showat=mid&zoneid=1001");
        // The store name has game A's "A-" prefix; with create false the open throws if the view
        // never saved the store.
        RecordStore store = RecordStore.openRecordStore("A-X_VSERV_PARAMETERS", false);
        assertEquals("x-vserv-session:s1", new String(store.getRecord(1)));
        // The trailing newline is included so a longer session value starting with "s1" would not
        // match.
        assertTrue(((String) server.sentHeaders.elementAt(mid)).indexOf("x-vserv-session:s1\n") >= 0);
        awaitPixel(180, 320, 0xe65100);
        awaitCommand("Skip Ad");
        Soft.press("Skip Ad");
        awaitCall("mid ad done");
        // The order of Host.calls shows the start callback came before the mid one.
        assertEquals("[start ad done, mid ad done]", Host.calls.toString());
    }

    @Test
    public void eachActionOfTheAdRuns() throws Exception {
        Phone.start(HOST, null);
        play();
        awaitRequest("GET http://ads.example/notify?ad=text&event=view");
        awaitCommand("Skip Ad");
        // Tapping the ad opens its List of actions, which the next line waits for.
        Phone.tap(180, 349);
        Soft.await(List.class);

        Soft.choose("Call to enter");
        assertTrue(Phone.platformRequests.contains("tel:5550100"));
        Soft.choose("Enter by SMS");
        // The emulator's SMS Connection records each sent message as number and text.
        assertTrue(org.microemu.cldc.sms.Connection.sent.contains("5550101: WEEKEND"));
        Soft.choose("Visit the site");
        assertTrue(Phone.platformRequests.contains("http://ads.example/site?ad=text"));
        Soft.choose("Enter by form");
        Form form = (Form) Soft.await(Form.class);
        ((TextField) form.get(0)).setString("Ann");
        Soft.press("Send");
        // The form body lists each item as label and value, percent-encoded, with items joined by
        // '|'.
        awaitRequest("POST http://ads.example/form?ad=text data=Name%3AAnn|Contact%20me%20by%3APhone");
        assertEquals("Thank you. Your details were sent.", ((Alert) Soft.await(Alert.class)).getString());
        Soft.press("OK");

        Soft.await(List.class);
        Soft.choose("Call me back"); // after the form, the ping carries none of its data
        awaitRequest("GET http://ads.example/ping?ad=text");
        assertEquals("Thank you. We will call you back.", ((Alert) Soft.await(Alert.class)).getString());
    }

    @Test
    public void adsImagesAndRepliesSentWithoutTheirLengthAreRead() throws Exception {
        // Routing the phone's HTTP through this proxy makes the view read the ad, its images and
        // the replies without a Content-Length.
        ServerSocket proxy = withoutLength(server);
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        Properties jad = new Properties();
        jad.setProperty("A-FAST-GlobalIgnoreTime", "2");
        Phone.start(HOST, jad);
        play();
        // Seeing the image's colour at this point shows the length-less image was read in full.
        awaitPixel(5, 100, 0x1a237e);
        awaitRequest("GET http://ads.example/notify?ad=text&event=view");
        awaitCommand("Skip Ad");
        Phone.tap(180, 349);
        Soft.await(List.class);
        Soft.choose("Call me back");
        assertEquals("Thank you. We will call you back.", ((Alert) Soft.await(Alert.class)).getString());
        Soft.press("OK");
        Soft.await(List.class);
        // Back leaves the action list for the ad, which offers Skip Ad again.
        Soft.press("Back");
        awaitCommand("Skip Ad");
        Soft.press("Skip Ad");
        awaitCall("start ad done");

        midRoll();
        awaitPixel(180, 320, 0xe65100);
        awaitCommand("Skip Ad");
        Soft.press("Skip Ad");
        awaitCall("mid ad done");
        // Closing the socket makes accept throw, ending the proxy thread's loop.
        proxy.close();
    }

    /** A proxy before the ad server that passes its replies on without their Content-Length. */
    public static ServerSocket withoutLength(final AdServer server) throws Exception {
        // Port 0 lets the system choose a free port.
        final ServerSocket proxy = new ServerSocket(0);
        Thread thread = new Thread() {
            public void run() {
                try {
                    while (true) {
                        // Connections are handled one at a time: the request is copied upstream on
                        // its own thread while this thread gathers the whole reply until the
                        // server closes, so the header can be cut from the full text.
                        final Socket client = proxy.accept();
                        final Socket upstream = new Socket("127.0.0.1", server.getPort());
                        new Thread() {
                            public void run() {
                                copy(client, upstream);
                            }
                        }.start();
                        ByteArrayOutputStream reply = new ByteArrayOutputStream();
                        copy(upstream, reply);
                        // ISO-8859-1 maps each byte to one char and back, so binary image bodies
                        // survive the round trip; the pattern includes the CRLF so no blank line
                        // is left among the headers.
                        String text = reply.toString("ISO-8859-1").replaceFirst("Content-Length: \\d+\r\n", "");
                        client.getOutputStream().write(text.getBytes("ISO-8859-1"));
                        client.close();
                        upstream.close();
                    }
                } catch (IOException e) {
                }
            }
        };
        // A daemon thread cannot keep the JVM alive, since its loop never returns on its own.
        thread.setDaemon(true);
        thread.start();
        return proxy;
    }

    private static void copy(Socket from, Object to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to instanceof Socket ? ((Socket) to).getOutputStream() : (OutputStream) to;
            byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at end of stream; an IOException just ends the
            // copy.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
        }
    }

    @Test
    public void failedConnectionOffersRetryExitAndHelp() throws Exception {
        // Binding and then closing leaves a port with nothing listening, so the view's connection
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        Phone.start(HOST, null);
        play();
        Alert alert = (Alert) Soft.await(Alert.class);
        assertEquals("Data connection unavailable", alert.getString());
        assertEquals("[Retry, Exit, Help]", Soft.labels().toString());

        // Pointing the proxy port straight at the server lets Retry succeed.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Thread.sleep(500); // a person's pause: the view clears its reload flag only after showing the alert
        Soft.press("Retry");
        awaitRequest("showat=start&zoneid=1001");
        awaitCommand("Skip Ad");
    }
}

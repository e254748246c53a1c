/*
 * Stand-in for the ad server the ad views (ads.AdView, app.ad.AdLoader) ask for their ads, and
 * for the addresses those ads name (images, pings, notifies, forms). It listens on 127.0.0.1 and
 * is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the views keep their own
 * addresses. The ads and the replies it serves come from ads.json beside it; images from the
 * files beside it. Each request is printed and kept, so a run or a test can see what arrived.
 */
package adserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class AdServer implements Runnable {

    /** The requests seen so far, each as "METHOD url" plus its body after a blank when it has one. */
    public final Vector requests = new Vector();

    /** The x-vserv-* headers each request carried, in the order of requests (null when none). */
    public final Vector sentHeaders = new Vector();

    private final File dir;
    private final ServerSocket socket;
    private int sessions;

    public AdServer(File dir) throws IOException {
        this.dir = dir;
        this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** The ad server of a run: the files in stubs/adserver, or in the folder named by adserver.dir. */
    public AdServer() throws IOException {
        this(new File(System.getProperty("adserver.dir", "stubs/adserver")));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Serves on a daemon thread and makes this JVM's HTTP connections go through it. */
    public AdServer start() {
        Thread thread = new Thread(this, "ad server");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void close() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(client);
                    }
                }, "ad server client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.length() == 0) {
                client.close();
                return;
            }
            Map headers = new HashMap();
            StringBuffer vserv = new StringBuffer();
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                headers.put(key.toLowerCase(), value);
                if (key.toLowerCase().startsWith("x-vserv-")) {
                    vserv.append(key).append(':').append(value).append('\n');
                }
            }
            byte[] body = new byte[0];
            if (headers.containsKey("content-length")) {
                body = new byte[Integer.parseInt((String) headers.get("content-length"))];
                for (int pos = 0; pos < body.length;) {
                    int read = in.read(body, pos, body.length - pos);
                    if (read < 0) {
                        break;
                    }
                    pos += read;
                }
            }
            String[] parts = requestLine.split(" ");
            String url = parts[1];
            String text = new String(body, "UTF-8");
            String entry = parts[0] + " " + url + (text.length() > 0 ? " " + text : "");
            requests.addElement(entry);
            sentHeaders.addElement(vserv.length() > 0 ? vserv.toString() : null);
            System.out.println("[ad server] " + entry);
            answer(client.getOutputStream(), url, text, headers);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
            }
        }
    }

    private void answer(OutputStream out, String url, String body, Map headers) throws IOException {
        String path = url;
        if (path.startsWith("http://")) {
            int slash = path.indexOf('/', "http://".length());
            path = slash < 0 ? "/" : path.substring(slash);
        }
        String query = path.indexOf('?') < 0 ? "" : path.substring(path.indexOf('?') + 1);
        path = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
        JSONObject ads = new JSONObject(new String(Files.readAllBytes(new File(dir, "ads.json").toPath()), "UTF-8"));

        if (path.endsWith("/adapi.php")) {
            Map form = parseForm(body);
            String zone = form.containsKey("zoneid") ? (String) form.get("zoneid") : query;
            String placement = (String) form.get("showat");
            String name = ads.getJSONObject("placements").optString(zone + "/" + placement, null);
            String ad = name == null ? "" : ads.getJSONObject("ads").getJSONObject(name).toString();
            String session = (String) headers.get("x-vserv-session");
            if (session == null) {
                synchronized (this) {
                    session = "s" + (++sessions);
                }
            }
            System.out.println("[ad server] zone " + zone + ", " + placement + ": " + (name == null ? "no ad" : name));
            send(out, "text/plain", ad.getBytes("UTF-8"),
                    "X-VSERV-CONTEXT: " + (name == null ? "none" : name) + "\r\nx-vserv-session: " + session + "\r\n");
            return;
        }
        File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        if (file.getName().endsWith(".png") && file.isFile()) {
            send(out, "image/png", Files.readAllBytes(file.toPath()), "");
            return;
        }
        send(out, "text/plain", ads.getJSONObject("replies").optString(path, "").getBytes("UTF-8"), "");
    }

    private static void send(OutputStream out, String type, byte[] body, String headers) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n" + headers + "\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    private static Map parseForm(String body) throws IOException {
        Map form = new HashMap();
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                String value = pairs[i].substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                }
                form.put(pairs[i].substring(0, eq), value);
            }
        }
        return form;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}

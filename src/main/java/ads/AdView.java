/*
 * Shows a full-screen advert on a MIDP canvas and then hands control back to the host MIDlet. The
 * constructor reads a config table and either starts a bundled static ad or calls initAd, which
 * builds a request URL and starts two threads over the same run method. The network thread fetches
 * the template and parses it into style, render, action, menu and advs tables, loads media and
 * sends notify URLs, while the animation thread repaints and watches the timeouts. advs[0] picks
 * the first render or action, and its keys drive the soft commands, taps and menus that
 * commandAction and handleCommand route between renders, forms, lists and actions. finishAd
 * releases media and either signals the animation thread to return to the MIDlet or, for end ads,
 * starts the end-ad manager through showAtEnd.
 */
package ads;

import parser.ElementList;
import parser.ParsedElement;

import app.midlet2.VservManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.BundleManager;

public class AdView extends Canvas implements Runnable, CommandListener, PlayerListener {
    /**
     * Notify URLs mapped to "false" while they wait for the network thread and to "true" once
     * requested. queueNotify only skips a URL whose value is "false", so a URL that was already
     * sent can be queued again by a later event.
     */
    private Hashtable pendingNotifies;
    /**
     * Set after URLs are queued into pendingNotifies. The network thread in run flushes the table
     * only while this is true and clears it after each pass.
     */
    private boolean notifyPending;
    /**
     * POST body for the next notify flush. One value is shared by every URL in that pass, and run
     * resets it to null afterwards, so null means plain GET requests.
     */
    private String pendingNotifyData;
    /**
     * When true, the flush reads each 200 response and shows its text in an Alert. Pings and form
     * submits set it, and every flush resets it.
     */
    private boolean pendingNotifyWantsReply;
    /**
     * Record store for the server headers that storeHeaders keeps as "key:value" records after a
     * 200 response; applyStoredHeaders sends them again on the next ad request.
     */
    private RecordStore headerStore;
    /**
     * Parsed template sections, one Hashtable per list entry. Other entries point into them by
     * index through Integer values stored under "style", "render", "action" and "menu", so those
     * indices must lie within these arrays.
     */
    private Hashtable[] styles;
    private Hashtable[] renders;
    private Hashtable[] actions;
    /**
     * One row per menu, each row an ordered list of items that each hold an "action" or a "render"
     * index. Row order decides which item the first and second soft commands open.
     */
    private Hashtable[][] menus;
    /**
     * Only advs[0] is read. It names the starting render or action, the key list for soft
     * commands, display-duration, style, the cancel and select labels and the notify lists.
     */
    private Hashtable[] advs;
    private Font font;
    /**
     * Decoded banner for the image render. It is drawn centred and its bounds are also the tap
     * target in pointerPressed.
     */
    private Image image;
    /**
     * Built by initAd from system properties and sent with every request. It stays empty until
     * then, and an empty value sets no User-Agent header.
     */
    private String userAgent;
    private Player player;
    public static Hashtable adCache; // zone id -> raw ad response
    public MIDlet midlet;
    private Form form;
    private List choiceList;
    /**
     * Settings passed to the constructor. The constructor adds defaults for showAt, viewMandatory,
     * staticAdOnlyOnFailure and staticAdPosition, and buildRequestUrl may add jadParam and
     * vservParam read from the application descriptor.
     */
    private Hashtable config;
    private Alert infoAlert;
    /**
     * Both threads run this same Runnable. run tells them apart by comparing
     * Thread.currentThread() with these fields, and nulling them together with clearing running
     * ends the loops.
     */
    private Thread animThread;
    private Thread netThread;
    /**
     * Soft command built by buildCommands from the template's first key. On pointer screens
     * showing an image or text it is drawn as bottomLabel instead of being added as a command.
     */
    private Command primaryCommand;
    private Command skipCommand;
    private Command resumeCommand;
    private Command cancelCommand;
    private Font loadingFont;
    private Font labelFont;
    /**
     * Graphics passed to the latest paint call. The draw helpers paint through this field rather
     * than taking a parameter.
     */
    private static Graphics screenGraphics;
    /**
     * Animation phase shared by drawLoading, which cycles it through 0 to 4, and drawSpinner,
     * which cycles it through 0 to 2. handleCommand resets it to 0 when the first menu item opens.
     */
    private byte dotPhase;
    private int actionIndex;
    private int renderIndex;
    /**
     * Seconds after the first request connection before paint offers a cancel command or shows the
     * mandatory error. The default is 20, and config "timeout" overrides it.
     */
    private int timeoutSeconds;
    /**
     * Seconds the cancel command stays up before the animation thread ends the ad by itself. The
     * default -1 turns this off; config "proceedTime" sets it.
     */
    private int proceedSeconds;
    private int fontSize;
    private int fontFace;
    private int fontStyle;
    private int inputConstraints;
    private int dateType;
    private int choiceType;
    /**
     * Screen being drawn: 1 text, 2 video, 3 image, 4 loading. paint switches on it and
     * pointerPressed uses states 1 and 3 for hit testing.
     */
    private int screenState;
    private int imageBgColor;
    /**
     * Auto-close time for text and image renders, taken from advs[0] display-duration. -1 means no
     * timeout, and resetDisplayTimers restores it.
     */
    private int textDisplaySeconds;
    private int imageDisplaySeconds;
    /**
     * Colours are 0xRRGGBB values parsed from hexadecimal style strings, the form
     * Graphics.setColor expects.
     */
    private int foregroundColor;
    private int highlightColor;
    private int backgroundColor;
    private int videoBgColor;
    private static int screenWidth;
    private static int screenHeight;
    private long frameStart;
    private long frameEnd;
    private long frameTime;
    /**
     * Time of the first connection of the current request, and 0 when none is in flight. paint
     * compares it with timeoutSeconds, and a 200 response or a shown cancel command resets it to
     * 0.
     */
    private long adRequestTime;
    /**
     * Set when the cancel command appears and proceedSeconds is on. It is cleared once the proceed
     * timeout fires.
     */
    private long proceedStart;
    /**
     * startDisplayTimers sets displayStart, imageStart and textStart together. hideNotify acts
     * only when all three are non-zero.
     */
    private long displayStart;
    private long imageStart;
    private long textStart;
    /**
     * True while the cancel command that paint added on timeout is showing. commandAction honours
     * the cancel label only then.
     */
    private boolean cancelShown;
    /**
     * Work flags for the network thread's next pass. Reload runs requestAd, image and video run
     * loadMedia or the bundled fallback, and each flag is cleared after its work.
     */
    private boolean reloadPending;
    private boolean imagePending;
    private boolean videoPending;
    /**
     * Set when the user triggered an action. It keeps the display timeout in run from calling
     * finishDisplay.
     */
    private boolean actionDone;
    /**
     * Per-index guards so each action or render sends its notify-once URLs only once per parsed
     * response. handleResponse rebuilds them for every template.
     */
    private boolean[] actionNotified;
    private boolean[] renderNotified;
    private boolean[] advsNotified;
    /**
     * Static, so it outlives the instance. finishAd sets it for start ads; the animation thread
     * then removes the commands and either starts the static ad or returns to the MIDlet, and
     * clears it.
     */
    public static boolean adEnded;
    /**
     * Mid-position counterpart of adEnded. The animation thread reads it and calls midAdFinished
     * on the MIDlet.
     */
    private boolean midRequested;
    /**
     * Loop condition for both threads in run.
     */
    private boolean running;
    /**
     * Makes the display-timeout handling in run happen only once, so timeout-notify URLs and
     * finishDisplay are not repeated.
     */
    private boolean timeoutNotified;
    private boolean videoEnded;
    /**
     * Set by drawTextAd or drawImageAd once display-duration has passed. The animation thread then
     * ends the display.
     */
    private boolean timeoutExpired;
    /**
     * Set by startVideo. It stops the animation thread from repainting, because the VideoControl
     * draws the screen.
     */
    private boolean videoStarted;
    private boolean imageReady;
    /**
     * Lets showAlert show only one alert until commandAction clears it after a form submit.
     */
    private boolean alertShown;
    /**
     * Asks drawImageAd to rebuild the commands once, on its next paint after an image is ready;
     * startVideo uses and clears it at once.
     */
    private boolean layoutPending;
    /**
     * Set while the data-connection error alert is up. It blocks the cached-ad and finishAd paths
     * in requestAd and tells commandAction that Retry, Exit and Help belong to that alert.
     */
    private boolean adFailed;
    /**
     * Context value sent back to the server as a request header. It is replaced from each
     * successful response and shared by all instances.
     */
    public static String vservContext;
    private boolean endMode;
    /**
     * Copy of config showAt: start, end, mid, or the default both.
     */
    private String showAt;
    /**
     * Extra zone ids from config "cache", split on '|'. requestAd prefetches each one into
     * adCache.
     */
    private String[] cacheZones;
    /**
     * Ad request URL without its showat and zoneid parameters. initAd creates it and
     * buildRequestUrl appends device and application parameters.
     */
    private String baseUrl;
    private String smsText;
    private String lastText;
    private String videoUrl;
    private String imageUrl;
    private String videoParams;
    private String textBody;
    /**
     * Result of wrapText for the current screen width. paint wraps the text again when the screen
     * size changes.
     */
    private String[] textLines;
    private String loadingText;
    /**
     * The label is shown in brackets as adBannerText by drawSpinner and as the prefix of form
     * titles.
     */
    private String adLabel;
    private String adBannerText;
    private String cancelLabel;
    private String retryLabel;
    private String exitLabel;
    private String helpLabel;
    private String skipLabel;
    private String exitEndLabel;
    private String submitLabel;
    private String closeLabel;
    private String selectLabel;
    private String listCancelLabel;
    private String resumeLabel;
    private String replayLabel;
    /**
     * Device identifiers cached for every instance once a system property supplies them.
     * buildRequestUrl probes its property lists only while the matching value is null.
     */
    public static String imei;
    public static String cellId;
    public static String mnc;
    public static String mcc;
    public static String lac;
    private String dateText;
    private String timeText;
    /**
     * Set by the animation thread while a tap is being handled. drawSpinner draws its three-box
     * indicator only while this is true.
     */
    private boolean spinnerActive;
    /**
     * Hit box of the drawn text block or image, measured during paint and tested in
     * pointerPressed.
     */
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    /**
     * Debounce state. A tap sets tapPending and a command sets commandPending; the animation
     * thread then sets tapBlocked and clears the state 10 s (taps) or 1 s (commands) after
     * tapTime, and a blocked tap cannot open the first menu item again.
     */
    private boolean tapPending;
    private boolean commandPending;
    private boolean tapBlocked;
    /**
     * Screen size when the text was last wrapped. paint wraps the text again only when both width
     * and height differ.
     */
    private int lastWidth;
    private int lastHeight;
    private long tapTime;
    /**
     * True once a server template (not the static one) was handled. With staticAdOnlyOnFailure
     * "true" it suppresses the static ad that would otherwise follow.
     */
    private boolean serverAdShown;
    /**
     * Set once any template is handled. After that, paint offers cancel on timeout instead of the
     * mandatory error.
     */
    private boolean mandatoryViewed;
    private VideoControl videoControl;
    /**
     * True from end of media until replay. paint then draws the replay icon in place of the hidden
     * video.
     */
    private boolean videoDone;
    /**
     * config geoData "true". When carrier info is also enabled, it adds the cell id and location
     * area code to the request.
     */
    private boolean geoEnabled;
    private boolean pointerEnabled;
    /**
     * Lookup table for computeSignatureDigits. Each IMEI character is replaced by its index in
     * this array plus a shift, wrapped past the end.
     */
    private char[] digitMap;
    /**
     * Label of menu item 0's target when only-first is set. handleCommand matches incoming labels
     * against it to run that item directly.
     */
    private String actionLabel;
    private boolean menuOpened;
    /**
     * Label of menu item 1's target, set when the menu has exactly two items and item 0 was
     * already opened.
     */
    private String secondaryActionLabel;
    /**
     * Text drawn as an on-screen button under the image or text on pointer devices, in place of
     * the primary soft command. null means no button is drawn.
     */
    private String bottomLabel;
    private int bottomX;
    private int bottomY;
    private int bottomWidth;
    private int bottomHeight;
    /**
     * Tells the network thread to load the bundled template. startThreads sets it.
     */
    private boolean staticPending;
    /**
     * True while the bundled ad runs. It makes images and video load from resources and makes
     * setFontSize size fonts by screen width.
     */
    private boolean staticAdStarted;
    /**
     * Tells the network thread to send the current render's repeating notify URLs.
     */
    private boolean renderPending;
    /**
     * True once buildCommands produced a primary command. Taps and the spinner are ignored until
     * then.
     */
    private boolean commandsReady;
    /**
     * Set by showRender for image and text renders. On pointer devices they make buildCommands
     * draw the primary command on screen.
     */
    private boolean imageMode;
    private boolean textMode;
    /**
     * config staticDemo "true". No request parameters or notifications are sent, static loading
     * pauses 2 to 3 s, and form submit shows a local thanks.
     */
    private boolean staticDemo;
    private Random random;
    /**
     * Set when the user agent contains the vendor name tested in initAd. Only then does initAd
     * read the settings store that controls carrierInfoEnabled.
     */
    private boolean nokiaDevice;
    /**
     * Read from the settings store's first record, where "1" means on. handleResponse writes "1"
     * after any template is handled, so carrier codes go out on later initAd calls.
     */
    public static boolean carrierInfoEnabled;
    /**
     * Asks the network thread to run buildRequestUrl. initAd uses it on the path that reads the
     * settings store first.
     */
    private boolean initPending;
    /**
     * Maps each row of choiceList to its menu item index, with -1 for the Replay row.
     */
    private int[] listIndexMap;
    /**
     * Settings store opened by openSettings and closed by closeSettings. initAd builds its name
     * into settingsName.
     */
    private RecordStore settingsStore;
    private static String settingsName;
    /**
     * Static config and MIDlet handed to the end-ad manager that finishAd and commandAction
     * create.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * Set just before that end-ad manager is created. Later handoff attempts return early while it
     * stays set.
     */
    static boolean isEndInstanceRunning;


    /**
     * Fetches the template for one zone into adCache and reports whether it was stored. url must
     * contain '?': the part before it plus '?' and zoneId becomes the request URL, and the part
     * after it is URL-encoded and sent as the POST body. A zone already in the cache returns true
     * with no network use.
     */
    private boolean fetchIntoCache(String url, String zoneId) {
        // For url "base?ua=x&zoneid=7" and zoneId "7", requestUrl is "base?7" and params is
        // "ua=x&zoneid=7".
        String requestUrl = (url.substring(0, url.indexOf("?")) + "?" + zoneId).trim();
        String params = url.substring(url.indexOf("?") + 1);

        if (adCache.containsKey(zoneId)) {
            return true;
        }

        HttpConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        adRequestTime = 0L;
        boolean fetched = false;

        try {
            // Each pass opens one connection. A 301, 302 or 307 response replaces requestUrl with
            // its location header and loops again; any other code ends the loop.
            while (true) {
                conn = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE);

                // Only the first connection of a redirect chain starts the clock, so paint's
                // timeout measures the whole request.
                if (adRequestTime == 0L)
                    adRequestTime = System.currentTimeMillis();

                // Headers saved from an earlier response are sent again before the method and body
                // are set.
                applyStoredHeaders(conn);

                if (vservContext != null && vservContext.trim().length() != 0)
                    conn.setRequestProperty("X-VSERV-CONTEXT", vservContext);
                if (userAgent != null && userAgent.trim().length() != 0)
                    conn.setRequestProperty("User-Agent", userAgent);

                // urlEncode escapes only a few characters, so '&' and '=' in params survive and
                // the body stays a list of form fields.
                String data = "" + urlEncode(params);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is counted in bytes of the platform default encoding, the same bytes
                // written below.
                conn.setRequestProperty("Content-length", "" + data.getBytes().length);
                out = conn.openOutputStream();
                out.write(data.getBytes());

                int code = conn.getResponseCode();
                if (code != HttpConnection.HTTP_TEMP_REDIRECT && code != HttpConnection.HTTP_MOVED_TEMP && code != HttpConnection.HTTP_MOVED_PERM) {
                    // A 200 response clears the request clock and any cancel command that paint
                    // offered.
                    if (code == 200) {
                        removeCommand(cancelCommand);
                        adRequestTime = 0L;
                        cancelShown = false;

                        // If the ad was already ended, for example by cancel, the body is neither
                        // read nor cached and the method returns false.
                        if (adEnded)
                            break;

                        storeHeaders(conn);

                        // The context header of each 200 response replaces the shared vservContext
                        // sent on later requests.
                        if (conn.getHeaderField("X-VSERV-CONTEXT") != null)
                            vservContext = conn.getHeaderField("X-VSERV-CONTEXT");

                        in = conn.openInputStream();
                        // getLength returns -1 when the server sent no length, and that case reads
                        // to the end of the stream.
                        int len = (int) conn.getLength();
                        byte[] response;
                        if (len > 0) {
                            response = new byte[len];
                            int pos = 0;

                            // read may return fewer bytes than asked for, so this loops until the
                            // array is full.
                            while (pos != response.length)
                                pos += in.read(response, pos, response.length - pos);
                        } else if (len < 0) {
                            response = readToEnd(in);
                        } else {
                            // A declared length of 0 still stores a one-byte array, so the zone
                            // counts as fetched.
                            response = new byte[1];
                        }

                        adCache.put(zoneId, response);
                        fetched = true;
                    }
                    break;
                }

                requestUrl = conn.getHeaderField("location");
                conn.close();
            }
        } catch (Exception e) {
            // Any I/O or parse failure, including a redirect without a location header, reports
            // false.
            fetched = false;
        } finally {
            try {
                if (in != null)
                    in.close();

                if (out != null)
                    out.close();

                if (conn != null)
                    conn.close();

                System.gc();
            } catch (Exception e) {
                // A failure while closing also reports false, even when the body was already
                // stored in adCache.
                fetched = false;
            }
        }
        return fetched;
    }

    /**
     * Turns one raw template into the first screen of the ad. A blank body ends the ad at once.
     * Otherwise it records the view, parses the template, resets the notify-once guards, sends
     * advs[0]'s notifications, and then shows advs[0]'s render or runs its action and ends the ad.
     */
    private void handleResponse(byte[] data) {
        String body = new String(data);
        if (body.trim().length() == 0) {
            this.finishAd(false);
            return;
        }

        try {
            // Marking the view here means a later paint timeout offers cancel rather than the
            // mandatory error. Record 1 set to "1" enables carrier info for later initAd calls.
            mandatoryViewed = true;
            openSettings();
            setSetting("1", 1);
            closeSettings();
        } catch (Exception e) {
        }
        // The static template also passes through here, so only server responses count for
        // staticAdOnlyOnFailure.
        if (!staticAdStarted) {
            serverAdShown = true;
        }

        parseAdTemplate(body);

        int i;
        if ((actions != null) && (actions.length > 0)) {
            // New arrays for each response let notify-once URLs fire again when a new template
            // arrives.
            actionNotified = new boolean[actions.length];

            for (i = 0; i < actionNotified.length; i++) {
                actionNotified[i] = false;
            }
        }

        if ((renders != null) && (renders.length > 0)) {
            renderNotified = new boolean[renders.length];
            for (i = 0; i < renderNotified.length; i++) {
                renderNotified[i] = false;
            }
        }

        if ((advs != null) && (advs.length > 0)) {
            advsNotified = new boolean[advs.length];
            for (i = 0; i < advsNotified.length; i++) {
                advsNotified[i] = false;
            }
        }

        // advs[0]'s notify-once URLs go out only here, while its notify URLs go out every time a
        // template is handled.
        if ((advs != null) && (advs[0].containsKey("notify-once")) && !advsNotified[0]) {
            sendNotifyOnce(advs[0]);
            advsNotified[0] = true;
        }

        if ((advs != null) && (advs[0].containsKey("notify"))) {
            sendNotify(advs[0]);
        }
        // An advs entry that names neither a render nor an action leaves the screen as it was.
        if (advs[0].containsKey("render")) {
            showRender(((Integer) advs[0].get("render")).intValue());
        } else if (advs[0].containsKey("action")) {
            // An action-only ad, such as a bare call or ping, performs the action and closes
            // straight away.
            handleAction(((Integer) advs[0].get("action")).intValue());
            this.finishAd(false);
        }
    }

    /**
     * Queues every URL in the entry's notify-once list as a GET with no reply shown, and wakes the
     * network thread. The caller keeps the once-only guard.
     */
    private void sendNotifyOnce(Hashtable data) {
        String[] list = (String[]) data.get("notify-once");

        for (int i = 0; i < list.length; ++i) {
            queueNotify(null, list[i].trim(), false);
        }

        notifyPending = true;
    }

    /**
     * Same as sendNotifyOnce for the entry's repeating notify list; callers apply no guard, so it
     * fires on every call.
     */
    private void sendNotify(Hashtable data) {
        String[] list = (String[]) data.get("notify");

        for (int i = 0; i < list.length; ++i) {
            queueNotify(null, list[i].trim(), false);
        }

        notifyPending = true;
    }

    /**
     * Shows a blocking error alert only for start ads with viewMandatory "true"; any other
     * combination ends the ad. The alert's Retry, Exit and Help commands come back through
     * commandAction, which uses adFailed to recognise them.
     */
    private void showMandatoryError() {
        String keyVal = "viewMandatory";
        String keyMsg = "viewMandatoryMessage";
        if (!config.get("showAt").toString().equals("start") || !config.get(keyVal).toString().toLowerCase().equals("true")) {
            this.finishAd(false);
        } else {
            String msg = new String("Data connection unavailable");
            // A config viewMandatoryMessage replaces the default message.
            if (config.containsKey(keyMsg)) {
                msg = config.get(keyMsg).toString();
            }

            Alert alert = new Alert("Error", msg, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(new Command(retryLabel, Command.OK, 1));
            alert.addCommand(new Command(exitLabel, Command.CANCEL, 2));
            alert.addCommand(new Command(helpLabel, Command.CANCEL, 3));
            alert.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(alert);
            // With adFailed set, requestAd skips its cached-ad and finishAd steps after this
            // returns.
            adFailed = true;
        }
    }


    /**
     * Converts the parsed template into the five section arrays. Each top-level tag is read as a
     * list, each entry's key/value pairs are copied into a Hashtable, and nested lists (form
     * elements, element data, notify lists, keys, menu rows) become arrays stored under their own
     * tag. Each section is parsed in its own try, so a broken section calls finishAd while the
     * sections after it are still parsed.
     */
    private void parseAdTemplate(String content) {

        try {
            ParsedElement templateNode = new ParsedElement(content);

            ElementList styleList = null;
            ElementList renderList = null;
            ElementList actionList = null;
            ElementList menuList = null;
            ElementList advList = null;
            Enumeration tags = templateNode.keys();

            while (tags.hasMoreElements()) {
                String tag = (String) tags.nextElement();
                if (tag.equals("style")) {
                    styleList = templateNode.getList("style");
                } else if (tag.equals("render")) {
                    renderList = templateNode.getList("render");
                } else if (tag.equals("action")) {
                    actionList = templateNode.getList("action");
                } else if (tag.equals("menu")) {
                    menuList = templateNode.getList("menu");
                } else if (tag.equals("advs")) {
                    advList = templateNode.getList("advs");
                }
            }

            try {
                if (styleList != null) {
                    ParsedElement[] subNodes = new ParsedElement[styleList.size()];
                    styles = new Hashtable[styleList.size()];

                    for (int i = 0; i < styleList.size(); i++) {
                        subNodes[i] = (ParsedElement) styleList.get(i);
                        styles[i] = new Hashtable();
                        if (subNodes[i] != null) {
                            Enumeration entries = subNodes[i].keys();

                            while (entries.hasMoreElements()) {
                                String entry = (String) entries.nextElement();
                                styles[i].put(entry, subNodes[i].get(entry));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                this.finishAd(false);
            }

            try {
                if (renderList != null) {
                    ParsedElement[] subNodes = new ParsedElement[renderList.size()];
                    renders = new Hashtable[renderList.size()];
                    // These holders outlive the loop over renders and are nulled after use, so a
                    // render without, for example, a notify list does not inherit the previous
                    // render's list.
                    ElementList formElements = null;
                    ElementList notifyOnce = null;
                    ElementList notify = null;

                    for (int i = 0; i < renderList.size(); i++) {
                        subNodes[i] = (ParsedElement) renderList.get(i);
                        renders[i] = new Hashtable();
                        if (subNodes[i] != null) {
                            Enumeration entries = subNodes[i].keys();

                            while (entries.hasMoreElements()) {
                                String tag = (String) entries.nextElement();
                                // Three nested lists are taken out here; every other tag, such as
                                // type, data, label or style, is copied as it is.
                                if (tag.equals("form-elements")) {
                                    formElements = subNodes[i].getList("form-elements");
                                } else if (tag.equals("notify-once")) {
                                    notifyOnce = subNodes[i].getList("notify-once");
                                } else if (tag.equals("notify")) {
                                    notify = subNodes[i].getList("notify");
                                } else {
                                    renders[i].put(tag, subNodes[i].get(tag));
                                }
                            }

                            ElementList elementData = null;
                            if (formElements != null) {
                                ParsedElement[] formEl = new ParsedElement[formElements.size()];
                                Hashtable[] fields = new Hashtable[formElements.size()];

                                for (int w = 0; w < formElements.size(); ++w) {
                                    formEl[w] = (ParsedElement) formElements.get(w);
                                    fields[w] = new Hashtable();
                                    if (formEl[w] != null) {
                                        Enumeration fieldEntries = formEl[w].keys();

                                        while (fieldEntries.hasMoreElements()) {
                                            String tag = (String) fieldEntries.nextElement();
                                            // element-data holds a ChoiceGroup's options and
                                            // becomes a String[] under the same key.
                                            if (tag.equals("element-data")) {
                                                elementData = formEl[w].getList("element-data");
                                            } else {
                                                fields[w].put(tag, formEl[w].get(tag));
                                            }
                                        }

                                        if (elementData != null) {
                                            String[] values = new String[elementData.size()];

                                            for (int k = 0; k < values.length; ++k) {
                                                values[k] = (String) elementData.get(k);
                                            }

                                            fields[w].put("element-data", values);
                                            elementData = null;
                                        }
                                    }
                                }

                                // Stored as a Hashtable[] in template order. showRender and the
                                // form submit handler index it the same way.
                                renders[i].put("form-elements", fields);
                                formElements = null;
                            }

                            if (notifyOnce != null) {
                                String[] urls = new String[notifyOnce.size()];

                                for (int w = 0; w < urls.length; ++w) {
                                    urls[w] = (String) notifyOnce.get(w);
                                }

                                renders[i].put("notify-once", urls);
                                notifyOnce = null;
                            }

                            if (notify != null) {
                                String[] urls = new String[notify.size()];

                                for (int w = 0; w < urls.length; ++w) {
                                    urls[w] = (String) notify.get(w);
                                }

                                renders[i].put("notify", urls);
                                notify = null;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                this.finishAd(false);
            }

            try {
                if (actionList != null) {
                    ParsedElement[] subNodes = new ParsedElement[actionList.size()];
                    actions = new Hashtable[actionList.size()];
                    ElementList notifyOnce = null;
                    ElementList notify = null;

                    for (int i = 0; i < actionList.size(); i++) {
                        subNodes[i] = (ParsedElement) actionList.get(i);
                        actions[i] = new Hashtable();
                        if (subNodes[i] != null) {
                            Enumeration entries = subNodes[i].keys();

                            while (entries.hasMoreElements()) {
                                String entry = (String) entries.nextElement();
                                if (entry.equals("notify-once")) {
                                    notifyOnce = subNodes[i].getList("notify-once");
                                } else if (entry.equals("notify")) {
                                    notify = subNodes[i].getList("notify");
                                } else {
                                    actions[i].put(entry, subNodes[i].get(entry));
                                }
                            }

                            if (notifyOnce != null) {
                                String[] urls = new String[notifyOnce.size()];

                                for (int j = 0; j < urls.length; ++j) {
                                    urls[j] = (String) notifyOnce.get(j);
                                }

                                actions[i].put("notify-once", urls);
                                notifyOnce = null;
                            }

                            if (notify != null) {
                                String[] urls = new String[notify.size()];

                                for (int j = 0; j < urls.length; ++j) {
                                    urls[j] = (String) notify.get(j);
                                }

                                actions[i].put("notify", urls);
                                notify = null;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                this.finishAd(false);
            }

            try {
                if (menuList != null) {
                    ElementList[] menuNode = new ElementList[menuList.size()];
                    this.menus = new Hashtable[menuList.size()][];

                    for (int i = 0; i < menuList.size(); i++) {
                        // Each menu entry is itself a list, so menus is ragged and menus[i].length
                        // is the item count of menu i.
                        menuNode[i] = (ElementList) menuList.get(i);
                        if (menuNode[i] != null) {
                            ParsedElement[] subNodes = new ParsedElement[menuNode[i].size()];
                            this.menus[i] = new Hashtable[menuNode[i].size()];

                            for (int j = 0; j < menuNode[i].size(); j++) {
                                subNodes[j] = (ParsedElement) menuNode[i].get(j);
                                this.menus[i][j] = new Hashtable();
                                Enumeration entries = subNodes[j].keys();

                                while (entries.hasMoreElements()) {
                                    String entry = (String) entries.nextElement();
                                    this.menus[i][j].put(entry, subNodes[j].get(entry));
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                this.finishAd(false);
            }

            try {
                if (advList != null) {
                    ParsedElement[] subNodes = new ParsedElement[advList.size()];
                    advs = new Hashtable[advList.size()];

                    for (int i = 0; i < advList.size(); i++) {
                        subNodes[i] = (ParsedElement) advList.get(i);
                        advs[i] = new Hashtable();
                        ElementList keyList = null;
                        ElementList notifyOnce = null;
                        ElementList notify = null;
                        ElementList timeoutNotify = null;
                        if (subNodes[i] != null) {
                            Enumeration entries = subNodes[i].keys();

                            while (entries.hasMoreElements()) {
                                String entry = (String) entries.nextElement();
                                // Key entries become a Hashtable[]. buildCommands takes key[0] as
                                // the primary command and key[1], in a list of exactly two, as the
                                // skip or exit command.
                                if (entry.equals("key")) {
                                    keyList = subNodes[i].getList("key");
                                } else if (entry.equals("notify-once")) {
                                    notifyOnce = subNodes[i].getList("notify-once");
                                } else if (entry.equals("notify")) {
                                    notify = subNodes[i].getList("notify");
                                } else if (entry.equals("timeout-notify")) {
                                    // timeout-notify URLs are sent by the animation thread when
                                    // display-duration runs out with no action taken.
                                    timeoutNotify = subNodes[i].getList("timeout-notify");
                                } else {
                                    advs[i].put(entry, subNodes[i].get(entry));
                                }
                            }

                            if (keyList != null) {
                                ParsedElement[] keyNodes = new ParsedElement[keyList.size()];
                                Hashtable[] keys = new Hashtable[keyList.size()];

                                for (int k = 0; k < keyList.size(); ++k) {
                                    keyNodes[k] = (ParsedElement) keyList.get(k);
                                    keys[k] = new Hashtable();
                                    if (keyNodes[k] != null) {
                                        Enumeration keyEntries = keyNodes[k].keys();

                                        while (keyEntries.hasMoreElements()) {
                                            String entry = (String) keyEntries.nextElement();
                                            keys[k].put(entry, keyNodes[k].get(entry));
                                        }
                                    }
                                }

                                advs[i].put("key", keys);
                            }

                            String[] urls;
                            if (notifyOnce != null) {
                                urls = new String[notifyOnce.size()];

                                for (int k = 0; k < urls.length; ++k) {
                                    urls[k] = (String) notifyOnce.get(k);
                                }

                                advs[i].put("notify-once", urls);
                            }

                            if (notify != null) {
                                urls = new String[notify.size()];

                                for (int k = 0; k < urls.length; ++k) {
                                    urls[k] = (String) notify.get(k);
                                }

                                advs[i].put("notify", urls);
                            }

                            if (timeoutNotify != null) {
                                urls = new String[timeoutNotify.size()];

                                for (int k = 0; k < urls.length; ++k) {
                                    urls[k] = (String) timeoutNotify.get(k);
                                }

                                advs[i].put("timeout-notify", urls);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                this.finishAd(false);
                return;
            }

        } catch (Exception ex) {
            this.finishAd(false);
        }
    }

    /**
     * Queues the current action's repeating notify list. actionIndex must already point at the
     * action, as handleAction sets it.
     */
    private void sendActionNotify() {
        if (actions[actionIndex].containsKey("notify")) {
            sendNotify(actions[actionIndex]);
        }

    }

    /**
     * Sends the current action's notify-once list at most once per response, tracked in
     * actionNotified.
     */
    private void sendActionNotifyOnce() {
        if (actions[actionIndex].containsKey("notify-once") && !actionNotified[actionIndex]) {
            sendNotifyOnce(actions[actionIndex]);
            actionNotified[actionIndex] = true;
        }

    }

    /**
     * Render counterpart of sendActionNotify, reading renderIndex.
     */
    private void sendRenderNotify() {
        if (renders[renderIndex].containsKey("notify")) {
            sendNotify(renders[renderIndex]);
        }

    }

    /**
     * Render counterpart of sendActionNotifyOnce, guarded by renderNotified for renderIndex.
     */
    private void sendRenderNotifyOnce() {
        if (renders[renderIndex].containsKey("notify-once") && !renderNotified[renderIndex]) {
            sendNotifyOnce(renders[renderIndex]);
            renderNotified[renderIndex] = true;
        }

    }

    /**
     * Paints the wrapped lines centred over highlight bars and records their bounds for tap
     * testing. Lines sit on a pitch of font height plus 5 pixels and the block is centred
     * vertically: on a screen 320 high with a 15-pixel font, 3 lines form a block 3*20=60 high, so
     * they start at y 130, 150 and 170.
     */
    private void drawTextAd() {
        // Elapsed display time is checked on every paint; once it passes textDisplaySeconds the
        // animation thread ends the display. A duration of -1 or an unset start turns the check
        // off.
        if (!timeoutExpired && textDisplaySeconds != -1 && textStart != 0L && System.currentTimeMillis() - textStart > this.textDisplaySeconds * 1000) {
            timeoutExpired = true;
        }

        screenGraphics.setFont(font);

        try {
            this.textX = 0;
            this.textY = 0;
            this.textWidth = 0;
            this.textHeight = 0;

            for (int i = 0; i < textLines.length; ++i) {
                screenGraphics.setColor(highlightColor);
                int x = screenWidth / 2 - font.stringWidth(textLines[i]) / 2;
                int y = screenHeight / 2 - textLines.length * (font.getHeight() + 5) / 2 + i * (font.getHeight() + 5);
                int w = font.stringWidth(textLines[i]);
                int h = font.getHeight();
                screenGraphics.fillRect(x, y, w, h);
                if (i == 0) {
                    this.textX = x;
                    this.textY = y;
                    this.textWidth = w;
                    this.textHeight += h;
                } else {
                    this.textHeight += h + 5;
                }

                screenGraphics.setColor(foregroundColor);
                screenGraphics.drawString(textLines[i], screenWidth / 2 - font.stringWidth(textLines[i]) / 2, screenHeight / 2 - textLines.length * (font.getHeight() + 5) / 2 + i * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);
            }

            // With a pointer, the primary command is drawn as a grey button 5 pixels below the
            // text block, padded 2 pixels at each side and 1 on top. pointerPressed tests these
            // bounds.
            if (bottomLabel != null) {
                this.bottomX = screenWidth / 2 - labelFont.stringWidth(bottomLabel) / 2 - 2;
                this.bottomY = this.textY + this.textHeight + 5;
                this.bottomWidth = labelFont.stringWidth(bottomLabel) + 4;
                this.bottomHeight = labelFont.getHeight() + 2;
                screenGraphics.setFont(labelFont);
                screenGraphics.setColor(192, 192, 192);
                screenGraphics.fillRect(this.bottomX, this.bottomY, this.bottomWidth, this.bottomHeight);
                screenGraphics.setColor(0);
                screenGraphics.drawString(bottomLabel, screenWidth / 2 - labelFont.stringWidth(bottomLabel) / 2, this.textY + this.textHeight + 6, Graphics.TOP | Graphics.LEFT);
            }

        } catch (Exception e) {
            this.finishAd(false);
        }
    }

    /**
     * Downloads one media URL and hands it to the display. Type 1 decodes an Image and arms the
     * image screen, and type 2 builds a Player from the stream and starts the video. It follows
     * 301, 302 and 307 redirects like fetchIntoCache but uses GET, and any failure ends the ad.
     */
    private void loadMedia(String url, int mediaType) {
        HttpConnection conn = null;
        InputStream in = null;
        this.adRequestTime = 0L;

        try {
            while (true) {
                conn = (HttpConnection) Connector.open(url);
                // Only a type other than 3 starts the request clock that paint uses for the cancel
                // timeout.
                if (mediaType != 3 && this.adRequestTime == 0L) {
                    this.adRequestTime = System.currentTimeMillis();
                }

                if (this.userAgent != null && this.userAgent.trim().length() != 0) {
                    conn.setRequestProperty("User-Agent", this.userAgent);
                }

                int code = conn.getResponseCode();
                if (code != HttpConnection.HTTP_TEMP_REDIRECT && code != HttpConnection.HTTP_MOVED_TEMP && code != HttpConnection.HTTP_MOVED_PERM) {
                    if (code == 200) {
                        this.removeCommand(this.cancelCommand);
                        this.adRequestTime = 0L;
                        this.cancelShown = false;
                        if (adEnded) {
                            break;
                        }

                        in = conn.openInputStream();
                        if (mediaType == 1) {
                            int length = (int) conn.getLength();
                            byte[] bytes;
                            if (length < 0) {
                                bytes = readToEnd(in);
                            } else {
                                bytes = new byte[length];

                                for (int pos = 0; pos != bytes.length; pos += in.read(bytes, pos, bytes.length - pos)) {
                                }
                            }

                            // Setting these flags makes the network thread send the render
                            // notifications, lets paint draw the image, makes drawImageAd build
                            // commands once, and starts the display-duration clock.
                            this.image = Image.createImage(bytes, 0, bytes.length);
                            this.renderPending = true;
                            this.imageReady = true;
                            this.layoutPending = true;
                            this.imageStart = System.currentTimeMillis();
                        } else if (mediaType == 2) {
                            // The response's content type tells the media framework how to decode
                            // the stream.
                            this.player = Manager.createPlayer(in, conn.getType());
                            this.renderPending = true;
                            this.player.addPlayerListener(this);
                            this.player.prefetch();
                            this.player.realize();
                            this.startVideo();
                        }
                    }
                    break;
                }

                url = conn.getHeaderField("location");
                conn.close();
            }
        } catch (Exception e) {
            this.finishAd(false);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (conn != null) {
                    conn.close();
                }

                System.gc();
            } catch (Exception e) {
                this.finishAd(false);
            }

        }

    }

    /**
     * Draws the image centred, with the pointer button just below it, and checks the display
     * timeout. Commands are built on the first paint after layoutPending is set.
     */
    private void drawImageAd() {
        if (this.layoutPending) {
            buildCommands();
            this.layoutPending = false;
        }

        if (image != null) {
            if (bottomLabel != null) {
                this.bottomX = screenWidth / 2 - labelFont.stringWidth(bottomLabel) / 2 - 2;
                // The button's top is 5 pixels below the image's bottom edge; a 100-pixel image on
                // a 320-pixel screen ends at 210, so the button starts at 215.
                this.bottomY = screenHeight / 2 + image.getHeight() / 2 + 5;
                this.bottomWidth = labelFont.stringWidth(bottomLabel) + 4;
                this.bottomHeight = labelFont.getHeight() + 2;
                screenGraphics.setFont(labelFont);
                screenGraphics.setColor(192, 192, 192);
                screenGraphics.fillRect(this.bottomX, this.bottomY, this.bottomWidth, this.bottomHeight);
                screenGraphics.setColor(0);
                screenGraphics.drawString(bottomLabel, screenWidth / 2 - labelFont.stringWidth(bottomLabel) / 2, screenHeight / 2 + image.getHeight() / 2 + 6, Graphics.TOP | Graphics.LEFT);
            }

            screenGraphics.drawImage(image, screenWidth / 2 - image.getWidth() / 2, screenHeight / 2 - image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            if (!timeoutExpired && imageDisplaySeconds != -1 && imageStart != 0L && System.currentTimeMillis() - imageStart > this.imageDisplaySeconds * 1000) {
                timeoutExpired = true;
            }

            // textX and textY become the image's top-left corner, which pointerPressed pairs with
            // the image size for its hit test.
            this.textX = screenWidth / 2 - image.getWidth() / 2;
            this.textY = screenHeight / 2 - image.getHeight() / 2;
        }

    }

    /**
     * Attaches the player's video to this canvas in full-screen mode, fills the background, starts
     * playback and builds the commands. A player without a VideoControl, or any failure while
     * starting, ends the ad. videoStarted is set last, which stops the animation thread painting
     * over the video.
     */
    private void startVideo() {
        try {
            this.videoControl = (VideoControl) player.getControl("javax.microedition.media.control.VideoControl");
            if (this.videoControl == null) {
                throw new Exception("No VideoControl!!");
            }

            this.videoControl.initDisplayMode(1, this);
            this.videoControl.setDisplayFullScreen(true);
            this.videoControl.setVisible(true);
            screenGraphics.setColor(videoBgColor);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            Display.getDisplay(midlet).setCurrent(this);
            this.player.start();
            // layoutPending is set and used at once, so the commands are built right here.
            this.layoutPending = true;
            if (this.layoutPending) {
                buildCommands();
                this.layoutPending = false;
            }
            this.videoStarted = true;
        } catch (Exception e) {
            this.finishAd(false);
        }
    }

    /**
     * Handles only end of media: the video is hidden, and state 2 with videoDone set makes paint
     * draw the replay icon until the user replays.
     */
    public void playerUpdate(Player source, String event, Object eventData) {
        if (event == "endOfMedia") {
            this.videoEnded = true;
            this.videoDone = true;
            this.screenState = 2;
            this.videoControl.setVisible(false);
            Display.getDisplay(midlet).setCurrent(this);
            this.repaint();
            this.serviceRepaints();
        }

    }

    /**
     * Replays the current video from the start. After end of media the player is simply started
     * again; during playback it is stopped and rewound first. If that fails the player is
     * deallocated and restarted once, and a second failure ends the ad.
     */
    private void resumeVideo() {
        try {
            this.videoDone = false;
            this.videoControl.setVisible(true);
            if (this.player != null) {
                if (Display.getDisplay(midlet).getCurrent() instanceof Canvas) {
                    this.videoControl.setDisplayFullScreen(true);
                    this.repaint();
                    this.serviceRepaints();
                }

                if (this.videoEnded) {
                    this.videoEnded = false;
                } else {
                    this.player.stop();
                    // setMediaTime is only called when the player reports a media time.
                    if (this.player.getMediaTime() != -1L) {
                        this.player.setMediaTime(0L);
                    }
                }

                this.player.prefetch();
                this.player.realize();
                Display.getDisplay(midlet).setCurrent(this);
                this.player.start();
            }
        } catch (Exception e) {

            try {
                this.player.stop();
                this.player.deallocate();
                this.player.prefetch();
                this.player.realize();
                Display.getDisplay(midlet).setCurrent(this);
                this.player.start();
            } catch (Exception e1) {
                finishAd(false);
            }
        }
    }

    /**
     * Builds the view from the host MIDlet and its config, sets every label and flag to its
     * default, fills in missing config keys and calls showAd. A non-numeric timeout or proceedTime
     * throws into the catch and ends the ad.
     */
    public AdView(MIDlet owner, Hashtable params) {
        this.pendingNotifies = new Hashtable();
        this.notifyPending = false;
        this.userAgent = "";
        this.player = null;
        this.config = new Hashtable();
        this.loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        this.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.renderIndex = 0;
        this.timeoutSeconds = 20;
        this.proceedSeconds = -1;
        this.textDisplaySeconds = -1;
        this.imageDisplaySeconds = -1;

        this.adRequestTime = 0L;
        this.proceedStart = 0L;
        this.cancelShown = false;
        this.reloadPending = false;
        this.imagePending = false;
        this.videoPending = false;
        this.actionDone = false;

        this.midRequested = false;
        this.running = false;
        this.timeoutNotified = false;
        this.videoEnded = false;
        this.timeoutExpired = false;
        this.videoStarted = false;
        this.imageReady = false;
        this.alertShown = false;
        this.adFailed = false;
        this.showAt = "";
        this.baseUrl = "";
        this.smsText = "";
        this.lastText = "";
        this.imageUrl = "";
        this.videoParams = "";
        this.loadingText = "Fetching Data";
        this.adLabel = "Advt";
        this.adBannerText = "";
        this.cancelLabel = "Cancel";
        this.retryLabel = "Retry";
        this.exitLabel = "Exit";
        this.helpLabel = "Help";
        this.skipLabel = "Skip Ad";
        this.exitEndLabel = "Exit";
        this.submitLabel = "Submit";
        this.closeLabel = "Close";
        this.selectLabel = "Select";
        this.listCancelLabel = "Cancel";
        this.resumeLabel = "Resume";
        this.replayLabel = "Replay";
        this.serverAdShown = false;
        this.mandatoryViewed = false;
        this.videoDone = false;
        this.geoEnabled = false;
        this.pointerEnabled = false;
        // Order matters: computeSignatureDigits works with each character's position in this
        // array.
        this.digitMap = new char[]{'9', '5', '2', '4', '3', '8', '7', '6', '1', '0'};
        this.actionLabel = "";
        this.menuOpened = false;
        this.secondaryActionLabel = "";
        this.staticPending = false;
        this.staticAdStarted = false;
        this.renderPending = false;
        this.commandsReady = false;
        this.imageMode = false;
        this.textMode = false;
        this.staticDemo = false;
        this.nokiaDevice = false;
        this.initPending = false;
        this.settingsStore = null;

        try {
            if (endMode) {
                return;
            }
            midlet = owner;
            config = params;
            if (hasPointerEvents()) {
                pointerEnabled = true;
            } else {
                pointerEnabled = false;
            }

            if (params.containsKey("geoData") && params.get("geoData").toString().toLowerCase().trim().equals("true")) {
                geoEnabled = true;
            }

            if (params.containsKey("staticDemo") && params.get("staticDemo").toString().trim().equals("true")) {
                random = new Random();
                staticDemo = true;
            }

            if (!params.containsKey("showAt")) {
                // showAt defaults to both. buildCommands, finishAd and run test only for start,
                // end and mid, so both takes none of those special paths.
                params.put("showAt", "both");
            }

            showAt = params.get("showAt").toString();
            // adLabel "Advt" gives the banner "[Advt]" that drawSpinner draws at the top.
            adBannerText = "[" + adLabel + "]";

            if (params.get("showAt").toString().equals("end")) {
                endMode = true;
            }

            if (params.containsKey("timeout")) {
                timeoutSeconds = Integer.parseInt(params.get("timeout").toString().trim());
            }

            if (params.containsKey("proceedTime")) {
                proceedSeconds = Integer.parseInt(params.get("proceedTime").toString().trim());
            }

            if (!params.containsKey("viewMandatory")) {
                params.put("viewMandatory", "false");
            }

            if (!params.containsKey("staticAdOnlyOnFailure")) {
                params.put("staticAdOnlyOnFailure", "false");
            }

            // staticAdPosition "0" shows no static ad, "1" shows it before the server ad, and "2"
            // shows it after the server ad.
            if (!params.containsKey("staticAdPosition")) {
                params.put("staticAdPosition", "0");
            }

            if (!params.containsKey("staticAdPosition")) {
                params.put("staticAdPosition", "0");
            }

            // Commands left from earlier use of this canvas are removed; on a fresh instance they
            // are null, which removeCommand ignores.
            if (resumeCommand != null) {
                removeCommand(resumeCommand);
            }

            if (primaryCommand != null) {
                removeCommand(primaryCommand);
            }

            if (skipCommand != null) {
                removeCommand(skipCommand);
            }

            if (cancelCommand != null) {
                removeCommand(cancelCommand);
            }

            animThread = null;
            netThread = null;
            // running is set before showAd so the threads started inside it keep looping.
            this.running = true;
            this.showAd();
        } catch (Exception e) {
            this.finishAd(false);
        }
    }

    /**
     * Rebuilds the soft commands from advs[0]'s key list. key[0] yields the primary command, whose
     * label depends on only-first and on whether the menu was already opened. key[1], when the
     * list has exactly two entries, yields the skip or exit command unless marked hidden.
     * commandsReady becomes true only if a primary command resulted.
     */
    private void buildCommands() {
        try {
            this.bottomLabel = null;
            Hashtable[] keys = (Hashtable[]) this.advs[0].get("key");
            this.removeCommand(this.resumeCommand);
            this.removeCommand(this.primaryCommand);
            this.removeCommand(this.skipCommand);
            this.removeCommand(this.cancelCommand);
            this.primaryCommand = null;
            Vector commands = new Vector();
            String labelKey = "";
            // End ads use label_end when key[0] has it; every other case reads label.
            if (this.config.get("showAt").equals("start")) {
                labelKey = "label";
            } else if (this.config.get("showAt").equals("end")) {
                labelKey = "label_end";
            }

            if (!keys[0].containsKey(labelKey)) {
                labelKey = "label";
            }

            int menuIndex;
            int target;
            // only-first "false": the primary command carries key[0]'s label, which handleCommand
            // answers by opening the menu list.
            if (keys[0].containsKey("only-first") && keys[0].get("only-first").toString().equals("false") && keys[0].containsKey(labelKey)) {
                this.primaryCommand = new Command(keys[0].get(labelKey).toString(), Command.OK, 1);
                commands.addElement(this.primaryCommand);
            } else if (keys[0].containsKey("only-first") && keys[0].get("only-first").toString().equals("true") && !this.menuOpened) {
                // only-first "true" before the menu is opened: the command is named after menu
                // item 0's target, and actionLabel keeps that name so handleCommand can run item 0
                // directly.
                menuIndex = ((Integer) keys[0].get("menu")).intValue();
                if (this.menus[menuIndex][0].containsKey("action")) {
                    target = ((Integer) this.menus[menuIndex][0].get("action")).intValue();
                    this.primaryCommand = new Command(this.actions[target].get("label").toString(), Command.OK, 1);
                    this.actionLabel = this.actions[target].get("label").toString();
                } else if (this.menus[menuIndex][0].containsKey("render")) {
                    target = ((Integer) this.menus[menuIndex][0].get("render")).intValue();
                    this.primaryCommand = new Command(this.renders[target].get("label").toString(), Command.OK, 1);
                    this.actionLabel = this.renders[target].get("label").toString();
                }

                commands.addElement(this.primaryCommand);
            } else if (keys[0].containsKey("only-first") && keys[0].get("only-first").toString().equals("true") && this.menuOpened && keys[0].containsKey(labelKey)) {
                menuIndex = ((Integer) keys[0].get("menu")).intValue();
                // Read as (video and at least 2 items) or more than 2 items. Then a list is
                // needed, so key[0]'s label opens it.
                if (this.renders[this.renderIndex].get("type").equals("video") && this.menus[menuIndex].length >= 2 || this.menus[menuIndex].length > 2) {
                    this.primaryCommand = new Command(keys[0].get(labelKey).toString(), Command.OK, 1);
                    commands.addElement(this.primaryCommand);
                } else if (this.renders[this.renderIndex].get("type").equals("video") && this.menus[menuIndex].length == 1) {
                    // A video with a single menu item offers Replay, using the render's replay
                    // text when it has one.
                    if (this.renders[this.renderIndex].containsKey("replay")) {
                        this.replayLabel = this.renders[this.renderIndex].get("replay").toString();
                    }

                    this.primaryCommand = new Command(this.replayLabel, Command.OK, 1);
                    commands.addElement(this.primaryCommand);
                } else if (this.menus[menuIndex].length >= 2) {
                    // Exactly two items on a non-video render: item 0 was already used, so the
                    // command goes straight to item 1 through secondaryActionLabel.
                    if (this.menus[menuIndex][1].containsKey("action")) {
                        target = ((Integer) this.menus[menuIndex][1].get("action")).intValue();
                        this.primaryCommand = new Command(this.actions[target].get("label").toString(), Command.OK, 1);
                        this.secondaryActionLabel = this.actions[target].get("label").toString();
                    } else if (this.menus[menuIndex][1].containsKey("render")) {
                        target = ((Integer) this.menus[menuIndex][1].get("render")).intValue();
                        this.primaryCommand = new Command(this.renders[target].get("label").toString(), Command.OK, 1);
                        this.secondaryActionLabel = this.renders[target].get("label").toString();
                    }

                    commands.addElement(this.primaryCommand);
                }
            } else if (this.renders[this.renderIndex].get("type").equals("video")) {
                // With no only-first setting, video renders still get a Replay command.
                if (this.renders[this.renderIndex].containsKey("replay")) {
                    this.replayLabel = this.renders[this.renderIndex].get("replay").toString();
                }

                this.primaryCommand = new Command(this.replayLabel, Command.OK, 1);
                commands.addElement(this.primaryCommand);
            }

            if (keys.length == 2) {
                String exitText = "";
                // Start and mid ads get skipLabel, end ads get exitEndLabel, and any other showAt
                // gets an empty label.
                if (!this.config.get("showAt").toString().toLowerCase().equals("start") && !this.config.get("showAt").toString().equals("mid")) {
                    if (this.config.get("showAt").toString().toLowerCase().equals("end")) {
                        exitText = this.exitEndLabel;
                    }
                } else {
                    exitText = this.skipLabel;
                }

                // The skip command is added unless key[1] has hide "true"; hideNotify can still
                // add it later.
                if (!keys[1].containsKey("hide") || keys[1].containsKey("hide") && !keys[1].get("hide").equals("true")) {
                    // Pointer devices get the EXIT command type and others CANCEL.
                    if (this.pointerEnabled) {
                        this.skipCommand = new Command(exitText, Command.EXIT, 2);
                    } else {
                        this.skipCommand = new Command(exitText, Command.CANCEL, 2);
                    }

                    commands.addElement(this.skipCommand);
                }
            }

            for (int i = 0; i < commands.size(); ++i) {
                if (((Command) commands.elementAt(i)).equals(this.primaryCommand)) {
                    // On pointer screens showing an image or text, the primary command becomes the
                    // on-screen button instead of a soft key.
                    if (this.pointerEnabled && (this.imageMode || this.textMode)) {
                        this.bottomLabel = this.primaryCommand.getLabel().trim();
                    } else {
                        this.addCommand(this.primaryCommand);
                    }
                }

                if (((Command) commands.elementAt(i)).equals(this.skipCommand)) {
                    this.addCommand(this.skipCommand);
                }
            }

            this.setCommandListener(this);
        } catch (Exception e) {
            this.finishAd(false);
        }

        if (this.primaryCommand != null) {
            this.commandsReady = true;
        }

    }

    /** MIDP lets a null command pass with no effect; the emulator's Displayable throws on it. */
    public void removeCommand(Command command) {
        if (command != null) {
            super.removeCommand(command);
        }
    }

    /**
     * Runs when the canvas leaves the screen. Once the display timers have started, it cancels the
     * display timeout and, for ads with a display-duration whose exit key is hidden, adds the skip
     * or exit command, since the timeout no longer closes the ad. A playing video is paused and
     * its primary command swapped for a Resume command.
     */
    protected void hideNotify() {
        try {
            if (Display.getDisplay(midlet).getCurrent() instanceof Canvas) {
                // The whole branch needs startDisplayTimers to have run, because that sets all
                // three start times together.
                if (this.imageStart == 0L || this.textStart == 0L || this.displayStart == 0L) {
                    return;
                }

                // Clearing the durations stops drawTextAd and drawImageAd from ending the ad while
                // it is hidden.
                this.resetDisplayTimers();
                if (!this.advs[0].containsKey("key")) {
                    return;
                }

                Hashtable[] keys = (Hashtable[]) this.advs[0].get("key");
                if (keys.length != 2) {
                    return;
                }

                Vector commands = new Vector();
                String exitText = "";
                if (!this.config.get("showAt").toString().toLowerCase().equals("start") && !this.config.get("showAt").toString().toLowerCase().equals("mid")) {
                    if (this.config.get("showAt").toString().toLowerCase().equals("end")) {
                        exitText = this.exitEndLabel;
                    }
                } else {
                    exitText = this.skipLabel;
                }

                boolean showExit = false;
                if (this.advs != null && this.advs[0].containsKey("display-duration") && keys[1].containsKey("hide") && keys[1].get("hide").toString().equals("true")) {
                    showExit = true;
                }

                if (showExit) {
                    if (this.pointerEnabled) {
                        this.skipCommand = new Command(exitText, Command.EXIT, 2);
                    } else {
                        this.skipCommand = new Command(exitText, Command.CANCEL, 2);
                    }

                    commands.addElement(this.skipCommand);
                    this.addCommand((Command) commands.elementAt(0));
                    this.setCommandListener(this);
                }
            }

            // Pausing leaves the player in its prefetched state, which the Resume branch of
            // handleCommand checks before restarting it.
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
                this.removeCommand(this.primaryCommand);
                // The render's resume text, when present, replaces the default Resume label for
                // the rest of the ad.
                if (this.renders[this.renderIndex].containsKey("resume")) {
                    this.resumeLabel = this.renders[this.renderIndex].get("resume").toString();
                }

                this.resumeCommand = new Command(this.resumeLabel, Command.OK, 1);
                this.addCommand(this.resumeCommand);
            }
        } catch (Exception e) {
            this.finishAd(false);
        }

    }

    /**
     * Prepares the bundled static ad: loading screen, fresh state, both threads started if they
     * are not already running, and then staticPending asks the network thread to load the template
     * resource.
     */
    private void startThreads() {
        this.screenState = 4;
        // The screen size is captured here because the static ad's font sizing and image choice
        // use it before any paint.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        this.resetState();
        this.staticAdStarted = true;
        Display.getDisplay(this.midlet).setCurrent(this);
        if (this.animThread == null) {
            this.animThread = new Thread(this);
            this.animThread.start();
        }

        if (this.netThread == null) {
            this.netThread = new Thread(this);
            this.netThread.start();
        }

        this.staticPending = true;
    }

    /**
     * staticAdPosition "1" on a start or end ad shows the static ad first; every other case goes
     * straight to the server request through initAd.
     */
    public void showAd() {
        try {
            String key = "";
            if (this.showAt.equals("start")) {
                key = "staticAdPosition";
            } else if (this.showAt.equals("end")) {
                key = "staticAdPosition";
            }

            if (this.showAt.equals("start") && this.config.get(key).equals("1") || this.showAt.equals("end") && this.config.get(key).equals("1")) {
                this.startThreads();
                return;
            }

            this.initAd();

        } catch (Exception e) {
            this.finishAd(false);
        }
    }

    /**
     * Picks the resource name of the image or video variant that best fits the screen.
     * supportedScreens lists sizes as WxH separated by '|', sorted widest first and tallest first
     * within a width; the first size no larger than the screen wins, with the smallest as
     * fallback. _WxH is inserted before the extension, tried with lower-case then upper-case x,
     * and the plain name is used when neither resource exists.
     */
    private String resolveImagePath(String path) {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        int requiredWidth = 0;
        int requiredHeight = 0;
        if (this.config.containsKey("supportedScreens")) {
            // Example: "352x288|300x250|216x162" on a 240x320 screen sorts to widths 352, 300,
            // 216; only 216x162 fits, so "ad.png" is looked up as "/ad_216x162.png".
            String[] screens = split(this.config.get("supportedScreens").toString(), "|");
            int[] widths = new int[screens.length];
            int[] heights = new int[screens.length];

            int i;
            for (i = 0; i < screens.length; ++i) {
                String[] parts = split(screens[i].toLowerCase(), "x");
                widths[i] = Integer.parseInt(String.valueOf(parts[0]));
                heights[i] = Integer.parseInt(String.valueOf(parts[1]));
            }

            // order by width, widest first
            for (i = 0; i < screens.length - 1; ++i) {
                String screen = screens[i];
                int maxWidth = widths[i];
                int width = widths[i];
                int height = heights[i];
                int maxIndex = i;

                // Selection sort: the inner loop finds the widest entry from position i on, and it
                // is then swapped into position i.
                for (int j = i; j < screens.length - 1; ++j) {
                    if (widths[j + 1] > maxWidth) {
                        maxIndex = j + 1;
                        maxWidth = widths[j + 1];
                    }
                }

                screens[i] = screens[maxIndex];
                widths[i] = widths[maxIndex];
                heights[i] = heights[maxIndex];
                screens[maxIndex] = screen;
                widths[maxIndex] = width;
                heights[maxIndex] = height;
            }

            // among equal widths, tallest first
            for (i = 0; i < screens.length - 1; ++i) {
                String screen = screens[i];
                int maxHeight = heights[i];
                int height = heights[i];
                int width = widths[i];
                int maxIndex = i;

                for (int j = i; j < screens.length - 1; ++j) {
                    // Only entries with the same width as position i are candidates, so the width
                    // order from the first pass is kept.
                    if (heights[j + 1] > maxHeight && widths[j + 1] == width) {
                        maxIndex = j + 1;
                        maxHeight = heights[j + 1];
                        width = widths[j + 1];
                    }
                }

                screens[i] = screens[maxIndex];
                widths[i] = widths[maxIndex];
                heights[i] = heights[maxIndex];
                screens[maxIndex] = screen;
                widths[maxIndex] = width;
                heights[maxIndex] = height;
            }

            for (i = 0; i < screens.length; ++i) {
                if (screenWidth >= widths[i] && screenHeight >= heights[i]) {
                    requiredWidth = widths[i];
                    requiredHeight = heights[i];
                    break;
                }
            }

            // When nothing fits, or the screen reports zero size, the last and smallest entry is
            // used. Without supportedScreens both sizes stay 0 and the first name tried ends in
            // _0x0.
            if (requiredWidth == 0 || requiredHeight == 0 || screenWidth == 0 || screenHeight == 0) {
                requiredWidth = widths[screens.length - 1];
                requiredHeight = heights[screens.length - 1];
            }
        }

        int[] size = new int[]{requiredWidth, requiredHeight};
        int reqW = size[0];
        int reqH = size[1];
        String stem = "";
        // path must contain a '.'. Everything before the last dot is the stem, so "a.b.png" keeps
        // the stem "a.b" and the extension "png".
        String[] pathParts = split(path, ".");

        for (int i = 0; i < pathParts.length - 1; ++i) {
            stem = stem + pathParts[i] + ".";
        }

        stem = stem.substring(0, stem.length() - 1);
        String[] nameParts = new String[]{stem, pathParts[pathParts.length - 1]};
        String baseName = nameParts[0];
        String extension = nameParts[1];
        String resource = "/" + baseName + "_" + reqW + "x" + reqH + "." + extension;
        if (this.getClass().getResourceAsStream(BundleManager.rewriteResource1(resource)) == null) {
            resource = "/" + baseName + "_" + reqW + "X" + reqH + "." + extension;
            if (this.getClass().getResourceAsStream(BundleManager.rewriteResource1(resource)) == null) {
                resource = "/" + baseName + "." + extension;
            }
        }
        return resource;
    }

    /**
     * Greedy word wrap to the screen width in the current font. A word ends at a space, which
     * stays at its end, or at the last character, and newline, carriage return and '*' are
     * dropped. A word that would reach the width starts a new line, and empty slots are squeezed
     * out at the end.
     */
    private String[] wrapText(String text) {
        int width = AdView.screenWidth;
        String[] result = null;
        byte line = 0;
        int lineWidth = 0;
        StringBuffer word = new StringBuffer();
        // Capacity is the text's single-line width divided by the screen width, plus 5 spare
        // lines; words beyond it are dropped by the break below. A 500-pixel text on a 240-pixel
        // screen gets 2+5=7 slots.
        String[] lines = new String[font.stringWidth(text) / width + 5];

        try {
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) != '\n' && text.charAt(i) != '\r' && text.charAt(i) != '*') {
                    word.append("" + text.charAt(i));
                    if (text.charAt(i) == ' ' || i == text.length() - 1) {
                        if (lineWidth + font.stringWidth(word.toString()) >= width) {
                            lineWidth = font.stringWidth(word.toString());
                            ++line;
                            if (line >= lines.length) {
                                break;
                            }

                            if (lines[line] != null) {
                                lines[line] = lines[line] + word.toString();
                            } else {
                                lines[line] = word.toString();
                            }
                        } else {
                            lineWidth += font.stringWidth(word.toString());
                            if (lines[line] != null) {
                                lines[line] = lines[line] + word;
                            } else {
                                lines[line] = word.toString();
                            }
                        }

                        word.delete(0, word.length());
                    }
                }
            }

            int count = 0;

            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    ++count;
                }
            }

            result = new String[count];
            int index = 0;

            for (int i = 0; i < lines.length; ++i) {
                if (lines[i] != null) {
                    result[index] = lines[i];
                    ++index;
                }
            }

            return result;
        } catch (Exception e) {
            this.finishAd(false);
        }
        return result;
    }

    /**
     * Switches the ad to render index, which is a video, image, text or form. For anything but a
     * form it first drops the primary command, closes any player, frees the image and stops the
     * display timers. Each type then sets its screen state and either asks the network thread to
     * load media or builds its screen at once; a form becomes the current screen.
     */
    private void showRender(int index) {
        this.videoDone = false;
        this.imageMode = false;
        this.textMode = false;
        this.renderIndex = index;
        // Forms skip this reset, so the canvas keeps its current render behind the form.
        if (!this.renders[index].get("type").equals("form")) {
            this.commandsReady = false;

            try {
                this.removeCommand(this.primaryCommand);
                if (this.player != null && this.player.getState() != Player.CLOSED) {
                    this.player.stop();
                    this.player.deallocate();
                    this.player.close();
                    this.player = null;
                }

                System.gc();
            } catch (Exception e) {
                this.finishAd(false);
            }

            if (this.image != null) {
                this.image = null;
            }

            this.imageReady = false;
            this.videoStarted = false;
            this.resetDisplayTimers();
            this.imageStart = 0L;
            this.textStart = 0L;
            this.displayStart = 0L;
        }

        if (this.renders[index].get("type").equals("video")) {
            this.screenState = 2;

            try {
                int duration = -1;
                if (this.advs[0].containsKey("display-duration")) {
                    duration = ((Integer) this.advs[0].get("display-duration")).intValue();
                }

                Hashtable style = null;
                if (this.advs[0].containsKey("style")) {
                    style = this.styles[((Integer) this.advs[0].get("style")).intValue()];
                }

                if (style != null) {
                    if (style.containsKey("background-color")) {
                        // Colours are hex strings, so "FF0000" parses to 0xFF0000; a missing style
                        // or key gives black.
                        this.videoBgColor = Integer.parseInt(style.get("background-color").toString().trim(), 16);
                    } else {
                        this.videoBgColor = 0;
                    }
                } else {
                    this.videoBgColor = 0;
                }

                String data = this.renders[index].get("data").toString();
                int width = ((Integer) this.renders[index].get("width")).intValue();
                int height = ((Integer) this.renders[index].get("height")).intValue();
                this.videoUrl = data.trim();
                this.videoParams = this.videoParams.trim();
                // Playback starts on the network thread, through loadMedia or, for the static ad,
                // the bundled resource.
                this.videoPending = true;
            } catch (Exception e) {
                this.finishAd(false);
            }
        } else if (this.renders[index].get("type").equals("image")) {
            this.imageMode = true;
            this.screenState = 3;
            if (this.advs[0].containsKey("display-duration")) {
                this.imageDisplaySeconds = ((Integer) this.advs[0].get("display-duration")).intValue();
            }

            this.imageUrl = this.renders[index].get("data").toString().trim();
            Hashtable style = null;
            if (this.advs[0].containsKey("style")) {
                style = this.styles[((Integer) this.advs[0].get("style")).intValue()];
            }

            if (style != null) {
                if (style.containsKey("background-color")) {
                    this.imageBgColor = Integer.parseInt(style.get("background-color").toString().trim(), 16);
                } else {
                    this.imageBgColor = 0;
                }
            } else {
                this.imageBgColor = 0;
            }

            // Server ads download the image on the network thread. The static ad loads it from the
            // application's resources at once, and a missing resource leaves image null, so paint
            // draws only the background.
            if (!this.staticAdStarted) {
                this.imagePending = true;
            } else {
                try {
                    this.image = Image.createImage(BundleManager.rewriteResource1(this.resolveImagePath(this.imageUrl)));
                } catch (Exception e) {
                }

                this.layoutPending = true;
                this.imageReady = true;
            }
        } else if (this.renders[index].get("type").equals("text")) {
            this.textMode = true;
            if (this.advs[0].containsKey("display-duration")) {
                this.textDisplaySeconds = ((Integer) this.advs[0].get("display-duration")).intValue();
            }

            Hashtable style = null;
            // The render's own style sets the font and colours; advs[0]'s style, when present,
            // overrides only the background.
            if (this.renders[index].containsKey("style")) {
                style = this.styles[((Integer) this.renders[index].get("style")).intValue()];
            }

            Hashtable advStyle = null;
            if (this.advs[0].containsKey("style")) {
                advStyle = this.styles[((Integer) this.advs[0].get("style")).intValue()];
            }

            if (style != null) {
                if (style.containsKey("font-face")) {
                    this.setFontFace(style.get("font-face").toString());
                } else {
                    this.setFontFace("");
                }

                if (style.containsKey("font-style")) {
                    this.setFontStyle(style.get("font-style").toString());
                } else {
                    this.setFontStyle("");
                }

                if (style.containsKey("font-size")) {
                    this.setFontSize(style.get("font-size").toString());
                } else {
                    this.setFontSize("");
                }

                if (style.containsKey("background-color")) {
                    this.backgroundColor = Integer.parseInt(style.get("background-color").toString().trim(), 16);
                } else {
                    this.backgroundColor = 0;
                }

                this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
                if (style.containsKey("foreground-color")) {
                    this.foregroundColor = Integer.parseInt(style.get("foreground-color").toString().trim(), 16);
                } else {
                    this.foregroundColor = 0;
                }

                if (style.containsKey("highlight-color")) {
                    this.highlightColor = Integer.parseInt(style.get("highlight-color").toString().trim(), 16);
                } else {
                    // The default highlight 16777215 is 0xFFFFFF, white, drawn behind each line.
                    this.highlightColor = 16777215;
                }
            } else {
                this.setFontFace("");
                this.setFontStyle("");
                this.setFontSize("");
                this.backgroundColor = 0;
                this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
                this.foregroundColor = 0;
                this.highlightColor = 16777215;
            }

            if (advStyle != null) {
                if (advStyle.containsKey("background-color")) {
                    this.backgroundColor = Integer.parseInt(advStyle.get("background-color").toString().trim(), 16);
                } else {
                    this.backgroundColor = 0;
                }
            }

            // textStart is set here, but the timeout stays off unless display-duration set
            // textDisplaySeconds above.
            this.textStart = System.currentTimeMillis();
            this.textBody = this.renders[index].get("data").toString();
            // Wrapping uses screenWidth, which initAd or startThreads must have set first.
            this.textLines = this.wrapText(this.textBody);
            this.sendRenderNotifyOnce();
            this.renderPending = true;
            this.buildCommands();
            this.screenState = 1;
        } else if (this.renders[index].get("type").equals("form")) {
            this.sendRenderNotifyOnce();
            this.form = null;
            if (this.renders[index].containsKey("title")) {
                this.form = new Form("[" + this.adLabel + "] " + this.renders[index].get("title").toString());
            } else {
                this.form = new Form("[" + this.adLabel + "]");
            }

            // Each element's form-element value picks the item type, compared case-insensitively;
            // submit and close entries become commands, not items.
            Hashtable[] elements = (Hashtable[]) this.renders[index].get("form-elements");
            Vector commands = new Vector();
            int hasSubmit = 0;
            int hasClose = 0;

            for (int i = 0; i < elements.length; ++i) {
                String label;
                if (elements[i].get("form-element").toString().toLowerCase().equals("TextField".toLowerCase())) {
                    label = "";
                    // max-size defaults to 30 characters.
                    int maxSize = 30;
                    if (elements[i].containsKey("label")) {
                        label = elements[i].get("label").toString();
                    }

                    if (elements[i].containsKey("max-size")) {
                        maxSize = ((Integer) elements[i].get("max-size")).intValue();
                    }

                    if (elements[i].containsKey("constraints")) {
                        this.setInputConstraints(elements[i].get("constraints").toString());
                    } else {
                        this.setInputConstraints("");
                    }

                    // inputConstraints is a field that setInputConstraints sets just above, so it
                    // must be set again before each TextField is created.
                    TextField field = new TextField(label, "", maxSize, this.inputConstraints);
                    this.form.append(field);
                } else if (elements[i].get("form-element").toString().toLowerCase().equals("ChoiceGroup".toLowerCase())) {
                    label = "";
                    if (elements[i].containsKey("label")) {
                        label = elements[i].get("label").toString();
                    }

                    if (elements[i].containsKey("choice-type")) {
                        this.setChoiceType(elements[i].get("choice-type").toString());
                    } else {
                        this.setChoiceType("");
                    }

                    String[] choices = (String[]) elements[i].get("element-data");
                    ChoiceGroup group = new ChoiceGroup(label, this.choiceType, choices, null);
                    // A style on a ChoiceGroup sets the font of every choice, and its index must
                    // exist in styles.
                    if (elements[i].containsKey("style")) {
                        int styleIndex = ((Integer) elements[i].get("style")).intValue();
                        if (this.styles[styleIndex].containsKey("font-face")) {
                            this.setFontFace(this.styles[styleIndex].get("font-face").toString());
                        } else {
                            this.setFontFace("");
                        }

                        if (this.styles[styleIndex].containsKey("font-style")) {
                            this.setFontStyle(this.styles[styleIndex].get("font-style").toString());
                        } else {
                            this.setFontStyle("");
                        }

                        if (this.styles[styleIndex].containsKey("font-size")) {
                            this.setFontSize(this.styles[styleIndex].get("font-size").toString());
                        } else {
                            this.setFontSize("");
                        }

                        Font groupFont = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);

                        for (int j = 0; j < group.size(); ++j) {
                            group.setFont(j, groupFont);
                        }
                    }

                    this.form.append(group);
                } else if (elements[i].get("form-element").toString().toLowerCase().equals("DateField".toLowerCase())) {
                    label = "";
                    if (elements[i].containsKey("label")) {
                        label = elements[i].get("label").toString();
                    }

                    if (elements[i].containsKey("date-type")) {
                        this.setDateType(elements[i].get("date-type").toString());
                    } else {
                        this.setDateType("");
                    }

                    // Date fields are created in the GMT time zone.
                    DateField field = new DateField(label, this.dateType, TimeZone.getTimeZone("GMT"));
                    this.form.append(field);
                } else if (elements[i].get("form-element").toString().toLowerCase().equals("submit".toLowerCase())) {
                    hasSubmit = 1;
                    this.submitLabel = elements[i].get("label").toString();
                    commands.addElement(new Command(this.submitLabel, Command.OK, 1));
                } else if (elements[i].get("form-element").toString().toLowerCase().equals("close".toLowerCase())) {
                    hasClose = 1;
                    this.closeLabel = elements[i].get("label").toString();
                    commands.addElement(new Command(this.closeLabel, Command.BACK, 2));
                }
            }

            // A form without explicit submit or close entries still gets both commands, using the
            // current labels, which default to Submit and Close.
            if (hasSubmit == 0) {
                commands.addElement(new Command(this.submitLabel, Command.OK, 1));
            }

            if (hasClose == 0) {
                commands.addElement(new Command(this.closeLabel, Command.BACK, 2));
            }

            for (int i = 0; i < commands.size(); ++i) {
                this.form.addCommand((Command) commands.elementAt(i));
            }

            this.form.setCommandListener(this);
            this.renderPending = true;
            Display.getDisplay(this.midlet).setCurrent(this.form);
        }

    }

    /**
     * Reads a stream of unknown length in 1 KB chunks until read returns -1, and returns every
     * byte read.
     */
    private static byte[] readToEnd(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];

        for (int n = in.read(chunk, 0, chunk.length); n != -1; n = in.read(chunk, 0, chunk.length)) {
            buffer.write(chunk, 0, n);
        }

        return buffer.toByteArray();
    }

    /**
     * Percent-encodes only space, '-', '/', ':', '<' and '>' and copies every other character, so
     * "a b/c" becomes "a%20b%2Fc" while '&' and '=' pass through. null gives null.
     */
    private static String urlEncode(String text) {
        if (text == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                switch (ch) {
                    case ' ':
                        buffer.append("%20");
                        break;
                    case '-':
                        buffer.append("%2D");
                        break;
                    case '/':
                        buffer.append("%2F");
                        break;
                    case ':':
                        buffer.append("%3A");
                        break;
                    case '<':
                        buffer.append("%3C");
                        break;
                    case '>':
                        buffer.append("%3E");
                        break;
                    default:
                        buffer.append(ch);
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Runs on the network thread after buildRequestUrl. It fetches the configured zone, prefetches
     * each cache zone, and then shows the configured zone's cached template through
     * handleResponse. With no zone configured, or with no template for it, the ad ends, unless the
     * error alert has already taken over.
     */
    private void requestAd() {
        boolean fetched;
        String cacheKey = "zoneId";
        if (this.config.containsKey(cacheKey)) {
            // showat and zoneid go into the query string, which fetchIntoCache moves into the POST
            // body.
            String reqUrl = this.baseUrl + "&showat=" + urlEncode(this.config.get("showAt").toString())
                    + "&zoneid=" + urlEncode(this.config.get(cacheKey).toString());
            fetched = this.fetchIntoCache(reqUrl, this.config.get(cacheKey).toString());
            if (fetched) {
                this.removeCommand(this.cancelCommand);
                this.adRequestTime = 0L;
            }

            if (!fetched) {
                // Once the ad has ended, a failed fetch is not reported.
                if (adEnded) {
                    return;
                }

                // Either shows the blocking error for a start ad with viewMandatory, or ends the
                // ad.
                this.showMandatoryError();
            }
        }

        if (!adFailed && this.config.containsKey("cache")) {
            for (int i = 0; i < this.cacheZones.length; ++i) {
                // Cache zones are always requested as end ads, and the first failure stops the
                // prefetch.
                String reqUrl = this.baseUrl + "&showat=end" + "&zoneid=" + urlEncode(this.cacheZones[i]);
                fetched = this.fetchIntoCache(reqUrl, this.cacheZones[i]);
                if (fetched) {
                    this.removeCommand(this.cancelCommand);
                    this.adRequestTime = 0L;
                }

                if (!fetched) {
                    break;
                }
            }
        }

        // The zone may also have been cached by an earlier instance, because adCache is static.
        if (!adFailed && this.config.containsKey(cacheKey) && adCache.containsKey(this.config.get(cacheKey).toString())) {
            this.handleResponse((byte[]) adCache.get(this.config.get(cacheKey).toString()));
            return;
        }
        if (!adFailed) {
            this.finishAd(false);
        }

    }

    /**
     * Loop shared by both threads, each running only its own branches. The animation thread
     * handles tap debouncing, the display and proceed timeouts and the end of start and mid ads.
     * The network thread sends queued notifications and then handles pending work in a fixed
     * order: static template, URL build, ad request, image, video, render notifications. Each pass
     * lasts at least 80 ms, only the animation thread repaints, and any exception ends the ad.
     */
    public void run() {
        try {
            while (true) {
                if (!this.running) {
                    return;
                }
                if (Thread.currentThread() == this.animThread) {
                    // A tap blocks further taps and shows the spinner until 10 s after tapTime,
                    // while a soft command blocks for 1 s.
                    if (this.commandsReady && this.tapPending && !this.commandPending) {
                        this.tapBlocked = true;
                        this.spinnerActive = true;
                        if (this.tapTime != 0L && System.currentTimeMillis() - this.tapTime >= 10000L) {
                            this.tapTime = System.currentTimeMillis();
                            this.spinnerActive = false;
                            this.tapPending = false;
                            this.tapBlocked = false;
                        }
                    } else if (this.commandsReady && this.commandPending && !this.tapPending) {
                        this.tapBlocked = true;
                        if (this.tapTime != 0L && System.currentTimeMillis() - this.tapTime >= 1000L) {
                            this.tapTime = System.currentTimeMillis();
                            this.commandPending = false;
                            this.tapBlocked = false;
                        }
                    }

                    // display-duration ran out with no action taken. timeout-notify URLs are
                    // queued, and finishDisplay runs an end ad's exit action if there is one and
                    // ends the ad, once.
                    if (this.timeoutExpired && !this.actionDone && !this.timeoutNotified) {
                        Hashtable adv = this.advs[0];
                        if (adv.containsKey("timeout-notify")) {
                            String[] urls = (String[]) adv.get("timeout-notify");

                            for (int i = 0; i < urls.length; ++i) {
                                this.queueNotify(null, urls[i].trim(), false);
                            }

                            this.notifyPending = true;
                        }

                        this.finishDisplay();
                        this.timeoutNotified = true;
                    }

                    // After the cancel command has been up for proceedSeconds the ad ends by
                    // itself; proceedTime 5 ends it 5000 ms after the cancel appeared.
                    if (this.cancelShown && this.proceedSeconds != -1 && this.proceedStart != 0L && System.currentTimeMillis() - this.proceedStart >= this.proceedSeconds * 1000) {
                        this.removeCommand(this.cancelCommand);
                        this.proceedStart = 0L;
                        this.adRequestTime = 0L;
                        this.cancelShown = false;
                        this.finishAd(false);
                    }
                }

                // finishAd on a start ad only sets adEnded; the return to the MIDlet happens here,
                // on the animation thread.
                if (Thread.currentThread() == this.animThread && adEnded && this.config.get("showAt").equals("start")) {
                    this.removeCommand(this.resumeCommand);
                    this.removeCommand(this.primaryCommand);
                    this.removeCommand(this.skipCommand);
                    this.removeCommand(this.cancelCommand);
                    // With staticAdPosition "2" the static ad follows, unless a server ad was
                    // shown and staticAdOnlyOnFailure is "true". The threads are nulled first so
                    // startThreads creates new ones, and this thread then exits.
                    if (this.config.get("staticAdPosition").equals("2") && (!this.serverAdShown || !this.config.get("staticAdOnlyOnFailure").equals("true"))) {
                        adEnded = false;
                        this.animThread = null;
                        this.netThread = null;
                        this.startThreads();
                        return;
                    }
                    ((Progress) midlet).adFinished();
                    ((Progress) midlet).resumeApp();
                    // Clearing adEnded lets a later start ad begin cleanly, and clearing running
                    // stops the network thread on its next pass.
                    adEnded = false;
                    this.running = false;
                    this.animThread = null;
                    this.netThread = null;
                    return;
                }

                // Mid ads tell the host through midAdFinished and stop both threads the same way.
                if (Thread.currentThread() == this.animThread && this.midRequested && this.config.get("showAt").equals("mid")) {
                    ((Progress) midlet).midAdFinished();
                    this.midRequested = false;
                    this.running = false;
                    this.animThread = null;
                    this.netThread = null;
                    return;
                }

                if (Thread.currentThread() == this.netThread) {
                    // Each URL still marked "false" is marked "true" before its request, so it is
                    // sent only once even if the request fails. The shared POST data and reply
                    // flag apply to every URL in the pass.
                    if (this.notifyPending) {
                        Enumeration targets = this.pendingNotifies.keys();

                        while (targets.hasMoreElements()) {
                            String key = (String) targets.nextElement();
                            if (this.pendingNotifies.containsKey(key) && this.pendingNotifies.get(key).equals("false")) {
                                this.pendingNotifies.put(key, "true");
                                String postData = this.pendingNotifyData;
                                boolean showResponse = this.pendingNotifyWantsReply;
                                String target = key.trim();
                                HttpConnection conn = null;
                                InputStream in = null;
                                OutputStream out = null;

                                try {
                                    conn = (HttpConnection) Connector.open(target, Connector.READ_WRITE);
                                    if (this.userAgent != null && this.userAgent.trim().length() != 0) {
                                        conn.setRequestProperty("User-Agent", this.userAgent);
                                    }

                                    // With data, the request becomes a form POST with a single
                                    // data field; otherwise it stays a plain GET.
                                    if (postData != null) {
                                        String body = "data=" + urlEncode(postData);
                                        conn.setRequestMethod("POST");
                                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                                        conn.setRequestProperty("Content-length", "" + body.getBytes().length);
                                        out = conn.openOutputStream();
                                        out.write(body.getBytes());
                                    }

                                    int code = conn.getResponseCode();
                                    // The body is read only when a reply was asked for and the
                                    // response is 200; other responses are discarded.
                                    if (showResponse && code == 200) {
                                        in = conn.openInputStream();
                                        int length = (int) conn.getLength();
                                        byte[] response;
                                        if (length < 0) {
                                            response = readToEnd(in);
                                        } else {
                                            response = new byte[length];

                                            for (int pos = 0; pos != response.length; pos += in.read(response, pos, response.length - pos)) {
                                            }
                                        }

                                        // For a ping, which has no POST data, a 200 reply counts
                                        // as success, so the action's repeating notify list
                                        // follows.
                                        if (postData == null) {
                                            this.sendActionNotify();
                                        }

                                        // An empty reply shows "Thank You", otherwise the reply
                                        // text itself. Dismissing the alert returns through
                                        // commandAction to backToAd.
                                        String msg = "Thank You";
                                        if (response.length != 0) {
                                            msg = new String(response);
                                        }

                                        this.infoAlert = new Alert("Info", msg, null, AlertType.INFO);
                                        this.infoAlert.setTimeout(Alert.FOREVER);
                                        this.infoAlert.setCommandListener(this);
                                        Display.getDisplay(this.midlet).setCurrent(this.infoAlert);
                                    }
                                } catch (Exception e) {
                                } finally {
                                    try {
                                        if (in != null) {
                                            in.close();
                                        }

                                        if (out != null) {
                                            out.close();
                                        }

                                        if (conn != null) {
                                            conn.close();
                                        }

                                        System.gc();
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        }

                        this.notifyPending = false;
                        this.pendingNotifyData = null;
                        this.pendingNotifyWantsReply = false;
                    }

                    if (this.staticPending) {
                        if (this.staticDemo) {
                            // Demo mode pauses 2 to 3 s before loading the template.
                            Thread.sleep(this.randomBetween(2000, 3000));
                        }

                        // config staticAdTemplate names the resource; otherwise it is
                        // staticAd_start.txt or staticAd_end.txt depending on showAt, and any
                        // other showAt leaves the name empty.
                        String ad = "";
                        if (this.showAt.equals("start")) {
                            if (this.config.containsKey("staticAdTemplate")) {
                                ad = this.config.get("staticAdTemplate").toString();
                            } else {
                                ad = "staticAd_start.txt";
                            }
                        } else if (this.showAt.equals("end")) {
                            if (this.config.containsKey("staticAdTemplate")) {
                                ad = this.config.get("staticAdTemplate").toString();
                            } else {
                                ad = "staticAd_end.txt";
                            }
                        }

                        InputStream template = this.getClass().getResourceAsStream(BundleManager.rewriteResource1("/" + ad));

                        try {
                            // available() is taken as the whole resource length. A missing
                            // resource gives a null stream, which lands in the catch.
                            int available = template.available();
                            byte[] bytes = new byte[available];

                            for (int pos = 0; pos != bytes.length; pos += template.read(bytes, pos, bytes.length - pos)) {
                            }

                            this.handleResponse(bytes);
                        } catch (Exception e) {
                            // Without a usable template, position "1" falls back to the server ad.
                            // Position "2" ends a start ad, or hands an end ad to the end-ad
                            // manager.
                            if (this.showAt.equals("start")) {
                                if (this.config.get("staticAdPosition").equals("1")) {
                                    this.initAd();
                                } else if (this.config.get("staticAdPosition").equals("2")) {
                                    this.finishAd(false);
                                }
                            } else if (this.config.get("staticAdPosition").equals("1")) {
                                this.initAd();
                            } else if (this.config.get("staticAdPosition").equals("2")) {
                                Display.getDisplay(midlet).setCurrent(null);
                                AdView.vservMidlet = this.midlet;
                                if (isEndInstanceRunning) {
                                    return;
                                }
                                isEndInstanceRunning = true;
                                AdView.configHashTable = new Hashtable();
                                AdView.configHashTable.put("staticAdOnlyOnFailure", "false");
                                AdView.configHashTable.put("zoneId", "YOUR_ZONE_ID");
                                AdView.configHashTable.put("viewMandatory", "true");
                                AdView.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                                AdView.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                                AdView.configHashTable.put("staticAdPosition", "0");
                                AdView.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                                AdView.configHashTable.put("showAds", "true");
                                new VservManager(AdView.vservMidlet, AdView.configHashTable).showAtEnd();
                                return;
                            }
                        }

                        // Reached after a successful load or a fallback; only the end-ad handoff
                        // returns before it, which also ends this thread.
                        this.staticPending = false;
                    }

                    if (this.initPending) {
                        // buildRequestUrl sets reloadPending, so the request follows later in this
                        // same pass.
                        this.buildRequestUrl();
                        this.initPending = false;
                    }

                    if (this.reloadPending) {
                        this.requestAd();
                        this.reloadPending = false;
                    }

                    if (this.imagePending) {
                        this.sendRenderNotifyOnce();
                        this.loadMedia(this.imageUrl, 1);
                        this.imagePending = false;
                    }

                    if (this.videoPending) {
                        this.sendRenderNotifyOnce();
                        // The static ad plays the bundled 3GPP video chosen by resolveImagePath
                        // instead of downloading one.
                        if (!this.staticAdStarted) {
                            this.loadMedia(this.videoUrl, 2);
                        } else {
                            InputStream video = this.getClass().getResourceAsStream(BundleManager.rewriteResource1(this.resolveImagePath(this.videoUrl)));
                            this.player = Manager.createPlayer(video, "video/3gpp");
                            this.renderPending = true;
                            this.player.addPlayerListener(this);
                            this.player.prefetch();
                            this.player.realize();
                            this.startVideo();
                        }

                        this.videoPending = false;
                    }

                    if (this.renderPending) {
                        this.sendRenderNotify();
                        this.renderPending = false;
                    }
                }

                this.frameStart = System.currentTimeMillis();
                // Once video starts the animation thread stops repainting, since the VideoControl
                // draws the screen.
                if (Thread.currentThread() == this.animThread && !this.videoStarted) {
                    this.repaint();
                    this.serviceRepaints();
                }

                this.frameEnd = System.currentTimeMillis();
                this.frameTime = this.frameEnd - this.frameStart;
                // A pass that took 30 ms sleeps 50 ms; one that took 80 ms or more only yields.
                if (this.frameTime < 80L) {
                    Thread.sleep(80L - this.frameTime);
                    continue;
                }
                Thread.yield();
            }
        } catch (Exception e) {
            this.finishAd(false);
        }
    }

    /**
     * With a zone id, returns the trimmed zone id followed by the digits from
     * computeSignatureDigits; without one, returns the IMEI as it is.
     */
    private String buildSignature(String imei, String zoneId) {
        if (zoneId != null && !zoneId.equals("")) {
            String digits = this.computeSignatureDigits(imei, zoneId);
            byte[] bytes = (zoneId.trim() + digits).getBytes();
            return new String(bytes);
        }

        return imei;
    }

    /**
     * Derives a single shift digit from the zone id and rewrites the IMEI through digitMap with
     * it. Digits of the upper-cased zone id stay as they are, and other characters become their
     * decimal character codes; the digit string is then summed repeatedly down to one digit. Zone
     * id "a1" gives "651", then 12, then a shift of 3.
     */
    private String computeSignatureDigits(String imei, String zoneId) {
        try {
            String digits = "";
            String upper = zoneId.toUpperCase();

            for (int i = 0; i < upper.length(); ++i) {
                String ch = "" + upper.charAt(i);

                try {
                    digits = digits + Integer.parseInt(ch);
                } catch (NumberFormatException e) {
                    char code = upper.charAt(i);
                    digits = digits + (int) code;
                }
            }

            String trimmed = digits.trim();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < trimmed.length(); ++i) {
                buffer.append(trimmed.charAt(i));
            }

            // reduce to a single digit by repeated digit sums
            int sum;
            for (; buffer.length() > 1; buffer = new StringBuffer("" + sum)) {
                sum = 0;
                for (int i = 0; i < buffer.length(); ++i) {
                    StringBuffer digit = new StringBuffer();
                    digit.append(buffer.charAt(i));
                    sum += Integer.parseInt(new String(digit));
                }
            }

            int shift = Integer.parseInt(new String(buffer));
            StringBuffer result = new StringBuffer();

            // Each IMEI character found at index j becomes j+shift, wrapped by subtracting the
            // table length: with shift 3, index 8 gives 11-10=1. Characters not in the table are
            // dropped, and any failure returns null.
            for (int i = 0; i < imei.length(); ++i) {
                for (int j = 0; j < digitMap.length; ++j) {
                    if (imei.charAt(i) == digitMap[j]) {
                        if (j + shift < digitMap.length) {
                            result.append(j + shift);
                        } else {
                            result.append(Math.abs(j + shift - digitMap.length));
                        }
                        break;
                    }
                }
            }

            return new String(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Both ends are inclusive, and the unsigned shift keeps the random value non-negative, so 2000
     * to 3000 yields one of 1001 values.
     */
    public int randomBetween(int from, int to) {
        return from + Math.abs(this.random.nextInt() >>> 1) % (to - from + 1);
    }

    /**
     * Starts the server ad: records the screen size, shows the loading screen, starts both threads
     * and builds the base request URL from the platform properties. Usually it then builds the
     * full URL directly. When the user agent contains the vendor name tested below, it first reads
     * the per-application settings store that decides carrierInfoEnabled and leaves the URL build
     * to the network thread through initPending.
     */
    private void initAd() {
        // lastWidth and lastHeight start equal to the screen size, so paint does not wrap the text
        // again on its first pass.
        this.lastWidth = screenWidth = this.getWidth();
        this.lastHeight = screenHeight = this.getHeight();
        this.resetState();
        Display.getDisplay(this.midlet).setCurrent(this);
        if (this.animThread == null) {
            this.animThread = new Thread(this);
            this.animThread.start();
        }

        if (this.netThread == null) {
            this.netThread = new Thread(this);
            this.netThread.start();
        }

        this.screenState = 4;

        try {
            String profiles = System.getProperty("microedition.profiles");
            String configuration = System.getProperty("microedition.configuration");
            String platform = System.getProperty("microedition.platform");
            if (platform != null) {
                // The user agent reads "platform Profile/profiles Configuration/configuration"
                // from the MIDP system properties; without a platform property it stays empty.
                this.userAgent = "" + platform + " Profile/" + profiles + " Configuration/" + configuration;
                if (this.userAgent.toLowerCase().indexOf("nokia") != -1) {
                    nokiaDevice = true;
                }
            }
        } catch (Exception e) {
        }

        this.baseUrl = "http://a.vserv.mobi/delivery/adapi.php?ua=" + urlEncode(this.userAgent) + "&sw=" + screenWidth + "&sh=" + screenHeight + "&vr=" + urlEncode("j0.1.17") + "&app=1";
        if (!nokiaDevice) {
            this.buildRequestUrl();
            return;
        }
        try {
            // RMS record store names hold at most 32 characters; "vssettings_" takes 11, so the
            // MIDlet name is cut to 21.
            int maxLength = 32 - "vssettings".length() - 1;
            int nameLength = this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Name")).toString().trim().length();
            String name;
            if (maxLength > 0 && nameLength > maxLength) {
                name = this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Name")).toString().trim().substring(0, maxLength);
            } else {
                name = this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Name")).toString().trim();
            }
            settingsName = "vssettings_" + name;

            this.openSettings();
            // A brand-new store (no records, next id 1) gets record 1 set to "0", so carrier info
            // starts off; later runs read that record.
            if (this.settingsStore.getNumRecords() == 0 && this.settingsStore.getNextRecordID() == 1) {
                this.addSetting("0");
                carrierInfoEnabled = false;
            } else {
                String setting = this.getSetting(1);
                if (setting.equals("1")) {
                    carrierInfoEnabled = true;
                } else {
                    carrierInfoEnabled = false;
                }
            }

            this.closeSettings();
            this.initPending = true;
        } catch (Exception e) {
        }

    }

    /**
     * Appends device, application and time parameters to baseUrl, each in its own try so a missing
     * property only drops that parameter; demo mode skips all of them. It then applies config
     * clearCache and cache and sets reloadPending, so the network thread calls requestAd.
     */
    private void buildRequestUrl() {
        Vector names;
        Enumeration keys;
        if (!this.staticDemo) {
            try {
                if (this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Name")) != null) {
                    this.baseUrl = this.baseUrl + "&mn=" + urlEncode(this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Name")));
                }
            } catch (Exception e) {
            }

            try {
                // vs3 reports whether video.encodings lists 3GPP; without that property nothing is
                // added.
                if (System.getProperty("video.encodings") != null) {
                    if (System.getProperty("video.encodings").indexOf("video/3gpp") != -1) {
                        this.baseUrl = this.baseUrl + "&vs3=1";
                    } else {
                        this.baseUrl = this.baseUrl + "&vs3=0";
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (this.midlet.getAppProperty(BundleManager.rewriteJadParam1("jadParam")) != null) {
                    // jadParam and vservParam from the application descriptor replace config
                    // entries of the same name.
                    this.config.put("jadParam", this.midlet.getAppProperty(BundleManager.rewriteJadParam1("jadParam")).toString().trim());
                }
            } catch (Exception e) {
            }

            try {
                if (this.midlet.getAppProperty(BundleManager.rewriteJadParam1("vservParam")) != null) {
                    this.config.put("vservParam", this.midlet.getAppProperty(BundleManager.rewriteJadParam1("vservParam")).toString().trim());
                }
            } catch (Exception e) {
            }

            try {
                if (this.config.containsKey("vservParam")) {
                    // These values are appended as ready-made query fragments, so they are
                    // expected in name=value form.
                    this.baseUrl = this.baseUrl + "&" + urlEncode(this.config.get("vservParam").toString().trim());
                }
            } catch (Exception e) {
            }

            try {
                if (this.config.containsKey("vservJarParam")) {
                    this.baseUrl = this.baseUrl + "&" + urlEncode(this.config.get("vservJarParam").toString().trim());
                }
            } catch (Exception e) {
            }

            try {
                if (this.config.containsKey("categoryId")) {
                    this.baseUrl = this.baseUrl + "&zc=" + urlEncode(this.config.get("categoryId").toString().trim());
                }
            } catch (Exception e) {
            }

            try {
                if (this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Certificate-1-1")) != null) {
                    // sg=1 when the MIDlet carries a signing certificate attribute.
                    this.baseUrl = this.baseUrl + "&sg=1";
                }
            } catch (Exception e) {
            }

            try {
                if (this.hasPointerEvents()) {
                    this.baseUrl = this.baseUrl + "&ts=1";
                }
            } catch (Exception e) {
            }

            try {
                if (System.getProperty("microedition.pim.version") != null) {
                    this.baseUrl = this.baseUrl + "&ps=1";
                }
            } catch (Exception e) {
            }

            try {
                if (System.getProperty("microedition.locale") != null) {
                    this.baseUrl = this.baseUrl + "&lc=" + urlEncode(System.getProperty("microedition.locale"));
                }
            } catch (Exception e) {
            }

            try {
                // While imei is null, the properties below are tried in order and the first whose
                // trimmed value has at least 8 characters is kept; later instances reuse it.
                if (imei == null) {
                    names = new Vector();
                    names.addElement("phone.imei");
                    names.addElement("com.nokia.IMEI");
                    names.addElement("com.nokia.mid.imei");
                    names.addElement("com.sonyericsson.imei");
                    names.addElement("IMEI");
                    names.addElement("com.motorola.IMEI");
                    names.addElement("com.samsung.imei");
                    names.addElement("com.siemens.imei");
                    names.addElement("com.lge.imei");
                    boolean found = false;
                    keys = names.elements();

                    while (keys.hasMoreElements()) {
                        imei = System.getProperty((String) keys.nextElement());
                        if (imei != null && imei.trim().length() >= 8) {
                            found = true;
                            // The IMEI is sent through buildSignature with the configured zone id,
                            // not as it is.
                            this.baseUrl = this.baseUrl + "&im=" + urlEncode(this.buildSignature(imei, this.config.get("zoneId").toString().trim()));
                            break;
                        }
                    }

                    if (!found) {
                        imei = null;
                    }
                } else {
                    this.baseUrl = this.baseUrl + "&im=" + urlEncode(this.buildSignature(imei, this.config.get("zoneId").toString().trim()));
                }
            } catch (Exception e) {
            }

            try {
                if (System.getProperty("wireless.messaging.sms.smsc") != null) {
                    this.baseUrl = this.baseUrl + "&smsc=" + urlEncode(System.getProperty("wireless.messaging.sms.smsc"));
                }
            } catch (Exception e) {
            }

            // Carrier and location codes go out only when carrierInfoEnabled is true, and only
            // initAd's settings-store path can make it true.
            if (carrierInfoEnabled) {
                int mccFound = 0;

                try {
                    if (mnc == null) {
                        names = new Vector();
                        names.addElement("com.nokia.mid.mnc");
                        names.addElement("MNC");
                        names.addElement("device.mnc");
                        names.addElement("system.mnc");
                        names.addElement("sim.mnc");
                        names.addElement("com.sonyericsson.net.mnc");
                        names.addElement("com.lge.net.mnc");
                        names.addElement("com.lge.net.hmnc");
                        names.addElement("com.nokia.mid.networkid");
                        boolean found = false;
                        keys = names.elements();

                        while (keys.hasMoreElements()) {
                            String name = (String) keys.nextElement();
                            mnc = System.getProperty(name);
                            if (mnc != null && mnc.trim().length() >= 0) {
                                if (name.equals("com.nokia.mid.mnc") && name.length() > 3) {
                                    // this property holds country code followed by network code
                                    this.baseUrl = this.baseUrl + "&nc=" + urlEncode(mnc.substring(3));
                                    this.baseUrl = this.baseUrl + "&cc=" + urlEncode(mnc.substring(0, 3));
                                    mcc = mnc.substring(0, 3);
                                    mnc = mnc.substring(3);
                                    found = true;
                                    // mccFound makes the separate country-code probe below skip
                                    // itself.
                                    mccFound = 1;
                                } else {
                                    found = true;
                                    this.baseUrl = this.baseUrl + "&nc=" + urlEncode(mnc.substring(3));
                                }

                                break;
                            }
                        }

                        if (!found) {
                            mnc = null;
                        }

                        if (mccFound == 0) {
                            mcc = null;
                        }
                    } else {
                        this.baseUrl = this.baseUrl + "&nc=" + urlEncode(mnc);
                    }
                } catch (Exception e) {
                }

                // The country-code probe runs only when the code was not already split out of the
                // network code.
                if (mccFound == 0) {
                    try {
                        if (mcc == null) {
                            names = new Vector();
                            names.addElement("com.nokia.mid.countrycode");
                            names.addElement("MCC");
                            names.addElement("device.mcc");
                            names.addElement("system.mcc");
                            names.addElement("sim.mcc");
                            names.addElement("com.sonyericsson.net.mcc");
                            names.addElement("com.lge.net.mcc");
                            names.addElement("com.lge.net.hmcc");
                            boolean found = false;
                            keys = names.elements();

                            while (keys.hasMoreElements()) {
                                mcc = System.getProperty((String) keys.nextElement());
                                if (mcc != null && mcc.trim().length() >= 0) {
                                    this.baseUrl = this.baseUrl + "&cc=" + urlEncode(mcc);
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                mcc = null;
                            }
                        } else {
                            this.baseUrl = this.baseUrl + "&cc=" + urlEncode(mcc);
                        }
                    } catch (Exception e) {
                    }
                }

                // The cell id and location area code also need config geoData "true".
                if (this.geoEnabled) {
                    try {
                        if (cellId == null) {
                            names = new Vector();
                            names.addElement("phone.cid");
                            names.addElement("CellID");
                            names.addElement("Cell-ID");
                            names.addElement("com.nokia.mid.cellid");
                            names.addElement("com.sonyericsson.net.cellid");
                            names.addElement("com.samsung.cellid");
                            names.addElement("com.siemens.cellid");
                            names.addElement("com.lge.net.cellid");
                            boolean found = false;
                            keys = names.elements();

                            while (keys.hasMoreElements()) {
                                cellId = System.getProperty((String) keys.nextElement());
                                if (cellId != null && cellId.trim().length() >= 0) {
                                    this.baseUrl = this.baseUrl + "&ce=" + urlEncode(cellId);
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                cellId = null;
                            }
                        } else {
                            this.baseUrl = this.baseUrl + "&ce=" + urlEncode(cellId);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if (lac == null) {
                            names = new Vector();
                            names.addElement("phone.lac");
                            names.addElement("com.nokia.mid.lac");
                            names.addElement("com.sonyericsson.net.lac");
                            names.addElement("LAC");
                            boolean found = false;
                            keys = names.elements();

                            while (keys.hasMoreElements()) {
                                lac = System.getProperty((String) keys.nextElement());
                                if (lac != null && lac.trim().length() >= 0) {
                                    this.baseUrl = this.baseUrl + "&lac=" + urlEncode(lac);
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                lac = null;
                            }
                        } else {
                            this.baseUrl = this.baseUrl + "&lac=" + urlEncode(lac);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            try {
                Date now = new Date();
                Calendar calendar = Calendar.getInstance();
                DateField dateField = new DateField("", 1);
                dateField.setDate(now);
                // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based, hence the +1) and
                // DAY_OF_MONTH; the date is sent as day/month/year with no padding.
                int year = calendar.get(1);
                int month = calendar.get(2) + 1;
                int day = calendar.get(5);
                this.dateText = String.valueOf(day) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
                if (this.dateText != null) {
                    this.baseUrl = this.baseUrl + "&pd=" + urlEncode(this.dateText);
                }

                calendar.setTime(now);
                // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, also unpadded, so
                // 09:05:07 is sent as 9:5:7.
                this.timeText = calendar.get(11) + ":" + calendar.get(12) + ":" + calendar.get(13);
                if (this.timeText != null) {
                    this.baseUrl = this.baseUrl + "&pt=" + urlEncode(this.timeText);
                }
            } catch (Exception e) {
            }

            try {
                // jadParam names another descriptor attribute, whose value is sent as userProfile.
                if (this.config.containsKey("jadParam") && this.midlet.getAppProperty(BundleManager.rewriteJadParam1(this.config.get("jadParam").toString())) != null) {
                    this.baseUrl = this.baseUrl + "&userProfile=" + urlEncode(this.midlet.getAppProperty(BundleManager.rewriteJadParam1(this.config.get("jadParam").toString())));
                }
            } catch (Exception e) {
            }

            try {
                if (this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Version")).toString() != null) {
                    this.baseUrl = this.baseUrl + "&av=" + urlEncode(this.midlet.getAppProperty(BundleManager.rewriteJadParam1("MIDlet-Version")).toString());
                }
            } catch (Exception e) {
            }
        }

        // clearCache also runs in demo mode. An empty value clears the whole static cache,
        // otherwise only the zones listed with '|' separators are removed.
        if (this.config.containsKey("clearCache")) {
            String zones = this.config.get("clearCache").toString().trim();
            if (zones.trim().length() == 0) {
                adCache.clear();
            } else {
                String[] list = split(zones, "|");

                for (int i = 0; i < list.length; ++i) {
                    if (adCache.containsKey(list[i])) {
                        adCache.remove(list[i]);
                    }
                }
            }
        }

        if (this.config.containsKey("cache")) {
            this.cacheZones = split(this.config.get("cache").toString(), "|");
        }

        // The request itself runs later, on the network thread, through requestAd.
        this.reloadPending = true;
    }


    /**
     * Splits on every occurrence of separator and trims each part. The text after the last
     * separator is always added, so "a | b|" gives "a", "b" and "", and text without the separator
     * gives one element.
     */
    private static String[] split(String text, String separator) {
        Vector parts = new Vector();

        for (int index = text.indexOf(separator); index >= 0; index = text.indexOf(separator)) {
            parts.addElement(text.substring(0, index));
            text = text.substring(index + separator.length());
        }

        parts.addElement(text);
        String[] result = new String[parts.size()];
        if (parts.size() > 0) {
            for (int i = 0; i < parts.size(); ++i) {
                result[i] = ((String) parts.elementAt(i)).trim();
            }
        }

        return result;
    }

    /**
     * Shows at most one alert until alertShown is cleared, so a form with several missing fields
     * reports only the first.
     */
    private void showAlert(String title, String message, AlertType type) {
        if (!this.alertShown) {
            this.alertShown = true;
            Alert alert = new Alert(title, message, null, type);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this.midlet).setCurrent(alert);
        }

    }

    /**
     * Draws the text centred with 1 to 4 trailing dots that change on each paint. Phases run 1, 2,
     * 3, 4, 0 and give 1, 2, 3, 4, 4 dots, since 0 and 4 both pass the first test. The x position
     * centres the text without its dots, so the dots do not shift it.
     */
    private void drawLoading(String text) {
        if (this.dotPhase < 4) {
            ++this.dotPhase;
        } else {
            this.dotPhase = 0;
        }

        screenGraphics.setColor(255, 255, 255);
        screenGraphics.setFont(this.loadingFont);
        if (this.dotPhase % 4 == 0) {
            screenGraphics.drawString(text + "....", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotPhase % 3 == 0) {
            screenGraphics.drawString(text + "...", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (this.dotPhase % 2 == 0) {
            screenGraphics.drawString(text + "..", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            screenGraphics.drawString(text + ".", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws the bracketed banner at the top centre and, while a tap is being handled, three
     * 10-pixel boxes 20 pixels apart, with the box at dotPhase filled grey. Each box waits 255 ms,
     * so one call holds the paint for about three quarters of a second.
     */
    private void drawSpinner() {
        screenGraphics.setFont(this.labelFont);
        screenGraphics.setColor(192, 192, 192);
        screenGraphics.fillRect(screenWidth / 2 - this.labelFont.stringWidth(this.adBannerText) / 2 - 2, 0, this.labelFont.stringWidth(this.adBannerText) + 4, this.labelFont.getHeight() + 2);
        screenGraphics.setColor(0);
        screenGraphics.drawString(this.adBannerText, screenWidth / 2 - this.labelFont.stringWidth(this.adBannerText) / 2, 1, Graphics.TOP | Graphics.LEFT);
        if (this.commandsReady) {
            int top = this.labelFont.getHeight() + 2;
            if (this.spinnerActive) {
                int y = top + 10 + 1;
                // The boxes start 25 pixels left of centre and sit at x, x+20 and x+40.
                int x = screenWidth / 2 - 25;
                screenGraphics.setColor(16777215);

                for (int i = 0; i < 3; ++i) {
                    try {
                        Thread.sleep(255L);
                    } catch (Exception e) {
                    }

                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(x, y, 10, 10);
                    screenGraphics.setColor(192, 192, 192);
                    screenGraphics.fillRect(x + 1, y + 1, 8, 8);
                    if (i == this.dotPhase) {
                        screenGraphics.setColor(192, 192, 192);
                    } else {
                        screenGraphics.setColor(16777215);
                    }

                    screenGraphics.fillRect(x + 2, y + 2, 6, 6);
                    x += 20;
                }

                ++this.dotPhase;
                if (this.dotPhase > 2) {
                    this.dotPhase = 0;
                }
            }
        }

    }

    /**
     * Paints the current screen state and checks the request timeout on every paint. Once
     * timeoutSeconds have passed since adRequestTime, an ad with viewMandatory "true" and no
     * handled template gets the blocking error; otherwise a cancel command is offered and the
     * proceed countdown starts. Drawing errors end the ad.
     */
    public void paint(Graphics graphics) {
        screenGraphics = graphics;

        try {
            if (!cancelShown && adRequestTime != 0L && System.currentTimeMillis() - this.adRequestTime > this.timeoutSeconds * 1000) {

                // First case: nothing viewed yet and viewMandatory not "false". Only "true" shows
                // the error; any other value falls through to the second check below.
                if (!this.mandatoryViewed && (!this.config.containsKey("viewMandatory") || !this.config.get("viewMandatory").equals("false"))) {
                    if (!this.mandatoryViewed && this.config.containsKey("viewMandatory") && this.config.get("viewMandatory").equals("true")) {
                        cancelShown = true;
                        adRequestTime = 0L;
                        showMandatoryError();
                    }
                } else {
                    // A template was already handled, or viewMandatory is "false": offer cancel.
                    cancelShown = true;
                    adRequestTime = 0L;
                    if (proceedSeconds != -1) {
                        proceedStart = System.currentTimeMillis();
                    }

                    if (pointerEnabled) {
                        cancelCommand = new Command(cancelLabel, Command.EXIT, 2);
                    } else {
                        cancelCommand = new Command(cancelLabel, Command.CANCEL, 2);
                    }

                    addCommand(cancelCommand);
                    setCommandListener(this);
                }
            }

            // Reached only when the first check left cancelShown false, for example an unviewed ad
            // whose viewMandatory is neither "true" nor "false"; here the proceed countdown always
            // starts.
            if (!cancelShown && adRequestTime != 0L && System.currentTimeMillis() - adRequestTime > timeoutSeconds * 1000) {
                cancelShown = true;
                adRequestTime = 0L;
                proceedStart = System.currentTimeMillis();

                cancelCommand = new Command(cancelLabel, Command.CANCEL, 2);
                addCommand(cancelCommand);
                setCommandListener(this);
            }

            switch (screenState) {
                case 1:
                    // The text is wrapped again only when both width and height changed since the
                    // last wrap.
                    if (screenWidth != this.lastWidth && screenHeight != this.lastHeight) {
                        this.lastWidth = screenWidth;
                        this.lastHeight = screenHeight;
                        this.textLines = this.wrapText(this.textBody);
                    }

                    graphics.setColor(this.backgroundColor);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.drawTextAd();
                    this.drawSpinner();
                    break;
                case 2:
                    if (!this.videoStarted) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        this.drawLoading(this.loadingText);
                        break;
                    }
                    // After end of media the video is hidden and a replay icon is drawn with its
                    // top-left corner at the screen centre.
                    if (this.videoDone) {
                        this.videoControl.setVisible(false);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);

                        try {
                            graphics.drawImage(Image.createImage(BundleManager.rewriteResource1("/replay-icon.png")), this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // While the video plays nothing is painted here; the VideoControl owns the
                    // screen.
                    return;
                case 3:
                    if (!this.imageReady) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        this.drawLoading(loadingText);
                        break;
                    }
                    graphics.setColor(this.imageBgColor);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.drawImageAd();
                    this.drawSpinner();
                    return;
                case 4:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    this.drawLoading(this.loadingText);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            this.finishAd(false);
        }

    }

    /**
     * Ends the current ad; redirect is true when the user left through a platform request. It
     * drops the zone's cached template so the next showing fetches it again, marks start and mid
     * ads as ended for the animation thread, and releases player, form and list. End ads may then
     * start the static ad; otherwise, and after any redirect, the screen is cleared and the end-ad
     * manager's showAtEnd runs, unless isEndInstanceRunning is already set.
     */
    private void finishAd(boolean redirect) {
        String cacheKey = "zoneId";
        if (adCache.containsKey(this.config.get(cacheKey).toString())) {
            adCache.remove(this.config.get(cacheKey).toString());
        }

        // For a start ad this flag is the only signal; the animation thread does the teardown and
        // the return to the MIDlet.
        if (!redirect && this.config.get("showAt").equals("start")) {
            adEnded = true;
        } else if (!redirect && this.config.get("showAt").toString().toLowerCase().equals("mid")) {
            this.midRequested = true;
        }

        try {
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }

            this.form = null;
            this.choiceList = null;
            System.gc();
        } catch (Exception e) {
        }

        // Start, mid and both ads stop here unless they leave through a redirect.
        if (!redirect && !this.config.get("showAt").equals("end")) {
            return;
        }

        // The static ad follows an end ad when staticAdPosition is "2" and either
        // staticAdOnlyOnFailure is "false" or no server ad was shown; if the static ad already
        // started, nothing restarts.
        if (this.showAt.equals("end") && this.config.get("staticAdPosition").equals("2") && !redirect && (this.config.get("staticAdOnlyOnFailure").equals("true") && !this.serverAdShown || this.config.get("staticAdOnlyOnFailure").equals("false"))) {
            if (!this.staticAdStarted) {
                this.startThreads();
            }
            return;
        }

        // Clearing the current displayable hides the ad before the end-ad manager takes over.
        Display.getDisplay(this.midlet).setCurrent(null);
        AdView.vservMidlet = this.midlet;
        if (isEndInstanceRunning) {
            return;
        }

        isEndInstanceRunning = true;
        AdView.configHashTable = new Hashtable();
        AdView.configHashTable.put("staticAdOnlyOnFailure", "false");
        AdView.configHashTable.put("zoneId", "YOUR_ZONE_ID");
        AdView.configHashTable.put("viewMandatory", "true");
        AdView.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        AdView.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        AdView.configHashTable.put("staticAdPosition", "0");
        AdView.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        AdView.configHashTable.put("showAds", "true");
        new VservManager(AdView.vservMidlet, AdView.configHashTable).showAtEnd();
    }

    private void sendSms(int index) {
        String text = this.actions[index].get("detail").toString();
        this.sendActionNotifyOnce();
        String number = this.actions[index].get("data").toString();
        String address = "sms://" + number;
        MessageConnection conn = null;

        try {
            conn = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) conn.newMessage("text");
            message.setPayloadText(text);
            conn.send(message);
            this.sendActionNotify();
        } catch (Exception e) {
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Opens url, or the action's data when url is null, with platformRequest after queuing both
     * notify lists. A true result means the MIDlet must exit before the request is served, so the
     * ad finishes as a redirect; a failure clears the tap debounce so the user can try again.
     */
    private void openUrl(int index, String url) {
        String target;
        if (url == null) {
            target = this.actions[index].get("data").toString();
        } else {
            target = url;
        }

        try {
            this.sendActionNotifyOnce();
            this.sendActionNotify();
            if (this.midlet.platformRequest("" + target)) {
                this.finishAd(true);
            }
        } catch (Exception e) {
            this.tapTime = 0L;
            this.spinnerActive = false;
            this.tapPending = false;
            this.commandPending = false;
            this.tapBlocked = false;
        }

    }

    /**
     * Adds url to the pending table unless demo mode is on or the url is already pending. Non-null
     * data and a true showResponse overwrite the shared values for the whole next flush; null or
     * false never clears them.
     */
    private void queueNotify(String data, String url, boolean showResponse) {
        if (!this.staticDemo && !"false".equals(this.pendingNotifies.get(url))) {
            if (data != null) {
                this.pendingNotifyData = data;
            }

            if (showResponse) {
                this.pendingNotifyWantsReply = showResponse;
            }

            this.pendingNotifies.put(url, "false");
        }

    }

    /**
     * Runs the action at index by its type, compared case-insensitively. "voice call" dials the
     * data number with a tel: request, "sms" sends a text, "ping" queues the data URL with its
     * reply shown, and "wap" opens the data URL. actionIndex is set first because the notify
     * helpers read it.
     */
    private void handleAction(int index) {
        this.actionIndex = index;
        String type = this.actions[index].get("type").toString();
        if (type.toLowerCase().equals("voice call".toLowerCase())) {
            try {
                this.sendActionNotifyOnce();
                this.sendActionNotify();
                // A true result from platformRequest finishes the ad as a redirect, as in openUrl.
                if (this.midlet.platformRequest("tel:" + this.actions[index].get("data").toString())) {
                    this.finishAd(true);
                }
            } catch (Exception e) {
            }
        } else {
            if (type.toLowerCase().equals("sms".toLowerCase())) {
                this.sendSms(index);
                return;
            }

            if (type.toLowerCase().equals("ping".toLowerCase())) {
                if (this.actions[index].containsKey("data")) {
                    String url = this.actions[index].get("data").toString().trim();
                    this.sendActionNotifyOnce();
                    // The ping's reply appears in an alert, and the network thread sends the
                    // action's repeating notify list only after a 200.
                    this.queueNotify(null, url, true);
                    this.notifyPending = true;
                    return;
                }
            } else if (type.toLowerCase().equals("wap".toLowerCase())) {
                this.openUrl(index, this.actions[index].get("data").toString());
            }
        }

    }

    /**
     * "exclusive" and "multiple" map to those types; anything else, including an empty value,
     * gives POPUP.
     */
    private void setChoiceType(String value) {
        if (value.toLowerCase().equals("exclusive".toLowerCase())) {
            this.choiceType = ChoiceGroup.EXCLUSIVE;
            return;
        }
        if (value.toLowerCase().equals("multiple".toLowerCase())) {
            this.choiceType = ChoiceGroup.MULTIPLE;
            return;
        }

        this.choiceType = ChoiceGroup.POPUP;
    }

    /**
     * "time" gives TIME and "date_time" gives DATE_TIME, compared case-insensitively; every other
     * value gives DATE.
     */
    private void setDateType(String value) {
        if (!value.toLowerCase().equals("Date")) {
            if (value.toLowerCase().equals("Time".toLowerCase())) {
                this.dateType = DateField.TIME;
                return;
            }
            if (value.toLowerCase().equals("Date_Time".toLowerCase())) {
                this.dateType = DateField.DATE_TIME;
                return;
            }
        }

        this.dateType = DateField.DATE;
    }

    /**
     * Maps the names to TextField constraints, compared case-insensitively; "any", an empty value
     * or an unknown name gives ANY.
     */
    private void setInputConstraints(String value) {
        if (!value.toLowerCase().equals("any".toLowerCase())) {
            if (value.toLowerCase().equals("email".toLowerCase())) {
                this.inputConstraints = TextField.EMAILADDR;
                return;
            }
            if (value.toLowerCase().equals("numeric".toLowerCase())) {
                this.inputConstraints = TextField.NUMERIC;
                return;
            }
            if (value.toLowerCase().equals("phonenumber".toLowerCase())) {
                this.inputConstraints = TextField.PHONENUMBER;
                return;
            }
            if (value.toLowerCase().equals("url".toLowerCase())) {
                this.inputConstraints = TextField.URL;
                return;
            }
            if (value.toLowerCase().equals("decimal".toLowerCase())) {
                this.inputConstraints = TextField.DECIMAL;
                return;
            }
            if (value.toLowerCase().equals("password".toLowerCase())) {
                this.inputConstraints = TextField.PASSWORD;
                return;
            }
        }

        this.inputConstraints = TextField.ANY;
    }

    /**
     * The static ad ignores value and sizes by screen width: under 240 small, 240 to 479 medium,
     * 480 and over large. Otherwise "small" and "large" pick those sizes and anything else gives
     * medium.
     */
    private void setFontSize(String value) {
        if (this.staticAdStarted) {
            if (screenWidth < 240) {
                this.fontSize = Font.SIZE_SMALL;
                return;
            }
            if (screenWidth < 240 || screenWidth >= 480) {
                if (screenWidth >= 480) {
                    this.fontSize = Font.SIZE_LARGE;
                    return;
                }
                this.fontSize = Font.SIZE_MEDIUM;
                return;
            }
        } else {
            if (value.toLowerCase().equals("small".toLowerCase())) {
                this.fontSize = Font.SIZE_SMALL;
                return;
            }
            if (!value.toLowerCase().equals("medium".toLowerCase()) && value.toLowerCase().equals("large".toLowerCase())) {
                this.fontSize = Font.SIZE_LARGE;
                return;
            }
        }

        this.fontSize = Font.SIZE_MEDIUM;
    }

    /**
     * "system" and "proportional" pick those faces; every other value, including an empty one,
     * gives MONOSPACE.
     */
    private void setFontFace(String value) {
        if (value.toLowerCase().equals("system".toLowerCase())) {
            this.fontFace = Font.FACE_SYSTEM;
            return;
        }
        if (!value.toLowerCase().equals("monospace".toLowerCase()) && value.toLowerCase().equals("proportional".toLowerCase())) {
            this.fontFace = Font.FACE_PROPORTIONAL;
            return;
        }

        this.fontFace = Font.FACE_MONOSPACE;
    }

    /**
     * A single name picks that style. A comma-separated list ORs its parts, so "bold,italic" gives
     * STYLE_BOLD | STYLE_ITALIC, and unknown parts add nothing. "plain" and an empty value give
     * STYLE_PLAIN.
     */
    private void setFontStyle(String value) {
        if (!value.toLowerCase().equals("plain".toLowerCase())) {
            if (value.toLowerCase().equals("bold".toLowerCase())) {
                this.fontStyle = Font.STYLE_BOLD;
                return;
            }
            if (value.toLowerCase().equals("italic".toLowerCase())) {
                this.fontStyle = Font.STYLE_ITALIC;
                return;
            }
            if (value.toLowerCase().equals("underlined".toLowerCase())) {
                this.fontStyle = Font.STYLE_UNDERLINED;
                return;
            }
            if (value.length() != 0) {
                String[] parts = split(value, ",");
                int combined = 0;

                for (int i = 0; i < parts.length; ++i) {
                    int style = 0;
                    if (parts[i].toLowerCase().equals("plain".toLowerCase())) {
                        style = Font.STYLE_PLAIN;
                    }

                    if (parts[i].toLowerCase().equals("bold".toLowerCase())) {
                        style = Font.STYLE_BOLD;
                    }

                    if (parts[i].toLowerCase().equals("italic".toLowerCase())) {
                        style = Font.STYLE_ITALIC;
                    }

                    if (parts[i].toLowerCase().equals("underlined".toLowerCase())) {
                        style = Font.STYLE_UNDERLINED;
                    }

                    if (i == 0) {
                        combined = style;
                    } else {
                        combined |= style;
                    }
                }

                this.fontStyle = combined;
                return;
            }
        }

        this.fontStyle = Font.STYLE_PLAIN;
    }

    /**
     * Runs item itemIndex of menu menuIndex: an action is performed and a render is shown. For
     * canvas renders the canvas becomes current and the primary and skip commands are removed
     * first, so the new render's commands replace them.
     */
    private void showMenuItem(int menuIndex, int itemIndex) {

        if (this.menus[menuIndex][itemIndex].containsKey("action")) {
            this.handleAction(((Integer) this.menus[menuIndex][itemIndex].get("action")).intValue());
        } else if (this.menus[menuIndex][itemIndex].containsKey("render")) {
            int render = ((Integer) this.menus[menuIndex][itemIndex].get("render")).intValue();
            if (!this.renders[render].get("type").equals("form")) {
                Display.getDisplay(this.midlet).setCurrent(this);
                this.removeCommand(this.primaryCommand);
                this.removeCommand(this.skipCommand);
            }

            this.showRender(render);
        }

    }

    /**
     * Setting both durations to -1 turns off the display timeout checks in drawTextAd and
     * drawImageAd.
     */
    private void resetDisplayTimers() {
        this.imageDisplaySeconds = -1;
        this.textDisplaySeconds = -1;
    }

    /**
     * Restarts all three display clocks and reloads both durations from advs[0]; without
     * display-duration nothing changes.
     */
    private void startDisplayTimers() {
        if (this.advs[0].containsKey("display-duration")) {
            this.displayStart = System.currentTimeMillis();
            ((Integer) this.advs[0].get("display-duration")).intValue();
            this.imageStart = System.currentTimeMillis();
            this.imageDisplaySeconds = ((Integer) this.advs[0].get("display-duration")).intValue();
            this.textStart = System.currentTimeMillis();
            this.textDisplaySeconds = ((Integer) this.advs[0].get("display-duration")).intValue();
        }

    }

    /**
     * Turns a tap into the primary command once commands are ready. On the image and text screens
     * only the drawn content or the bottom button counts, and other states accept a tap anywhere.
     * A hit calls handleCommand with the primary label, and tapPending, set only when taps are not
     * blocked, drives the spinner and the 10 s debounce.
     */
    protected void pointerPressed(int x, int y) {
        boolean hit = false;
        if (this.commandsReady) {
            if (screenState == 3 && this.image != null) {
                // The image's box is its top-left corner (textX, textY) plus its size, with the
                // edges included.
                if (x >= this.textX && y >= this.textY && x <= this.textX + this.image.getWidth() && y <= this.textY + this.image.getHeight() || x >= this.bottomX && y >= this.bottomY && x <= this.bottomX + this.bottomWidth && y <= this.bottomY + this.bottomHeight) {
                    hit = true;
                    if (!this.tapBlocked) {
                        this.tapPending = true;
                    }
                }
            } else if (screenState == 1 && this.textLines != null) {
                if (x >= this.textX && y >= this.textY && x <= this.textX + this.textWidth && y <= this.textY + this.textHeight || x >= this.bottomX && y >= this.bottomY && x <= this.bottomX + this.bottomWidth && y <= this.bottomY + this.bottomHeight) {
                    hit = true;
                    if (!this.tapBlocked) {
                        this.tapPending = true;
                    }
                }
            } else {
                hit = true;
                if (!this.tapBlocked) {
                    this.tapPending = true;
                }
            }
        }

        if (hit) {
            this.handleCommand((Hashtable[]) this.advs[0].get("key"), this.primaryCommand.getLabel());
        }

    }

    /**
     * For end ads whose key[1] names an action, runs that action and marks actionDone; then ends
     * the ad.
     */
    private void finishDisplay() {
        if (this.advs[0].containsKey("key")) {
            Hashtable[] keys = (Hashtable[]) this.advs[0].get("key");
            if (this.config.get("showAt").equals("end") && keys[1].containsKey("action")) {
                this.handleAction(((Integer) keys[1].get("action")).intValue());
                this.actionDone = true;
            }
        }
        this.finishAd(false);
    }

    /**
     * Returns to the open choice list if there is one; otherwise the ad ends.
     */
    private void backToAd() {
        if (this.choiceList != null) {
            Display.getDisplay(this.midlet).setCurrent(this.choiceList);
        } else {
            this.finishDisplay();
        }

    }

    /**
     * Dispatches a command label from a soft key, a tap or the canvas. Labels are matched
     * case-insensitively in this order: Resume, Replay (video only), the second-item label, the
     * first-item label, then key[0]'s label, which opens the menu as a List. If two labels are
     * equal only the first match runs.
     */
    private void handleCommand(Hashtable[] keys, String label) {
        int menuIndex;
        // Resume restarts the display timers and the paused video, and swaps the Resume command
        // back for the primary one.
        if (this.resumeCommand != null && label.toLowerCase().equals(this.resumeCommand.getLabel().toLowerCase())) {
            try {
                this.startDisplayTimers();
                if (this.player != null && this.player.getState() == Player.PREFETCHED) {
                    this.player.start();
                    this.removeCommand(this.resumeCommand);
                    this.addCommand(this.primaryCommand);
                }
            } catch (Exception e) {
                this.finishAd(false);
            }
        } else if (this.renders[this.renderIndex].get("type").equals("video") && label.toLowerCase().equals(this.replayLabel.toLowerCase())) {
            this.resumeVideo();
        } else if (label.toLowerCase().equals(this.secondaryActionLabel.toLowerCase())) {
            // The second item runs at once. If item 0 of that menu is an action, the display
            // timeout stops and the ad counts as acted on.
            menuIndex = ((Integer) keys[0].get("menu")).intValue();
            this.showMenuItem(menuIndex, 1);
            if (this.menus[menuIndex][0].containsKey("action")) {
                this.resetDisplayTimers();
                this.actionDone = true;
            }
        } else if (label.toLowerCase().equals(this.actionLabel.toLowerCase())) {
            // Ignored while an earlier tap is still blocked. Otherwise menuOpened makes later
            // buildCommands offer the menu or the second item, and tapTime starts the 10 s block.
            if (!this.tapBlocked) {
                this.menuOpened = true;
                this.dotPhase = 0;
                this.tapTime = System.currentTimeMillis();
                menuIndex = ((Integer) keys[0].get("menu")).intValue();
                this.showMenuItem(menuIndex, 0);
                if (this.menus[menuIndex][0].containsKey("action")) {
                    this.resetDisplayTimers();
                    this.actionDone = true;
                }
            }
        } else if (keys[0].containsKey("label") && label.toLowerCase().equals(keys[0].get("label").toString().toLowerCase())) {
            try {
                if (!keys[0].containsKey("menu")) {
                    return;
                }

                menuIndex = ((Integer) keys[0].get("menu")).intValue();
                int current = this.renderIndex;
                if (this.renders[current].get("type").equals("video")) {
                    try {
                        if (this.player != null && this.player.getState() == Player.STARTED) {
                            this.player.stop();
                        }
                    } catch (Exception e) {
                        this.finishAd(false);
                    }
                }

                // A non-video render with a single-item menu has nothing to list, so the command
                // does nothing; a video was paused just above.
                if (!this.renders[current].get("type").equals("video") && this.menus[menuIndex].length == 1) {
                    return;
                }

                this.choiceList = null;
                // Type 3 is List.IMPLICIT, so choosing a row fires the select command set below.
                this.choiceList = new List("Select Action", 3);
                this.listIndexMap = null;
                if (this.renders[this.renderIndex].get("type").equals("video")) {
                    // Rows: one per action item, one per render item other than the current
                    // render, and for video an extra Replay row mapped to -1. Items [action,
                    // render 2, render 1] while render 1 plays as video give rows action, render
                    // 2, Replay, mapped 0, 1, -1.
                    this.listIndexMap = new int[this.menus[menuIndex].length + 1];
                } else {
                    this.listIndexMap = new int[this.menus[menuIndex].length];
                }

                int count = 0;

                for (int i = 0; i < this.menus[menuIndex].length; ++i) {
                    int target;
                    if (this.menus[menuIndex][i].containsKey("action")) {
                        target = ((Integer) this.menus[menuIndex][i].get("action")).intValue();
                        this.listIndexMap[count] = i;
                        this.choiceList.append(this.actions[target].get("label").toString(), null);
                        ++count;
                    } else if (this.menus[menuIndex][i].containsKey("render")) {
                        target = ((Integer) this.menus[menuIndex][i].get("render")).intValue();
                        if (this.renderIndex != target) {
                            this.listIndexMap[count] = i;
                            this.choiceList.append(this.renders[target].get("label").toString(), null);
                            ++count;
                        }
                    }
                }

                if (this.renders[this.renderIndex].get("type").equals("video")) {
                    this.listIndexMap[count] = -1;
                    if (this.renders[this.renderIndex].containsKey("replay")) {
                        this.choiceList.append(this.renders[this.renderIndex].get("replay").toString(), null);
                    } else {
                        this.choiceList.append("Replay", null);
                    }
                }

                if (keys[0].containsKey("style")) {
                    int styleIndex = ((Integer) keys[0].get("style")).intValue();
                    if (this.styles[styleIndex].containsKey("font-face")) {
                        this.setFontFace((String) this.styles[styleIndex].get("font-face"));
                    } else {
                        this.setFontFace("");
                    }

                    if (this.styles[styleIndex].containsKey("font-style")) {
                        this.setFontStyle((String) this.styles[styleIndex].get("font-style"));
                    } else {
                        this.setFontStyle("");
                    }

                    if (this.styles[styleIndex].containsKey("font-size")) {
                        this.setFontSize((String) this.styles[styleIndex].get("font-size"));
                    } else {
                        this.setFontSize("");
                    }

                    Font listFont = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);

                    for (int i = 0; i < this.choiceList.size(); ++i) {
                        this.choiceList.setFont(i, listFont);
                    }
                }

                // advs[0]'s cancel and select texts replace the list's command labels for the rest
                // of the ad.
                if (this.advs[0].containsKey("cancel")) {
                    this.listCancelLabel = this.advs[0].get("cancel").toString();
                }

                this.choiceList.addCommand(new Command(this.listCancelLabel, Command.BACK, 2));
                if (this.advs[0].containsKey("select")) {
                    this.selectLabel = this.advs[0].get("select").toString();
                }

                this.choiceList.setSelectCommand(new Command(this.selectLabel, Command.OK, 1));
                this.choiceList.setCommandListener(this);
                Display.getDisplay(this.midlet).setCurrent(this.choiceList);
            } catch (Exception e) {
                this.finishAd(false);
            }
        }

    }


    /**
     * Single listener for the canvas, the menu list, the form and every alert, told apart by the
     * displayable. Skip on the static ad is routed by showAds and staticAdPosition. Otherwise list
     * commands resume or select, canvas commands cancel, exit or go to handleCommand, form
     * commands submit or close, and alerts return to the ad or answer Retry, Exit and Help on the
     * connection error.
     */
    public void commandAction(Command command, Displayable displayable) {
        // exit / skip pressed on the static ad
        if (this.staticAdStarted && command == this.skipCommand) {
            this.staticAdStarted = false;
            this.removeCommand(this.resumeCommand);
            this.removeCommand(this.primaryCommand);
            this.removeCommand(this.skipCommand);
            this.removeCommand(this.cancelCommand);
            this.imageReady = false;
            this.image = null;
            String key = "staticAdPosition";
            // showAds "false" skips the server ad as well: start ads return straight to the MIDlet
            // and end ads pass to the end-ad manager.
            if (this.config.containsKey("showAds") && this.config.get("showAds").equals("false") && this.showAt.equals("start")) {
                try {
                    if (this.player != null && this.player.getState() != Player.CLOSED) {
                        this.player.stop();
                        this.player.deallocate();
                        this.player.close();
                        this.player = null;
                    }

                } catch (Exception e) {
                }

                ((Progress) this.midlet).adFinished();
                ((Progress) this.midlet).resumeApp();
            } else if (this.config.containsKey("showAds") && this.config.get("showAds").equals("false") && this.showAt.equals("end")) {
                Display.getDisplay(this.midlet).setCurrent(null);
                AdView.vservMidlet = this.midlet;
                if (isEndInstanceRunning) {
                    return;
                }

                isEndInstanceRunning = true;
                AdView.configHashTable = new Hashtable();
                AdView.configHashTable.put("staticAdOnlyOnFailure", "false");
                AdView.configHashTable.put("zoneId", "YOUR_ZONE_ID");
                AdView.configHashTable.put("viewMandatory", "true");
                AdView.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                AdView.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                AdView.configHashTable.put("staticAdPosition", "0");
                AdView.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                AdView.configHashTable.put("showAds", "true");
                new VservManager(AdView.vservMidlet, AdView.configHashTable).showAtEnd();
            } else if (this.config.get(key).equals("1")) {
                // Position "1" showed the static ad first, so the server ad starts now.
                this.initAd();
            } else if (this.config.get(key).equals("2")) {
                if (this.showAt.equals("start")) {
                    ((Progress) this.midlet).adFinished();
                    ((Progress) this.midlet).resumeApp();
                } else if (this.showAt.equals("end")) {
                    Display.getDisplay(this.midlet).setCurrent(null);
                    AdView.vservMidlet = this.midlet;
                    if (isEndInstanceRunning) {
                        return;
                    }

                    isEndInstanceRunning = true;
                    AdView.configHashTable = new Hashtable();
                    AdView.configHashTable.put("staticAdOnlyOnFailure", "false");
                    AdView.configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    AdView.configHashTable.put("viewMandatory", "true");
                    AdView.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    AdView.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    AdView.configHashTable.put("staticAdPosition", "0");
                    AdView.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    AdView.configHashTable.put("showAds", "true");
                    new VservManager(AdView.vservMidlet, AdView.configHashTable).showAtEnd();
                }
            }
        } else {
            // Any command starts the 1 s debounce unless a tap block is in force.
            if (!this.tapBlocked) {
                this.commandPending = true;
            }

            String label = command.getLabel();
            if (displayable.equals(this.choiceList)) {
                if (label.toLowerCase().equals(this.listCancelLabel.toLowerCase())) {
                    int current = this.renderIndex;
                    // Cancelling the list restarts the display timers and returns to the canvas; a
                    // video continues from where it was paused.
                    this.startDisplayTimers();
                    if (!this.renders[current].get("type").equals("video")) {
                        Display.getDisplay(this.midlet).setCurrent(this);
                        return;
                    }

                    try {
                        if (this.player == null) {
                            return;
                        }

                        if (this.player.getState() != Player.PREFETCHED) {
                            Display.getDisplay(this.midlet).setCurrent(this);
                            this.player.start();
                            return;
                        }

                        Display.getDisplay(this.midlet).setCurrent(this);
                        this.player.start();
                    } catch (Exception e) {
                        try {
                            Display.getDisplay(this.midlet).setCurrent(this);
                            this.player.start();
                        } catch (Exception e1) {
                            this.finishAd(false);
                        }
                    }
                } else if (label.toLowerCase().equals(this.selectLabel.toLowerCase())) {
                    this.resetDisplayTimers();
                    Hashtable[] keys = (Hashtable[]) this.advs[0].get("key");
                    // The list row is mapped back to a menu item; -1 is the Replay row.
                    int item = this.listIndexMap[this.choiceList.getSelectedIndex()];
                    if (item == -1) {
                        this.resumeVideo();
                        return;
                    }

                    int menuIndex = ((Integer) keys[0].get("menu")).intValue();
                    if (keys[0].containsKey("menu")) {
                        this.showMenuItem(menuIndex, item);
                    }
                }

            } else if (displayable instanceof Canvas) {
                // The timeout cancel ends the ad at once.
                if (this.cancelShown && label.toLowerCase().equals(this.cancelLabel.toLowerCase())) {
                    this.removeCommand(this.cancelCommand);
                    this.cancelShown = false;
                    this.adRequestTime = 0L;
                    this.finishAd(false);
                    return;
                }

                Hashtable[] keys = (Hashtable[]) this.advs[0].get("key");
                String exitText = "";
                if (!this.config.get("showAt").toString().toLowerCase().equals("start") && !this.config.get("showAt").toString().toLowerCase().equals("mid")) {
                    if (this.config.get("showAt").toString().toLowerCase().equals("end")) {
                        exitText = this.exitEndLabel;
                    }
                } else {
                    exitText = this.skipLabel;
                }

                // Any label other than the skip or exit text, or a key list without an exit entry,
                // goes to handleCommand.
                if (keys.length != 2 || !label.toLowerCase().equals(exitText.toLowerCase())) {
                    this.handleCommand(keys, label);
                    return;
                }

                if (keys.length == 2) {
                    this.finishDisplay();
                }
            } else if (displayable.equals(this.form)) {
                // Close returns through backToAd; labels other than Submit and Close are ignored.
                if (!label.toLowerCase().equals(this.submitLabel.toLowerCase())) {
                    if (label.toLowerCase().equals(this.closeLabel.toLowerCase())) {
                        this.backToAd();
                    }
                    return;
                }
                // The form's data value is the URL that receives the submission.
                String target = this.renders[this.renderIndex].get("data").toString().trim();
                Hashtable[] fields = (Hashtable[]) this.renders[this.renderIndex].get("form-elements");
                // The submission body is label:value for each item joined by '|', with ChoiceGroup
                // selections joined by ',', for example "Age:30|Size:S,M".
                String postData = "";

                for (int i = 0; i < this.form.size(); ++i) {
                    if (i != 0) {
                        postData = postData + "|";
                    }

                    // fields[i] is looked up by the form item's position, so the template must
                    // list its input elements before any submit or close entry.
                    Item item = this.form.get(i);
                    if (item instanceof TextField) {
                        TextField field = (TextField) item;
                        postData = postData + fields[i].get("label") + ":" + field.getString();
                        if (fields[i].containsKey("is-required") && fields[i].get("is-required").toString().toLowerCase().equals("true") && field.getString().length() == 0) {
                            if (fields[i].containsKey("error-message")) {
                                this.showAlert("Error", fields[i].get("error-message").toString(), AlertType.ERROR);
                            } else {
                                this.showAlert("Error", "Please Enter " + fields[i].get("label"), AlertType.ERROR);
                            }
                        }
                    } else if (item instanceof ChoiceGroup) {
                        postData = postData + fields[i].get("label") + ":";
                        boolean selected = false;
                        ChoiceGroup group = (ChoiceGroup) item;
                        boolean[] flags = new boolean[group.size()];
                        group.getSelectedFlags(flags);

                        for (int j = 0; j < flags.length; ++j) {
                            if (flags[j]) {
                                if (!selected) {
                                    selected = true;
                                    postData = postData + group.getString(j);
                                } else {
                                    postData = postData + "," + group.getString(j);
                                }
                            }
                        }

                        if (fields[i].containsKey("is-required") && fields[i].get("is-required").toString().toLowerCase().equals("true") && !selected) {
                            if (fields[i].containsKey("error-message")) {
                                this.showAlert("Error", fields[i].get("error-message").toString(), AlertType.ERROR);
                            } else {
                                this.showAlert("Error", "Please Enter " + fields[i].get("label"), AlertType.ERROR);
                            }
                        }
                    } else if (item instanceof DateField) {
                        DateField field = (DateField) item;
                        // Dates are sent in Date.toString form, or as "null" when no date is set.
                        postData = postData + fields[i].get("label") + ":" + field.getDate();
                        if (fields[i].containsKey("is-required") && fields[i].get("is-required").toString().toLowerCase().equals("true") && field.getDate() == null) {
                            if (fields[i].containsKey("error-message")) {
                                this.showAlert("Error", fields[i].get("error-message").toString(), AlertType.ERROR);
                            } else {
                                this.showAlert("Error", "Please Enter " + fields[i].get("label"), AlertType.ERROR);
                            }
                        }
                    }
                }

                // A validation alert stops the submission; demo mode shows a local thanks instead
                // of sending.
                if (!this.alertShown) {
                    if (this.staticDemo) {
                        this.infoAlert = new Alert("Info", "Thank You", null, AlertType.INFO);
                        this.infoAlert.setTimeout(Alert.FOREVER);
                        this.infoAlert.setCommandListener(this);
                        Display.getDisplay(this.midlet).setCurrent(this.infoAlert);
                    } else {
                        this.queueNotify(postData, target, true);
                        this.notifyPending = true;
                    }
                }

                // Cleared so the next submit can show an alert again.
                this.alertShown = false;
            } else {
                // Dismissing the reply or thanks alert returns to the list, or ends the ad.
                if (displayable.equals(this.infoAlert)) {
                    this.backToAd();
                    return;
                }

                if (displayable instanceof Alert && this.adFailed) {
                    if (label.toLowerCase().equals(this.exitLabel.toLowerCase())) {
                        Display.getDisplay(this.midlet).setCurrent(null);
                        AdView.vservMidlet = this.midlet;
                        if (isEndInstanceRunning) {
                            return;
                        }
                        isEndInstanceRunning = true;
                        AdView.configHashTable = new Hashtable();
                        AdView.configHashTable.put("staticAdOnlyOnFailure", "false");
                        AdView.configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        AdView.configHashTable.put("viewMandatory", "true");
                        AdView.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                        AdView.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                        AdView.configHashTable.put("staticAdPosition", "0");
                        AdView.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        AdView.configHashTable.put("showAds", "true");
                        new VservManager(AdView.vservMidlet, AdView.configHashTable).showAtEnd();
                    } else if (label.toLowerCase().equals(this.retryLabel.toLowerCase())) {
                        // Retry clears the failure and the timeout state, and the network thread
                        // runs requestAd again.
                        this.adFailed = false;
                        this.cancelShown = false;
                        this.adRequestTime = 0L;
                        this.removeCommand(this.cancelCommand);
                        Display.getDisplay(this.midlet).setCurrent(this);
                        this.reloadPending = true;
                    } else if (label.toLowerCase().equals(this.helpLabel.toLowerCase())) {
                        // Help opens the help URL through platformRequest; only when the MIDlet
                        // must exit for it does the end-ad manager start.
                        try {
                            if (!this.midlet.platformRequest("http://www.vserv.mobi/gprshelp.php")) {
                                return;
                            }

                            AdView.vservMidlet = this.midlet;
                            if (AdView.isEndInstanceRunning) {
                                return;
                            }

                            AdView.isEndInstanceRunning = true;
                            AdView.configHashTable = new Hashtable();
                            AdView.configHashTable.put("staticAdOnlyOnFailure", "false");
                            AdView.configHashTable.put("zoneId", "YOUR_ZONE_ID");
                            AdView.configHashTable.put("viewMandatory", "true");
                            AdView.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                            AdView.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                            AdView.configHashTable.put("staticAdPosition", "0");
                            AdView.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                            AdView.configHashTable.put("showAds", "true");
                            new VservManager(AdView.vservMidlet, AdView.configHashTable).showAtEnd();
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
    }


    /**
     * Saves the response headers whose names start with the prefix tested below, except the
     * context header, as "key:value" records. Records 1 to n are overwritten in header order, and
     * new records are added when there are more headers than records. Keys are read by index until
     * getHeaderFieldKey returns null; that null throws inside the inner try, and the loop
     * condition then stops.
     */
    private void storeHeaders(HttpConnection conn) {
        int index = 0;
        int stored = 0;
        String key = "";

        try {
            this.headerStore = BundleManager.rewriteOpenRecordStore1("X_VSERV_PARAMETERS", true);
            int existing = this.headerStore.getNumRecords();

            while (key != null) {
                key = conn.getHeaderFieldKey(index);
                try {
                    if ((key.startsWith("x-vserv-") || key.startsWith("X-VSERV-")) && !key.equals("X-VSERV-CONTEXT") && !key.equals("x-vserv-context")) {
                        String value = conn.getHeaderField(key);
                        String entry = key.trim() + ":" + value.trim();
                        byte[] bytes = entry.getBytes();
                        // setRecord relies on record ids 1 to existing all being present.
                        if (stored < existing) {
                            this.headerStore.setRecord(stored + 1, bytes, 0, bytes.length);
                        } else {
                            this.headerStore.addRecord(bytes, 0, bytes.length);
                        }

                        ++stored;
                    }
                } catch (Exception e) {
                }

                ++index;
            }

            this.headerStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Opens the header store and adds each record as a request header, split at its first ':' and
     * trimmed. HttpConnection accepts headers only before the request is sent, so fetchIntoCache
     * calls this right after opening the connection.
     */
    private void applyStoredHeaders(HttpConnection conn) {
        try {
            this.headerStore = BundleManager.rewriteOpenRecordStore1("X_VSERV_PARAMETERS", true);
            RecordEnumeration records = this.headerStore.enumerateRecords(null, null, false);
            if (records.numRecords() > 0) {
                for (int i = 0; i < records.numRecords(); ++i) {
                    String entry = new String(records.nextRecord());
                    String key = entry.substring(0, entry.indexOf(":"));
                    String value = entry.substring(entry.indexOf(":") + 1);

                    try {
                        conn.setRequestProperty(key.trim(), value.trim());
                    } catch (IOException e) {
                    }
                }
            }

            records.destroy();
            this.headerStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears menu, tap, video and timer state and releases the player, form and list before a new
     * server or static ad starts; imageStart and textStart are left unchanged.
     */
    private void resetState() {
        this.videoDone = false;
        this.videoControl = null;
        this.actionLabel = "";
        this.menuOpened = false;
        this.secondaryActionLabel = "";
        this.tapPending = false;
        this.tapBlocked = false;
        this.commandPending = false;
        this.tapTime = 0L;
        this.videoStarted = false;
        this.displayStart = 0L;

        try {
            if (this.player != null && this.player.getState() != Player.CLOSED) {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
                this.player = null;
            }

            this.form = null;
            this.choiceList = null;
            System.gc();
        } catch (Exception e) {
        }

    }

    /**
     * Opens the store named by settingsName, creating it if needed. A failure leaves settingsStore
     * as it was, and the other setting methods swallow the errors that follow.
     */
    private void openSettings() {
        try {
            this.settingsStore = BundleManager.rewriteOpenRecordStore1(settingsName, true);
        } catch (Exception e) {
        }

    }

    private void closeSettings() {
        try {
            this.settingsStore.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * Appends value as a new record; errors are ignored.
     */
    public void addSetting(String value) {
        byte[] bytes = value.getBytes();

        try {
            this.settingsStore.addRecord(bytes, 0, bytes.length);
        } catch (Exception e) {
        }

    }

    /**
     * Overwrites the record with id recordId; errors are ignored.
     */
    public void setSetting(String value, int recordId) {
        byte[] bytes = value.getBytes();

        try {
            this.settingsStore.setRecord(recordId, bytes, 0, bytes.length);
        } catch (Exception e) {
        }

    }

    /**
     * Reads one record into a 5-byte buffer, enlarged when the record is bigger, and returns its
     * text; any failure returns "".
     */
    public String getSetting(int recordId) {
        String value = "";

        try {
            byte[] bytes = new byte[5];

            for (int id = recordId; id < recordId + 1; ++id) {
                if (this.settingsStore.getRecordSize(id) > bytes.length) {
                    bytes = new byte[this.settingsStore.getRecordSize(id)];
                }

                int length = this.settingsStore.getRecord(id, bytes, 0);
                value = new String(bytes, 0, length);
            }
        } catch (Exception e) {
        }

        return value;
    }

    static {
        // The cache is static, so templates fetched by one instance, prefetched cache zones
        // included, are reused by later instances until finishAd or clearCache removes them.
        adCache = new Hashtable();
        adEnded = false;
        carrierInfoEnabled = false;
        AdView.settingsName = "";
    }
}

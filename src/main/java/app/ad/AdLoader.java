/*
 * Shows an advertisement on a MIDP device: fetches an ad template over HTTP or reads a bundled
 * one, parses it into numbered style, render, action, menu and slot tables, and presents text,
 * image, video or form renders. run() serves two threads: animThread repaints about every 80 ms
 * and watches timeouts and the ad's end, while netThread does work that UI code requests through
 * flags such as reloadPending and imagePending. The usual path runs constructor, showAd, initAd or
 * startThreads, buildRequestUrl, requestAd, handleResponse, showRender or handleAction, then
 * finishAd. Static fields such as adCache and adEnded are shared across instances.
 */
package app.ad;

import app.midlet2.VservManager;

import parser.AdNode;
import parser.AdNodeList;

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

/**
 * Runnable supplies the shared body of both worker threads. CommandListener receives commands from
 * this canvas and from every list, form and alert built here. PlayerListener reports the end of
 * video playback.
 */
public class AdLoader extends Canvas implements Runnable, CommandListener, PlayerListener{

    /**
     * Maps each queued notification URL to "false" while it waits and "true" once the network
     * thread has tried it. Entries are never removed, so queueNotify accepts a given URL only once
     * for the life of this instance.
     */
    private Hashtable pendingNotifies = new Hashtable <String,String> ();
    /**
     * Set after URLs are queued. The network thread then scans pendingNotifies and clears this
     * flag together with the two fields below.
     */
    private boolean notifyPending = false;
    /**
     * Form data posted with every URL sent in the next notification pass; null means a plain
     * request with no body.
     */
    private String pendingNotifyData;
    /**
     * When true, the next notification pass shows a 200 response body in an info alert.
     */
    private boolean pendingNotifyWantsReply;
    /**
     * Record store handle reused by storeHeaders and applyStoredHeaders; each of them opens it and
     * closes it around one use.
     */
    private RecordStore headerStore ;
    /**
     * Parsed template tables. Entries elsewhere point into them by index through Integer values
     * under keys such as "style", "render", "action" and "menu". Of advs, only element 0 is read.
     */
    private Hashtable styles[];
    private Hashtable renders[];
    private Hashtable actions[];
    /**
     * menus[m][i] is item i of menu m; each item holds either an "action" index or a "render"
     * index.
     */
    private Hashtable menus[][];
    private Hashtable advs[];

    private Font font;
    private Image image;  
	private String userAgent = "";
    private Player player = null;
    /**
     * Response bytes per zone id, shared by all instances. requestAd reads from it and finishAd
     * removes the zone that was shown, so extra zones cached ahead stay until they are used.
     */
    public static Hashtable adCache = new Hashtable <String, byte[]> (); 
	public MIDlet midlet;
	private Form form;
	private List choiceList;
	/**
	 * Replaced by the table passed to the constructor, which also fills in defaults;
	 * buildRequestUrl adds further entries.
	 */
	private Hashtable config = new Hashtable <String, Object> ();
	private Alert infoAlert;
	private Thread animThread;
	private Thread netThread;
	private Command primaryCommand;
	private Command skipCommand;
	private Command resumeCommand;
	private Command cancelCommand;
	private Font loadingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
	private Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Set at the start of every paint so the draw helpers can use the current Graphics without
	 * taking it as a parameter.
	 */
	private static Graphics screenGraphics;
	/**
	 * Animation counter shared by drawLoading, which cycles it through 0 to 4, and drawSpinner,
	 * which cycles it through 0 to 2. handleCommand resets it to 0 when the first menu item is
	 * chosen.
	 */
	private byte dotPhase;
	private int actionIndex;
	private int renderIndex = 0;
	/**
	 * Seconds a request may run, counted from adRequestTime, before paint offers Cancel or the
	 * mandatory error. Read from config "timeout".
	 */
	private int timeoutSeconds = 20;
	/**
	 * Seconds Cancel may stay on screen before run finishes the ad by itself; -1 turns this off.
	 * Read from config "proceedTime".
	 */
	private int proceedSeconds = -1;
    private int fontSize;
    private int fontFace;
    private int fontStyle;
    private int inputConstraints;
    private int dateType;
    private int choiceType;
    /**
     * Selects the paint branch: 1 is text, 2 is video, 3 is image and 4 is the loading screen.
     */
    private int screenState;
    private int imageBgColor;
    /**
     * Display limits in seconds for text and image renders; -1 means no limit, and
     * resetDisplayTimers sets both back to -1.
     */
    private int textDisplaySeconds = -1;
    private int imageDisplaySeconds = -1;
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
     * Time the current HTTP request started; 0 means no request is being timed. paint compares it
     * with timeoutSeconds.
     */
    private long adRequestTime = 0;
    /**
     * Time Cancel appeared, used with proceedSeconds; 0 means this timer is not running.
     */
    private long proceedStart = 0;
    private long displayStart;
    private long imageStart;
    private long textStart;
    private boolean cancelShown = false;
    private boolean reloadPending = false;
    private boolean imagePending = false;
    private boolean videoPending = false;
    private boolean actionDone = false;
    /**
     * Per-index flags that let the notify-once URLs of an action, render or slot be queued at most
     * once per parsed template. handleResponse allocates them.
     */
    private boolean actionNotified[];
	private boolean renderNotified[];
	private boolean advsNotified[];
	/**
	 * Set by finishAd for ads shown at start. The animation thread sees it, ends the ad and clears
	 * it again.
	 */
	public static boolean adEnded = false;
	/**
	 * Set by finishAd for mid ads. The animation thread then reports completion and stops.
	 */
	private boolean midRequested = false;
	/**
	 * Loop condition for both threads; clearing it ends both loops.
	 */
	private boolean running = false;
	private boolean timeoutNotified = false;
	private boolean videoEnded = false;
	/**
	 * Set by the draw helpers when the display limit has passed. The animation thread then sends
	 * the timeout-notify URLs and finishes the display.
	 */
	private boolean timeoutExpired = false;
	private boolean videoStarted = false;
	private boolean imageReady = false;
	private boolean alertShown = false;
	private boolean layoutPending;
	/**
	 * True while the mandatory-error alert is up. It routes that alert's commands in commandAction
	 * and stops requestAd after a failed fetch.
	 */
	private boolean adFailed = false;
    private boolean endMode;    
    private String showAt = "";
    private String cacheZones[];
    private String baseUrl = "";
    private String smsText = "";
    private String emptyText = "";
    private String videoUrl;
    private String imageUrl;
    private String videoParams = "";
    private String textBody;
    private String textLines[];
    private String loadingText = "Fetching Data";
    private String adLabel = "Advt";
    private String adBannerText = "";
    
    private String cancelLabel = "Cancel";
	private String retryLabel ="Retry";
	private String exitLabel = "Exit";
	private String helpLabel = "Help";
    private String skipLabel = "Skip Ad";
	private String exitEndLabel = "Exit";
	private String submitLabel = "Submit";
	private String closeLabel = "Close";
	private String selectLabel = "Select";
	private String listCancelLabel = "Cancel";
    private String resumeLabel = "Resume";
    private String replayLabel = "Replay";
    
    public static String vservContext;
    public static String imei;
    public static String cellId;
    public static String mnc;
    public static String mcc;
    public static String lac;
    
    private String dateText;
	private String timeText;
	private boolean spinnerActive;
	/**
	 * Hit box of the drawn ad, used by pointerPressed. For text it covers the block of lines; for
	 * images, textX and textY hold the image's top-left corner.
	 */
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;
	/**
	 * Touch and command debounce. A tap sets tapPending and a command sets commandPending; while
	 * tapBlocked is set, further taps do not count until the time windows in run have passed.
	 */
	private boolean tapPending;
	private boolean commandPending;
	private boolean tapBlocked;
	/**
	 * Screen size the current text lines were wrapped for; paint rewraps when the size changes.
	 */
	private int lastWidth;
	private int lastHeight;
	/**
	 * Start of the current debounce window; 0 means the windows in run never expire.
	 */
	private long tapTime;
	/**
	 * True once a response from the server, rather than a static template, has been handled. It
	 * decides whether a static ad still follows when staticAdOnlyOnFailure is "true".
	 */
	private boolean serverAdShown = false;
	/**
	 * Set after any template is handled. It lets paint offer Cancel instead of the mandatory error
	 * on later slow requests.
	 */
	private boolean mandatoryViewed = false;
	private VideoControl videoControl;
	private boolean videoDone = false;
	private boolean geoEnabled = false;
    private boolean pointerEnabled = false;
    /**
     * Lookup table for computeSignatureDigits: each device-id character is replaced by its
     * position in this table plus a shift.
     */
    private char digitMap[] = { '9', '5', '2', '4', '3', '8', '7', '6', '1', '0' };
    /**
     * Label of the first menu item when only-first keys are in use; handleCommand compares
     * incoming labels with it.
     */
    private String actionLabel = "";
    private boolean menuOpened = false;
    /**
     * Label of the second menu item, set once the menu has been opened.
     */
    private String secondaryActionLabel = "";
    /**
     * Primary command label drawn as a button under a text or image ad on touch screens; null
     * means no button. The four ints below are the button's rectangle, used for hit testing.
     */
    private String bottomLabel ;
	private int bottomX;
	private int bottomY;
	private int bottomWidth;
	private int bottomHeight;
	/**
	 * Set by startThreads so that the network thread loads the bundled static template.
	 */
	private boolean staticPending = false;
	/**
	 * True while a bundled static ad is shown. showRender then loads images and video from
	 * resources, and setFontSize scales fonts by screen width.
	 */
	private boolean staticAdStarted = false;
	/**
	 * Asks the network thread to queue the current render's notify URLs.
	 */
	private boolean renderPending = false;
	/**
	 * True once buildCommands has produced a primary command; pointer input and the spinner wait
	 * for it.
	 */
	private boolean commandsReady = false;
	private boolean imageMode = false;
	private boolean textMode = false;
	/**
	 * Demo mode from config "staticDemo": no query parameters or notifications are sent, and
	 * static templates load after a random wait of 2 to 3 seconds.
	 */
	private boolean staticDemo = false;
	private Random random;
	/**
	 * Set in initAd from the user-agent string. It selects the path that reads the settings store
	 * before the request URL is built.
	 */
	private boolean nokiaDevice;
	/**
	 * Shared flag that adds carrier parameters to the request, plus location parameters when
	 * geoData is on; initAd loads it from the settings store.
	 */
	public static boolean carrierInfoEnabled = false;
	/**
	 * Asks the network thread to build the request URL after initAd has read the settings store.
	 */
	private boolean initPending = false;
	/**
	 * Maps each row of choiceList to its item index in the open menu; -1 marks the replay row.
	 */
	private int listIndexMap[];
	private RecordStore settingsStore = null;
	/**
	 * Record store name for the settings, built in initAd from the MIDlet name.
	 */
	private static String settingsName = "";
	/**
	 * Configuration, MIDlet and guard flag for the single end-of-session manager started by
	 * finishAd, commandAction and run. isEndInstanceRunning keeps a second one from starting.
	 */
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	static boolean isEndInstanceRunning;
	
	private boolean fetchIntoCache (String url, String zoneId)
	{		
		String download = url.substring(0, url.indexOf("?")) + "?" + zoneId;
		String params = url.substring(url.indexOf("?") + 1);

		String requestUrl = download.trim();
		
		// A cached zone needs no request and leaves adRequestTime untouched.
		if (adCache.containsKey(zoneId)) return true;
		
		HttpConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		// Cleared so that the first attempt below stamps the start time paint uses for the
		// timeout.
		adRequestTime = 0;
		
		try
        {			
			// Each pass opens a new connection and posts the body again. A redirect replaces
			// requestUrl and loops; any other status leaves the loop with the connection still
			// open.
			while (true) {
				connection = (HttpConnection)Connector.open(requestUrl, Connector.READ_WRITE);
				
				// Stamped only once, so following redirects does not restart the timeout clock.
				if (adRequestTime == 0) adRequestTime = System.currentTimeMillis();
								
				// Replays the headers saved from an earlier response.
				applyStoredHeaders(connection);

				if (vservContext != null && vservContext.trim().length() != 0) {
					connection.setRequestProperty("X-VSERV-CONTEXT", vservContext);
				}

				if (userAgent != null && userAgent.trim().length() != 0) {
					connection.setRequestProperty("User-Agent", userAgent);
				}
				
				String data = "" + urlEncode(params);
				
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is taken from the same default-encoded bytes that are written below,
				// so the header and the body agree.
				connection.setRequestProperty("Content-length", "" + data.getBytes().length);
				os = connection.openOutputStream();
				os.write(data.getBytes());
				
				int responseCode = connection.getResponseCode();

				// Statuses 301, 302 and 307 are followed through the Location header, and the old
				// connection is closed first.
				if (responseCode == HttpConnection.HTTP_TEMP_REDIRECT || responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_MOVED_PERM) {
					requestUrl = connection.getHeaderField("location");
					connection.close();
				}
				else
					break;
			}
			
			// The finally block closes the connection on this early return as well.
			if (connection.getResponseCode() != 200) return false;
			// A completed request ends the timeout: Cancel is removed and the clock is stopped, so
			// paint stops counting.
			this.removeCommand(cancelCommand);
			adRequestTime = 0;
			this.cancelShown = false;
			
			// If the ad was ended in the meantime, for example by Cancel, the response is
			// discarded and nothing is cached.
			if (AdLoader.adEnded) return false;
			// Saved headers are sent with the next request through applyStoredHeaders.
			storeHeaders(connection);
			
			if (connection.getHeaderField("X-VSERV-CONTEXT") != null) {
				AdLoader.vservContext = connection.getHeaderField("X-VSERV-CONTEXT");
			}

			is = connection.openInputStream();
		
			byte adPackage[] = null;
			// getLength is -1 when the server sends no length, and readBody then reads to the end
			// of the stream. A length of 0 stores a one-byte array, which handleResponse trims to
			// nothing and treats as no ad.
			int len = (int)connection.getLength();
	        if (len != 0)
	        {
	            adPackage = readBody(is, len);
	        }
	        else
	        {
	        	adPackage = new byte[1];
	        }
	        adCache.put (zoneId, adPackage);

        }
        catch (Exception ioe)
        {
            return false;
        }
        finally
        {
            try
            {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
                if (connection != null)
                    connection.close();
                // Streams are closed before the connection. Errors while closing are ignored, so
                // they cannot turn a success into a failure.
                System.gc (); 
            }
            catch (Exception e) {}
        }
	    return true;
	}
	
	/**
	 * Reads exactly length bytes in chunks of up to 1024, or until the end of the stream when
	 * length is negative. Example: a length of 2500 reads 1024, 1024 and then 452 bytes. A stream
	 * that ends while bytes are still owed throws IOException; a length of 0 returns an empty
	 * array without reading.
	 */
	private static byte[] readBody(InputStream is, int length) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int remaining = length;
		while (remaining != 0)
		{
			// Each read asks for at most the bytes still owed, so it never reads past the
			// announced length.
			int n = is.read(buf, 0, (remaining < 0 || remaining > buf.length) ? buf.length : remaining);
			if (n == -1)
			{
				if (remaining > 0)
					throw new IOException("Unexpected end of stream");
				break;
			}
			out.write(buf, 0, n);
			if (remaining > 0)
				remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Shows a template. Blank input finishes the ad. Otherwise the template is parsed, the
	 * per-index notify flags are reset and the first slot's notifications are queued. The slot
	 * then either opens its render or runs its action and finishes.
	 */
	private void handleResponse(byte[] data)
	{
		if (new String (data).trim().length() == 0)
		{
			finishAd (false);
			return;
		}
		try {
			// Marks the ad as seen and writes "1" into record 1 of the settings store; initAd
			// reads that record on a later run to turn on carrierInfoEnabled. Store errors are
			// ignored.
			this.mandatoryViewed = true;
			openSettings();
			setSetting("1", 1);
			closeSettings();
		} catch (Exception e) {
		}
		// A static template shown first does not count as a server ad.
		if (!staticAdStarted)
			serverAdShown = true;
		
		parseAdTemplate (new String(data));
		
		// Fresh all-false flag arrays are made for each template, sized to its tables.
		if (this.actions != null && this.actions.length > 0)
		{
			this.actionNotified = new boolean[this.actions.length];
			for (int i = 0; i < this.actionNotified.length; i++)
				this.actionNotified[i] = false;
		}
		if (this.renders != null && this.renders.length > 0)
		{
			this.renderNotified = new boolean[this.renders.length];
			for (int i = 0; i < this.renderNotified.length; i++)
				this.renderNotified[i] = false;
		}
		if (this.advs != null && this.advs.length > 0)
		{
			this.advsNotified = new boolean[this.advs.length];
			for (int i = 0; i < this.advsNotified.length; i++)
				this.advsNotified[i] = false;
		}
		
		// Only the first slot drives the ad; its notify-once URLs are sent once per template.
		if (this.advs != null && this.advs[0].containsKey("notify-once") && !this.advsNotified[0])
		{
			this.sendNotifyOnce (this.advs[0]);
			this.advsNotified[0] = true;
		}
		if (this.advs != null && this.advs[0].containsKey("notify"))
		{
			this.sendNotify (this.advs[0]);
		}
				
		// A render takes precedence over an action. A slot with only an action runs it and ends
		// the ad straight away.
		if (this.advs[0].containsKey("render"))
		{
			this.showRender (((Integer)this.advs[0].get("render")).intValue());
		} else if (this.advs[0].containsKey("action"))
		{
			this.handleAction (((Integer)this.advs[0].get("action")).intValue());
			this.finishAd (false);
		}
			
	}
	
	/**
	 * Queues each URL of the table's "notify-once" list with no body and no reply, then wakes the
	 * network thread. Callers keep their own flags so that this runs once.
	 */
	private void sendNotifyOnce(Hashtable table)
	{
		String urls[] = (String[])table.get("notify-once");
		for (int i = 0; i < urls.length; i++)
			this.queueNotify (null, urls[i].trim(), false);
		this.notifyPending = true;
	}
	
	/**
	 * Same as sendNotifyOnce, but for the "notify" list. Because queueNotify skips URLs already
	 * queued, each URL is still requested only once per instance.
	 */
	private void sendNotify(Hashtable table)
	{
		String urls[] = (String[])table.get("notify");
		for (int i = 0; i < urls.length; i++)
			this.queueNotify (null, urls[i].trim(), false);
		this.notifyPending = true;
	}
	
	/**
	 * Acts on a command label from a soft key or a tap, comparing labels case-insensitively in
	 * this order: Resume after a pause, Replay on a video, the second menu item's label, the first
	 * menu item's label, and finally the slot key's own label, which opens a list of the menu's
	 * items. keys is the slot's key table, and keys[0] names the menu.
	 */
	private void handleCommand(Hashtable keys[], String label)
	{
		int menuIndex;
		// Resume appears only after hideNotify has paused a video. The timers restart, and a
		// PREFETCHED player (the state stop leaves it in) starts again with the primary command
		// put back.
		if (this.resumeCommand != null && label.toLowerCase().equals(this.resumeCommand.getLabel().toLowerCase()))
		{
			try {
				this.startDisplayTimers ();
	        	if (this.player != null && this.player.getState() == Player.PREFETCHED) {
	        		this.player.start();
	        		this.removeCommand (this.resumeCommand);
	        		this.addCommand (this.primaryCommand);
	        	}
	        	return;
			} catch (Exception e) {
				this.finishAd (false);
			}
			return;
		}
		// On a video render, the replay label plays the video again from the start.
		if (this.renders[this.renderIndex].get("type").equals("video") && label.toLowerCase().equals(this.replayLabel.toLowerCase()))
		{    		
    		this.resumeVideo();
    		return;
		}
 		// The second-item label exists only after the menu has been opened; it runs item 1.
 		if (label.toLowerCase().equals(this.secondaryActionLabel.toLowerCase()))
		{ 
			menuIndex = ((Integer)keys[0].get("menu")).intValue();	
			this.showMenuItem(menuIndex, 1);
			// Choosing an action cancels the display limit and sets actionDone, so run does not
			// send timeout notifications.
			if (this.menus[menuIndex][0].containsKey("action"))
			{
				this.resetDisplayTimers ();
				this.actionDone = true;
			}
			return;
			
		}else if(label.toLowerCase().equals(this.actionLabel.toLowerCase()))
		{
			// Ignored while taps are blocked, which keeps one tap from firing the first item
			// twice. tapTime starts the debounce window, and menuOpened switches buildCommands to
			// its later labels.
			if (!this.tapBlocked)
			{
				this.menuOpened = true;
				this.dotPhase = 0;
				this.tapTime = System.currentTimeMillis();
				menuIndex = ((Integer)keys[0].get("menu")).intValue();	
				this.showMenuItem(menuIndex, 0);
				if (this.menus[menuIndex][0].containsKey("action"))
				{
					this.resetDisplayTimers ();
					this.actionDone = true;
				}
				return;
			}
		} else if (keys[0].containsKey ("label") && label.toLowerCase().equals(keys[0].get ("label").toString().toLowerCase()))
		{ 
			int current;
			try {
				if (!keys[0].containsKey ("menu"))
					return;
				menuIndex = ((Integer)keys[0].get("menu")).intValue();
				current = this.renderIndex;
				// The video is paused before the list covers the canvas; the list's cancel command
				// starts it again.
				if (this.renders[current].get("type").equals("video"))
		    	{
					try {
						if (this.player != null && this.player.getState() == Player.STARTED) {
							this.player.stop();
		    			}
					} catch (Exception e) {
						this.finishAd (false);
					}
		    	}
				
				// A list is built only for a video or for a menu with more than one item. A
				// single-item menu on other renders does nothing here.
				if (this.renders[current].get("type").equals("video") || this.menus[menuIndex].length != 1)
				{
					this.choiceList = null;
					this.choiceList = new List("Select Action", List.IMPLICIT);
					this.listIndexMap = null;
					// A video gets one extra row for replay.
					if (this.renders[this.renderIndex].get("type").equals("video"))
						this.listIndexMap = new int[this.menus[menuIndex].length+1];
					else
						this.listIndexMap = new int[this.menus[menuIndex].length];
					
					int count = 0;
			    	// Every action item becomes a row, and so does every render item except the
			    	// one already shown. Example: menu [render 0, action 2, render 1] while render
			    	// 0 is shown gives two rows, mapped to items 1 and 2; unused map slots stay 0.
			    	for (int i = 0;i<this.menus[menuIndex].length;i++)
					{
						if (this.menus[menuIndex][i].containsKey("action"))
						{
							current = ((Integer)this.menus[menuIndex][i].get("action")).intValue();
							this.listIndexMap[count] = i;
			        		this.choiceList.append(this.actions[current].get("label").toString (), null);
		        			count++;
		        		} else if (this.menus[menuIndex][i].containsKey("render"))
			        	{
			        		current = ((Integer)this.menus[menuIndex][i].get("render")).intValue();
			        		if (this.renderIndex != current) {
			        			this.listIndexMap[count] = i;
			        			this.choiceList.append(this.renders[current].get("label").toString (), null);
			        			count++;
			        		}
							
			        	}
					}
					// commandAction reads this row's -1 mapping and calls resumeVideo. The row's
					// text comes from the render's "replay" value when present.
					if (this.renders[this.renderIndex].get("type").equals("video"))
			    	{
			    		// the extra entry replays the video
			    		this.listIndexMap[count] = -1;
			    		if (this.renders[this.renderIndex].containsKey ("replay"))
			    		this.choiceList.append(this.renders[this.renderIndex].get("replay").toString (), null);
			    		else
			    			this.choiceList.append("Replay", null);
			    	}
					// The key's style, when present, sets one font on every row.
					if (keys[0].containsKey ("style"))
			    	{
						current = ((Integer)keys[0].get ("style")).intValue();
						if (this.styles[current].containsKey("font-face"))
							this.setFontFace((String)this.styles[current].get("font-face"));
		        		else
		        			this.setFontFace("");
		        		
		        		if (this.styles[current].containsKey("font-style"))
			        		this.setFontStyle((String)this.styles[current].get("font-style"));
			        	else
	        				this.setFontStyle("");
			        		
		        		if (this.styles[current].containsKey("font-size"))
		        			this.setFontSize((String)this.styles[current].get("font-size"));
		        		else
	        				this.setFontSize("");
						Font listFont = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
						
						for (int i=0;i<this.choiceList.size();i++)
							this.choiceList.setFont(i, listFont);
			    	}
					// The slot can rename the list's cancel and select commands; commandAction
					// matches on these same label fields.
					if (this.advs[0].containsKey ("cancel"))
						this.listCancelLabel = this.advs[0].get ("cancel").toString();
					
					this.choiceList.addCommand (new Command(this.listCancelLabel, Command.BACK, 2));
					
					if (this.advs[0].containsKey ("select"))
						this.selectLabel = this.advs[0].get ("select").toString();

					this.choiceList.setSelectCommand (new Command(this.selectLabel, Command.OK, 1));
					this.choiceList.setCommandListener (this);
					Display.getDisplay (this.midlet).setCurrent (this.choiceList);
				}
			} catch (Exception e) {
				this.finishAd (false);
			}
		
			return;
		}
	}
	
	/**
	 * Used when a fetch fails or a request times out. For an ad at start with viewMandatory
	 * "true", it shows a modal error with Retry, Exit and Help and sets adFailed so that
	 * commandAction handles that alert. In every other case it finishes the ad. The constructor's
	 * defaults keep both config lookups non-null.
	 */
	private void showMandatoryError ()
	{
		String viewMandStr = "viewMandatory";
		String viewMandMsgStr = "viewMandatoryMessage";
		
		if (this.config.get("showAt").toString().equals("start") && this.config.get(viewMandStr).toString().toLowerCase().equals("true"))
		{
			String message = "Data connection unavailable";
			Alert alert ;
			
			// A configured message replaces the default text.
			if (this.config.containsKey(viewMandMsgStr))
				message = this.config.get(viewMandMsgStr).toString();
			
			alert = new Alert ("Error", message, null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			
			alert.addCommand (new Command(this.retryLabel, Command.OK, 1));
			alert.addCommand (new Command(this.exitLabel, Command.CANCEL, 2));
			alert.addCommand (new Command(this.helpLabel, Command.CANCEL, 3));
			alert.setCommandListener (this);
			Display.getDisplay (this.midlet).setCurrent (alert);
			
			this.adFailed = true;
		}
		else
			this.finishAd(false);
	}
    
	/**
	 * Parses the template through AdNode and copies each top-level list (style, render, action,
	 * menu, advs) into the table arrays in index order. Nested lists such as form elements, choice
	 * data, notification URLs and keys become arrays inside the entries. Each section has its own
	 * try, so a bad section calls finishAd but later sections are still parsed. The outer try
	 * covers a template that AdNode cannot read.
	 */
	private void parseAdTemplate(String content) 
    {
		try {
	    	AdNode templateNode = new AdNode(content);
			AdNodeList styleList = null, renderList = null, actionList = null, menuList = null, advList = null;
			
			// Keys other than the five section names are ignored.
			for (Enumeration keys = templateNode.keys(); keys.hasMoreElements();){
				String tag = (String)keys.nextElement();
				if (tag.equals ("style")){
					styleList = templateNode.getList ("style");
                    continue;
				} else if (tag.equals ("render")) {
					renderList = templateNode.getList ("render");
                    continue;
				} else if (tag.equals ("action")) {
					actionList = templateNode.getList ("action");
                    continue;
				} else if (tag.equals ("menu")) {
					menuList = templateNode.getList ("menu");
                    continue;
				} else if (tag.equals ("advs")) {
					advList = templateNode.getList ("advs");
                    continue;
				}
			}
			
			// -------- Style TLV ---------
			try{				
				if (styleList != null) {
					AdNode styleNode[] = new AdNode[styleList.size()];
					this.styles = new Hashtable[styleList.size()];
					for (int x = 0; x < styleList.size(); x++) {
						styleNode[x] = (AdNode)styleList.get(x);
						this.styles[x] = new Hashtable ();
						// A null node still gets an empty table, so later indices keep their
						// positions.
						if (styleNode[x] == null) continue;
						for (Enumeration keys = styleNode[x].keys(); keys.hasMoreElements();) {
							String tag = (String)keys.nextElement();
							this.styles[x].put(tag, styleNode[x].get (tag));
						}
					}
				}
			} catch (Exception e) {
				this.finishAd (false);
			}
			
			// ------------------- Render TLV -----------------
			try{
				if (renderList != null) {
					// These list holders live outside the render loop and are reset to null after
					// use, so one render's lists are not copied into the next.
					AdNodeList subFormNodeList = null;
					AdNodeList subNotifyOnceList = null;
					AdNodeList subNotifyList = null;
					AdNodeList subDataList = null;
					AdNode renderNode[] = new AdNode[renderList.size()];
					this.renders = new Hashtable[renderList.size()];
					for (int x=0;x<renderList.size(); x++) {
						renderNode[x] = (AdNode)renderList.get(x);
						this.renders[x] = new Hashtable ();
						if (renderNode[x] == null) continue;
						for (Enumeration keys = renderNode[x].keys(); keys.hasMoreElements();) { 
							String tag = (String)keys.nextElement();
							if (tag.equals("form-elements")) {	
								subFormNodeList = renderNode[x].getList("form-elements");
								continue;
							} else if (tag.equals("notify-once")) {	
								subNotifyOnceList = renderNode[x].getList("notify-once");
								continue;
							} else if (tag.equals("notify")) {	
								subNotifyList = renderNode[x].getList("notify");
								continue;
							}
							// Other values are stored as given; index values are later read back
							// as Integer.
							this.renders[x].put(tag, renderNode[x].get (tag));
						}
						String subNotifyOnce[];
						String subNotify[];
						
						// -------------- Form TLV ---------------------
						AdNode formNode[];
						Hashtable forms[];
						if (subFormNodeList != null) {
							formNode = new AdNode[subFormNodeList.size()];
							forms = new Hashtable[subFormNodeList.size()];
							for (int y=0;y<subFormNodeList.size();y++) {
								formNode[y] = (AdNode)subFormNodeList.get(y);
								forms[y] = new Hashtable();
								if (formNode[y] == null) continue;
								for (Enumeration fieldKeys = formNode[y].keys(); fieldKeys.hasMoreElements();) { 
									String fieldTag = (String)fieldKeys.nextElement();
									// element-data holds the choices of a ChoiceGroup and is
									// stored as a String array.
									if (fieldTag.equals("element-data")) {
										subDataList = formNode[y].getList("element-data");
										continue;
									}
									forms[y].put(fieldTag, formNode[y].get (fieldTag));
								}
								if (subDataList != null) {
									String data[];
									data = new String[subDataList.size()];
									for (int h=0;h<data.length;h++)
										data[h] = (String)subDataList.get(h);
									forms[y].put("element-data", data);
									// Reset so the next form element does not inherit these
									// choices.
									subDataList = null;
								}
							}
							// Stored as a Hashtable array. showRender builds the form from it, and
							// commandAction reads labels and validation rules from it by the same
							// index.
							this.renders[x].put("form-elements", forms);
							subFormNodeList = null;
						}
						if (subNotifyOnceList != null) {
							subNotifyOnce = new String[subNotifyOnceList.size()];
							for (int y=0;y<subNotifyOnce.length;y++) {
								subNotifyOnce[y] = (String)subNotifyOnceList.get(y);
							}
							this.renders[x].put("notify-once", subNotifyOnce);
							subNotifyOnceList = null;
						}
						if (subNotifyList != null) {
							subNotify = new String[subNotifyList.size()];
							for (int z=0;z<subNotify.length;z++) {
								subNotify[z] = (String)subNotifyList.get(z);
							}
							this.renders[x].put("notify", subNotify);
							subNotifyList = null;
						}
						// --------------- End Form TLV ---------------------
					}
				}
				
			} catch (Exception e) {
				this.finishAd (false);
			}
			// --------------- End Render TLV ---------------------
			
			// --------- Action TLV ----------
			try {
				if (actionList != null) {
					AdNode actionNode[] = new AdNode[actionList.size()];
					AdNodeList subNotifyOnceList = null;
					AdNodeList subNotifyList = null;
	            	String subNotifyOnce[];
	            	String subNotify[];
	            	this.actions = new Hashtable[actionList.size()];
	            	for (int x = 0; x < actionList.size(); x++) {
	            		actionNode[x] = (AdNode)actionList.get(x);
	            		this.actions[x] = new Hashtable ();
	            		if (actionNode[x] == null) continue;
						for (Enumeration keys = actionNode[x].keys(); keys.hasMoreElements();) { 
							String tag = (String)keys.nextElement();
							if (tag.equals("notify-once")) {	
								subNotifyOnceList = actionNode[x].getList("notify-once");
								continue;
							} else if (tag.equals("notify")) {	
								subNotifyList = actionNode[x].getList("notify");
								continue;
							}
							this.actions[x].put(tag, actionNode[x].get (tag));
						}
						if (subNotifyOnceList != null) {
							subNotifyOnce = new String[subNotifyOnceList.size()];
							for (int y=0;y<subNotifyOnce.length;y++)
								subNotifyOnce[y] = (String)subNotifyOnceList.get(y);
							this.actions[x].put("notify-once", subNotifyOnce);
							subNotifyOnceList = null;
						}
						if (subNotifyList != null) {
							subNotify = new String[subNotifyList.size()];
							for (int y=0;y<subNotify.length;y++)
								subNotify[y] = (String)subNotifyList.get(y);
							this.actions[x].put("notify", subNotify);
							subNotifyList = null;
						}
	            	}
				}
			} catch (Exception e) {
				this.finishAd (false);
			}
	    	// ------ End Action TLV -----------
	    	
	    	// --------- Menu TLV ----------
			try {
				if (menuList != null) {
					// Each menu is a list of item nodes; a null menu leaves its row of menus null.
					AdNodeList menuNode[] = new AdNodeList[menuList.size()];
        			AdNode itemNode[];
        			this.menus = new Hashtable[menuList.size()][];
        			for (int x=0;x<menuList.size();x++) {
        				menuNode[x] = (AdNodeList)menuList.get(x);
        				if (menuNode[x] == null) continue;
        				itemNode = new AdNode[menuNode[x].size()];
        				this.menus[x] = new Hashtable[menuNode[x].size()];
        				for (int y=0;y<menuNode[x].size();y++) {
        					itemNode[y] = (AdNode)menuNode[x].get(y);
        					this.menus[x][y] = new Hashtable (); 
        					for (Enumeration keys = itemNode[y].keys(); keys.hasMoreElements();) { 
        						String tag = (String)keys.nextElement();
        		                this.menus[x][y].put(tag, itemNode[y].get (tag));
        					}
        				}
        			}
				}
			} catch (Exception e) {
				this.finishAd (false);
			}
    	// ------ End Menu TLV -----------
				
	    	// -------- Slot TLV ---------------
			try {
				String notifyOnceArr[];
				String notifyArr[];

				AdNodeList subAdvNotifyOnceList = null;
				AdNodeList subAdvNotifyList = null;
				AdNodeList subKeyList = null;
				AdNodeList timeoutNotifyList = null;
				AdNode advNode[] = null;
				if (advList != null) {
					AdNode keyNode[];
					advNode = new AdNode[advList.size()];
					// The "key" list becomes a Hashtable array. keys[0] holds the primary label,
					// menu and only-first settings; keys[1] holds the skip or exit key with its
					// hide flag and action.
					this.advs = new Hashtable[advList.size()];
					for (int x=0;x<advList.size();x++) {
						advNode[x] = (AdNode)advList.get(x);
						this.advs[x] = new Hashtable();
						// Cleared for every slot so lists do not carry over from the previous
						// slot.
						subAdvNotifyOnceList = null;
						subAdvNotifyList = null;
						subKeyList = null;
						timeoutNotifyList = null;
						if (advNode[x] == null) continue;
						for (Enumeration keys = advNode[x].keys(); keys.hasMoreElements();) { 
							String tag = (String)keys.nextElement();
							if (tag.equals("key")) {	
								subKeyList = advNode[x].getList("key");
								continue;
							} else if (tag.equals("notify-once")) {	
								subAdvNotifyOnceList = advNode[x].getList("notify-once");
								continue;
							} else if (tag.equals("notify")) {	
								subAdvNotifyList = advNode[x].getList("notify");
								continue;
							}else if (tag.equals("timeout-notify")) {	
								timeoutNotifyList = advNode[x].getList("timeout-notify");
								continue;
							}
							this.advs[x].put(tag, advNode[x].get (tag));
						}
						// ----- KeyList ---------
						Hashtable keys[];
						if (subKeyList != null) {
							keyNode = new AdNode[subKeyList.size()];
							keys = new Hashtable[subKeyList.size()];
							for (int m=0; m<subKeyList.size(); m++) {
								keyNode[m] = (AdNode)subKeyList.get(m);
								keys[m] = new Hashtable();
								if (keyNode[m] == null) continue;
								for (Enumeration keyEntries = keyNode[m].keys(); keyEntries.hasMoreElements();) { 
									String entry = (String)keyEntries.nextElement();
	            					keys[m].put(entry, keyNode[m].get (entry));
								}
							}
							this.advs[x].put("key", keys);
							subKeyList = null;
						}
						if (subAdvNotifyOnceList != null) {
							notifyOnceArr = new String[subAdvNotifyOnceList.size()];
							
							for (int m=0;m<notifyOnceArr.length;m++)
							notifyOnceArr[m] = (String)subAdvNotifyOnceList.get(m);
							
							this.advs[x].put("notify-once", notifyOnceArr);
						}
						if (subAdvNotifyList != null) {
							notifyArr = new String[subAdvNotifyList.size()];
							
							for (int m=0;m<notifyArr.length;m++)
							notifyArr[m] = (String)subAdvNotifyList.get(m);
							
							this.advs[x].put("notify", notifyArr);
						}
						// timeout-notify URLs are queued by run when the display limit passes
						// without an action.
						if (timeoutNotifyList != null) {
							notifyArr = new String[timeoutNotifyList.size()];
							for (int m=0;m<notifyArr.length;m++)
								notifyArr[m] = (String)timeoutNotifyList.get(m);
							this.advs[x].put("timeout-notify", notifyArr);
						}
					}
				}
			} catch (Exception e) {
				this.finishAd (false);
			}
			// --------- End Slot TLV ---------
		} catch (Exception e) {
			this.finishAd(false);
		}  
    }
    
    /**
     * Queues the notify URLs of the action at actionIndex, which handleAction sets.
     */
    private void sendActionNotify()
    {
    	if (this.actions[this.actionIndex].containsKey ("notify"))
    	 	this.sendNotify (this.actions[this.actionIndex]);
    }
    
    /**
     * Queues the action's notify-once URLs the first time that action runs in this template.
     */
    private void sendActionNotifyOnce()
    {
    	if (this.actions[this.actionIndex].containsKey ("notify-once") && !this.actionNotified[this.actionIndex])
    	{
    	 	this.sendNotifyOnce (this.actions[this.actionIndex]);
    	 	this.actionNotified[this.actionIndex] = true;
    	}
    }
    
    /**
     * Queues the current render's notify URLs; run calls this when renderPending is set.
     */
    private void sendRenderNotify()
    {
    	if (this.renders[this.renderIndex].containsKey ("notify"))
    	 	this.sendNotify (this.renders[this.renderIndex]);
    }
    
    /**
     * Queues the current render's notify-once URLs on its first showing.
     */
    private void sendRenderNotifyOnce()
    {
    	if (this.renders[this.renderIndex].containsKey ("notify-once") && !this.renderNotified[this.renderIndex])
    	{
    	 	this.sendNotifyOnce (this.renders[this.renderIndex]);
    	 	this.renderNotified[this.renderIndex] = true;
    	}
    }
    
    /**
     * Draws the wrapped lines centred on screen, each over a highlight bar, and records the
     * block's hit box. Each line takes the font height plus a 5-pixel gap, and the block is
     * centred vertically. Example: 3 lines, font height 15, screen height 200: the block is 60
     * pixels high, so the lines start at y 70, 90 and 110, and textHeight becomes 15 + 20 + 20 =
     * 55.
     */
    private void drawTextAd()
    {
		// The limit only raises timeoutExpired; the animation thread acts on it. A textStart of 0
		// means the clock is not running.
		if (!this.timeoutExpired)
		{   
            if (this.textDisplaySeconds != -1 && this.textStart != 0 && System.currentTimeMillis () - this.textStart > this.textDisplaySeconds * 1000)
            	this.timeoutExpired = true;
		}
        screenGraphics.setFont(this.font);
		try{
			this.textX = 0;
			this.textY = 0;
			this.textWidth = 0;	
			this.textHeight = 0;
			for (int i = 0; i < this.textLines.length; ++i) {
				screenGraphics.setColor (this.highlightColor);
				screenGraphics.fillRect(this.screenWidth / 2 - this.font.stringWidth(this.textLines[i]) / 2, this.screenHeight / 2 - this.textLines.length * (this.font.getHeight() + 5) / 2 + i * (this.font.getHeight() + 5), this.font.stringWidth(this.textLines[i]), this.font.getHeight());
                // The hit box takes its left edge and its width from the first line only.
                if (i == 0)
                {
                    this.textX = this.screenWidth / 2 - this.font.stringWidth(this.textLines[i]) / 2;
                    this.textY = this.screenHeight / 2 - this.textLines.length * (this.font.getHeight() + 5) / 2 + i * (this.font.getHeight() + 5);
                   	this.textWidth = this.font.stringWidth(this.textLines[i]);
                    this.textHeight += this.font.getHeight();
                }
                else
                   	this.textHeight += this.font.getHeight() + 5;
				screenGraphics.setColor (this.foregroundColor);
				screenGraphics.drawString(this.textLines[i], this.screenWidth / 2 - this.font.stringWidth(this.textLines[i]) / 2, this.screenHeight / 2 - this.textLines.length * (this.font.getHeight() + 5) / 2 + i * (this.font.getHeight() + 5),  Graphics.TOP | Graphics.LEFT);
			}
			// On touch screens the primary command is drawn as a grey button 5 pixels below the
			// text, and its rectangle is kept for pointerPressed.
			if(this.bottomLabel != null)
			{
				
				// The button extends 2 pixels beyond the label on each side and is 2 pixels taller
				// than the font.
				this.bottomX = screenWidth / 2 - this.labelFont.stringWidth(this.bottomLabel) / 2 - 2;
				this.bottomY = this.textY + this.textHeight + 5;
				this.bottomWidth = this.labelFont.stringWidth(this.bottomLabel) + 4;
				this.bottomHeight = this.labelFont.getHeight() + 2;

				screenGraphics.setFont (this.labelFont);
				screenGraphics.setColor (192, 192, 192);
				screenGraphics.fillRect(this.bottomX, this.bottomY, this.bottomWidth, this.bottomHeight);
				screenGraphics.setColor (0x000000);
				screenGraphics.drawString(this.bottomLabel,this.screenWidth / 2 - this.labelFont.stringWidth(this.bottomLabel) / 2, this.textY + this.textHeight + 6, Graphics.TOP | Graphics.LEFT);

			}
		}catch (Exception e) {
			this.finishAd (false);
		}
    }
	
	/**
	 * Downloads an image (mediaType 1) or plays a video stream (mediaType 2) with GET, following
	 * 301, 302 and 307 redirects. An image is decoded and flagged for paint; a video gets a Player
	 * for the response's content type and starts at once. A non-200 status or an ended ad returns
	 * without changing the display, and exceptions finish the ad. Only a mediaType other than 3
	 * starts the request clock.
	 */
	private void loadMedia (String url, int mediaType)
    {
        HttpConnection connection = null;
        InputStream is = null;
        this.adRequestTime = 0;
        String requestUrl = url;
        try {
			while (true) {
				connection = (HttpConnection)Connector.open(requestUrl);	
				if (mediaType != 3 && this.adRequestTime == 0) this.adRequestTime = System.currentTimeMillis();

				if (userAgent != null && userAgent.trim().length() != 0) {
					connection.setRequestProperty("User-Agent", userAgent);
				}
				
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpConnection.HTTP_TEMP_REDIRECT || responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_MOVED_PERM) {
					requestUrl = connection.getHeaderField("location");
					connection.close();
				}
				else
					break;
			}
			
			if (connection.getResponseCode() != 200) return;
			// As in fetchIntoCache, a completed request removes Cancel and stops the timeout
			// clock.
			this.removeCommand(cancelCommand);
			adRequestTime = 0;
			this.cancelShown = false;
			
			if (AdLoader.adEnded) return;
            is = connection.openInputStream();
		
            if (mediaType == 1) {
                      
				// A missing length (-1) makes readBody read to the end of the stream.
				byte adPackage[] = readBody(is, (int)connection.getLength());
                this.image = Image.createImage(adPackage, 0, adPackage.length);
                // These flags make the next paint draw the image, build its commands on the first
                // frame and start its display clock.
                this.renderPending = true;
                this.imageReady = true;
                this.layoutPending = true;
                this.imageStart = System.currentTimeMillis ();
            } else if (mediaType == 2) {
            
                // The player reads straight from the HTTP stream, typed by the response's
                // Content-Type.
                this.player = Manager.createPlayer (is, connection.getType());
                
                this.renderPending = true;
                
                // The listener reports the end of media to playerUpdate.
                this.player.addPlayerListener (this);
                this.player.prefetch ();
                this.player.realize ();
                this.startVideo ();
            }
        }
        catch (Exception ioe)
        {
			this.finishAd (false);
        }
        finally
        {
            try
            {
                // The stream and connection are closed after the player is created; a failure
                // while closing finishes the ad.
                if (is != null)
                    is.close();
                if (connection != null)
                    connection.close();
                System.gc (); 
            }
            catch (Exception e) {  this.finishAd (false);  }
        }
    }

    
    /**
     * Draws the image centred, checks its display limit and stores the image's top-left corner in
     * textX and textY for hit testing. Example: a 200x100 image on a 240x320 screen is drawn at
     * (20, 110), and its button starts at y 215.
     */
    private void drawImageAd()
    {
		// The first frame after the image is ready builds the commands, which also decides whether
		// bottomLabel is drawn.
		if (this.layoutPending)
		{
			buildCommands();
			this.layoutPending = false;
		}
        if (this.image != null)
        {
            // The button sits 5 pixels below the image's bottom edge.
            if (this.bottomLabel != null)
            {
                this.bottomX = this.screenWidth / 2 - this.labelFont.stringWidth(this.bottomLabel) / 2 - 2;
                this.bottomY = this.screenHeight / 2 + this.image.getHeight() / 2 + 5;
                this.bottomWidth = this.labelFont.stringWidth(this.bottomLabel) + 4;
                this.bottomHeight = this.labelFont.getHeight() + 2;

                screenGraphics.setFont(this.labelFont);
                screenGraphics.setColor (192, 192, 192);
                screenGraphics.fillRect(this.bottomX, this.bottomY, this.bottomWidth, this.bottomHeight);
                screenGraphics.setColor (0x000000);
                screenGraphics.drawString(this.bottomLabel, this.screenWidth / 2 - this.labelFont.stringWidth(this.bottomLabel) / 2, this.screenHeight/2 + this.image.getHeight()/2 + 6, Graphics.TOP | Graphics.LEFT);
            }
            screenGraphics.drawImage(this.image, this.screenWidth / 2 - this.image.getWidth() / 2, this.screenHeight / 2 - this.image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            
            // Like the text limit, this only raises timeoutExpired for the animation thread.
            if (!this.timeoutExpired && this.imageDisplaySeconds != -1 && this.imageStart != 0 && System.currentTimeMillis () - this.imageStart > this.imageDisplaySeconds * 1000)
                this.timeoutExpired = true;
            
            this.textX = this.screenWidth / 2 - this.image.getWidth() / 2;
            this.textY = this.screenHeight / 2 - this.image.getHeight() / 2;
        }
    }
        
    /**
     * Puts the video on this canvas in full screen, starts playback and builds the commands
     * straight away. A player without a VideoControl throws here, which finishes the ad.
     * videoStarted stops the animation thread from repainting over the video.
     */
    private void startVideo () 
    {
        try {
        			
            this.videoControl = (VideoControl)this.player.getControl ("javax.microedition.media.control.VideoControl");

            if (this.videoControl == null) {
            	
				throw new Exception ("No VideoControl!!");
            }

			// Direct video draws on this canvas, so the canvas is made current before the player
			// starts.
			this.videoControl.initDisplayMode (VideoControl.USE_DIRECT_VIDEO, this);						
			this.videoControl.setDisplayFullScreen (true);
			this.videoControl.setVisible (true);
			screenGraphics.setColor (this.videoBgColor);
			screenGraphics.fillRect (0, 0, this.screenWidth, this.screenHeight);
			
			Display.getDisplay (this.midlet).setCurrent (this);
            
            this.player.start ();
			// Set and used at once, so the commands exist as soon as playback begins.
			this.layoutPending = true;
			
			if (this.layoutPending)
			{
				this.buildCommands();			
				this.layoutPending = false;
			}
            this.videoStarted = true;
        }
        catch (Exception e1)
        {
			this.finishAd (false);
        }
    }
    
    public void playerUpdate (Player source, String event, Object eventData)
    {
        // On end of media the video is hidden, and videoDone makes paint show the replay icon.
        // videoEnded tells resumeVideo that the player needs no stop or rewind. Other events are
        // ignored.
        if (event == PlayerListener.END_OF_MEDIA) {
            
            this.videoEnded = true;
            this.videoDone = true;
            this.screenState = 2;
			this.videoControl.setVisible (false);

			Display.getDisplay (this.midlet).setCurrent (this);
			this.repaint ();
			this.serviceRepaints ();
        }
	}
    
    private void resumeVideo ()
    {

		// Plays the video again from the start. A player that has not reached the end is stopped
		// and rewound to 0 when its media time is known (-1 means unknown). If that fails, the
		// player is deallocated and started once more; a second failure finishes the ad.
		try {
			this.videoDone = false;
			this.videoControl.setVisible(true);
			if(this.player != null)
			{
				// Full screen is set again only while a canvas is showing.
				if (Display.getDisplay (this.midlet).getCurrent () instanceof Canvas) {
					this.videoControl.setDisplayFullScreen (true);
					this.repaint();
					this.serviceRepaints();
				}
				if (this.videoEnded) 
					this.videoEnded = false;
				else
				{
					this.player.stop ();
					if (this.player.getMediaTime() != -1)
						this.player.setMediaTime(0);
				}
				this.player.prefetch ();
				this.player.realize ();
				Display.getDisplay (this.midlet).setCurrent (this);
				
				this.player.start ();
			}
		} catch (Exception e) {
			try {
				this.player.stop();
				this.player.deallocate();
				this.player.prefetch();
				this.player.realize();
				Display.getDisplay (this.midlet).setCurrent (this);
				this.player.start();
			} catch (Exception ee) {
				this.finishAd (false);
			}
		}
    }
    
    public AdLoader(MIDlet midlet, Hashtable params) {
    	// Stores the MIDlet and uses params itself as the configuration, so the defaults written
    	// here land in the caller's table. Reads optional settings, removes leftover commands and
    	// starts the ad through showAd. A non-numeric "timeout" or "proceedTime" throws in
    	// parseInt and finishes the ad.
    	try {
			if (this.endMode)
				return;
			this.midlet = midlet;
			this.config = params;
	    	if (this.hasPointerEvents())
	    	{
	    		this.pointerEnabled = true;
	    	}
	    	else
	    		this.pointerEnabled = false;
	    	
			// geoData "true" adds cell and area codes to the request, but only while carrier info
			// is on.
			if (this.config.containsKey("geoData") && this.config.get("geoData").toString().toLowerCase().trim().equals("true"))
				this.geoEnabled = true;
			// staticDemo also creates the Random used for the demo's load delay.
			if (this.config.containsKey("staticDemo") && this.config.get("staticDemo").toString().trim().equals("true"))
			{
				this.random = new Random();
				this.staticDemo = true;
			}
			// A missing showAt defaults to "both"; only "start", "mid" and "end" select behaviour
			// elsewhere.
			if (!this.config.containsKey("showAt"))
				this.config.put("showAt", "both");
	
			this.showAt = this.config.get("showAt").toString();
			
			// Banner text drawn at the top of the screen by drawSpinner, for example "[Advt]".
			this.adBannerText = "[" + this.adLabel + "]";
			
			if (this.config.get("showAt").toString().equals("end"))
				this.endMode = true;
			
			if (this.config.containsKey("timeout"))
				this.timeoutSeconds = Integer.parseInt(this.config.get("timeout").toString().trim());
	
			if (this.config.containsKey("proceedTime"))
				this.proceedSeconds = Integer.parseInt(this.config.get("proceedTime").toString().trim());
			
			// Defaults are stored as strings because the rest of the class compares them with
			// equals.
			if (!this.config.containsKey("viewMandatory"))
				this.config.put("viewMandatory", "false");
			
			if (!this.config.containsKey("staticAdOnlyOnFailure"))
				this.config.put("staticAdOnlyOnFailure", "false");
			
			if (!this.config.containsKey("staticAdPosition"))
				this.config.put("staticAdPosition", "0");
			
			if (!this.config.containsKey("staticAdPosition"))
				this.config.put("staticAdPosition", "0");
			
			// The command fields are null on a fresh instance, and the null-tolerant removeCommand
			// makes these calls have no effect then.
			if (this.resumeCommand != null)
				this.removeCommand(this.resumeCommand);
			if (this.primaryCommand != null)
				this.removeCommand(this.primaryCommand);
			if (this.skipCommand != null)
				this.removeCommand(this.skipCommand);
			if (this.cancelCommand != null)
				this.removeCommand(this.cancelCommand);
			
			
			this.animThread = null;
			this.netThread = null;
			// Both threads loop only while running is true, so it is set before showAd starts
			// them.
			this.running = true;
			this.showAd();
		} catch (Exception e) {
			finishAd(false);
		}

    }
    
    /**
     * Rebuilds the soft keys from the slot's key table. With only-first "false", keys[0] gives its
     * own label. With only-first "true", it gives the first menu item's label until the menu is
     * opened, then the list label, a replay label or the second item's label. A video with neither
     * setting gets Replay. keys[1], when there are exactly two keys and it is not hidden, adds
     * Skip or Exit. commandsReady becomes true only when a primary command exists.
     */
    private void buildCommands()
    {
		try {
			this.bottomLabel = null;
	    	Hashtable keys[] = (Hashtable[])this.advs[0].get("key");
	    	// All four commands are removed first, so a rebuild never leaves duplicates.
	    	this.removeCommand (this.resumeCommand);
	    	this.removeCommand (this.primaryCommand);
	    	this.removeCommand (this.skipCommand);
	    	this.removeCommand (this.cancelCommand);
	    	this.primaryCommand = null;
			Vector commands = new Vector();
			String label = "";
		
			// End ads use "label_end" when the key has one; anything else falls back to "label".
			if (this.config.get("showAt").equals("start"))
			{
				label = "label";
			}
			else if (this.config.get("showAt").equals("end"))
			{
				label = "label_end";
			}
			
			if (!keys[0].containsKey(label))
				label = "label";
			
			if (keys[0].containsKey("only-first") && keys[0].get("only-first").toString().equals("false") && keys[0].containsKey(label))
			{
				this.primaryCommand = new Command (keys[0].get(label).toString(), Command.OK, 1);
				commands.addElement (this.primaryCommand);
			}
			else if (keys[0].containsKey("only-first") && keys[0].get("only-first").toString().equals("true") && !this.menuOpened)
			{
				// The first item's label is also kept in actionLabel so handleCommand recognises
				// it.
				int menuIndex = ((Integer)keys[0].get("menu")).intValue();
				if (this.menus[menuIndex][0].containsKey("action"))
				{
					int target = ((Integer)this.menus[menuIndex][0].get("action")).intValue();
                    this.primaryCommand = new Command (this.actions[target].get("label").toString(), Command.OK, 1);
                    this.actionLabel = this.actions[target].get("label").toString();
				}
				else if (this.menus[menuIndex][0].containsKey("render"))
		    	{
					int target = ((Integer)this.menus[menuIndex][0].get("render")).intValue();
                    this.primaryCommand = new Command (this.renders[target].get("label").toString(), Command.OK, 1);
                    this.actionLabel = this.renders[target].get("label").toString();
		    	}
				commands.addElement (this.primaryCommand);
			}
			else if (keys[0].containsKey("only-first") && keys[0].get("only-first").toString().equals("true") && this.menuOpened && keys[0].containsKey(label))
			{
				int menuIndex = ((Integer)keys[0].get("menu")).intValue();
				// The list label is used when enough items remain to choose from: two or more for
				// a video (the list adds a replay row), more than two otherwise. Example: a
				// three-item menu on an image shows the list label; a two-item menu shows item 1's
				// label.
				if ((this.renders[this.renderIndex].get("type").equals("video") && this.menus[menuIndex].length >= 2) || this.menus[menuIndex].length > 2 )
		    	{
					this.primaryCommand = new Command (keys[0].get(label).toString(), Command.OK, 1);
					commands.addElement (this.primaryCommand);
		    	} 
				else if (this.renders[this.renderIndex].get("type").equals("video") && this.menus[menuIndex].length == 1)
				{
					if (this.renders[this.renderIndex].containsKey ("replay"))
						this.replayLabel = this.renders[this.renderIndex].get("replay").toString();
					this.primaryCommand = new Command (this.replayLabel, Command.OK, 1);
					commands.addElement (this.primaryCommand);
				} else if (this.menus[menuIndex].length >= 2)
		    	{
		    		// The second item's label is kept in secondaryActionLabel so that
		    		// handleCommand runs item 1 for it.
		    		if (this.menus[menuIndex][1].containsKey ("action"))
	        		{
	        			int target = ((Integer)this.menus[menuIndex][1].get("action")).intValue();
	        			this.primaryCommand = new Command (this.actions[target].get("label").toString(), Command.OK, 1);
            	        this.secondaryActionLabel = this.actions[target].get("label").toString();
	        		}
	        		else if (this.menus[menuIndex][1].containsKey ("render"))
	        		{
	        			int target = ((Integer)this.menus[menuIndex][1].get("render")).intValue();
	        			this.primaryCommand = new Command (this.renders[target].get("label").toString(), Command.OK, 1);
            	        this.secondaryActionLabel = this.renders[target].get("label").toString();
	        		}
	        		commands.addElement (this.primaryCommand);
		    	} 
			}  else 
			{
				if (this.renders[this.renderIndex].get("type").equals("video"))
				{
					if (this.renders[this.renderIndex].containsKey ("replay"))
						this.replayLabel = this.renders[this.renderIndex].get("replay").toString();
					
					this.primaryCommand = new Command (this.replayLabel, Command.OK, 1);
					commands.addElement (this.primaryCommand);
				}
			}
			// Skip for start and mid ads, Exit for end ads. Touch devices get an EXIT-type command
			// and others a CANCEL-type one.
			if(keys.length == 2)
			{
				label = "";
				if (this.config.get("showAt").toString().toLowerCase().equals("start") || this.config.get("showAt").toString().equals("mid"))
					label = this.skipLabel;
				else if (this.config.get("showAt").toString().toLowerCase().equals("end"))
					label = this.exitEndLabel;
				
				// hide "true" keeps the key off screen, though hideNotify may still add it later.
				if (!keys[1].containsKey("hide") || (keys[1].containsKey("hide") && !keys[1].get("hide").equals("true")) )
				{
					if (this.pointerEnabled)
					{
						this.skipCommand = new Command (label, Command.EXIT, 2);
					}
					else
					{
						this.skipCommand = new Command (label, Command.CANCEL, 2);
					}
					commands.addElement (this.skipCommand);					
				}
			}
			for (int i = 0; i < commands.size(); ++i)
			{
				// Command.equals is identity here, so this matches the exact objects made above.
				if (((Command)commands.elementAt(i)).equals(this.primaryCommand))
				{
					// on touch screens the main command is drawn as a button below the ad
					if (this.pointerEnabled && (this.imageMode || this.textMode))
						this.bottomLabel = this.primaryCommand.getLabel().trim();
					else
						this.addCommand (this.primaryCommand);
				}
				
				if (((Command)commands.elementAt(i)).equals(this.skipCommand))
					this.addCommand (this.skipCommand);
			}
			this.setCommandListener(this);
		} catch (Exception e) {
			this.finishAd(false);
		}
		
		// Outside the try, so commandsReady reflects whatever primary command was made before any
		// failure.
		if(this.primaryCommand != null )
			this.commandsReady = true;
    }
    
    /** MIDP lets a null command pass with no effect; the emulator's Displayable throws on it. */
    public void removeCommand(Command command)
    {
    	// Cleanup paths pass command fields that may still be null, for example before
    	// buildCommands first runs.
    	if (command != null)
    		super.removeCommand(command);
    }
    
    protected void hideNotify ()
    {
    	// Called when the canvas leaves the screen. If a canvas is current and all three display
    	// clocks are running, the display limit is cancelled. A hidden skip or exit key in a slot
    	// with display-duration is then shown, since the timed exit is now off. A playing video is
    	// paused and its primary command swapped for Resume, which handleCommand handles.
    	try {
			if (Display.getDisplay (this.midlet).getCurrent () instanceof Canvas)
			{
				// Any clock at 0 returns here, which also skips the video pause below.
				if (this.imageStart == 0 || this.textStart == 0 || this.displayStart == 0)
					return;
				
				this.resetDisplayTimers ();
				if (!this.advs[0].containsKey("key"))
				{
					return;
				}
				Hashtable keys[] = (Hashtable[])this.advs[0].get("key");
				
				if (keys.length != 2)
				{
					return;
				}
				Vector commands = new Vector();
				String label = "";
				if (this.config.get("showAt").toString().toLowerCase().equals("start") || this.config.get("showAt").toString().toLowerCase().equals("mid"))
					label = this.skipLabel;
				else if (this.config.get("showAt").toString().toLowerCase().equals("end"))
					label = this.exitEndLabel;
					
				int showExit = 0;
				if (this.advs != null && this.advs[0].containsKey ("display-duration") && keys[1].containsKey("hide") && keys[1].get("hide").toString().equals("true"))
					showExit = 1;
				
				if (showExit != 0)
				{
					if (this.pointerEnabled)
					{
						this.skipCommand = new Command (label, Command.EXIT, 2);
					}
					else
					{
						this.skipCommand = new Command (label, Command.CANCEL, 2);
					}
					commands.addElement (this.skipCommand);
							
					this.addCommand ((Command)commands.elementAt(0));
					this.setCommandListener(this);
				}
			}
			if (this.player != null && this.player.getState() == Player.STARTED ) {
				this.player.stop();
				this.removeCommand (this.primaryCommand);
				if (this.renders[this.renderIndex].containsKey("resume"))
					this.resumeLabel = this.renders[this.renderIndex].get("resume").toString();
				this.resumeCommand = new Command (this.resumeLabel, Command.OK, 1);
				this.addCommand (this.resumeCommand);
			}
		} catch (Exception e) {
			this.finishAd(false);
		}

    }
    
    private void startThreads ()
    {
    	// Starts a bundled static ad: loading screen, fresh state, and staticAdStarted set so
    	// renders load from resources. Both threads are started if absent, then staticPending is
    	// raised for the network thread.
    	this.screenState = 4;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
		this.resetState();
		this.staticAdStarted = true;
		Display.getDisplay (this.midlet).setCurrent (this);
		
		if(this.animThread == null)
		{
			this.animThread = new Thread (this);
			this.animThread.start();
		}
		
		if(this.netThread == null)
		{
			this.netThread = new Thread (this);
			this.netThread.start();
		}
        // Set last; the network thread picks it up on its next pass.
        this.staticPending = true;
    }
    
    public void showAd()
    {
    	// Chooses the first step. With staticAdPosition "1", a start or end ad shows the static ad
    	// first; any other case goes straight to the server request in initAd.
    	try {
    		String key = "";
            if (this.showAt.equals("start"))
            {
            	key = "staticAdPosition";
            }
            else if (this.showAt.equals("end"))
            {
            	key = "staticAdPosition";
            }
            if ((this.showAt.equals("start") && this.config.get(key).equals("1")) || (this.showAt.equals("end") && this.config.get(key).equals("1")))
            {
            	this.startThreads();
            }
            else
                this.initAd ();
		} catch (Exception e) {
			this.finishAd(false);
		}
    }
    
    // Picks the resource variant that best fits the screen from the supported sizes
    private String resolveImagePath (String path)
    {
    	// Reads "WxH|WxH" sizes from supportedScreens and orders them widest first, tallest first
    	// among equal widths. It takes the first size that fits the screen, or the last one when
    	// none fits or the screen reports 0. It then tries "/name_WxH.ext", the same with a
    	// capital X, and finally "/name.ext". Example: "352x288|240x320|176x208" on a 240x320
    	// screen yields "/ad_240x320.png" for "ad.png". Without supportedScreens the size is 0x0.
    	// path must contain a dot.
    	int requiredWidth = 0,requiredHeight = 0;
    	String baseName,extension;
    	String[] screens,parts;
    	int size[];
    	int widths[],heights[];
    	screenWidth = this.getWidth();
      	screenHeight = this.getHeight();
		
		if (this.config.containsKey ("supportedScreens"))
		{
			screens = split (this.config.get ("supportedScreens").toString(), "|");
			widths = new int[screens.length];
			heights = new int[screens.length];
			for (int i=0;i<screens.length;i++)
			{
				parts = split (screens[i].toLowerCase(),"x");
				widths[i] = Integer.parseInt (String.valueOf(parts[0]));
				heights[i] = Integer.parseInt (String.valueOf(parts[1]));
			}
			
			// Sorting Width to maxFirst
			for (int i=0;i<(screens.length)-1;i++)			
			{
				String screen = screens[i];
				int maxWidth = widths[i],width = widths[i],height = heights[i];

				int maxIndex = i;
				
				for (int j=i;j<screens.length-1;j++)
				{										
					if (widths[j+1] > maxWidth)
					{
						maxWidth = widths[j+1];
						maxIndex = j+1;
					}
				}
				screens[i] = screens[maxIndex];
				widths[i] = widths[maxIndex];
				heights[i] = heights[maxIndex];
				
				screens[maxIndex] = screen;
				widths[maxIndex] = width;
				heights[maxIndex] = height;
			}
			
			// Sorting the height to maxFirst among equal widths
			for (int i=0;i<screens.length-1;i++)			
			{
				String screen = screens[i];
				int maxHeight = heights[i],height = heights[i],width = widths[i];

				int maxIndex = i;
				
				for (int j=i;j<screens.length-1;j++)
				{										
					if (heights[j+1] > maxHeight && widths[j+1] == width)
					{
						maxHeight = heights[j+1];
						width = widths[j+1]; 
						maxIndex = j+1;
					}
				}
				screens[i] = screens[maxIndex];
				widths[i] = widths[maxIndex];
				heights[i] = heights[maxIndex];
				
				screens[maxIndex] = screen;
				widths[maxIndex] = width;
				heights[maxIndex] = height;
			}
			
			for(int i=0; i<screens.length;i++)
			{
				if((screenWidth >= widths[i]) && (screenHeight >= heights[i]))
				{
					requiredWidth = widths[i];
					requiredHeight = heights[i];
					break;
				}
			}
			// The fallback is the last, narrowest entry.
			if(requiredWidth == 0 || requiredHeight ==0 || screenWidth == 0 || screenHeight == 0)
			{
					requiredWidth = widths[screens.length-1];
					requiredHeight = heights[screens.length-1];
			}
		}

		size = new int[2];
		size[0] = requiredWidth;
		size[1] = requiredHeight;

		int reqW = size[0];
		int reqH = size[1];
		
		String[] pathParts = split (path, ".");
		String lastStr = pathParts[pathParts.length-1];
		String stem = "";
		
		// Everything before the last dot is the stem, so "a.b.png" keeps "a.b".
		for(int i=0; i<pathParts.length-1;i++)
		{
			stem += pathParts[i]+".";
		}
		stem = stem.substring (0, stem.length()-1);
		
		String[] nameParts = new String[2];
		nameParts[0] = stem;
		nameParts[1] = lastStr;
		
		baseName = nameParts[0];
		extension = nameParts[1];

		String resource = ("/" + baseName + "_" + reqW + "x" + reqH + "." + extension);
		// Names go through the bundle's rewrite helper before lookup, and the stream is only
		// tested for null.
		InputStream stream = this.getClass().getResourceAsStream(BundleManager.rewriteResource2(resource));
		if(stream == null)
		{
			resource = ("/" + baseName + "_" + reqW + "X" + reqH + "." + extension);
			InputStream upperXStream = this.getClass().getResourceAsStream(BundleManager.rewriteResource2(resource));
			if(upperXStream == null)
			{
				resource = ("/" + baseName + "." + extension);
			}
		}		
    	return resource;
    }
    
    private String[] wrapText(String text)
    {
        // Greedy word wrap to the screen width. A word ends at a space, which stays in the word,
        // or at the last character; '\n', '\r' and '*' are dropped. A word that would reach or
        // pass the width starts a new line. Example: width 100 with words "aa " (30), "bbb " (40)
        // and "cccc" (45): the first two fit (70), the third makes 115, so the result is ["aa bbb
        // ", "cccc"].
        int width = screenWidth;
        String result[] = null;
        byte line = 0;
        int lineWidth = 0;
        StringBuffer word = new StringBuffer();
        // Room for the text's total width in screen widths plus 5 lines; words beyond that are
        // dropped when the loop breaks.
        String lines[] = new String[font.stringWidth(text) / width + 5];
        try
        {
			for (int i = 0; i < text.length(); i++) {
	             if (text.charAt(i) != '\n' && text.charAt(i) != '\r' && text.charAt(i) != '*')
	             {
	                 char ch = text.charAt(i);
	                 word.append("" + ch);

	                 if (ch == ' ' || i == text.length() - 1) {
	                 	if (lineWidth + font.stringWidth(word.toString()) >= width)
	                    {
	                    	lineWidth = font.stringWidth(word.toString());
	                        ++line;
	                        
	                        if (line < lines.length)
	                        {
	                        	if(lines[line] != null)
	                        		lines[line] = lines[line] + word.toString();
	                        	else
		                        	lines[line] = word.toString();	
	                        }
	                        else
	                            break;
	                    }
	                    else {
	                    	lineWidth += font.stringWidth(word.toString());
	                    	if(lines[line] != null)
	                    		lines[line] = lines[line] + word.toString();
	                    	else
	                        	lines[line] = word.toString();	
	                    }
	                    word.delete(0, word.length());
	                }
	             }
	         }
            
            // Null slots are removed, so the result holds only the filled lines, in order.
            int count = 0;
			for (int i = 0; i < lines.length; i++) {
            	if(lines[i] != null)
            		++count;
            }
			
            result = new String[count];
            int index = 0;
            for (int i = 0; i < lines.length; i++) {
            	if(lines[i] != null)
            	{
            		result[index] = lines[i];
            		++index;
            	}
            }
            return result;
        }catch (Exception e) {
			this.finishAd(false);
		}
        return result;
    }
    
    private void showRender(int index)
	{
		// Switches the ad to render index. For any type but form, it first drops the primary
		// command, closes the player, clears the image and stops the display clocks; a form
		// therefore opens over the current ad. Video and image set flags for the network thread to
		// load them, though a static image loads from resources at once. Text is styled, wrapped
		// and shown at once. A form is built from its elements and made current.
		this.videoDone = false;
		this.imageMode = false;
		this.textMode = false;
		this.renderIndex = index;
		if (!this.renders[index].get("type").equals("form"))
		{
			this.commandsReady = false;
			try{
				this.removeCommand (this.primaryCommand);
				if (this.player != null && this.player.getState() != Player.CLOSED) {
					this.player.stop();
					this.player.deallocate();
					this.player.close();
					this.player = null;
				}
				System.gc();
			}catch (Exception e) {
				this.finishAd (false);
			}
			
			if (this.image != null)
			{
				this.image = null;
			}
			this.imageReady = false;
			this.videoStarted = false;
			this.resetDisplayTimers ();
			this.imageStart = 0;
			this.textStart = 0;
			this.displayStart = 0;
		}
		if (this.renders[index].get("type").equals("video"))
		{
                this.screenState = 2;
			try {
				int duration = -1;
				Hashtable style = null;
				if (this.advs[0].containsKey ("display-duration"))
					duration = ((Integer)this.advs[0].get ("display-duration")).intValue();
		                    	
				if (this.advs[0].containsKey ("style"))
					style = this.styles[((Integer)this.advs[0].get ("style")).intValue()];

				// Colour strings are hex, so "FF0000" parses to 0xFF0000; the default background
				// is black.
				if (style != null)
				{
					if(style.containsKey("background-color"))
						this.videoBgColor = Integer.parseInt(style.get("background-color").toString().trim(),16);
					else
						this.videoBgColor = 0x000000;
				}
				else
					this.videoBgColor = 0x000000;

				String data = this.renders[index].get ("data").toString();
				int width = ((Integer)this.renders[index].get ("width")).intValue();
				int height = ((Integer)this.renders[index].get ("height")).intValue();
				
                // The network thread loads this URL when it sees videoPending.
                this.videoUrl = data.trim();
				this.videoParams = this.videoParams.trim();
                this.videoPending = true;
			} catch (Exception e) {
				this.finishAd (false);
			}
		}
		else if (this.renders[index].get("type").equals("image"))
		{
			this.imageMode = true;
			this.screenState = 3;
			
			if (this.advs[0].containsKey ("display-duration"))
				this.imageDisplaySeconds = (((Integer)this.advs[0].get ("display-duration")).intValue());

            this.imageUrl = this.renders[index].get ("data").toString().trim();
            
            Hashtable style = null;
        	                    	
        	if (this.advs[0].containsKey ("style"))
        		style = this.styles[((Integer)this.advs[0].get ("style")).intValue()];

        	if (style != null)
        	{
        		if(style.containsKey("background-color"))
        			this.imageBgColor = Integer.parseInt(style.get("background-color").toString().trim(),16);
        		else
        			this.imageBgColor = 0x000000;
        	}
        	else
        		this.imageBgColor = 0x000000;
        	
			// Static ads load the screen-sized bundled image now. A failed load leaves image null,
			// and paint then draws no image.
			if (this.staticAdStarted)
			{
				try {
					this.image = Image.createImage(BundleManager.rewriteResource2(this.resolveImagePath(this.imageUrl)));
				} catch (Exception e) {
				}
				this.layoutPending = true;
				this.imageReady = true;
			}
			else
			{
                this.imagePending = true;
			}		
		}
		
		else if (this.renders[index].get("type").equals("text"))
		{
			this.textMode = true;

			if (this.advs[0].containsKey ("display-duration"))
				this.textDisplaySeconds = (((Integer)this.advs[0].get ("display-duration")).intValue());
			
			Hashtable style = null;
            Hashtable advStyle = null;
            	                    	
            // The render's style sets fonts and colours; the slot's style, if any, then overrides
            // only the background.
            if (this.renders[index].containsKey ("style"))
            	style = this.styles[((Integer)this.renders[index].get ("style")).intValue()];
            if (this.advs[0].containsKey ("style"))
            	advStyle = this.styles[((Integer)this.advs[0].get ("style")).intValue()];

            if (style != null)
            {
            	if (style.containsKey("font-face"))
            		this.setFontFace(style.get("font-face").toString());
            	else
            		this.setFontFace("");
            	if(style.containsKey("font-style"))
            		this.setFontStyle(style.get("font-style").toString());
            	else
            		this.setFontStyle("");
            	if(style.containsKey("font-size"))
            		this.setFontSize(style.get("font-size").toString());
            	else
            		this.setFontSize("");
            	if(style.containsKey("background-color"))
            		this.backgroundColor = Integer.parseInt(style.get("background-color").toString().trim(),16);
            	else
            		this.backgroundColor = 0x000000;
            	
            	this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
            	
            	if(style.containsKey("foreground-color"))
            		this.foregroundColor = Integer.parseInt(style.get("foreground-color").toString().trim(),16);
            	else
            		this.foregroundColor = 0x000000;
            	
            	if(style.containsKey("highlight-color"))
            		this.highlightColor = Integer.parseInt(style.get("highlight-color").toString().trim(),16);
            	else
            		this.highlightColor = 0xffffff;
            }
            else
            {
        		this.setFontFace("");
        		this.setFontStyle("");
        		this.setFontSize("");
        		this.backgroundColor = 0x000000;
        		this.font = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
        		this.foregroundColor = 0x000000;
        		this.highlightColor = 0xffffff;
            }
            
            if(advStyle != null)
            {
            	if(advStyle.containsKey("background-color"))
            		this.backgroundColor = Integer.parseInt(advStyle.get("background-color").toString().trim(),16);
            	else
            		this.backgroundColor = 0x000000;
            }

            // The text clock starts now, and drawTextAd compares it with textDisplaySeconds.
            this.textStart = System.currentTimeMillis();
            this.textBody = this.renders[index].get ("data").toString();
            this.textLines = this.wrapText (this.textBody);
            this.sendRenderNotifyOnce();
            
            this.renderPending = true;
            // Commands are built before switching to the text state, so the first frame already
            // has its button.
            this.buildCommands();
			this.screenState = 1;
		}
		else if (this.renders[index].get("type").equals("form"))
		{
			this.sendRenderNotifyOnce();

			this.form = null;

	    	// The form title is the bracketed ad label plus the render's title when present.
	    	if (this.renders[index].containsKey ("title"))
				this.form = new Form("[" + this.adLabel + "] " + this.renders[index].get ("title").toString());
	    	else
	    		this.form = new Form("[" + this.adLabel + "]");
		
            Hashtable elements[] = (Hashtable[])this.renders[index].get ("form-elements");
            int hasSubmit = 0, hasClose = 0;
            Vector commands = new Vector();
            for (int i = 0; i < elements.length; ++i)
            {
                if (elements[i].get("form-element").toString().toLowerCase().equals("TextField".toLowerCase()))
                {
                	String label = "";
                	// 30 characters when max-size is absent.
                	int maxSize = 30;
                	if (elements[i].containsKey ("label"))
                		label = (elements[i].get ("label")).toString();
                	
                	if (elements[i].containsKey ("max-size"))
                		maxSize = ((Integer)elements[i].get ("max-size")).intValue();
                	
                	if (elements[i].containsKey ("constraints"))
                		this.setInputConstraints (elements[i].get ("constraints").toString());
                	else
                		this.setInputConstraints("");

                    TextField field = new TextField(label, "", maxSize, this.inputConstraints);

                    this.form.append(field);
                }
                else if (elements[i].get("form-element").toString().toLowerCase().equals("ChoiceGroup".toLowerCase()))
                {
                	String label = "";
                	if (elements[i].containsKey ("label"))
                		label = (elements[i].get ("label")).toString();
                	
                	if (elements[i].containsKey ("choice-type"))
                		this.setChoiceType(elements[i].get ("choice-type").toString());
                	else
                		this.setChoiceType ("");
                	
                    String choices[] = (String[])elements[i].get("element-data");
                    ChoiceGroup group = new ChoiceGroup (label, this.choiceType, choices, null);
                    if (elements[i].containsKey ("style"))
			    	{
                    	int styleIndex = ((Integer)elements[i].get ("style")).intValue();

                    	if (this.styles[styleIndex].containsKey("font-face"))
			        		this.setFontFace(this.styles[styleIndex].get("font-face").toString());
			        	else
			        		this.setFontFace("");
			                    				
                    	if (this.styles[styleIndex].containsKey("font-style"))
			        		this.setFontStyle(this.styles[styleIndex].get("font-style").toString());
			        	else
			        		this.setFontStyle("");

                    	if (this.styles[styleIndex].containsKey("font-size"))
			        		this.setFontSize(this.styles[styleIndex].get("font-size").toString());
			        	else
			        		this.setFontSize("");

						Font groupFont = Font.getFont(this.fontFace, this.fontStyle, this.fontSize);
						
						for (int k = 0; k < group.size(); k++) {
							group.setFont(k, groupFont);
						}
			    	}
                    this.form.append(group);
                }
                else if (elements[i].get("form-element").toString().toLowerCase().equals("DateField".toLowerCase()))
                {
                	String label = "";
                	if (elements[i].containsKey ("label"))
                		label = (elements[i].get ("label")).toString();
                	if (elements[i].containsKey ("date-type"))
                		this.setDateType(elements[i].get ("date-type").toString());
                	else
                		this.setDateType ("");
                	
                    // Dates are edited in GMT.
                    DateField field = new DateField(label, this.dateType, TimeZone.getTimeZone ("GMT"));
                    this.form.append(field);
                }
                else if(elements[i].get("form-element").toString().toLowerCase().equals("submit".toLowerCase()))
        		{
                	// Submit and close elements add commands rather than form items.
                	hasSubmit = 1;
                	this.submitLabel = elements[i].get ("label").toString();
        			commands.addElement (new Command(this.submitLabel, Command.OK, 1));
        		}else if(elements[i].get("form-element").toString().toLowerCase().equals("close".toLowerCase()))
        		{	
        			hasClose = 1;
        			this.closeLabel = elements[i].get ("label").toString();
        			commands.addElement(new Command(this.closeLabel, Command.BACK, 2));
        		}
            }
            // These defaults give every form one submit command and one close command.
            if (hasSubmit == 0)
    			commands.addElement (new Command(this.submitLabel, Command.OK, 1));
            if (hasClose == 0)
    			commands.addElement(new Command(this.closeLabel, Command.BACK, 2));
            for(int i=0; i< commands.size(); i++)
            	this.form.addCommand((Command)commands.elementAt(i));
            this.form.setCommandListener(this);
            this.renderPending = true;
            Display.getDisplay(this.midlet).setCurrent(this.form);
		}
	}
    
    private static String urlEncode(String input) 
    {  
    	// Percent-encodes only '/', space, '<', '>', ':' and '-'; every other character, including
    	// '&', '=' and '%', passes through. Example: "a b/c" becomes "a%20b%2Fc". null returns
    	// null.
    	if (input == null) {  
    		return null;  
    	}  
    	StringBuffer result = new StringBuffer();  
    	for (int i = 0; i < input.length(); i++) {
    		char c = input.charAt(i);  
    		switch (c) {  
    			case '/':  
    				result.append("%2F");  
    				break;  
    			case ' ':  
    				result.append("%20");  
    				break;  
    			case '<':  
    				result.append("%3C");  
    				break;  
    			case '>':  
    				result.append("%3E");  
    				break;  
    			case ':':  
    				result.append("%3A");  
    				break;  
    			case '-':  
    				result.append("%2D");  
    				break;  
    			default:  
    				result.append(c);  
    			}  
    		}  
    	return result.toString();  
    }
    
    private void requestAd()
	{
		// Runs on the network thread. Fetches the configured zone, prefetches any zones listed
		// under "cache", then shows the cached response for the zone or finishes the ad. A failed
		// main fetch shows the mandatory error unless the ad has already ended.
		String cacheKey = "zoneId";

        if (this.config.containsKey (cacheKey))
        {
        	// The request carries showat and zoneid. The zone id also becomes the cache key and,
        	// in fetchIntoCache, the request's query string.
        	boolean fetched = fetchIntoCache(this.baseUrl + "&showat=" + urlEncode(this.config.get("showAt").toString()) + "&zoneid=" + (urlEncode(this.config.get (cacheKey).toString())), this.config.get (cacheKey).toString());
        	if ( fetched )
        	{
				this.removeCommand(this.cancelCommand);
				this.adRequestTime = 0;
        	}
            if (!fetched) {
            	if(AdLoader.adEnded) return;
            	this.showMandatoryError (); 
            }
        }

        // Extra zones are fetched as end ads and stored for later instances, since adCache is
        // static; the first failure stops the rest.
        if (!this.adFailed && this.config.containsKey ("cache"))
        {
            for (int i = 0; i < this.cacheZones.length; ++i)
            {
                boolean fetched = fetchIntoCache(this.baseUrl + "&showat=end" + "&zoneid=" + (urlEncode(this.cacheZones[i])), this.cacheZones[i]);
            	if (fetched)
                {
    				this.removeCommand(this.cancelCommand);
    				this.adRequestTime = 0;
                }
                if (!fetched)
                    break;
            }
        }

        // A zone fetched by an earlier instance is shown from the cache without a request.
        if (!this.adFailed && this.config.containsKey(cacheKey) && this.adCache.containsKey(this.config.get(cacheKey).toString()))
        {
            byte response[] = (byte[])this.adCache.get(this.config.get(cacheKey).toString());
            this.handleResponse(response);
        }
		else if (!this.adFailed)
			this.finishAd(false);
	}

    public void run ()
    {
		// Body of both worker threads, told apart by comparing the current thread with animThread
		// and netThread. Each pass does its thread's work, then sleeps so that a pass takes about
		// 80 ms: a 30 ms pass sleeps 50 ms, and one of 80 ms or more only yields. Any exception
		// finishes the ad.
		try{
			while (running)
			{
			if (Thread.currentThread() == this.animThread)
			{
				// long press handling
				if (commandsReady && this.tapPending && !this.commandPending)
				{
					// A pending tap blocks further taps and keeps the spinner running until 10
					// seconds after tapTime. The branch below blocks commands for 1 second after a
					// command.
					this.tapBlocked = true;
					this.spinnerActive = true;
					if(this.tapTime != 0 && System.currentTimeMillis() - this.tapTime >= 10 * 1000)
					{
						this.tapTime = System.currentTimeMillis();
						spinnerActive = false;
						this.tapPending = false;
						this.tapBlocked = false;
					}
				} else if (commandsReady && this.commandPending && !this.tapPending)
				{
					this.tapBlocked = true;
					if(this.tapTime != 0 && System.currentTimeMillis() - this.tapTime >= 1 * 1000)
					{
						this.tapTime = System.currentTimeMillis();
						this.commandPending = false;
						this.tapBlocked = false;
					}
				}
				
				// Once the display limit passes without an action, the timeout-notify URLs are
				// queued and the display finishes, just once.
				if (this.timeoutExpired && !this.actionDone && !this.timeoutNotified)
				{
					Hashtable adv = this.advs[0];
					if (adv.containsKey ("timeout-notify"))
					{
						String urls[] = (String[])adv.get ("timeout-notify");
						for (int i = 0; i < urls.length; ++i)
						{
							this.queueNotify (null, urls[i].trim(), false);
						}
						this.notifyPending = true;
					}
					this.finishDisplay ();
					this.timeoutNotified = true;
				}
				
				// If Cancel has been showing for proceedSeconds, the ad finishes as if Cancel had
				// been pressed.
				if (this.cancelShown && this.proceedSeconds != -1 && this.proceedStart != 0 && System.currentTimeMillis() - this.proceedStart >= this.proceedSeconds * 1000)
				{
					this.removeCommand(this.cancelCommand);
					this.proceedStart = 0;
					this.adRequestTime = 0;
					this.cancelShown = false;
					this.finishAd(false);
				}
			}
		
				// A start ad has ended. With staticAdPosition "2", a static ad follows unless
				// staticAdOnlyOnFailure is "true" and a server ad was shown; new threads are
				// started and this one returns. Otherwise the MIDlet is told the ad has finished,
				// and both loops stop.
				if (Thread.currentThread() == this.animThread && adEnded && this.config.get("showAt").equals("start"))
				{
					this.removeCommand(resumeCommand);
					this.removeCommand(primaryCommand);
					this.removeCommand(skipCommand);
					this.removeCommand(cancelCommand);
					
					if (this.config.get("staticAdPosition").equals("2") && (!this.serverAdShown || !this.config.get("staticAdOnlyOnFailure").equals("true")))
					{
						AdLoader.adEnded = false;
						// Clearing the fields makes startThreads create new threads; the old
						// network thread no longer matches netThread and does no further work.
						this.animThread = null;
						this.netThread = null;
						this.startThreads();
						return;
					}
					else
					{    	    
				 		((Track)this.midlet).onStartAdFinished();
				 		((Track)this.midlet).continueAfterAd();
						AdLoader.adEnded = false;
						this.running = false;
						this.animThread  = null;
						this.netThread = null;
						return;
					}
				}
				// A mid ad has ended; the MIDlet is told, and both loops stop.
				if (Thread.currentThread() == this.animThread && this.midRequested && this.config.get("showAt").equals("mid"))
				{    	    	
			 		((Track)this.midlet).onMidAdFinished();
					this.midRequested = false;
					this.running = false;
					this.animThread  = null;
					this.netThread = null;
					return;
				}
		
				// Network work runs in this fixed order on each pass: notifications, static
				// template, request URL, ad request, image, video, render notifications.
				if (Thread.currentThread() == this.netThread)
				{
					if (this.notifyPending)
					{
						// Sends every queued URL still marked "false". With form data, the request
						// is a POST of "data=" plus the encoded data; without it, a plain GET.
						// When a reply is wanted and the status is 200, the body is shown in an
						// info alert, or "Thank You" if it is empty; a ping also queues its
						// action's notify URLs. Errors are ignored per URL.
						Enumeration targets = this.pendingNotifies.keys();
						while (targets.hasMoreElements()) {
							String key = (String)targets.nextElement();
							if (pendingNotifies.containsKey(key) && pendingNotifies.get(key).equals("false"))
							{      	            	
								// Marked before sending, so a failed URL is not tried again.
								this.pendingNotifies.put (key, "true");
								
								HttpConnection connection = null;
								OutputStream os = null;
								InputStream is = null;
								try
								{
									String target = key.trim();
									
									String data = this.pendingNotifyData;
									boolean wantsReply = this.pendingNotifyWantsReply;
									connection = (HttpConnection)Connector.open(target, Connector.READ_WRITE);
									
									if (userAgent != null && userAgent.trim().length() != 0) {
										connection.setRequestProperty("User-Agent", userAgent);
									}
									
									if (data != null) {
										String body = "data=" + urlEncode(data);
										connection.setRequestMethod(HttpConnection.POST);
										connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");										
										connection.setRequestProperty("Content-length", "" + body.getBytes().length);
										os = connection.openOutputStream();
										os.write(body.getBytes());
									}
									
									int responseCode = connection.getResponseCode();
	
									if (wantsReply && responseCode == HttpConnection.HTTP_OK) {
										is = connection.openInputStream();
										byte message[] = null;
										message = readBody(is, (int)connection.getLength());
										if (data == null)
											this.sendActionNotify();
										
										String msg = "Thank You";
										if (message.length != 0)
											msg = new String(message);
										this.infoAlert = new Alert("Info", msg, null, AlertType.INFO);
										this.infoAlert.setTimeout(Alert.FOREVER);
										this.infoAlert.setCommandListener(this);
										Display.getDisplay(this.midlet).setCurrent(this.infoAlert);
									}
								}
								catch (Exception e)
								{
								}
								finally
								{
									try {
										if (is != null)
											is.close();
										if (os != null)
											os.close();
										if (connection != null)
											connection.close();
										System.gc(); 
									} catch (Exception e) {
									}
								}
							
							}
						}
						// The shared data and reply flag apply to one pass only.
						this.notifyPending = false;
						this.pendingNotifyData = null;
						this.pendingNotifyWantsReply = false;
					}
					
					if (this.staticPending)
					{
		    			String ad = "";
		    			
	    				// Demo mode waits 2 to 3 seconds to resemble a network load.
	    				if (this.staticDemo)
	    				{
	    					Thread.sleep (randomBetween(2000, 3000));
	    				}
		    			
		    			// The template is config "staticAdTemplate" or a default bundled file for
		    			// start or end ads.
		    			if (this.showAt.equals("start"))
		    			{
		    				if (this.config.containsKey ("staticAdTemplate"))
		    					ad = this.config.get ("staticAdTemplate").toString();
		    				else
		    					ad = "staticAd_start.txt";
		    			}
		    			else if (this.showAt.equals("end"))
		    			{
		    				if (this.config.containsKey ("staticAdTemplate"))
		    					ad =  this.config.get ("staticAdTemplate").toString();
		    				else
		    					ad = "staticAd_end.txt";
		    			}
	    			
		    			InputStream template = this.getClass().getResourceAsStream(BundleManager.rewriteResource2("/" + ad));
		    			
		    			try
		    			{
		    				// available() is taken as the resource's full size and read until the
		    				// buffer is filled. A missing resource fails here and takes the catch
		    				// branch.
		    				byte bytes[] = new byte[template.available()];
		    				int pos = 0;
		                    while (pos != bytes.length)
		                    {
		                    	pos += template.read(bytes, pos, bytes.length  - pos);
		                    }
		    				this.handleResponse(bytes);
		    				
		    			}
		    			catch (Exception e)
		    			{
		    				if(this.showAt.equals("start"))
		    				{	
		    					// A static ad meant to come before the server ad (position 1)
		    					// falls through to the server request. One meant to come after it
		    					// (position 2) ends the ad, or for end ads starts the
		    					// end-of-session manager.
		    					if (this.config.get("staticAdPosition").equals("1"))
		    					{	
		    						this.initAd(); 
		    					} 
		    					else if (this.config.get("staticAdPosition").equals("2"))
		    					{
		    						this.finishAd(false);
		    					}
		    				}
		    				else
		    				{
		    					if (this.config.get("staticAdPosition").equals("1"))
		    					{	
		    						this.initAd();
		    					}
		    					else if (this.config.get("staticAdPosition").equals("2"))
		    					{ 
		    						Display.getDisplay(this.midlet).setCurrent(null);  
									vservMidlet = midlet;
									// Only one end-of-session manager is started, guarded by the
									// static flag.
									if (isEndInstanceRunning) return;
									isEndInstanceRunning = true;
									configHashTable = new Hashtable <String, Object>();
									configHashTable.put("staticAdOnlyOnFailure", "false");
									configHashTable.put("zoneId", "YOUR_ZONE_ID");
									configHashTable.put("viewMandatory", "true");
									configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
									configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
									configHashTable.put("staticAdPosition", "0");
									configHashTable.put("staticAdTemplate", "staticAd_end.txt");
									configHashTable.put("showAds", "true");						
									new VservManager(vservMidlet,configHashTable).showAtEnd();
									return;
		    					}
		    				}
		    			}
		                
		    			this.staticPending = false;
					}
					// Set by initAd after it has read the settings store; the URL is then built
					// here.
					if(this.initPending)
					{
						buildRequestUrl();
						initPending = false;
					}
					
					if (this.reloadPending)
					{
	                    this.requestAd();
						this.reloadPending = false;
					}
					
					if (this.imagePending)
					{
						this.sendRenderNotifyOnce();
	                    this.loadMedia(this.imageUrl, 1);
						this.imagePending = false;
					}
					
					if (this.videoPending)
					{
						this.sendRenderNotifyOnce();
						
						// A static video is read from the bundled resource chosen for the screen
						// size and played as 3GPP.
						if (!this.staticAdStarted)
						{
	                    	this.loadMedia(this.videoUrl, 2);
						}
						else
						{
                    		this.player = Manager.createPlayer (this.getClass()
                    				.getResourceAsStream (BundleManager.rewriteResource2(this.resolveImagePath (this.videoUrl))), "video/3gpp");

	                    	this.renderPending = true;
	                    	this.player.addPlayerListener (this);
	                		this.player.prefetch ();
	                		this.player.realize ();
	                		this.startVideo ();
						}

						this.videoPending = false;
					}
					
					// Queues the render's notify URLs; queueNotify skips those already sent.
					if (this.renderPending)
					{
						this.sendRenderNotify ();
					
						this.renderPending = false;
					}
				}
				
				this.frameStart = System.currentTimeMillis();
				if (Thread.currentThread() == this.animThread)
				{
					// No repaint while a video plays, since direct video draws on the canvas
					// itself.
					if(!this.videoStarted)
					{
						this.repaint();
		                this.serviceRepaints();
					}
				}
				
				this.frameEnd = System.currentTimeMillis();
				this.frameTime = frameEnd - frameStart;
				
				if( frameTime < 80)
				{
					Thread.sleep(80 - this.frameTime);
				}
				else
					Thread.yield();		
			}		
		}catch (Exception e) {
			this.finishAd(false);
		}
    }

    private String buildSignature (String imei, String zoneId)
    {
    	// Returns the trimmed zone id followed by the digits from computeSignatureDigits, or the
    	// raw id when there is no zone id. If the digits come back null, string concatenation
    	// appends "null".
    	if(zoneId == null || zoneId.equals("")) return imei;
    	String digits = computeSignatureDigits (imei, zoneId);
    	String result = zoneId.trim() + digits;
    	return new String(result.getBytes());
    }
    
    // Reduces the zone id to one digit and shifts the IMEI digits through the digit map by it
    private String computeSignatureDigits (String imei, String zoneId)
    {
    	// Digits of the upper-cased zone id are kept and other characters are replaced by their
    	// decimal character codes. The digits are then summed repeatedly down to one digit, the
    	// shift. Example: "a1" becomes "A1", then "651", sum 12, then 3. Each id character found
    	// in digitMap at position j gives j+3, or j+3-10 once that reaches 10. Characters not in
    	// the table are dropped. Any exception returns null.
    	try
    	{
            String digits = "";
            zoneId = zoneId.toUpperCase();
            for (int i=0; i<zoneId.length(); ++i)
            {
            	String ch = ("" + zoneId.charAt(i));

            	try
            	{
            		digits += Integer.parseInt(ch);
            	}
            	catch (NumberFormatException e)
            	{
                    digits += (int)zoneId.charAt(i);
            	}
            }

            digits = digits.trim();

            StringBuffer buffer = new StringBuffer();

            for (int i=0; i<digits.length(); i++)
            	buffer.append(digits.charAt(i));

            int sum;

            // Loops until one digit remains, so the shift is between 0 and 9.
            while (buffer.length () > 1)
            {
            	sum = 0;
            	for (int i=0; i<buffer.length (); ++i)
            	{
            		int digit = Integer.parseInt(new String(new StringBuffer().append(buffer.charAt(i))));
            		sum += digit;
            	}

            	buffer = new StringBuffer("" + sum);
            }

            int shift = Integer.parseInt(new String(buffer));

            buffer = new StringBuffer ();

            for (int i=0; i<imei.length (); ++i)
            {
                for (int j=0; j<this.digitMap.length; ++j)
                {
                    if (imei.charAt(i) == this.digitMap[j])
                    {
                    	// Wrapping by subtracting the table length keeps each output digit between
                    	// 0 and 9.
                    	if (j+shift < this.digitMap.length)
                    		buffer.append(j+shift);
                    	else
                    		buffer.append(Math.abs((j+shift) - this.digitMap.length));
                    	break;
                    }
                }
            }

            return new String(buffer);
        } 
        catch (Exception e)
        {
                return null;
        }
    }
    
    public int randomBetween(int min, int max)
    {
    	// Returns a value from min to max inclusive; the unsigned shift makes the random number
    	// non-negative. Example: 2000 to 3000 gives 2000 plus a remainder from 0 to 1000. random
    	// is created only in demo mode.
    	return (min + (Math.abs(random.nextInt() >>> 1) % (max - min + 1)));
    }
    
    private void initAd ()
    {
		// Starts the server ad. Records the screen size, also as the size the text was last
		// wrapped for, then resets state, shows the loading canvas and starts both threads. Builds
		// the user agent from the platform properties, and the base URL with user agent, screen
		// size, version and app fields. When the user agent lacks the vendor token checked below,
		// the full URL is built right here on the calling thread. Otherwise the settings store is
		// read first and the network thread builds the URL.
		this.lastWidth = this.screenWidth = this.getWidth();
		this.lastHeight = this.screenHeight = this.getHeight();
		this.resetState();
		Display.getDisplay(this.midlet).setCurrent(this);
		
		if(this.animThread == null)
		{
			this.animThread = new Thread (this);
			this.animThread.start();
		}
		
		if(this.netThread == null)
		{
			this.netThread = new Thread (this);
			this.netThread.start();
		}
		
		this.screenState = 4;
        
        try
        {
        	String profiles = System.getProperty("microedition.profiles");
        	String configuration = System.getProperty("microedition.configuration");
        	String platform = System.getProperty("microedition.platform");
        	if (platform != null)
        	{
        		// Property values are concatenated as returned, so a missing profile or
        		// configuration appears as "null".
        		userAgent = ("" + platform + " Profile/" + profiles + " Configuration/" + configuration);  
        		if (userAgent.toLowerCase().indexOf ("nokia") != -1)
        			this.nokiaDevice = true;
     		}
        }
        catch (Exception ex)
        {}
		
        this.baseUrl = "http://ads.example/delivery/adapi.php?" +
            "ua=" + urlEncode(userAgent) + "&sw=" + this.screenWidth + "&sh=" + this.screenHeight + "&vr=" + urlEncode("j0.1.17") + "&app=1";
        
        if (!this.nokiaDevice)
        {
        	this.buildRequestUrl ();
        	return;
        }
    	try
    	{
    		// record store names are limited to 32 characters
			int maxLength = 32 - "vssettings".length () - 1;
			// The name part is cut to 32 - 10 - 1 = 21 characters. A 30-character MIDlet name
			// keeps its first 21, giving a 32-character store name with the prefix and underscore.
			int nameLength = this.midlet.getAppProperty (BundleManager.rewriteJadParam2("MIDlet-Name")).toString().trim().length();
			String name;
			if(maxLength > 0 && nameLength > maxLength)
				name = this.midlet.getAppProperty (BundleManager.rewriteJadParam2("MIDlet-Name")).toString().trim().substring (0 , maxLength);
			else
				name = this.midlet.getAppProperty (BundleManager.rewriteJadParam2("MIDlet-Name")).toString().trim();
			AdLoader.settingsName = "vssettings_" + name;
			
			this.openSettings();
			// A new, never-used store gets record 1 set to "0", with carrier info off. Otherwise
			// record 1 decides, and "1" turns it on. handleResponse writes "1" after an ad is
			// shown, so carrier parameters are sent from a later request onward.
			if (this.settingsStore.getNumRecords() == 0 && this.settingsStore.getNextRecordID() == 1)
			{
				this.addSetting("0");
				this.carrierInfoEnabled = false;
			}
			else
			{
				String setting = this.getSetting(1);
				if(setting.equals("1"))
					this.carrierInfoEnabled = true;
				else
					this.carrierInfoEnabled = false;
			}
			this.closeSettings();
			// The URL is finished on the network thread.
			this.initPending = true;
		} catch (Exception e) {
		}
    }
    
    private void buildRequestUrl()
    {
        // Appends optional parameters to baseUrl unless in demo mode. Each is in its own try, so a
        // missing property or config entry skips only that parameter. Then it applies clearCache,
        // reads the list of extra zones and asks the network thread for the ad. Device, carrier
        // and location values it finds are kept in static fields and reused by later instances.
        if (!this.staticDemo)
        {
        	try
        	{
        		if(this.midlet.getAppProperty(BundleManager.rewriteJadParam2("MIDlet-Name")) != null){
        			this.baseUrl = this.baseUrl +
        				"&mn=" + urlEncode(this.midlet.getAppProperty(BundleManager.rewriteJadParam2("MIDlet-Name")));
        		}
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (System.getProperty ("video.encodings") != null){
        			if (System.getProperty ("video.encodings")
        					.indexOf ("video/3gpp") != -1)
        				this.baseUrl += "&vs3=1";
        			else
        				this.baseUrl += "&vs3=0";
        		}
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		// The jadParam and vservParam application properties are copied into config,
        		// replacing any values passed in.
        		if (this.midlet.getAppProperty (BundleManager.rewriteJadParam2("jadParam")) != null)
        			this.config.put ("jadParam", this.midlet.getAppProperty (BundleManager.rewriteJadParam2("jadParam")).toString().trim());
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (this.midlet.getAppProperty (BundleManager.rewriteJadParam2("vservParam")) != null)
        			this.config.put ("vservParam", 
                            this.midlet.getAppProperty (BundleManager.rewriteJadParam2("vservParam")).toString().trim());
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		// These values are appended after '&' as given, only lightly encoded, so one value
        		// can add several parameters.
        		if (this.config.containsKey ("vservParam"))
        			this.baseUrl += "&" + urlEncode (this.config.get ("vservParam").toString().trim());
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (this.config.containsKey ("vservJarParam"))
        			this.baseUrl += "&" + urlEncode (this.config.get ("vservJarParam").toString().trim());
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (this.config.containsKey ("categoryId"))
        			this.baseUrl += "&zc=" + urlEncode (this.config.get ("categoryId").toString().trim());
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (this.midlet.getAppProperty(BundleManager.rewriteJadParam2("MIDlet-Certificate-1-1")) != null){
            	this.baseUrl += "&sg=1";
        		}
            }
        	catch (Exception e)
        	{}
				
        	try
        	{
        		if (this.hasPointerEvents())
        			this.baseUrl += "&ts=1";
			}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (System.getProperty ("microedition.pim.version") != null){
        			this.baseUrl += "&ps=1";
        		}
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if (System.getProperty ("microedition.locale") != null){
            	this.baseUrl += 
                    "&lc=" + urlEncode (System.getProperty ("microedition.locale"));
        		}
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		// The first listed property with at least 8 non-blank characters is taken as the
        		// device id and sent in signed form. A missing zoneId throws here and skips the
        		// parameter.
        		if (AdLoader.imei == null)
        		{
        			Vector vector = new Vector ();
        			vector.addElement ("phone.imei");
        			vector.addElement ("com.nokia.IMEI");
        			vector.addElement ("com.nokia.mid.imei");
        			vector.addElement ("com.sonyericsson.imei");
        			vector.addElement ("IMEI");
        			vector.addElement ("com.motorola.IMEI");			
        			vector.addElement ("com.samsung.imei");
        			vector.addElement ("com.siemens.imei");
        			vector.addElement ("com.lge.imei");
        			boolean found = false;
        			
        			for (Enumeration keys = vector.elements (); keys.hasMoreElements ();)
        			{
        				String key = (String)keys.nextElement ();      			
        				if ((AdLoader.imei = System.getProperty (key)) != null && AdLoader.imei.trim ().length () >= 8)
        				{
        					found = true;       				
                            this.baseUrl += "&im=" + urlEncode (this.buildSignature (AdLoader.imei,
                                    this.config.get ("zoneId").toString().trim()));
        					break;
        				}
        			}
        			if (!found)
                        AdLoader.imei = null;
        		}
        		else
        		{
                	this.baseUrl += "&im=" + urlEncode (this.buildSignature (AdLoader.imei, this.config.get ("zoneId").toString().trim()));
        		}

        	}
        	catch (Exception e)
        	{}
        	
        	try
        	{
        		if (System.getProperty ("wireless.messaging.sms.smsc") != null){
            	this.baseUrl += 
                    "&smsc=" + urlEncode (System.getProperty ("wireless.messaging.sms.smsc"));
        		}
        	}
        	catch (Exception e)
        	{}
        	
        	// ---- For Carrier Params Enabled Case-----
        	if(AdLoader.carrierInfoEnabled)
        	{
        		// Carrier and location parameters are sent only when the settings store has turned
        		// carrier info on.
        		boolean mccFound = false;
        		try
            	{
            		if (AdLoader.mnc == null)
            		{	
            			boolean found = false;
            			Vector vector = new Vector (); 
            			vector.addElement ("com.nokia.mid.mnc");
            			vector.addElement ("MNC");
            			vector.addElement("device.mnc");
            			vector.addElement("system.mnc");
            			vector.addElement ("sim.mnc");
            			vector.addElement ("com.sonyericsson.net.mnc");
            			vector.addElement ("com.lge.net.mnc");
            			vector.addElement ("com.lge.net.hmnc");
            			vector.addElement ("com.nokia.mid.networkid");
            		
            			for (Enumeration keys = vector.elements (); keys.hasMoreElements ();)
            			{
            				String key = (String)keys.nextElement ();      			
            				if ((AdLoader.mnc = System.getProperty (key)) == null || AdLoader.mnc.trim ().length () < 0)
            					continue;
        					// The first 3 characters become the country code and the rest the
        					// network code, so "404450" sends cc=404 and nc=450.
        					if(key.equals("com.nokia.mid.mnc") && AdLoader.mnc.length() > 3)
        					{
        						// this property holds country code and network code together
        						this.baseUrl += "&nc=" + urlEncode (AdLoader.mnc.substring(3));
        						this.baseUrl += "&cc=" + urlEncode (AdLoader.mnc.substring(0, 3));
        						AdLoader.mcc = AdLoader.mnc.substring(0, 3);
        						AdLoader.mnc = AdLoader.mnc.substring(3);
        						found = true;
        						mccFound = true;
        					}
        					else
        					{
        						found = true;
        						this.baseUrl += "&nc=" + urlEncode (AdLoader.mnc);
        					}
        					break;
            			}
                		if(!found)
                			AdLoader.mnc = null;
                		if(!mccFound)
                			AdLoader.mcc = null;
            		}
            		else
                        this.baseUrl += "&nc=" + urlEncode (AdLoader.mnc);
            	}
            	catch (Exception e){}
            	
        		// MCC was not taken from the MNC property
        		if(!mccFound)
            	{
                	try
                	{
                		if (AdLoader.mcc == null)
                		{
                			boolean found = false;
                			Vector vector = new Vector (); 
                			vector.addElement ("com.nokia.mid.countrycode");
                			vector.addElement ("MCC");
                			vector.addElement ("device.mcc");
                			vector.addElement ("system.mcc");
                			vector.addElement ("sim.mcc");
                			vector.addElement ("com.sonyericsson.net.mcc");
                			vector.addElement ("com.lge.net.mcc");
                			vector.addElement ("com.lge.net.hmcc");
                		
                			for (Enumeration keys = vector.elements (); keys.hasMoreElements ();)
                			{
                				String key = (String)keys.nextElement ();      			
                				if ((AdLoader.mcc = System.getProperty (key)) != null && AdLoader.mcc.trim ().length () >= 0)
                				{
                					this.baseUrl += "&cc=" + urlEncode (AdLoader.mcc);
                					found =  true;
                					break;
                				}
                			}
                			if (!found)
                                AdLoader.mcc = null;
                		}
                		else
                            this.baseUrl += "&cc=" + urlEncode (AdLoader.mcc);
                	}
                	catch (Exception e){}
            	}
        		// Cell id and area code are added only when geoData is "true".
        		if(this.geoEnabled)
        		{
        			try
        			{
                		if (AdLoader.cellId == null)
                		{
                			boolean found = false;
                			Vector vector = new Vector ();
                			vector.addElement ("phone.cid");
                			vector.addElement ("CellID");
                			vector.addElement ("Cell-ID");
                			vector.addElement ("com.nokia.mid.cellid");
                			vector.addElement ("com.sonyericsson.net.cellid");
                			vector.addElement ("com.samsung.cellid");
                			vector.addElement ("com.siemens.cellid");
                			vector.addElement ("com.lge.net.cellid");
                			
                			for (Enumeration enumr = vector.elements (); enumr.hasMoreElements ();)
                			{
                				String cellKey = (String)enumr.nextElement ();      			
                				if ((AdLoader.cellId = System.getProperty (cellKey)) != null && AdLoader.cellId.trim ().length () >= 0)
                				{
                                    this.baseUrl += "&ce=" + urlEncode (AdLoader.cellId);
                					found =  true;
                					break;
                				}
                			}
                			if (!found)
                                AdLoader.cellId = null;
                		}
                		else
                            this.baseUrl += "&ce=" + urlEncode (AdLoader.cellId);
                	}
                	catch (Exception e){}
					
        			try
        			{
						if (AdLoader.lac == null)
                		{
                			boolean found = false;
                			Vector vector = new Vector ();
                			vector.addElement ("phone.lac");
                			vector.addElement ("com.nokia.mid.lac");
                			vector.addElement ("com.sonyericsson.net.lac");
                			vector.addElement ("LAC");
                		
                			for (Enumeration enumr = vector.elements (); enumr.hasMoreElements ();)
                			{
                				String lacKey = (String)enumr.nextElement ();      			
                				if ((AdLoader.lac = System.getProperty (lacKey)) != null && AdLoader.lac.trim ().length () >= 0)
                				{
                                    this.baseUrl += "&lac=" + urlEncode (AdLoader.lac);
                					found =  true;
                					break;
                				}
                			}
                			if (!found)
                                AdLoader.lac = null;	
                		}
                		else
                            this.baseUrl += "&lac=" + urlEncode (AdLoader.lac);
					} catch (Exception e) {}
        		}
        	}
    		try
    		{
    			// Local date and time are sent unpadded as day/month/year and hour:minute:second,
    			// so seven seconds past 09:05 becomes 9:5:7.
    			Date tDate = new Date();
    			Calendar  cal = Calendar.getInstance();
    			DateField df = new DateField("", DateField.DATE);
    			df.setDate(tDate);
    			int year = cal.get(Calendar.YEAR);
            	int month = cal.get(Calendar.MONTH) + 1;
    			int day = cal.get(Calendar.DAY_OF_MONTH);
    			this.dateText = String.valueOf(day) + "/" +
    			String.valueOf(month) + "/" + String.valueOf(year);
    			if(this.dateText != null)
    				this.baseUrl = this.baseUrl +
    			"&pd=" + urlEncode (this.dateText);

    			cal.setTime(tDate);
    			this.timeText = cal.get(Calendar.HOUR_OF_DAY)+ ":" +
    			cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
    			if(this.timeText != null)
    				this.baseUrl = this.baseUrl +
    			"&pt=" + urlEncode (this.timeText);
    		}
    		catch (Exception ex)
    		{}
			try
        	{
        		// jadParam names another application property, whose value is sent as userProfile.
        		if (this.config.containsKey ("jadParam"))
            	if (this.midlet.getAppProperty (BundleManager.rewriteJadParam2(this.config.get ("jadParam").toString())) != null){
                	this.baseUrl += "&userProfile=" + urlEncode (this.midlet.getAppProperty (BundleManager.rewriteJadParam2(
                        this.config.get ("jadParam").toString())));
            	}
        	}
        	catch (Exception e)
        	{}

        	try
        	{
        		if(this.midlet.getAppProperty (BundleManager.rewriteJadParam2("MIDlet-Version")).toString() != null){
            	this.baseUrl = this.baseUrl +
                    "&av=" + urlEncode (this.midlet.getAppProperty (BundleManager.rewriteJadParam2("MIDlet-Version")).toString());
        		}
        	}
        	catch (Exception e){}
        }

        // An empty clearCache empties the shared cache; otherwise only the '|'-separated zones are
        // removed.
        if (this.config.containsKey ("clearCache"))
        {
            String zones = this.config.get ("clearCache").toString().trim();
            if (zones.trim().length() == 0)
                this.adCache.clear ();
            else
            {
                String ids[] = split (zones, "|");
                for (int i = 0; i < ids.length; ++i)
                    if (this.adCache.containsKey (ids[i]))
                        this.adCache.remove (ids[i]);
            }
        }

        // Zones listed under "cache" are fetched ahead by requestAd.
        if (this.config.containsKey ("cache"))
        {
            this.cacheZones = split (this.config.get ("cache").toString(), "|");
        }

        // Hands the request to the network thread.
        this.reloadPending = true;
    
    }

    private static String[] split (String text, String separator)
    {
		// Splits on a literal separator and trims each part. The result always has at least one
		// element and keeps empty parts. Example: split("a| b||", "|") gives ["a", "b", "", ""].
		Vector parts = new Vector ();
    
		int index;
		while ((index = text.indexOf (separator)) >= 0)
		{
			parts.addElement (text.substring (0, index));
			text = text.substring (index + separator.length ());
		}
		parts.addElement (text);
		
		String result[] = new String[parts.size ()];
		if (parts.size () > 0)
		{
	        for (int i = 0; i < parts.size (); ++i)
	            result[i] = ((String)parts.elementAt(i)).trim ();
		}
		return result;
    }
    
    private void showAlert(String title, String message, AlertType type)
    {
    	// Shows only the first alert until alertShown is cleared, so a form submit reports just
    	// its first invalid field.
    	if(!this.alertShown)
    	{
    		this.alertShown = true;
    		Alert alert = new Alert(title,message, null , type);
    		alert.setTimeout(Alert.FOREVER);
    		Display.getDisplay(this.midlet).setCurrent( alert);
    	}
    }
    
    private void drawLoading (String text)
	{
		// Draws the text with a growing row of dots, centred by the width of the text alone.
		// dotPhase steps 1, 2, 3, 4, 0, so the dot counts per frame run 1, 2, 3, 4, 4 and repeat.
		if (dotPhase < 4) {
            dotPhase++;
        }
		else {
            dotPhase = 0;
        }
        
        screenGraphics.setColor (0xffffff);

        screenGraphics.setFont(this.loadingFont);
        if (this.dotPhase % 4 == 0)
        	screenGraphics.drawString(text+"....", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        else if (this.dotPhase % 3 == 0)
        	screenGraphics.drawString(text+"...", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		else if (this.dotPhase % 2 == 0)
        	screenGraphics.drawString(text+"..", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        else
        	screenGraphics.drawString(text+".", this.getWidth() / 2 - this.loadingFont.stringWidth(text) / 2, this.getHeight() / 2 - this.loadingFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);		
	}  

    private void drawSpinner ()
	{

		// Draws the ad banner centred at the top. While a tap is being handled, it also draws
		// three 10-pixel boxes 20 pixels apart, starting 25 pixels left of centre, with the box at
		// dotPhase filled grey. Each box waits 255 ms inside paint, so a spinner frame takes about
		// 765 ms.
		screenGraphics.setFont (this.labelFont);
		screenGraphics.setColor(192, 192, 192);
		screenGraphics.fillRect (this.screenWidth / 2 - this.labelFont.stringWidth (this.adBannerText) / 2 - 2, 0, this.labelFont.stringWidth (this.adBannerText) + 4, this.labelFont.getHeight() + 2);
		screenGraphics.setColor (0x000000);
		screenGraphics.drawString(this.adBannerText, this.screenWidth / 2 - this.labelFont.stringWidth (this.adBannerText) / 2, 1, Graphics.TOP | Graphics.LEFT);
    	if (this.commandsReady)
    	{
    		int top = this.labelFont.getHeight() + 2;    				
    		if(this.spinnerActive)
    		{
    			int x = this.screenWidth/2 - 25;
    			int y = top+10+1;
    			
    			screenGraphics.setColor(0xffffff);

				for (int i = 0; i < 3; ++i)
    			{
    				try
    				{
    					Thread.sleep(255);
    				}catch (Exception e) {				
    				}
					screenGraphics.setColor(0xffffff);
					screenGraphics.fillRect(x, y, 10, 10);
					screenGraphics.setColor(192, 192, 192);
					screenGraphics.fillRect(x + 1, y + 1, 8, 8);
    				if (i == this.dotPhase)
    					screenGraphics.setColor(192, 192, 192);
    				else
    					screenGraphics.setColor(0xffffff);
    				
    				screenGraphics.fillRect(x + 2, y + 2, 6, 6);
    				x += 20;
    			}
				this.dotPhase++;
				if(this.dotPhase > 2)
					this.dotPhase = 0;
    		}
    	}
	}
    
    public void paint(Graphics g) {
    	// Handles the request timeout, then draws according to screenState. After timeoutSeconds
    	// with no Cancel shown, Cancel is added with the proceed timer when the ad has been seen
    	// or viewMandatory is "false"; when it is "true", the mandatory error is shown. The second
    	// check covers any other viewMandatory value with a plain Cancel. Exceptions finish the
    	// ad.
    	AdLoader.screenGraphics = g;
		try {
			if(!this.cancelShown && this.adRequestTime != 0 && System.currentTimeMillis () - this.adRequestTime > this.timeoutSeconds * 1000) 
			{
	            if (this.mandatoryViewed || (this.config.containsKey("viewMandatory") && this.config.get("viewMandatory").equals("false")))
	            {
		    		this.cancelShown = true;
					this.adRequestTime = 0;
					if(this.proceedSeconds != -1)
						this.proceedStart = System.currentTimeMillis ();
					
					if(this.pointerEnabled)
					{
						this.cancelCommand = new Command(this.cancelLabel, Command.EXIT, 2);
					}
					else
					{
						this.cancelCommand = new Command(this.cancelLabel, Command.CANCEL, 2);
					}
					
					this.addCommand(this.cancelCommand);
					this.setCommandListener(this);
	            }
            	else if(this.config.containsKey("viewMandatory") && this.config.get("viewMandatory").equals("true"))
            	{
            		this.cancelShown = true;
					this.adRequestTime = 0;
					this.showMandatoryError (); 
            	}
			}
			if (!this.cancelShown && this.adRequestTime != 0 && System.currentTimeMillis () - this.adRequestTime > this.timeoutSeconds * 1000) 
			{
				this.cancelShown = true;
				this.adRequestTime = 0;
				this.proceedStart = System.currentTimeMillis ();
				this.cancelCommand = new Command(this.cancelLabel, Command.CANCEL, 2);
				this.addCommand(this.cancelCommand);
				this.setCommandListener(this);                		
			}
        
			switch(this.screenState)
			{
			case 1:
				
				// Text is rewrapped only when both the width and the height differ from the
				// wrapped size.
				if (this.screenWidth != this.lastWidth && this.screenHeight != this.lastHeight)
				{
					this.lastWidth = this.screenWidth;
					this.lastHeight = this.screenHeight;
					this.textLines= this.wrapText (this.textBody);
				}
				g.setColor(this.backgroundColor);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				this.drawTextAd();
				this.drawSpinner();
				break;
			case 2:
				// Before playback a loading screen is shown. After the end, the video is hidden
				// and the replay icon is drawn with its top-left corner at the centre.
				if(!this.videoStarted)
				{
					g.setColor(0x00000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					this.drawLoading (this.loadingText);
				}
				else if(this.videoDone)
				{
					this.videoControl.setVisible(false);
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, screenWidth, screenHeight);
					try {
						g.drawImage (Image.createImage(BundleManager.rewriteResource2("/replay-icon.png")), this.getWidth() / 2, this.getHeight () / 2, Graphics.TOP | Graphics.LEFT);
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				break;
			case 3:
				// The loading screen shows until the image has loaded.
				if(!this.imageReady)
				{
					g.setColor(0x00000000);
					g.fillRect(0, 0, screenWidth, screenHeight);
					this.drawLoading (this.loadingText);
				}
				else
				{
					g.setColor(this.imageBgColor);
					g.fillRect(0, 0, screenWidth, screenHeight);
					this.drawImageAd();
					this.drawSpinner();
				}
				break;
			case 4:
				g.setColor (0x000000);
				g.fillRect(0, 0, screenWidth, screenHeight);	
				this.drawLoading (this.loadingText);
				break;
			}
		} catch (Exception e) {
			this.finishAd(false);
		}
	}
    
    private void finishAd(boolean redirect)
    {
    	// Ends this ad. The shown zone leaves the cache, so it is fetched fresh next time. A
    	// non-redirect start ad sets adEnded and a mid ad sets midRequested, so the animation
    	// thread finishes; the player, form and list are released. For a redirect or an end ad, a
    	// static ad follows when position "2" applies and it has not started yet; otherwise the
    	// display is cleared and the end-of-session manager starts once. Callers pass redirect
    	// true after platformRequest returns true.
    	String zoneIdStr = "zoneId";
    	
    	if (this.adCache.containsKey(this.config.get (zoneIdStr).toString()))
            this.adCache.remove (this.config.get (zoneIdStr).toString());
    	
     	if (!redirect && this.config.get("showAt").equals("start"))
 		{		
            AdLoader.adEnded = true;
 		}
 		else if(!redirect && this.config.get("showAt").toString().toLowerCase().equals("mid"))
 		{
 			midRequested = true;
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
     	
     	if (redirect || this.config.get("showAt").equals("end"))
     	{
            // A static ad follows an end ad when the position is "2", this is not a redirect, and
            // either staticAdOnlyOnFailure is "false" or no server ad was shown.
            if(this.showAt.equals("end") && this.config.get("staticAdPosition").equals("2") && !redirect && ((this.config.get("staticAdOnlyOnFailure").equals("true") && !this.serverAdShown) || 
                   this.config.get("staticAdOnlyOnFailure").equals("false")))
            {
                if (!this.staticAdStarted)
                    this.startThreads();
            }
            else
            {
         	Display.getDisplay(this.midlet).setCurrent(null); 
         	
         	vservMidlet = midlet;
			if (isEndInstanceRunning) return;
			isEndInstanceRunning = true;
			configHashTable = new Hashtable <String, Object>();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");						
			new VservManager(vservMidlet,configHashTable).showAtEnd();
            }
            return;
     	}
    }
    
    private void sendSms(int index)
	{

    	String text = this.actions[index].get("detail").toString();    	
		this.sendActionNotifyOnce();

        String destination = this.actions[index].get("data").toString();
        String message = text;
        String scheme = "sms://";
        String destAddress = scheme + destination;
                     
    	MessageConnection connection = null;
    	try {
            connection = (MessageConnection)Connector.open (destAddress);
            
    		TextMessage textMsg = (TextMessage)connection.newMessage (MessageConnection.TEXT_MESSAGE);
			textMsg.setPayloadText (message);
            connection.send (textMsg);
        	
            this.sendActionNotify();
            
        }
        catch (Exception ex)
        {}
        
        if (connection != null)
        {
        	try
        	{
                connection.close ();
        	}
        	catch (IOException ioe)
        	{}
        }
	}
    
    private void openUrl(int index, String url)
	{	 
		// Opens the action's "data" URL, or url when given, through platformRequest after queuing
		// the action's notifications. A true result means the MIDlet must exit first, so the ad
		// finishes in redirect mode. On failure the tap and command debounce is cleared so the
		// user can try again.
		String target;
		if(url == null)
			target = this.actions[index].get("data").toString();
		else
			target = url;
	
	    try{
	    	this.sendActionNotifyOnce();
	    	this.sendActionNotify();
		    if (this.midlet.platformRequest(target + "")){
		      	this.finishAd(true);
		    }
	    }
	    catch (Exception e)
	    {
	    	this.tapTime = 0;
	    	this.spinnerActive = false;
	    	this.tapPending = false;
	    	this.commandPending = false;
	    	this.tapBlocked = false;
	    }
	}
    
    private void queueNotify (String data, String url, boolean showResponse)
    {
        // Queues url unless in demo mode or already queued. Non-null data and a true showResponse
        // are written to the shared fields and stay until the network thread's next pass clears
        // them, so they apply to every URL sent in that pass.
        if (!this.staticDemo && !this.pendingNotifies.containsKey (url))
        {
            if (data != null)
            	this.pendingNotifyData = data;
            
            if (showResponse)
                this.pendingNotifyWantsReply = showResponse;
            pendingNotifies.put (url, "false");
        }
    }
    
    private void handleAction(int index)
	{
		// Runs the action at index according to its type, compared case-insensitively: "voice
		// call" dials through "tel:", "sms" sends a message, "ping" requests its data URL and
		// shows the reply, and "wap" opens the URL. Other types do nothing. actionIndex is set
		// first for the notify helpers.
		this.actionIndex = index;
		String type = null;
		type = this.actions[index].get("type").toString();
		
		if (type.toLowerCase().equals("voice call".toLowerCase()))
		{
			try{
				this.sendActionNotifyOnce();
				this.sendActionNotify();
			    if (this.midlet.platformRequest("tel:" + this.actions[index].get ("data").toString())){
			      this.finishAd(true);
			    }
			}
			catch (Exception e)
			{}

		}
		else if (type.toLowerCase().equals("sms".toLowerCase()))
		{
			this.sendSms (index);
		}
		else if(type.toLowerCase().equals("ping".toLowerCase()))
		{
			if (this.actions[index].containsKey("data"))
			{
				String url = this.actions[index].get("data").toString().trim();
				this.sendActionNotifyOnce();
                this.queueNotify(null, url, true);
				this.notifyPending = true;
			}
		}
		else if(type.toLowerCase().equals("wap".toLowerCase()))
		{
			this.openUrl(index, this.actions[index].get ("data").toString());
		}
	}

	private void setChoiceType(String value)
	{
    	// Maps "exclusive" and "multiple" to ChoiceGroup types; anything else becomes POPUP.
    	if (value.toLowerCase().equals("exclusive".toLowerCase()))
    		this.choiceType = ChoiceGroup.EXCLUSIVE;
    	else if (value.toLowerCase().equals("multiple".toLowerCase()))
    		this.choiceType = ChoiceGroup.MULTIPLE;
    	else
    		this.choiceType = ChoiceGroup.POPUP;
    }

	private void setDateType(String value)
	{
    	// Maps "time" and "date_time" to their DateField modes; every other value, "date"
    	// included, gives DATE.
    	if (value.toLowerCase().equals("Date"))
    		this.dateType = DateField.DATE;
    	else if (value.toLowerCase().equals("Time".toLowerCase()))
    		this.dateType = DateField.TIME;
    	else if (value.toLowerCase().equals("Date_Time".toLowerCase()))
    		this.dateType = DateField.DATE_TIME;
    	else
    		this.dateType = DateField.DATE;
    }

	private void setInputConstraints (String value)
	{
    	// Maps the named constraint to a TextField constant, ignoring case; unknown or empty names
    	// give ANY.
    	if (value.toLowerCase().equals("any".toLowerCase()))
    		this.inputConstraints = TextField.ANY;
    	else if (value.toLowerCase().equals("email".toLowerCase()))
    		this.inputConstraints = TextField.EMAILADDR;
    	else if (value.toLowerCase().equals("numeric".toLowerCase()))
    		this.inputConstraints = TextField.NUMERIC;
    	else if (value.toLowerCase().equals("phonenumber".toLowerCase()))
    		this.inputConstraints = TextField.PHONENUMBER;
    	else if (value.toLowerCase().equals("url".toLowerCase()))
    		this.inputConstraints = TextField.URL;
    	else if (value.toLowerCase().equals("decimal".toLowerCase()))
    		this.inputConstraints = TextField.DECIMAL;
    	else if (value.toLowerCase().equals("password".toLowerCase()))
    		this.inputConstraints = TextField.PASSWORD;
    	else
    		this.inputConstraints = TextField.ANY;
    }

	private void setFontSize(String value)
	{
 		// Thresholds: below 240 pixels small, 480 or more large, and medium in between, so 320
 		// gives medium. value matters only for non-static ads, where it defaults to medium.
 		if (this.staticAdStarted)
    	{
 			// static ads scale the font with the screen width
     		if (this.screenWidth < 240)
    			this.fontSize = Font.SIZE_SMALL;
    		else if (this.screenWidth >= 480)
    			this.fontSize = Font.SIZE_LARGE;
    		else
    			this.fontSize = Font.SIZE_MEDIUM;
    	}
    	else
    	{
    		if (value.toLowerCase().equals("small".toLowerCase()))
    			this.fontSize = Font.SIZE_SMALL;
    		else if (value.toLowerCase().equals("medium".toLowerCase()))
    			this.fontSize = Font.SIZE_MEDIUM;
    		else if (value.toLowerCase().equals("large".toLowerCase()))
    			this.fontSize = Font.SIZE_LARGE;
    		else
    			this.fontSize = Font.SIZE_MEDIUM;
    	}
    }

	private void setFontFace(String value)
	{
    	// Unknown or empty names give FACE_MONOSPACE.
    	if (value.toLowerCase().equals("system".toLowerCase()))
    		this.fontFace = Font.FACE_SYSTEM;
    	else if (value.toLowerCase().equals("monospace".toLowerCase()))
    		this.fontFace = Font.FACE_MONOSPACE;
    	else if (value.toLowerCase().equals("proportional".toLowerCase()))
    		this.fontFace = Font.FACE_PROPORTIONAL;
    	else
    		this.fontFace = Font.FACE_MONOSPACE;
    }

	private void setFontStyle(String value)
	{
		// A single name maps directly, and an empty value gives PLAIN. For a list, "bold, italic"
		// yields STYLE_BOLD | STYLE_ITALIC, and an unknown part adds 0.
		if (value.toLowerCase().equals("plain".toLowerCase()))
        	this.fontStyle = Font.STYLE_PLAIN;
        else if (value.toLowerCase().equals("bold".toLowerCase()))
        	this.fontStyle = Font.STYLE_BOLD;
        else if (value.toLowerCase().equals("italic".toLowerCase()))
        	this.fontStyle = Font.STYLE_ITALIC;
        else if (value.toLowerCase().equals("underlined".toLowerCase()))
        	this.fontStyle = Font.STYLE_UNDERLINED;
    	else if(value.length() == 0)
    		this.fontStyle = Font.STYLE_PLAIN;
    	else
        {
        	// comma separated styles are combined
        	String parts[] = split (value, ",");
        	int combined = 0;
        	for(int i=0; i<parts.length;++i)
        	{
        		int style = 0;
        		if (parts[i].toLowerCase().equals("plain".toLowerCase()))
        			style = Font.STYLE_PLAIN;
        		if (parts[i].toLowerCase().equals("bold".toLowerCase()))
        			style = Font.STYLE_BOLD;
        		if (parts[i].toLowerCase().equals("italic".toLowerCase()))
        			style = Font.STYLE_ITALIC;
        		if (parts[i].toLowerCase().equals("underlined".toLowerCase()))
        			style = Font.STYLE_UNDERLINED;
        		
        		if(i == 0)
        			combined = style;
        		else
        			combined = (combined | style);
        	}
        	this.fontStyle = combined;
        }
    }
    
    private void showMenuItem(int menuIndex, int itemIndex)
	{
		// Runs one menu item: an action directly, a render through showRender. Before a non-form
		// render, the canvas is brought back and its keys removed; a form opens over the current
		// ad.
		if(this.menus[menuIndex][itemIndex].containsKey("action"))
		{
	        this.handleAction((((Integer)this.menus[menuIndex][itemIndex].get("action"))).intValue());
	    } 
		else if(this.menus[menuIndex][itemIndex].containsKey("render"))
		{
			int renderId = ((Integer)this.menus[menuIndex][itemIndex].get("render")).intValue();
			
			if(!this.renders[renderId].get("type").equals("form"))
			{
				Display.getDisplay(this.midlet).setCurrent(this);
				this.removeCommand(primaryCommand);
				this.removeCommand(skipCommand);
			}
			this.showRender(renderId);
		}
	}
    
    private void resetDisplayTimers()
	{
		// Turns off both display limits by setting them to -1.
		this.imageDisplaySeconds = -1;
		this.textDisplaySeconds = -1;
	}
	
	private void startDisplayTimers()
	{
		// Restarts all display clocks with the slot's display-duration; without one, nothing
		// changes.
		if(this.advs[0].containsKey ("display-duration"))
		{
	        this.displayStart = System.currentTimeMillis ();
	        int duration = ((Integer)this.advs[0].get ("display-duration")).intValue();
	        this.imageStart = System.currentTimeMillis();
	        this.imageDisplaySeconds = ((Integer)this.advs[0].get ("display-duration")).intValue();
	        this.textStart = System.currentTimeMillis();
	        this.textDisplaySeconds = ((Integer)this.advs[0].get ("display-duration")).intValue();
		}
		
	}
	
	protected void pointerPressed(int x, int y)
	{
		// Treats a tap as the primary command once commands exist. On an image, the image or its
		// button must be hit; on text, the line block or its button; in other states, any point. A
		// hit sets tapPending unless taps are blocked, then calls handleCommand, whose first-item
		// branch checks the block itself.
		boolean handled = false;
		if(this.commandsReady)
		{
			if(this.screenState == 3 && this.image != null)
			{
				if((x >= this.textX && y >= this.textY &&
				x <= this.textX + this.image.getWidth() && y <= this.textY + this.image.getHeight()) ||
				(x >= this.bottomX && y >= this.bottomY &&
				x <= this.bottomX + this.bottomWidth && y <= this.bottomY + this.bottomHeight))
				{
					handled = true;
					if(!this.tapBlocked)
						this.tapPending = true;
				}
			}
			else if(this.screenState == 1 && this.textLines != null)
			{
				if((x >= this.textX && y >= this.textY && x <= this.textX + this.textWidth && y <= this.textY + this.textHeight) || 
				(x >= this.bottomX && y >= this.bottomY &&
				x <= this.bottomX + this.bottomWidth && y <= this.bottomY + this.bottomHeight))
				{
					handled = true;
					if(!this.tapBlocked)
						this.tapPending = true;
				}
			}
			else
			{
				handled = true;
				if(!this.tapBlocked)
					this.tapPending = true;
			}
		}
		if(handled)
		{
			this.handleCommand((Hashtable[])this.advs[0].get("key"), this.primaryCommand.getLabel());
		}
	}
	
	private void finishDisplay()
	{
			// Ends the display. For end ads whose second key has an action, that action runs first
			// and counts as taken.
			String adsOn = "end";
			if(this.advs[0].containsKey ("key"))
	        {
	        	Hashtable keys[] = (Hashtable[])this.advs[0].get("key");
	        	if (this.config.get ("showAt").equals(adsOn) && keys[1].containsKey ("action"))
				{   
		        	this.handleAction((((Integer)keys[1].get("action"))).intValue());
		        	this.actionDone = true;
				}
	        }
		this.finishAd(false);
	}
	
	private void backToAd ()
	{
		// Returns to an open selection list if there is one; otherwise ends the display.
		if(this.choiceList != null)
		{
			Display.getDisplay(this.midlet).setCurrent(this.choiceList);
			return;
		}

		this.finishDisplay(); 
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		// Routes every command by where it came from: a static ad's skip key, the selection list,
		// this canvas, the form, the info alert or the mandatory-error alert. Labels are compared
		// case-insensitively with the label fields that created the commands.
		String cmdstring;
		String atStartStr = "start";
		String atEndstr = "end";
		String tmp;
		Hashtable keys[];
		int lastId;
    	
   		// Skipping a static ad. With showAds "false", a start ad hands back to the MIDlet and an
   		// end ad starts the end-of-session manager. Otherwise position "1" goes on to the server
   		// ad, and position "2" hands back or starts the manager.
   		if(this.staticAdStarted && command == this.skipCommand)
   		{
   			this.staticAdStarted = false;
   			this.removeCommand(resumeCommand);
   			this.removeCommand(primaryCommand);
   			this.removeCommand(skipCommand);
   			this.removeCommand(cancelCommand);
   			this.imageReady = false;
   			this.image = null;
   			String positionHeader = "staticAdPosition";
			if(this.config.containsKey("showAds") && this.config.get ("showAds").equals("false") && this.showAt.equals(atStartStr) )
			{
				try {
					if (this.player != null && this.player.getState() != Player.CLOSED) {
						this.player.stop();
						this.player.deallocate();
						this.player.close();
						this.player = null;
					}
				} catch (Exception e) {
				}
 		    	((Track)this.midlet).onStartAdFinished();
 		    	((Track)this.midlet).continueAfterAd();
				return;
			}
			else if(this.config.containsKey("showAds") && this.config.get ("showAds").equals("false") && this.showAt.equals(atEndstr) )
			{
				
				Display.getDisplay(this.midlet).setCurrent(null);  
				vservMidlet = midlet;
				if (isEndInstanceRunning) return;
				isEndInstanceRunning = true;
				configHashTable = new Hashtable <String, Object>();
				configHashTable.put("staticAdOnlyOnFailure", "false");
				configHashTable.put("zoneId", "YOUR_ZONE_ID");
				configHashTable.put("viewMandatory", "true");
				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition", "0");
				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
				configHashTable.put("showAds", "true");						
				new VservManager(vservMidlet,configHashTable).showAtEnd();
				return;
			}

   			if(this.config.get(positionHeader).equals("1"))
   			{
   				this.initAd();
   				return;
   			}
   			else if(this.config.get(positionHeader).equals("2"))
   			{
   				if(this.showAt.equals(atStartStr))
   				{
	    	    	((Track)this.midlet).onStartAdFinished();
			 		((Track)this.midlet).continueAfterAd();
   					return;
   				}
   				else if(this.showAt.equals(atEndstr))
   				{
					Display.getDisplay(this.midlet).setCurrent(null);  
					vservMidlet = midlet;
					if (isEndInstanceRunning) return;
					isEndInstanceRunning = true;
					configHashTable = new Hashtable <String, Object>();
					configHashTable.put("staticAdOnlyOnFailure", "false");
					configHashTable.put("zoneId", "YOUR_ZONE_ID");
					configHashTable.put("viewMandatory", "true");
					configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
					configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
					configHashTable.put("staticAdPosition", "0");
					configHashTable.put("staticAdTemplate", "staticAd_end.txt");
					configHashTable.put("showAds", "true");						
					new VservManager(vservMidlet,configHashTable).showAtEnd();
					return;
   				}
   			}
   			return;
   		}
		// Marks a command in progress for the debounce in run.
		if (!this.tapBlocked)
		{
			this.commandPending = true;
		}
        String label = command.getLabel();
		if(displayable.equals(choiceList))
		{
            cmdstring = label;
                
            // List cancel restarts the display clocks and returns to the canvas, starting a paused
            // video again.
            if (cmdstring.toLowerCase().equals(this.listCancelLabel.toLowerCase()))
            {
            	int headerId = this.renderIndex;
		        this.startDisplayTimers();
		        if(!this.renders[headerId].get("type").equals("video"))
		        {
		        	Display.getDisplay(this.midlet).setCurrent(this);
		        	return;
		        }
		        try
		        {
		        	if(this.player == null)
		        		return;
		        	
		        	if(this.player.getState() != Player.PREFETCHED)
		        	{
		        		Display.getDisplay(this.midlet).setCurrent(this);
			        	this.player.start();
			        	return;
		        	}		        	
		        	Display.getDisplay(this.midlet).setCurrent(this);
		        	this.player.start();
		        }
		        catch (Exception e)
		        {
		        	try
		        	{
		        		Display.getDisplay(this.midlet).setCurrent(this);
		        		this.player.start();
		        		return;
		        	}catch (Exception ee) {
		        		this.finishAd(false);
		        	}
		        }
            }
            else if (cmdstring.toLowerCase().equals(this.selectLabel.toLowerCase()))
            {
    	    	this.resetDisplayTimers();
                keys = (Hashtable[])this.advs[0].get("key");
                // The selected row is mapped back to its menu item; -1 is the replay row.
                int choice = this.listIndexMap[this.choiceList.getSelectedIndex()];

				if (choice == -1)
				{
					this.resumeVideo ();
					return;
				}
		        lastId = ((Integer)keys[0].get("menu")).intValue();

    	    	if(keys[0].containsKey("menu"))
    	    	{
                    this.showMenuItem(lastId, choice);
                }
            } 
		} 
		else if (displayable instanceof Canvas)
		{
			// Cancel during a slow request ends the ad.
			if(this.cancelShown && label.toLowerCase().equals(this.cancelLabel.toLowerCase()))
			{
				this.removeCommand(this.cancelCommand);
				this.cancelShown = false;
				this.adRequestTime = 0;
				this.finishAd(false);
				return;
			}
			cmdstring = label;
            keys = (Hashtable[])this.advs[0].get("key");
            
		    tmp = "";
		   	if (this.config.get("showAt").toString().toLowerCase().equals("start") || this.config.get("showAt").toString().toLowerCase().equals("mid"))
		   		tmp = this.skipLabel;
		   	else if (this.config.get("showAt").toString().toLowerCase().equals("end"))
		   		tmp = this.exitEndLabel;
		   		
            // With two keys, the skip or exit label ends the display; any other label goes to
            // handleCommand.
            if(keys.length == 2 && cmdstring.toLowerCase().equals (tmp.toLowerCase()))
            {
            	this.finishDisplay();
            } 
            else
            { 
            	this.handleCommand(keys, cmdstring);
            }
		} 
        else if (displayable.equals(this.form))
        {
        	cmdstring = label;
        	
        	if (cmdstring.toLowerCase().equals(this.submitLabel.toLowerCase()))
        	{
        		// Submit posts the collected values to the render's "data" URL. Several choice
        		// selections within one value are joined by ',', as in "Qty:3|Size:S,M".
        		tmp = (this.renders[this.renderIndex].get("data").toString()).trim();
        		Hashtable elements[] = (Hashtable[])this.renders[this.renderIndex].get("form-elements");
        		
        		// the entered values are sent as "label:value" pairs separated by '|'
        		cmdstring = "";
        		for(int i=0; i<this.form.size(); i++)
        		{
        			if(i != 0)
        				cmdstring = cmdstring + "|";
        			Item item = this.form.get(i);

        			if(item instanceof TextField)
        			{
        				TextField field = (TextField)item;
        				cmdstring = cmdstring + elements[i].get("label") + ":" + field.getString();
        				// An empty required field raises an error alert, using its own message or
        				// "Please Enter" plus the label, and the form is not sent.
        				if (elements[i].containsKey ("is-required") && elements[i].get ("is-required").toString ().toLowerCase().equals ("true") && field.getString().length() == 0)
        				{
        					if (elements[i].containsKey ("error-message"))
        					{
								this.showAlert ("Error", elements[i].get ("error-message").toString(), AlertType.ERROR);
        					}
        					else
							this.showAlert ("Error", "Please Enter " + elements[i].get ("label"), AlertType.ERROR);
        				}
        			}
        			else if(item instanceof ChoiceGroup)
        			{
        				cmdstring = cmdstring + elements[i].get("label") + ":";
        				ChoiceGroup group = (ChoiceGroup)item;
        				boolean flags[] = new boolean[group.size()];
        				group.getSelectedFlags(flags);
        				boolean selected = false;

        				for(int j=0; j<flags.length; j++)
        				{
        					if(flags[j])
        					{
        						if(!selected)
        						{
        							selected = true;
        							cmdstring = cmdstring + group.getString(j);
        						}
        						else
        							cmdstring = cmdstring + "," + group.getString(j);
        					}
        				}
        				if (elements[i].containsKey ("is-required") && elements[i].get ("is-required").toString ().toLowerCase().equals ("true") && !selected)
        				{
        					if (elements[i].containsKey ("error-message"))
        					{
								this.showAlert ("Error", elements[i].get ("error-message").toString(), AlertType.ERROR);
        					}
        					else
							this.showAlert ("Error", "Please Enter " + elements[i].get ("label"), AlertType.ERROR);
        				}
        			}
        			else if(item instanceof DateField)
        			{
        				DateField tf = (DateField)item;
        				// The date is appended as Date.toString, or as "null" when unset.
        				cmdstring = cmdstring + elements[i].get("label") + ":" + tf.getDate();
        				if (elements[i].containsKey ("is-required") && elements[i].get ("is-required").toString ().toLowerCase().equals ("true") && tf.getDate() == null)
        				{
        					if (elements[i].containsKey ("error-message"))
        					{
								this.showAlert ("Error", elements[i].get ("error-message").toString(), AlertType.ERROR);
        					}
        					else
							this.showAlert ("Error", "Please Enter " + elements[i].get ("label"), AlertType.ERROR);
        				}
        			}
        		}
        		// Nothing is sent after a validation alert; demo mode only shows a local
        		// thank-you.
        		if(!this.alertShown)
        		{
        			if(this.staticDemo)
        			{
        				this.infoAlert = new Alert("Info", "Thank You", null, AlertType.INFO );
        				this.infoAlert.setTimeout(Alert.FOREVER);
        				this.infoAlert.setCommandListener (this);
        				Display.getDisplay(this.midlet).setCurrent(this.infoAlert);
        			}
        			else
        			{
                        this.queueNotify (cmdstring, tmp, true); 
                        this.notifyPending = true;
        			}
        		}
        		// Reset so the next submit is checked again.
        		this.alertShown = false;
        		return;
        	}
        	
        	cmdstring = label;    	
        	if (cmdstring.toLowerCase().equals(this.closeLabel.toLowerCase()))
        	{
        		this.backToAd();
        	}
        }
        
        else if (displayable.equals (this.infoAlert))
        {
        	// Dismissing the info alert returns to the list or ends the display.
        	this.backToAd ();
        }

		else if (displayable instanceof Alert && this.adFailed)
		{
			// Exit from the mandatory error clears the screen and starts the end-of-session
			// manager once.
			if (label.toLowerCase().equals(this.exitLabel.toLowerCase()))
			{
				Display.getDisplay(this.midlet).setCurrent(null);  
				vservMidlet = midlet;
				if (isEndInstanceRunning) return;
				isEndInstanceRunning = true;
				configHashTable = new Hashtable <String, Object>();
				configHashTable.put("staticAdOnlyOnFailure", "false");
				configHashTable.put("zoneId", "YOUR_ZONE_ID");
				configHashTable.put("viewMandatory", "true");
				configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
				configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
				configHashTable.put("staticAdPosition", "0");
				configHashTable.put("staticAdTemplate", "staticAd_end.txt");
				configHashTable.put("showAds", "true");						
				new VservManager(vservMidlet,configHashTable).showAtEnd();
			}
			else if (label.toLowerCase().equals(this.retryLabel.toLowerCase()))
			{
				// Retry clears the failure state, shows the canvas again and asks the network
				// thread to request the ad once more.
				this.adFailed = false;
				this.cancelShown = false;
				this.adRequestTime = 0;
				this.removeCommand (this.cancelCommand);
			    Display.getDisplay (this.midlet).setCurrent (this);
				this.reloadPending = true;
			}
			else if (label.toLowerCase().equals(this.helpLabel.toLowerCase()))
			{
				try
		        {
			        // Help opens a help page. A true result means the MIDlet must exit first, and
			        // the end-of-session manager is then started.
			        if (this.midlet.platformRequest ("http://www.ads.example/gprshelp.php")){
				      	vservMidlet = midlet;
						if (isEndInstanceRunning) return;
						isEndInstanceRunning = true;
						configHashTable = new Hashtable <String, Object>();
						configHashTable.put("staticAdOnlyOnFailure", "false");
						configHashTable.put("zoneId", "YOUR_ZONE_ID");
						configHashTable.put("viewMandatory", "true");
						configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
						configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
						configHashTable.put("staticAdPosition", "0");
						configHashTable.put("staticAdTemplate", "staticAd_end.txt");
						configHashTable.put("showAds", "true");						
						new VservManager(vservMidlet,configHashTable).showAtEnd();
				    }
		        }
				catch (Exception e)
				{}
			}
		}
	}
    
    // Keeps the server's x-vserv-* response headers so they are sent with the next request
    private void storeHeaders(HttpConnection connection)
	{
    	// Header keys are read by index, and every matching one is saved as "key:value", except
    	// the context header. Records 1 up to the existing count are overwritten in order and
    	// further ones appended: with 2 stored and 3 received, records 1 and 2 are overwritten and
    	// a third is added. Older records beyond the new count stay and are still replayed.
    	int i = 0;
    	int count = 0;
    	String key = "";
    	byte data[];
    	
    	try
    	{
            headerStore = BundleManager.rewriteOpenRecordStore2 ("X_VSERV_PARAMETERS", true);
    		int existing = headerStore.getNumRecords ();
    	
    		// the loop ends when no header key is left
    		while (key != null)
    		{
    			// A null key throws inside the inner try and is ignored, and the while condition
    			// then ends the loop.
    			key = connection.getHeaderFieldKey(i);
    			try
    			{
        			if ((key.startsWith("x-vserv-") || key.startsWith("X-VSERV-")) && !key.equals("X-VSERV-CONTEXT") && !key.equals("x-vserv-context"))
        			{
        				String value = connection.getHeaderField(key);
        				String entry = key.trim() + ":" + value.trim();
	        			data = entry.getBytes(); 
        	
	        			if (count < existing)
	        				headerStore.setRecord (count + 1, data, 0, data.length);
	        			else
	        				headerStore.addRecord (data, 0, data.length);
	        			++count;
        			}
    			}
    			catch (Exception e)
				{
				}
    			++i;
    		}
    		headerStore.closeRecordStore ();
    	}
    	catch (Exception ex)
    	{
    	}
    }
    
    private void applyStoredHeaders(HttpConnection connection)
	{
    	// Sends every stored "key:value" record as a request header, splitting at the first ':'.
    	// Record order follows the store's enumeration.
    	try
    	{
            headerStore = BundleManager.rewriteOpenRecordStore2 ("X_VSERV_PARAMETERS", true);
            RecordEnumeration records = headerStore.enumerateRecords (null, null, false);
    		if (records.numRecords () > 0)
    		{
    			String entry;
    			String key;
    			String value;
    			for (int i = 0; i < records.numRecords (); ++i)
    			{
    				entry = new String (records.nextRecord ());
    				key = entry.substring (0, entry.indexOf (":"));
    				value = entry.substring (entry.indexOf (":") + 1);
    				
        			try
        			{
            			connection.setRequestProperty (key.trim(), value.trim());
        			}
        			catch (IOException ioe)
        			{}
    			}
    		}
    		records.destroy ();
    		headerStore.closeRecordStore ();
    	}
    	catch (RecordStoreException rse)
    	{
    		rse.printStackTrace();
    	}
    }
    
    private void resetState()
	{
		// Clears interaction and video state for a new ad and releases the player, form and list.
		// initAd and startThreads call it before the canvas is shown.
		this.videoDone = false;
		this.videoControl = null;
		
		this.actionLabel = "";
		this.menuOpened = false;
		this.secondaryActionLabel = "";
		
		this.tapPending = false;
		this.tapBlocked = false;
		this.commandPending = false;
		
		this.tapTime = 0;
		
		this.videoStarted = false;
		
		this.displayStart = 0;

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
    
   // ----------------------=================== Carrier Params Methods =====================---------------------------------
    
    private void openSettings() {
		// Opens the settings store named by settingsName, creating it if needed; errors leave
		// settingsStore as it was.
		try
		{
			this.settingsStore = BundleManager.rewriteOpenRecordStore2 (AdLoader.settingsName, true);
		}
		catch (Exception e) 
		{
			return;
		}
	}
	
	private void closeSettings() {
		// Errors while closing are ignored.
		try 
		{
			this.settingsStore.closeRecordStore();
		} 
		catch (Exception e) 
		{
			return;
		}
	}
	
	public void addSetting(String value)
	{
		// Appends value as a new record; in a fresh store this becomes record 1.
		byte bytes[] ;
		bytes = value.getBytes();
		try {
			this.settingsStore.addRecord(bytes, 0, bytes.length);
		} catch (Exception e) {
		}
	}

	public void setSetting(String value, int recordId) 
	{
		// Overwrites record recordId; errors such as a missing record are ignored.
		byte bytes[] ;
		bytes = value.getBytes();
		try {
			this.settingsStore.setRecord(recordId, bytes, 0, bytes.length);
		} catch (Exception e) {
		}
	}

	public String getSetting(int recordId)
	{
		// Reads one record as a string, growing the 5-byte buffer to the record's size when
		// needed; errors return "".
		String result = "";
		try {
			byte buf[] = new byte[5];
			for (int i = recordId; i < recordId + 1; i++) {
				if (settingsStore.getRecordSize(i) > buf.length)
					buf = new byte[this.settingsStore.getRecordSize(i)];
				int byteCount = this.settingsStore.getRecord(i, buf, 0);
				result = new String(buf, 0, byteCount);
			}
		} catch (Exception e) {
		}
		return result;
		
	}
}

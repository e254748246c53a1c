/*
 * Wraps the game in BaseMidlet with ad screens at start, mid-roll and end. constructorMainApp
 * loads JAD settings into TriggerManager's static flags and asks to be resumed. startApp then
 * builds the start ad once, and routes to startMainApp once VservManager.startMainApp is set.
 * startMainApp either shows an AdScreen or, in mid-roll mode, drives the game directly. The
 * AdScreen reports back through onAdScreenReady, which loads an AdLoader ad tagged start, mid or
 * end, and through the finished callbacks, which drop the screen and restart play. The static
 * isStartInstanceRunning and isEndInstanceRunning flags make later attempts at the same
 * VservManager ad return early.
 */
package app.midlet2;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.ad.Track;
import app.ad.AdLoader;
import ads.trigger.AdCallback;
import ads.trigger.AdScreen;
import ads.trigger.TriggerManager;
import unnamed.BundleManager;

public class AdMidlet extends BaseMidlet implements Track, AdCallback {

	/**
	 * False after constructorMainApp and true once onLaunch runs; it chooses between showing an
	 * AdScreen and driving the game directly in startMainApp, pauseMainApp, onMidAdFinished and
	 * onPrepare.
	 */
	private boolean midRollMode;
	public static AdMidlet wrapperInstance;
	public AdScreen adScreen;
	/**
	 * Holds the unconditional flag from the last destroyApp; destroyGame passes it on to
	 * BaseMidlet.destroyApp.
	 */
	private boolean destroyRequested;
	/**
	 * Set by destroyApp; it makes onAdScreenReady ask for the end ad and stops onPrepare from
	 * calling destroyApp again.
	 */
	private boolean ended;
	/**
	 * Set by onEndAd in mid-roll mode, so that the onPrepare call made after the game loop stops
	 * tries the static end ad instead of the end menu.
	 */
	private boolean endAdPending;
	
	public void onLaunch() {
		// Mid-roll mode must be on before startApp, so that once startApp reaches startMainApp the
		// game starts directly instead of through another AdScreen.
		this.midRollMode = true;
		startApp();		
	}

	public void startMainApp() {
		if (midRollMode) {
			// While an ad screen is busy, start requests are dropped; onMidAdFinished restarts the
			// game afterwards.
			if (TriggerManager.screenBusy) {
				return;
			}
			try {
				startGame();
			}
			catch (Exception e) {
				System.out.println("DRMMidlet, startApp error");
			}
		}
		else {
			if (TriggerManager.screenBusy) {
				return;
			}
			// Outside mid-roll mode the start goes through an AdScreen, whose onAdScreenReady
			// callback then loads the start ad.
			AdScreen screen = new AdScreen(this);
			Display.getDisplay(this).setCurrent(screen);
			screen.start();
		}
	}
	
	public void pauseMainApp() {
		if (midRollMode) {
			pauseGame();
		}			
	}
	    
	public void destroyApp(boolean unconditional) {
		destroyRequested = unconditional;
		ended = true;
		// Instead of ending at once, an AdScreen menu is shown; with ended set, its
		// onAdScreenReady asks for the end ad.
		AdScreen screen = new AdScreen(this);
		Display.getDisplay(this).setCurrent(screen);
		screen.startMenu();		
	}

	public void pauseApp() {
		// Pauses that arrive before the main app may start are ignored, since the game has not
		// been started yet.
		if (VservManager.startMainApp == false) {
			return;
		}
		pauseMainApp();
	}
	
	public void onPrepare() {
		// Reached from BaseMidlet.run after the game loop exits; a pending end ad is built here
		// under the same once-only flag as onEndAd.
		if (endAdPending) {
			vservMidlet = this;
			if (isEndInstanceRunning) {
				return;
			}
			isEndInstanceRunning = true;

			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "ZONE_ID_PLACEHOLDER");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");
			
			VservManager adManager = new VservManager(vservMidlet, configHashTable);
			adManager.showAtEnd();
			return;
		}
		
		// Otherwise, in mid-roll mode and before destroyApp has run, the end of the game leads to
		// destroyApp(false) and its end menu.
		if (!ended) {
			if (midRollMode) {
				destroyApp(false);
			}			
		}
	}	
	
	public void onEndAd() {
		TriggerManager.globalIgnore = true;
		
		// In mid-roll mode the running game is released first and endAdPending is set, so the
		// later onPrepare also reaches the end ad; the flag below keeps it from being built twice.
		if (midRollMode) {
			endAdPending = true;
			destroyGame();
		}
		
		vservMidlet = this;
		if (isEndInstanceRunning) {
			return;
		}
		isEndInstanceRunning = true;

		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("zoneId", "ZONE_ID_PLACEHOLDER");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		configHashTable.put("showAds", "true");
		
		VservManager adManager = new VservManager(vservMidlet, configHashTable);
		adManager.showAtEnd();		
	}
	
	private void startGame() {
		try {
			// The first start in direct mode builds a fresh canvas and game; later starts
			// only resume, and only when pausing on ads is enabled.
			if (AdScreen.directMode) {
				if (TriggerManager.debug) {
					System.out.println("sa() first start");
				}
				// Clears the static instance and canvas so that init builds a fresh AppCanvas;
				// initialized must be true before super.startApp, which otherwise returns at once.
				BaseMidlet.resetInstance();
		    	super.init();
		    	super.initialized = true;
		    	super.startApp();
		    	AdScreen.directMode = false;
			}
			else {
		    	// Resume the running game when pausing on ads is enabled.
				if (TriggerManager.pauseOnAd) {
					super.startApp();
				}
			}
		}
		catch (Exception ex) {
			System.out.println("APP-error");
			ex.printStackTrace();
		}
	}
	
	private void pauseGame() {
		super.pauseApp();
	}
	
	private void destroyGame() {
		super.destroyApp(destroyRequested);
	}

	public void continueAfterAd() {
	}
	
	public void onReset() {
		try {
			super.startApp();
		}
		catch (Exception ex) {
			System.out.println("APP-error");
			ex.printStackTrace();
		}
	}
	
	public void onStartAdFinished() {
		// Clears the busy flag first so that startMainApp accepts start requests again; adScreen
		// must still be set here, or the next line throws.
		TriggerManager.screenBusy = false;
		adScreen.onPause();
		adScreen = null;
	}
	
	public void onMidAdFinished() {
		TriggerManager.screenBusy = false;
		if (midRollMode) {
			// Returns to whatever was shown before the ad, then starts or resumes the game, and
			// only after that disposes of the ad screen.
			if(adScreen.getPreviousDisplay() != null) {
				Display.getDisplay(this).setCurrent(adScreen.getPreviousDisplay());
			}
			startGame();
			adScreen.dispose();
			adScreen = null;
		}
		else {
			adScreen.onPause();
			adScreen = null;			
		}
	}
	
	public void onPauseRequest() {
		// The pause is passed on only when pauseOnAd is set; constructorMainApp clears it for the
		// value perpetuum-no.
		if (TriggerManager.pauseOnAd) {
			pauseApp();
		}
	}
	
	public void onAdScreenReady(AdScreen canvas) {
		// The ignore timer is reset only before destroyApp has run.
		if (!ended) {
			TriggerManager.instance.resetIgnoreTimer();
		}
		adScreen = canvas;
		// End takes precedence over mid: with ended and midRollMode both true, the ad is tagged
		// end; with neither set, it stays start.
		String showAt = "start";
		if (ended) {
			showAt = "end";
		}			
		else if (midRollMode) {
			showAt = "mid";
		}			
		
		try {
			Hashtable configHashTable = new Hashtable();
			String zoneId = getAppProperty(BundleManager.rewriteJadParam2("FAST-GameID"));
			// Throws when the property is missing; the catch below then skips the ad
			zoneId.length();
			configHashTable.put("zoneId", zoneId);
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("showAt", showAt);

			new AdLoader(this, configHashTable);
		}
		catch (Exception e) {
			System.out.println("LoadVservAd Exception");
			e.printStackTrace();

			// Before the end no ad is shown: the start or mid-roll screen goes back to play as
			// after an ad.
			if (!ended) {
				onMidAdFinished();
				return;
			}

			// At the end, a failure to load the network ad falls back to the static end ad,
			// guarded by the same once-only flag as onEndAd.
			vservMidlet = this;
			if (isEndInstanceRunning) {
				return;
			}
			isEndInstanceRunning = true;

			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "ZONE_ID_PLACEHOLDER");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");
			
			VservManager adManager = new VservManager(vservMidlet, configHashTable);
			adManager.showAtEnd();
			
		}
		
	}

	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	static boolean isStartInstanceRunning = false;
	static boolean isEndInstanceRunning = false;

	public void constructorMainApp() {
		super.constructorMainApp();
		
		// Resets per-run state after the base setup; a TriggerManager is created only when none
		// holds a midlet yet, and any failure there is ignored.
		midRollMode = false;
		adScreen = null;
		ended = false;
		endAdPending = false;

		try {
			wrapperInstance = this;
			if (TriggerManager.midlet == null) {
				new TriggerManager(wrapperInstance);
			}
		}
		catch (Exception e) {}
		
		// JAD keys pass through BundleManager.rewriteJadParam2, and each flag changes only when
		// its property is present, so a missing key keeps TriggerManager's current value.
		String debug = getAppProperty(BundleManager.rewriteJadParam2("FAST-debug"));

        if (debug != null) {
                if (debug.equals("perpetuum-debug")) {
                TriggerManager.debug = true;
                }
                else {
                TriggerManager.debug = false;
                }
        }

		
		String pauseOnAd = getAppProperty(BundleManager.rewriteJadParam2("FAST-pauseOnAd"));
		if (pauseOnAd != null) {
			if (pauseOnAd.equals("perpetuum-no")) {
				TriggerManager.pauseOnAd = false;
			}
		}
		
		String excludeDialog = getAppProperty(BundleManager.rewriteJadParam2("FAST-excludeDialog"));
		if (excludeDialog != null) {
			if (excludeDialog.equals("perpetuum-yes")) {
				TriggerManager.excludeDialog = false;
			}
		}
				
		// Asks the platform to make this MIDlet active, which leads to startApp.
		resumeRequest();
	}
	
	public void startApp() {
		// Once VservManager reports that the main app may start, startApp only forwards to
		// startMainApp.
		if(VservManager.startMainApp == true) {
			startMainApp();
			return;
		}
		
		// The start ad is built once; later startApp calls return here until
		// VservManager.startMainApp is set.
		if (isStartInstanceRunning) {
			return;
		}
		isStartInstanceRunning = true;

		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId", "ZONE_ID_PLACEHOLDER");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		
		VservManager adManager = new VservManager(this, configHashTable);
		adManager.showAtStart();
	}
}

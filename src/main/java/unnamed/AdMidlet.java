/*
 * Links the game lifecycle to TriggerManager and to ad requests. The constructor creates
 * TriggerManager once and reads debug and pause flags. startApp shows an AdScreen until onLaunch
 * marks the game started, and destroyApp marks it ended and shows another. onAdScreenReady asks
 * AdLoader for a "start", "mid" or "end" ad; end ads, and load failures at the end, go to
 * VservManager.showAtEnd, guarded by the static isEndInstanceRunning. onStartAdFinished and
 * onMidAdFinished clear screenBusy and release the screen.
 */
package unnamed;

import app.ad.AdLoader;
import app.ad.Track;

import ads.trigger.AdCallback;
import ads.trigger.BaseAdMidlet;
import ads.trigger.AdScreen;
import ads.trigger.TriggerManager;

import app.midlet2.VservManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AdMidlet extends BaseAdMidlet implements Track, AdCallback {
	/**
	 * Set by onLaunch; until then startApp shows a start AdScreen instead of resuming, and
	 * pauseApp does nothing.
	 */
	private boolean started = false;

	public static AdMidlet instance = null;

	public AdScreen adScreen = null;

	private boolean destroyRequested;

	/**
	 * Set by destroyApp; makes onAdScreenReady ask for the "end" slot and skip restarting the
	 * ignore timer.
	 */
	private boolean ended = false;

	/**
	 * Set by onEndAd only after launch; makes the next onPrepare request the end ad instead of
	 * calling destroyApp.
	 */
	private boolean endAdPending = false;

	static Hashtable configHashTable;

	static MIDlet vservMidlet;

	/**
	 * Set before each end-ad request and cleared nowhere in this class, so after the first request
	 * later ones return early.
	 */
	static boolean isEndInstanceRunning;

	public AdMidlet() {
		try {
			instance = this;
			// Only the first host constructs TriggerManager, so a second AdMidlet keeps the
			// existing rules; exceptions here are swallowed.
			if (TriggerManager.midlet == null) {
				new TriggerManager(this);
			}
		} catch (Exception ex) {
		}
		// Any value other than "perpetuum-debug" turns debug off; a missing property leaves it
		// unchanged.
		String appProperty = getAppProperty(BundleManager.rewriteJadParam2("FAST-debug"));
		if (appProperty != null) {
			if (appProperty.equals("perpetuum-debug")) {
				TriggerManager.debug = true;
			} else {
				TriggerManager.debug = false;
			}
		}
		appProperty = getAppProperty(BundleManager.rewriteJadParam2("FAST-pauseOnAd"));
		if ((appProperty != null) && (appProperty.equals("perpetuum-no"))) {
			TriggerManager.pauseOnAd = false;
		}
		appProperty = getAppProperty(BundleManager.rewriteJadParam2("FAST-excludeDialog"));
		if ((appProperty != null) && (appProperty.equals("perpetuum-yes"))) {
			TriggerManager.excludeDialog = false;
		}
		resumeRequest();
	}

	public void onLaunch() {
		this.started = true;
		startApp();
	}

	/**
	 * Before onLaunch a AdScreen is shown first; once started, resume is skipped while
	 * screenBusy is set.
	 */
	public void startApp() {
		if (this.started) {
			if (TriggerManager.screenBusy) {
				return;
			}
			try {
				resumeScreen();
			} catch (Exception e) {
				System.out.println("DRMMidlet, startApp error");
			}
		} else {
			if (TriggerManager.screenBusy) {
				return;
			}
			AdScreen screen = new AdScreen(this);
			Display.getDisplay(this).setCurrent(screen);
			screen.start();
		}
	}

	public void pauseApp() {
		if (this.started) {
			suspendScreen();
		}
	}

	/**
	 * Marks the game ended and puts up a new AdScreen started through startMenu; the next
	 * onAdScreenReady then picks the "end" slot.
	 */
	public void destroyApp(boolean unconditional) {
		this.destroyRequested = unconditional;
		this.ended = true;
		AdScreen screen = new AdScreen(this);
		Display.getDisplay(this).setCurrent(screen);
		screen.startMenu();
	}

	public void onPrepare() {
		// After onEndAd has set endAdPending, this makes the end-ad request with the same fixed
		// configuration that onEndAd and the failure path of onAdScreenReady build.
		if (this.endAdPending) {
			vservMidlet = this;

			if (isEndInstanceRunning) {
				return;
			}
			isEndInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "ed201c70");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");

			new VservManager(vservMidlet, configHashTable)
					.showAtEnd();



			return;
		}
		// A started game that has not ended goes to destroyApp(false), which shows the end
		// AdScreen.
		if ((!this.ended) && (this.started)) {
			destroyApp(false);
		}
	}

	public void onEndAd() {
		TriggerManager.globalIgnore = true;
		if (this.started) {
			this.endAdPending = true;
			releaseScreen();
		}
		vservMidlet = this;

		if (isEndInstanceRunning) {
			return;
		}
		isEndInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("zoneId", "ed201c70");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		configHashTable.put("showAds", "true");

		new VservManager(vservMidlet, configHashTable)
				.showAtEnd();
	}

	private void resumeScreen() {
	}

	private void suspendScreen() {
	}

	private void releaseScreen() {
	}

	public void onReset() {
	}

	public void continueAfterAd() {
	}

	/**
	 * Assumes onAdScreenReady stored adScreen; a null adScreen throws here.
	 */
	public void onStartAdFinished() {
		TriggerManager.screenBusy = false;
		this.adScreen.onPause();
		this.adScreen = null;
	}

	public void onMidAdFinished() {
		TriggerManager.screenBusy = false;
		if (this.started) {
			// A mid-roll ad returns to the displayable that was current before it, when AdScreen
			// recorded one; before launch the screen is only paused.
			if (this.adScreen.getPreviousDisplay() != null) {
				Display.getDisplay(this).setCurrent(
						this.adScreen.getPreviousDisplay());
			}
			resumeScreen();
			this.adScreen.dispose();
			this.adScreen = null;
		} else {
			this.adScreen.onPause();
			this.adScreen = null;
		}
	}

	public void onPauseRequest() {
		if (TriggerManager.pauseOnAd) {
			pauseApp();
		}
	}

	public void onAdScreenReady(AdScreen adScreen) {
		if (!this.ended) {
			// Each ad before the end restarts the mute window, so triggers stay off for
			// globalIgnoreSeconds; TriggerManager.instance must already exist.
			TriggerManager.instance.resetIgnoreTimer();
		}
		this.adScreen = adScreen;
		// ended wins, then started: started true and ended false gives "mid".
		String showAt = "start";
		if (this.ended) {
			showAt = "end";
		} else if (this.started) {
			showAt = "mid";
		}
		try {
			Hashtable configHashTable = new Hashtable();
			String zoneId = getAppProperty(BundleManager.rewriteJadParam2("FAST-GameID"));
			// Throws NullPointerException when the FAST-GameID property is missing, which sends
			// control to the catch block.
			zoneId.length();
			configHashTable.put("zoneId", zoneId);
			configHashTable.put("viewMandatory",
					"true");
			configHashTable.put("showAt", showAt);

			new AdLoader(this, configHashTable);
		} catch (Exception e) {
			System.out.println("LoadVservAd Exception");
			e.printStackTrace();

			// Before the end no ad is shown: the start or mid-roll screen goes back as after an ad.
			if (!this.ended) {
				onMidAdFinished();
				return;
			}

			vservMidlet = this;
			if (isEndInstanceRunning) {
				return;
			}
			isEndInstanceRunning = true;

			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "ed201c70");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");

			new VservManager(vservMidlet, configHashTable)
					.showAtEnd();
		}
	}
}

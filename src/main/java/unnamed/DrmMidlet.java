/*
 * Follows the same flow as AdMidlet, but with FastTrigger, MenuScreen and AdView. The constructor
 * creates FastTrigger once and reads the debug and pause flags. startApp shows a MenuScreen until
 * onLaunch sets started, and destroyApp sets ended and shows a MenuScreen through startMenu.
 * onAdScreenReady stores the screen, picks slot "start", "mid" or "end" and builds an AdView; end
 * ads and every AdView failure go to VservManager.showAtEnd, guarded by the static
 * isEndInstanceRunning.
 */
package unnamed;

import ads.AdView;
import ads.Progress;

import app.ads.AdHost;
import app.ads.BaseMidlet;
import app.ads.FastTrigger;
import app.ads.MenuScreen;

import app.midlet2.VservManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DrmMidlet extends BaseMidlet implements Progress, AdHost {
	/**
	 * Set by onLaunch; until then startApp shows a MenuScreen and pauseApp does nothing.
	 */
	private boolean started = false;

	public static DrmMidlet instance = null;

	public MenuScreen currentScreen = null;

	private boolean destroyRequested;

	private boolean ended = false;

	/**
	 * Set by onEndAd only after launch; makes onAfterInit request the end ad instead of calling
	 * destroyApp.
	 */
	private boolean endAdPending = false;

	static Hashtable configHashTable;

	static MIDlet vservMidlet;

	/**
	 * Set before each end-ad request and cleared nowhere in this class, so later requests return
	 * early.
	 */
	static boolean isEndInstanceRunning;

	public DrmMidlet() {
		try {
			instance = this;
			// Only the first host constructs FastTrigger; exceptions here are swallowed.
			if (FastTrigger.midlet == null) {
				new FastTrigger(this);
			}
		} catch (Exception ex) {
		}
		// Any value other than "perpetuum-debug" turns debug off; a missing property leaves it
		// unchanged.
		String appProperty = getAppProperty(BundleManager.rewriteJadParam1("FAST-debug"));
		if (appProperty != null) {
			if (appProperty.equals("perpetuum-debug")) {
				FastTrigger.debug = true;
			} else {
				FastTrigger.debug = false;
			}
		}
		appProperty = getAppProperty(BundleManager.rewriteJadParam1("FAST-pauseOnAd"));
		if ((appProperty != null) && (appProperty.equals("perpetuum-no"))) {
			FastTrigger.pauseOnAd = false;
		}
		appProperty = getAppProperty(BundleManager.rewriteJadParam1("FAST-excludeDialog"));
		if ((appProperty != null) && (appProperty.equals("perpetuum-yes"))) {
			FastTrigger.excludeDialog = false;
		}
		resumeRequest();
	}

	public void onLaunch() {
		this.started = true;
		startApp();
	}

	/**
	 * Before the host starts, a menu screen is shown first; once started, resume is skipped while
	 * FastTrigger.screenBusy is set.
	 */
	public void startApp() {
		if (this.started) {
			if (FastTrigger.screenBusy) {
				return;
			}
			try {
				resumeScreen();
			} catch (Exception e) {
				System.out.println("DRMMidlet, startApp error");
			}
		} else {
			if (FastTrigger.screenBusy) {
				return;
			}
			MenuScreen menuScreen = new MenuScreen(this);
			Display.getDisplay(this).setCurrent(menuScreen);
			menuScreen.startCanvas();
		}
	}

	public void pauseApp() {
		if (this.started) {
			suspendScreen();
		}
	}

	/**
	 * Marks the game ended and shows a MenuScreen through startMenu, so the next onAdScreenReady
	 * picks the "end" slot.
	 */
	public void destroyApp(boolean unconditional) {
		this.destroyRequested = unconditional;
		this.ended = true;
		MenuScreen menuScreen = new MenuScreen(this);
		Display.getDisplay(this).setCurrent(menuScreen);
		menuScreen.startMenu();
	}

	public void onAfterInit() {
		// With endAdPending set, this makes the end-ad request; otherwise a started, not yet ended
		// game goes to destroyApp(false).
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
		if ((!this.ended) && (this.started)) {
			destroyApp(false);
		}
	}

	public void onEndAd() {
		// Muting triggers first keeps FastTrigger from starting another ad during the end ad.
		FastTrigger.globalIgnore = true;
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

	public void resumeApp() {
	}

	/**
	 * Assumes onAdScreenReady stored currentScreen; a null value throws here.
	 */
	public void adFinished() {
		FastTrigger.screenBusy = false;
		this.currentScreen.requestDeactivate();
		this.currentScreen = null;
	}

	public void midAdFinished() {
		FastTrigger.screenBusy = false;
		if (this.started) {
			// A mid-roll ad returns to the displayable that was current before it, if one was
			// recorded; before launch the screen is only deactivated.
			if (this.currentScreen.getPreviousDisplay() != null) {
				Display.getDisplay(this).setCurrent(
						this.currentScreen.getPreviousDisplay());
			}
			resumeScreen();
			this.currentScreen.forceStop();
			this.currentScreen = null;
		} else {
			this.currentScreen.requestDeactivate();
			this.currentScreen = null;
		}
	}

	public void onPauseRequest() {
		if (FastTrigger.pauseOnAd) {
			pauseApp();
		}
	}

	public void onAdScreenReady(MenuScreen adScreen) {
		if (!this.ended) {
			// Skipped once the game has ended; FastTrigger.instance is dereferenced, so it must be
			// set.
			FastTrigger.instance.restart();
		}
		this.currentScreen = adScreen;
		// ended wins, then started: started true and ended false gives "mid".
		String showAt = "start";
		if (this.ended) {
			showAt = "end";
		} else if (this.started) {
			showAt = "mid";
		}
		try {
			Hashtable configHashTable = new Hashtable();
			String zoneId = getAppProperty(BundleManager.rewriteJadParam1("FAST-GameID"));
			// Throws when the FAST-GameID property is missing, which sends control to the catch
			// block.
			zoneId.length();
			configHashTable.put("zoneId", zoneId);
			configHashTable.put("viewMandatory",
					"true");
			configHashTable.put("showAt", showAt);

			new AdView(this, configHashTable);
		} catch (Exception e) {
			System.out.println("LoadVservAd Exception");
			e.printStackTrace();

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

/*
 * Wraps the game MIDlet in an ad flow with start, mid and end phases. Until
 * VservManager.startMainApp is set, startApp shows a start ad through VservManager. After that,
 * startMainApp either shows a MenuScreen or, once onLaunch has set midRollMode, starts the game
 * itself. The ad callbacks hand control back by clearing FastTrigger.screenBusy, restoring the
 * display and calling MainMidlet through super. The static guards isStartInstanceRunning and
 * isEndInstanceRunning are set once and not cleared in this class, so the start ad and the end ad
 * are each built at most once, by whichever path gets there first.
 */
package app.midlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

import ads.AdView;
import ads.Progress;
import app.ads.AdHost;
import app.ads.FastTrigger;
import app.ads.MenuScreen;
import app.midlet2.VservManager;

public class AdMidlet extends MainMidlet implements Progress, AdHost {


    /**
     * False on construction. Set by onLaunch, after which startApp and pauseApp reach the game
     * itself instead of the start ad.
     */
    private boolean midRollMode;
    /**
     * Set in constructorMainApp so that other code can reach this wrapper statically.
     */
    public static AdMidlet wrapperInstance;
    public MenuScreen adScreen;
    /**
     * Holds the unconditional flag from destroyApp; destroyGame later passes it on to
     * MainMidlet.destroyApp.
     */
    private boolean destroyRequested;
    /**
     * Set by destroyApp. Once it is set, onAdScreenReady asks for the end ad and does not restart
     * FastTrigger, and onAfterInit no longer calls destroyApp.
     */
    private boolean ended;
    /**
     * Set by onEndAd in mid-roll mode, so that onAfterInit, which MainMidlet.run calls after the
     * game loop ends, shows the end ad.
     */
    private boolean endAdPending;
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * Start-ad guard. Once it is set, later startApp calls do nothing until
     * VservManager.startMainApp lets them through to startMainApp.
     */
    static boolean isStartInstanceRunning;
    /**
     * Shared by onAfterInit, onEndAd and the fallback in onAdScreenReady; whichever runs first
     * builds the end ad and the others return.
     */
    static boolean isEndInstanceRunning;

    /**
     * midRollMode must be set before startApp, because startMainApp branches on it.
     */
    public void onLaunch() {
        this.midRollMode = true;
        this.startApp();
    }

    /**
     * While FastTrigger.screenBusy is set an ad is in progress, so start-up is skipped here and resumes
     * from the ad callbacks.
     */
    public void startMainApp() {
        if (this.midRollMode) {
            if (FastTrigger.screenBusy) {
                return;
            }
            try {
                this.startGame();
            } catch (Exception e) {
                System.out.println("DRMMidlet, startApp error");
            }

        } else {
            if (FastTrigger.screenBusy) {
                return;
            }
            // Outside mid-roll mode the game is not started here; a MenuScreen takes the display
            // instead.
            MenuScreen menuScreen = new MenuScreen(this);
            Display.getDisplay(this).setCurrent(menuScreen);
            menuScreen.startCanvas();
        }
    }

    public void pauseMainApp() {
        if (this.midRollMode) {
            this.pauseGame();
        }
    }

    /**
     * Does not end the game directly. It marks the app ended and shows a MenuScreen through
     * startMenu. In this class, MainMidlet.destroyApp is reached only through destroyGame from
     * onEndAd.
     */
    public void destroyApp(boolean unconditional) {
        this.destroyRequested = unconditional;
        this.ended = true;
        MenuScreen menuScreen = new MenuScreen(this);
        Display.getDisplay(this).setCurrent(menuScreen);
        menuScreen.startMenu();
    }

    public void onAfterInit() {
        if (this.endAdPending) {
            this.vservMidlet = this;
            if (this.isEndInstanceRunning) {
                return;
            }
            this.isEndInstanceRunning = true;
            // This configuration is repeated in onEndAd and in the fallback of onAdScreenReady,
            // and the copies must stay in step.
            this.configHashTable = new Hashtable();
            this.configHashTable.put("staticAdOnlyOnFailure", "false");
            this.configHashTable.put("zoneId", "YOUR_ZONE_ID");
            this.configHashTable.put("viewMandatory", "true");
            this.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            this.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            this.configHashTable.put("staticAdPosition", "0");
            this.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
            this.configHashTable.put("showAds", "true");
            new VservManager(this.vservMidlet, this.configHashTable).showAtEnd();
            return;
        }
        // With no end ad pending, a game that stopped in mid-roll mode and is not yet ended goes
        // through destroyApp(false), which opens the end-phase MenuScreen.
        if (!this.ended && this.midRollMode) {
            this.destroyApp(false);
        }
    }

    public void onEndAd() {

        FastTrigger.globalIgnore = true;
        // In mid-roll mode the game is released first, and endAdPending tells onAfterInit to show
        // the end ad. The setup below also tries to show it, and the isEndInstanceRunning check
        // lets only the first of these through.
        if (this.midRollMode) {
            this.endAdPending = true;
            this.destroyGame();
        }

        this.vservMidlet = this;
        if (this.isEndInstanceRunning) {
            return;
        }
        this.isEndInstanceRunning = true;
        this.configHashTable = new Hashtable();
        this.configHashTable.put("staticAdOnlyOnFailure", "false");
        this.configHashTable.put("zoneId", "YOUR_ZONE_ID");
        this.configHashTable.put("viewMandatory", "true");
        this.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        this.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        this.configHashTable.put("staticAdPosition", "0");
        this.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        this.configHashTable.put("showAds", "true");
        new VservManager(this.vservMidlet, this.configHashTable).showAtEnd();
    }

    /**
     * A first start (MenuScreen.directMode) resets MainMidlet's statics and runs init to create
     * the GameView. It then sets started before super.startApp, because MainMidlet.startApp
     * returns at once while started is false and needs gameView. Otherwise, with
     * FastTrigger.pauseOnAd set, it only calls super.startApp to resume. directMode is then
     * cleared, so later calls take the resume branch.
     */
    private void startGame() {
        try {
            if (MenuScreen.directMode) {
                if (FastTrigger.debug) {
                    System.out.println("sa() first start");
                }
                MainMidlet.resetState();
                super.init();
                super.started = true;
                super.startApp();
                MenuScreen.directMode = false;
            } else if (FastTrigger.pauseOnAd) {
                super.startApp();
            }
        } catch (Exception e) {
            System.out.println("APP-error");
            e.printStackTrace();
        }
    }

    private void pauseGame() {
        super.pauseApp();
    }

    private void destroyGame() {
        super.destroyApp(this.destroyRequested);
    }

    /**
     * Calls MainMidlet.startApp directly, bypassing the ad checks in this class's startApp.
     */
    public void onReset() {
        try {
            super.startApp();
        } catch (Exception e) {
            System.out.println("APP-error");
            e.printStackTrace();
        }
    }

    public void resumeApp() {
    }

    /**
     * Clearing screenBusy lets startMainApp proceed on its next call.
     */
    public void adFinished() {
        FastTrigger.screenBusy = false;
        // adScreen must still hold the screen given to onAdScreenReady, because it is dereferenced
        // without a check and cleared afterwards.
        this.adScreen.requestDeactivate();
        this.adScreen = null;
    }

    public void midAdFinished() {
        FastTrigger.screenBusy = false;
        if (this.midRollMode) {
            // Whatever was shown before the ad is restored first. startGame then starts or resumes
            // the game, and only after that is the ad screen stopped and dropped.
            if (this.adScreen.getPreviousDisplay() != null) {
                Display.getDisplay(this).setCurrent(this.adScreen.getPreviousDisplay());
            }
            startGame();
            this.adScreen.forceStop();
            this.adScreen = null;
        } else {
            this.adScreen.requestDeactivate();
            this.adScreen = null;
        }
    }

    /**
     * Goes through this class's pauseApp, so nothing happens until VservManager.startMainApp is
     * set, and the game itself pauses only in mid-roll mode.
     */
    public void onPauseRequest() {
        if (FastTrigger.pauseOnAd) {
            this.pauseApp();
        }
    }

    public void onAdScreenReady(final MenuScreen adScreen) {
        if (!this.ended) {
            FastTrigger.instance.restart();
        }
        this.adScreen = adScreen;
        // showAt is "end" after destroyApp, otherwise "mid" after onLaunch, otherwise "start".
        String showAt = "start";
        if (this.ended) {
            showAt = "end";
        } else if (this.midRollMode) { showAt = "mid"; }
        try {
            final Hashtable<String, String> hashtable = new Hashtable<String, String>();
            final String zoneId = this.getAppProperty(BundleManager.rewriteJadParam1("FAST-GameID"));
            // A missing FAST-GameID property leaves zoneId null, so length() throws and the catch
            // falls back to the end-ad setup.
            zoneId.length();
            hashtable.put("zoneId", zoneId);
            hashtable.put("viewMandatory", "true");
            hashtable.put("showAt", showAt);
            new AdView(this, hashtable);
        }
        catch (Exception ex) {
            System.out.println("LoadVservAd Exception");
            ex.printStackTrace();
            this.vservMidlet = this;
            if (this.isEndInstanceRunning) {
                return;
            }
            this.isEndInstanceRunning = true;
            this.configHashTable = new Hashtable();
            this.configHashTable.put("staticAdOnlyOnFailure", "false");
            this.configHashTable.put("zoneId", "YOUR_ZONE_ID");
            this.configHashTable.put("viewMandatory", "true");
            this.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            this.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            this.configHashTable.put("staticAdPosition", "0");
            this.configHashTable.put("staticAdTemplate", "staticAd_end.txt");
            this.configHashTable.put("showAds", "true");
            new VservManager(this.vservMidlet, this.configHashTable).showAtEnd();
        }
    }

    /**
     * Ignored until VservManager.startMainApp is set, so pausing during the start ad does not
     * reach the game.
     */
    public void pauseApp() {
        if (!VservManager.startMainApp) {
            return;
        }
        this.pauseMainApp();
    }

    public void constructorMainApp() {
        super.constructorMainApp();
        this.midRollMode = false;
        this.adScreen = null;
        this.ended = false;
        this.endAdPending = false;
        try {
            AdMidlet.wrapperInstance = this;
            // A FastTrigger is created only while FastTrigger.midlet is still null.
            if (FastTrigger.midlet == null) {
                new FastTrigger(this);
            }
        } catch (Exception ex) {
        }
        // FAST-debug sets FastTrigger.debug to true only for "perpetuum-debug" and to false for
        // any other value; if the property is absent, the flag keeps its prior value.
        String appProperty = this.getAppProperty(BundleManager.rewriteJadParam1("FAST-debug"));
        if (appProperty != null) {
            if (appProperty.equals("perpetuum-debug")) {
                FastTrigger.debug = true;
            } else {
                FastTrigger.debug = false;
            }
        }
        // pauseOnAd is only turned off here, and only by the exact value "perpetuum-no".
        if ((appProperty = this.getAppProperty(BundleManager.rewriteJadParam1("FAST-pauseOnAd"))) != null && appProperty.equals("perpetuum-no")) {
           FastTrigger.pauseOnAd = false;
        }
        if ((appProperty = this.getAppProperty(BundleManager.rewriteJadParam1("FAST-excludeDialog"))) != null && appProperty.equals("perpetuum-yes")) {
            FastTrigger.excludeDialog = false;
        }
        super.resumeRequest();
    }

    /**
     * Until VservManager.startMainApp is set, each call tries to show the start ad. Its keys match
     * the end ad's except for the start template, and it calls showAtStart.
     */
    public void startApp() {
        if (VservManager.startMainApp) {
            this.startMainApp();
            return;
        }
        if (this.isStartInstanceRunning) {
            return;
        }
        this.isStartInstanceRunning = true;
        this.configHashTable = new Hashtable();
        this.configHashTable.put("staticAdOnlyOnFailure", "false");
        this.configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        this.configHashTable.put("zoneId", "YOUR_ZONE_ID");
        this.configHashTable.put("viewMandatory", "true");
        this.configHashTable.put("staticAdPosition", "0");
        this.configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        this.configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        this.configHashTable.put("showAds", "true");
        new VservManager(this, this.configHashTable).showAtStart();
    }

}

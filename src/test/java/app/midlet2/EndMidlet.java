package app.midlet2;

import ads.trigger.AdCallback;
import ads.trigger.AdScreen;

/**
 * Starts game B as BootMidlet does and stands in for its ad wrapper: counts the end flow's
 * onPrepare.
 */
public final class EndMidlet extends BootMidlet implements AdCallback {

    public static int prepared;

    /** As the ad wrapper's, the platform's destroy does not reach the game's save. */
    public void destroyApp(boolean unconditional) {
    }

    public void onPrepare() {
        prepared++;
    }

    public void onLaunch() {
    }

    public void onEndAd() {
    }

    public void onReset() {
    }

    public void onAdScreenReady(AdScreen screen) {
    }

    public void onPauseRequest() {
    }
}

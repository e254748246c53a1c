package ads.trigger;

/**
 * Callbacks through which the trigger code drives the hosting midlet around ad screens.
 */
public abstract interface AdCallback {

	public abstract void onLaunch();

	public abstract void onEndAd();

	public abstract void onPrepare();

	public abstract void onReset();

	public abstract void onAdScreenReady(AdScreen screen);

	public abstract void onPauseRequest();
}

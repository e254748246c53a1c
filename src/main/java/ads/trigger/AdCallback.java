/*
 * Hooks a host implements for launch, ad-screen readiness, pause, reset and end.
 */
package ads.trigger;

public interface AdCallback {

	public void onLaunch();

	public void onEndAd();

	public void onPrepare();

	public void onReset();

	public void onAdScreenReady(AdScreen screen);

	public void onPauseRequest();
}

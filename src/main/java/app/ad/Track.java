package app.ad;

/**
 * How the ad view hands back to its host: the start ad is done (onStartAdFinished, then
 * continueAfterAd) or the mid ad is done (onMidAdFinished).
 */
public interface Track {

    void onStartAdFinished();

    void continueAfterAd();

    void onMidAdFinished();
}

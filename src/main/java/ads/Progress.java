package ads;

/**
 * How the ad view hands back to its host: the start ad is done (adFinished, then resumeApp) or
 * the mid ad is done (midAdFinished).
 */
public interface Progress {

    void adFinished();

    void resumeApp();

    void midAdFinished();
}

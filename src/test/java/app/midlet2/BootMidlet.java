package app.midlet2;

/**
 * Starts game B the way its ad wrapper's startGame does once the start ad is over: a fresh
 * instance, init, then BaseMidlet.startApp.
 */
public class BootMidlet extends BaseMidlet {

    public void startApp() {
        if (!initialized) {
            BaseCanvas.pausedByHide = false;
            BaseMidlet.resetInstance();
            init();
            initialized = true;
        }
        super.startApp();
    }
}

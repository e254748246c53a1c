/*
 * MIDlet whose lifecycle methods and restoreScreen are empty; AdMidlet extends it and overrides
 * the lifecycle ones.
 */
package ads.trigger;

import javax.microedition.midlet.MIDlet;

public class BaseAdMidlet extends MIDlet {

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void restoreScreen() {
	}
}

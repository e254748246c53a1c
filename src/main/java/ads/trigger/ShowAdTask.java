/*
 * One-shot timer task that shows an AdScreen for TriggerManager.adCallback on the midlet's
 * display, starts it, then cancels the timer it ran on.
 */
package ads.trigger;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

final class ShowAdTask extends TimerTask {
	private final Timer timer;

	ShowAdTask(Timer timer) {
		this.timer = timer;
	}

	public void run() {
		AdScreen screen = new AdScreen(TriggerManager.adCallback);
		Display.getDisplay(TriggerManager.midlet).setCurrent(screen);
		screen.start();
		timer.cancel();
	}
}

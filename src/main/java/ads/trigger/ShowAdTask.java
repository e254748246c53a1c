package ads.trigger;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * One-shot task that puts a fresh ad canvas on screen, then cancels its own timer so the timer
 * thread ends.
 */
final class ShowAdTask extends TimerTask {
	private final Timer timer;

	ShowAdTask(Timer paramTimer) {
		timer = paramTimer;
	}

	public void run() {
		AdScreen localGameCanvas2 = new AdScreen(TriggerManager.adCallback);
		Display.getDisplay(TriggerManager.midlet).setCurrent(localGameCanvas2);
		localGameCanvas2.start();
		timer.cancel();
	}
}

package ads.trigger;

/**
 * Worker thread whose constructor and run body do nothing.
 */
public class NamedWorker extends Thread {

	public NamedWorker(String paramString) {
	}

	public void run() {
	}
}

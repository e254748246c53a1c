package ads.trigger;

/**
 * Worker thread whose constructor and run body do nothing.
 */
public class NamedThread extends Thread {

	public NamedThread(String paramString) {
	}

	public void run() {
	}
}

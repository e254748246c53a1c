/*
 * Thread whose constructor drops the given name and whose run does nothing.
 */
package ads.trigger;

public class NamedThread extends Thread {

	public NamedThread(String name) {
	}

	public void run() {
	}
}

package ads.trigger;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import unnamed.BundleManager;

/**
 * Parses trigger rules from the application properties and decides, via globalIgnore, when a check
 * may show an ad.
 */
public class TriggerManager {
	public static TriggerRule[] rules = null;
	public static boolean screenBusy = false;
	public static TriggerManager instance = null;
	public static boolean debug = false;
	private long globalIgnoreSeconds = 20L;
	public Timer checkTimer = null;
	public Timer shotTimer = null;
	public GlobalIgnoreTask ignoreTask;
	public static boolean globalIgnore = false;
	public static MIDlet midlet = null;

	public static AdCallback adCallback = null;
	public static boolean pauseOnAd = true;
	public static boolean excludeDialog = true;

	/**
	 * Returns the string without every occurrence of the character; on failure (for example null
	 * input) returns the input unchanged.
	 */
	public static String removeChar(String paramString, char paramChar) {
		try {
			String str = "";
			for (int i = 0; i < paramString.length(); i++) {
				if (paramString.charAt(i) != paramChar) {
					str = new StringBuffer().append(str).append(paramString.charAt(i)).toString();
				}
			}
			return str;
		} catch (Exception localException) {
		}
		return paramString;
	}

	/**
	 * Sets globalIgnore now and restarts the countdown from zero; any running countdown is dropped
	 * first so only one clears the flag.
	 */
	public void resetIgnoreTimer() {
		globalIgnore = true;
		try {
			checkTimer.cancel();
			ignoreTask.cancel();
		} catch (Exception localException1) {
		}
		checkTimer = null;
		ignoreTask = null;
		try {
			checkTimer = new Timer();
			ignoreTask = new GlobalIgnoreTask(this, globalIgnoreSeconds, this);
			checkTimer.schedule(this.ignoreTask, 1L, 1000L);
		} catch (Exception localException2) {
			globalIgnore = false;
		}
	}

	/**
	 * Stops any countdown and re-allows triggers at once.
	 */
	public void cancelIgnore() {
		try {
			if (checkTimer != null) {
				checkTimer.cancel();
			}
			if (ignoreTask != null) {
				ignoreTask.cancel();
			}
		} catch (Exception localException) {
		}
		checkTimer = null;
		ignoreTask = null;
		globalIgnore = false;
	}

	/**
	 * Splits on a delimiter, skipping empty pieces: "a,,b" gives [a, b]; a string with no
	 * delimiter gives one element. Empty input or any error gives null.
	 */
	@SuppressWarnings("unchecked")
	public Vector splitByDelimiter(String paramString1, String paramString2) {
		if (paramString1.length() < 1) {
			return null;
		}
		try {
			Vector localVector = new Vector();
			String str = paramString1;
			while (str.length() > 0) {
				int i = str.indexOf(paramString2);
				if (i == -1) {
					localVector.addElement(str);
					return localVector;
				}
				if (str.startsWith(paramString2)) {
					str = str.substring(paramString2.length());
				} else {
					localVector.addElement(str.substring(0, i));
					str = str.substring(i + paramString2.length());
				}
			}
			return localVector;
		} catch (Exception localException) {
			return null;
		}
	}

	private TriggerManager() {
	}

	/**
	 * Reads the ignore time (default 15 seconds if missing or unparsable) and the comma-separated
	 * rules. "none" or a value under two characters leaves rules unset; parse failures null the
	 * rules. The instance is published in every case, including the early returns.
	 */
	public TriggerManager(AdCallback paramApp2) {
		midlet = null;
		adCallback = paramApp2;
		midlet = (MIDlet) adCallback;
		setInstance();
		try {
			try {
				globalIgnoreSeconds = Long.parseLong(midlet.getAppProperty(BundleManager.rewriteJadParam2("FAST-GlobalIgnoreTime")));
			} catch (Exception localException) {
				globalIgnoreSeconds = 15L;
			}
			String str = midlet.getAppProperty(BundleManager.rewriteJadParam2("FAST-Trigger"));
			if (str == null) {
				return;
			}
			if ((str.equals("none")) || (str.length() < 2)) {
				return;
			}
			str = removeChar(str, ' ').trim();
			Vector localVector = splitByDelimiter(str, ",");
			rules = new TriggerRule[localVector.size()];
			for (int i = 0; i < localVector.size(); i++) {
				rules[i] = new TriggerRule(this, (String) localVector.elementAt(i));
			}
		} catch (Exception localException2) {
			globalIgnoreSeconds = 15L;
			rules = null;
			localException2.printStackTrace();
			System.out.println(new StringBuffer()
					.append("Exception in FASTTrigger constructor").toString());
		}
	}

	private void setInstance() {
		instance = this;
	}

	/**
	 * Entry point for trigger checks. Inputs are normalised to a leading "/". The first matching
	 * rule sets globalIgnore, shows the ad a second later and starts that rule's cooldown; later
	 * rules are not checked.
	 */
	public static void triggerCheck(Object paramObject) {
		if ((debug) && ((paramObject instanceof String))) {
			System.out.println(new StringBuffer().append("Debug. triggerCheck() parameter is: ").append((String) paramObject).toString());
			System.out.println(new StringBuffer().append("Debug. FASTTrigger.FASTGlobalIgnore: ")
					.append(globalIgnore).toString());
		}
		// While ignoring, checks return immediately, before null or rule checks.
		if (globalIgnore) {
			return;
		}
		try {
			if (paramObject == null) {
				return;
			}
			if (rules == null) {
				return;
			}
			if ((paramObject instanceof String)) {
				String str = (String) paramObject;
				if (!str.startsWith("/")) {
					str = new StringBuffer().append("/").append(str).toString();
				}
				for (int i = 0; i < rules.length; i++) {
					if (rules[i].matches(str)) {
						globalIgnore = true;
						Timer localTimer = new Timer();
						localTimer.schedule(new ShowAdTask(localTimer), 1000L);
						rules[i].start();
						return;
					}
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}

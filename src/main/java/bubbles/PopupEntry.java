package bubbles;

/**
 * A popup request waiting in AchievementPopup's queue.
 */
public final class PopupEntry {
	public int index;

	public PopupEntry() {
	}
}

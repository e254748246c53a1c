package app.midlet2;

/**
 * Keys of the three consumable items in play. They are the special keys that AppCanvas queues
 * as raw codes.
 */
public final class KeyCodes {
	public static int ITEM_KEY_1 = GameConstants.KEY_SPECIAL_1;
	public static int ITEM_KEY_2 = GameConstants.KEY_SPECIAL_2;
	public static int ITEM_KEY_3 = GameConstants.KEY_SPECIAL_3;
}

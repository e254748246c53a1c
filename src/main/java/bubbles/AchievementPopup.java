/*
 * Shows one achievement or new-map popup at a time at the bottom centre of the screen and queues
 * any that arrive while one is showing. show either starts a popup through showNow, which stamps
 * popupStart and looks up the localised texts, or appends a PopupEntry to pending. draw runs each
 * frame: after 2000 ms it starts the next queued entry or sets popupStart back to 0. All state is
 * static, and initBackground must load the background sprite before draw renders it.
 */
package bubbles;

import app.midlet2.OptionsMenu;
import app.model.GameApp;
import app.model.TextUtil;
import java.util.Vector;
import sprite.Renderer;
import sprite.SpriteCache;
import sprite.Sprite;

public final class AchievementPopup {
	private static long popupStart = 0;

	private static Sprite background = null;

	private static Vector pending = new Vector();

	private static String titleText = new String();

	private static String headerText = new String();

	public static void initBackground() {
		AchievementPopup.popupStart = 0;
		AchievementPopup.background = SpriteCache.acquireSprite("/menu/achieve_popup_bg.png");
		AchievementPopup.background.getWidth();
		AchievementPopup.background.getHeight();
	}

	public static void draw() {
		// A popupStart of 0 means idle, so draw renders nothing and show displays a new popup at
		// once instead of queuing it.
		if (AchievementPopup.popupStart > 0) {
			long delta = GameApp.getTimeMillis() - popupStart;
			if (delta > 2000) {
				if (AchievementPopup.pending.size() > 0) {
					int index = ((PopupEntry) AchievementPopup.pending
							.elementAt(0)).index;
					AchievementPopup.pending.removeElementAt(0);
					showNow(index);
				} else {
					AchievementPopup.popupStart = 0;
				}
				return;
			}
			float alpha = 0.0f;
			if (delta <= 300) {
				alpha = delta / 300.0f;
			} else if (delta <= 1500) {
				alpha = 1.0f;
			} else if (delta <= 1800) {
				alpha = 1.0f - (delta - 1500) / 300.0f;
			} else if (delta <= 2000) {
				alpha = 0.0f;
			}

			// Only the fully opaque phase, from 300 to 1500 ms, is drawn, and every other alpha
			// value renders nothing; at delta 900 alpha is 1 and the popup shows.
			if (alpha == 1.0f) {
				int rx = GameApp.screenWidth / 2;
				int ry = GameApp.screenHeight;
				int anchor = 33;
				Renderer.drawImage(AchievementPopup.background, rx, ry,
						anchor);
				// The title sits at the background's top edge and the header one font line below
				// it.
				ry = ry - AchievementPopup.background.getHeight();
				TextUtil.drawText(AchievementPopup.titleText,
						GameApp.screenWidth / 2, ry, 17, 0);
				ry += GameApp.primaryFont.getHeight();
				TextUtil.drawText(AchievementPopup.headerText,
						GameApp.screenWidth / 2, ry, 17, 0);
			}
		}
	}

	public static void show(int index) {
		if (AchievementPopup.popupStart > 0) {
			PopupEntry entry = new PopupEntry();
			entry.index = index;
			AchievementPopup.pending.addElement(entry);
		} else {
			showNow(index);
		}
	}

	private static void showNow(int index) {
		AchievementPopup.popupStart = GameApp.getTimeMillis();
		// Indices below 100 build the per-achievement header key, so 7 gives
		// TID_ACHIEVEMENT_HEADER_7; 100 and above all show the same survival-map texts.
		if (index < 100) {
			AchievementPopup.titleText = GameApp.gameTexts.getText(
					OptionsMenu.languageIndex, "TID_NEW_ACHIEVEMENT");
			AchievementPopup.headerText = GameApp.gameTexts
					.getText(OptionsMenu.languageIndex, "TID_ACHIEVEMENT_HEADER_"
							+ index);
		} else {
			AchievementPopup.titleText = GameApp.gameTexts.getText(
					OptionsMenu.languageIndex, "TID_POPUP_NEW_SURVIVAL_MAP");
			AchievementPopup.headerText = GameApp.gameTexts.getText(
					OptionsMenu.languageIndex,
					"TID_POPUP_NEW_SURVIVAL_MAP_AVAILABLE");
		}
	}
}

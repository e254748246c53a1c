package app.scenario;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.midlet.OptionsScreen;
import java.util.Vector;

public final class AchievementPopup {
    private static Vector pendingPopups = new Vector();
    private static long lastShownTime = 0L;

    /**
     * While an earlier popup is marked shown, new requests are only queued, and lastShownTime is
     * never reset here.
     */
    public static void showAchievement(int achievementId) {
        if (lastShownTime > 0L) {
            EmptyHolder n = new EmptyHolder();
            AchievementPopup.pendingPopups.addElement(n);
            return;
        }
        int n2 = achievementId;
        AchievementPopup.lastShownTime = GameMain.now();
        // IDs below 100 select a per-achievement header text; all others share the survival-map
        // text.
        if (n2 < 100) {
            TextWrapper.split(GameMain.textTable.getText(OptionsScreen.languageIndex, new StringBuffer().append("TID_ACHIEVEMENT_HEADER_").append(n2).toString()), GameMain.primaryFont.stringWidth("+"));
        } else {
            TextWrapper.split(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_POPUP_NEW_SURVIVAL_MAP_AVAILABLE"), GameMain.primaryFont.stringWidth("+"));
        }
    }
}

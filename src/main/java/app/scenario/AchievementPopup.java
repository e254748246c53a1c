package app.scenario;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import java.util.Vector;

/**
 * Announces an unlocked achievement for 2 s in a bar at the bottom of the screen; requests made
 * while one is shown wait in order. draw() runs once a frame, after the current screen.
 */
public final class AchievementPopup {
    private static Vector pendingPopups = new Vector();
    private static long lastShownTime = 0L;
    private static Vector lines = new Vector();

    /**
     * While an earlier popup is shown, new requests are only queued; draw() starts them in turn.
     */
    public static void showAchievement(int achievementId) {
        if (lastShownTime > 0L) {
            EmptyHolder request = new EmptyHolder();
            request.achievementId = achievementId;
            AchievementPopup.pendingPopups.addElement(request);
            return;
        }
        AchievementPopup.lastShownTime = GameMain.now();
        // IDs below 100 select a per-achievement header text; all others share the survival-map
        // text.
        if (achievementId < 100) {
            lines = TextWrapper.split(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ACHIEVEMENT_HEADER_" + achievementId), GameMain.primaryFont.convertText("+"));
        } else {
            lines = TextWrapper.split(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_POPUP_NEW_SURVIVAL_MAP_AVAILABLE"), GameMain.primaryFont.convertText("+"));
        }
    }

    public static void draw() {
        if (lastShownTime <= 0L) {
            return;
        }
        if (GameMain.now() - lastShownTime > 2000L) {
            lastShownTime = 0L;
            if (pendingPopups.size() > 0) {
                EmptyHolder next = (EmptyHolder) pendingPopups.elementAt(0);
                pendingPopups.removeElementAt(0);
                showAchievement(next.achievementId);
            }
            return;
        }
        int lineHeight = GameMain.primaryFont.getLineHeight();
        int height = ImageAssets.topBar.getHeight();
        if (height < lines.size() * lineHeight) {
            height = lines.size() * lineHeight;
        }
        int y = GameMain.screenHeight - ImageAssets.okButton.getHeight() - height;
        GraphicsHelper.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        GraphicsHelper.drawImage(ImageAssets.topBar, GameMain.screenWidth / 2, y, 17);
        y += (height - lines.size() * lineHeight) / 2;
        for (int i = 0; i < lines.size(); ++i) {
            TextWrapper.drawText((String) lines.elementAt(i), GameMain.screenWidth / 2,
                    y + i * lineHeight, 17, 0);
        }
    }
}

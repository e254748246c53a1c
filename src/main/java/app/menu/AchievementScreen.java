/*
 * Shows one of 14 achievements at a time: a badge whose on or off image depends on
 * Achievements.isUnlocked, an "n / 14" counter, a header split into at most two lines, and a
 * scrolling long description. The constructor lays out the badge, the two arrow buttons and the
 * text panel from the screen and image sizes, and refreshText builds the strings for the current
 * index. updateState draws every frame from those cached strings. The arrow buttons carry commands
 * 100 and 101, which setItemSelected maps to onHomeKey and onEndKey, the hooks for releasing 4
 * and 6; both wrap within 0..13. Pressing 4 or 6 only highlights the arrow (onUpKey, onDownKey).
 * onSelectKey drops the badge images from ImageCache, and onShow reloads them.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.Achievements;
import app.screen.Button;
import app.screen.TextBlock;
import app.screen.Screen;
import app.screen.SlidingButton;
import java.util.Vector;

public final class AchievementScreen extends HeaderScreen {
    /**
     * Static, so every instance shares it, but the constructor resets it to 0, so each new screen
     * starts at the first achievement.
     */
    private static int achievementIndex = 0;
    /**
     * The header text split on the localized "+" separator; updateState draws only the first two
     * entries.
     */
    private Vector headerLines = null;
    private int textTop = 0;
    private int textBottom = 0;
    private int panelWidth = 0;
    private TextBlock descriptionLabel;
    private String progressText;
    private String headerText;
    /**
     * Index 0 is the unlocked badge and index 1 the locked one; onSelectKey sets the array to null
     * until onShow runs again.
     */
    private SpriteImage[] badgeImages = null;

    public final void onShow() {
        super.onShow();
        // Reloads only when onSelectKey has released the images; otherwise the constructor has already
        // loaded them.
        if (badgeImages == null) {
            badgeImages = new SpriteImage[2];
            badgeImages[0] = ImageCache.getImage("/menu/a_achive_on.png");
            badgeImages[1] = ImageCache.getImage("/menu/a_achive_of.png");
        }
    }

    public AchievementScreen() {
        achievementIndex = 0;
        showBackground = true;
        showText = false;
        setTitle(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ACHIEVEMENTS"));
        setButtons(null, null, ImageAssets.backButton, ImageAssets.backButtonSelected);

        // Loaded here rather than left to onShow because the layout below needs the badge
        // size.
        badgeImages = new SpriteImage[2];
        badgeImages[0] = ImageCache.getImage("/menu/a_achive_on.png");
        badgeImages[1] = ImageCache.getImage("/menu/a_achive_of.png");

        // The badge is centred horizontally and its bottom edge sits at mid-screen; midY centres
        // an arrow on the badge. Example: a 240-wide screen and a 60-wide badge give badgeHalf 30
        // and badgeX 90.
        int badgeHalf = badgeImages[0].getWidth() / 2;
        int badgeX = GameMain.screenWidth / 2 - badgeHalf;
        int badgeY = GameMain.screenHeight / 2 - badgeImages[0].getHeight();
        int midY = badgeY + badgeImages[0].getHeight() / 2 - ImageAssets.arrowLeft.getHeight() / 2;

        // Centres the left arrow in the gap left of the badge, clamped to the screen edge; with
        // badgeX 90 and a 20-wide arrow, leftX is 45 - 10 = 35.
        int leftX   = (badgeX / 2) - (ImageAssets.arrowLeft.getWidth()  / 2);
        if (leftX < 0) {
            leftX = 0;
        }

        // Centre the right arrow in the space right of the badge
        int rightCentreX = GameMain.screenWidth / 2 + badgeHalf;
        // With width 240 and badgeHalf 30, rightCentreX goes from 150 to 195, so rightX is 185 for a
        // 20-wide arrow.
        rightCentreX += (GameMain.screenWidth - rightCentreX) / 2;
        int rightX = rightCentreX - ImageAssets.arrowLeft.getWidth() / 2;
        // Keeps the whole arrow on screen. The left-arrow width stands in for both arrows, so the
        // two arrow images are assumed to be the same size.
        if (rightX > GameMain.screenWidth - ImageAssets.arrowLeft.getWidth()) {
            rightX = GameMain.screenWidth - ImageAssets.arrowLeft.getWidth();
        }

        // Command 101 moves forward and 100 moves back; setItemSelected checks the same numbers.
        SlidingButton nextBtn = new SlidingButton(rightX, midY, ImageAssets.arrowRight, ImageAssets.arrowRightSelected, 101);
        nextBtn.setScreen(this);
        nextBtn.setAmplitude(1.0f);
        addItem(nextBtn);

        SlidingButton prevBtn = new SlidingButton(leftX, midY, ImageAssets.arrowLeft, ImageAssets.arrowLeftSelected, 100);
        prevBtn.setScreen(this);
        prevBtn.setAmplitude(-1.0f);
        addItem(prevBtn);

        // The description fills the space from below the badge to a quarter line above the OK
        // button; on screens 128 or fewer pixels wide it grows by half a line at each end.
        textTop = badgeY + badgeImages[0].getHeight();
        textBottom = GameMain.screenHeight - ImageAssets.okButton.getHeight() - (GameMain.getFont(0).getHeight() / 4);
        if (GameMain.screenWidth <= 128) {
            textTop -= GameMain.getFont(0).getHeight() / 2;
            textBottom += GameMain.getFont(0).getHeight() / 2;
        }

        panelWidth = GameMain.screenWidth;
        // panelWidth is the full screen width, so the x offset works out to 0.
        descriptionLabel = new TextBlock(
            false,
            (GameMain.screenWidth - panelWidth) / 2,
            textTop,
            panelWidth,
            textBottom - textTop
        );
        refreshText();
    }

    /**
     * Must run after every index change, because updateState only draws the strings cached here.
     * Example: index 3 gives "4 / 14", TID_ACHIEVEMENT_HEADER_3 and
     * TID_ACHIEVEMENT_LONG_DESCRIPTION_3.
     */
    private void refreshText() {
        progressText = GameMain.primaryFont.localize(
            "" + (achievementIndex + 1) + " / " + 14
        );
        headerText = GameMain.textTable.getText(
            OptionsScreen.languageIndex,
            "TID_ACHIEVEMENT_HEADER_" + achievementIndex
        );
        descriptionLabel.setText(
            GameMain.textTable.getText(
                OptionsScreen.languageIndex,
                "TID_ACHIEVEMENT_LONG_DESCRIPTION_" + achievementIndex
            )
        );
        headerLines = null;
        headerLines = TextWrapper.split(headerText, GameMain.primaryFont.localize("+"));
    }

    public final void updateState() {
        // Recomputes the same badge position as the constructor; the arrows and text panel line up
        // only while both calculations match.
        int imageWidth  = badgeImages[0].getWidth();
        int imageHeight = badgeImages[0].getHeight();
        int badgeX = GameMain.screenWidth / 2 - imageWidth / 2;
        int badgeY = GameMain.screenHeight / 2 - imageHeight;
        boolean isUnlocked = Achievements.isUnlocked(achievementIndex);

        if (isUnlocked) {
            GraphicsHelper.drawImage(badgeImages[0], badgeX, badgeY, 20);
        } else {
            GraphicsHelper.drawImage(badgeImages[1], badgeX, badgeY, 20);
        }

        // The counter sits one and three-quarter font lines above the badge top, which is above
        // the two header lines.
        TextWrapper.drawText(
            progressText,
            GameMain.screenWidth >> 1,
            badgeY - (GameMain.getFont(0).getHeight() / 2) - GameMain.getFont(0).getHeight() - (GameMain.getFont(0).getHeight() / 4),
            33,
            0
        );

        // A header that fits on one line is moved down half a line so it sits in the middle of the
        // two-line slot.
        int yOffset = 0;
        if (headerLines.size() == 1) {
            yOffset = GameMain.getFont(0).getHeight() / 2;
        }

        if (headerLines.elementAt(0) != null) {
            TextWrapper.drawText(
                (String) headerLines.elementAt(0),
                GameMain.screenWidth >> 1,
                (badgeY - GameMain.getFont(0).getHeight()) + yOffset,
                33,
                0
            );
        }
        // The second line is drawn only when the split produced one.
        if (headerLines.size() > 1
              && headerLines.elementAt(1) != null) {
            TextWrapper.drawText(
                (String) headerLines.elementAt(1),
                GameMain.screenWidth >> 1,
                badgeY + yOffset,
                33,
                0
            );
        }

        descriptionLabel.paint();
    }

    public final boolean onSelectKey() {
        // Releases both badges from the cache, so onShow has to run before updateState
        // draws again.
        for (int i = 0; i < 2; i++) {
            ImageCache.removeImage(badgeImages[i]);
            badgeImages[i] = null;
        }
        badgeImages = null;
        Screen.setCurrent(new MainMenu());
        return true;
    }

    public final boolean onRightKey() {
        return false;
    }

    /**
     * Only highlights the left arrow; the index itself changes when 4 is released or command 100
     * reaches setItemSelected.
     */
    public final boolean onUpKey() {
        Button prevBtn = getItem(100);
        if (prevBtn != null) {
            prevBtn.setSelected(true);
            return true;
        }
        return false;
    }

    public final boolean onDownKey() {
        Button nextBtn = getItem(101);
        if (nextBtn != null) {
            nextBtn.setSelected(true);
            return true;
        }
        return false;
    }

    public final boolean onEndKey() {
        // Wraps from the last achievement (13) back to 0.
        achievementIndex++;
        if (achievementIndex >= 14) {
            achievementIndex = 0;
        }
        refreshText();
        return true;
    }

    public final boolean onHomeKey() {
        // Wraps from 0 back to the last achievement, 13.
        achievementIndex--;
        if (achievementIndex < 0) {
            achievementIndex = 13;
        }
        refreshText();
        return true;
    }

    public final boolean onAltKey() {
        return onRightKey();
    }

    public final boolean setItemSelected(int id, boolean selected) {
        // The superclass handles the item first. After that only releases (selected false) are
        // used: they clear any arrow highlight and step the index for commands 100 and 101, and
        // the rest fall through as unhandled.
        if (super.setItemSelected(id, selected)) {
            return true;
        }
        if (!selected) {
            deselectAll();
            if (id == 100) {
                onHomeKey();
                return true;
            }
            if (id == 101) {
                onEndKey();
                return true;
            }
        }
        return false;
    }
}

/*
 * Lets the player page through three entries of the mode passed in, storing that mode in
 * GameController.mode. Each entry shows a picture, a title and the saved best score, plus the
 * longest time for modes 2 and 4. Every entry is treated as unlocked here, so refresh mainly sets
 * credit-based unlock flags in CareerData and prepares the unlock hint for entries 1 and 2.
 * Confirming stores the entry in GameController.campaignIndex and opens LoadingScreen, and the
 * select key goes back to MainMenu. The selected entry is static and shared across instances.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.CareerData;
import app.scenario.GameController;
import app.screen.Button;
import app.screen.Screen;
import app.screen.TextBlock;
import app.screen.SlidingButton;

public final class ModeSelectScreen extends HeaderScreen
{

    public ModeSelectScreen(int mode)
    {
        unlocked = true;
        modeImage = null;
        GameController.mode = mode;
        showBackground = false;
        showText = false;
        title = "";
        unlocked = true;
        // The locked badge is loaded only so its height can place the arrows; refresh swaps in the
        // entry's own image straight after.
        modeImage = ImageCache.getImage("/menu/level_locked.png");
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        // Arrow placement follows the same rule as on the level screen: a quarter of the height,
        // clamped below the top bar plus half the image plus 2, then centered on that line.
        int arrowX = 9 * GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2;
        int arrowY = GameMain.screenHeight / 4;
        if(arrowY < ImageAssets.topBar.getHeight() + modeImage.getHeight() / 2 + 2)
            arrowY = ImageAssets.topBar.getHeight() + modeImage.getHeight() / 2 + 2;
        arrowY -= ImageAssets.arrowRight.getHeight() / 2;
        SlidingButton arrow = new SlidingButton(arrowX, arrowY, ImageAssets.arrowRight, ImageAssets.arrowRightSelected, 101);
        arrow.setScreen(this);
        arrow.setAmplitude(1.0F);
        addItem(arrow);
        arrowX = GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2;
        arrow = new SlidingButton(arrowX, arrowY, ImageAssets.arrowLeft, ImageAssets.arrowLeftSelected, 100);
        arrow.setScreen(this);
        arrow.setAmplitude(-1F);
        addItem(arrow);
        refresh();
    }

    public final void onLeave()
    {
        maxItems = 0;
        padding = height;
    }

    private void refresh()
    {
        // At least 15 credits sets flag 1 and at least 30 sets flag 2 for each of the three rows.
        // Flags already set are never cleared here, so 20 credits sets only [j][1].
        for(int j = 0; j < 3; j++)
        {
            if(CareerData.getCredits() >= 15)
                CareerData.unlocked[j][1] = true;
            if(CareerData.getCredits() >= 30)
                CareerData.unlocked[j][2] = true;
        }

        // unlocked is set to true whatever the credits, so the plain galaxy image is chosen and
        // the item under Screen.leftKeyId stays visible.
        unlocked = true;
        if(unlocked)
            modeImage = ImageCache.getImage("/menu/galaxy_" + (modeIndex + 1) + ".png");
        else
            modeImage = ImageCache.getImage("/menu/galaxy_" + (modeIndex + 1) + "_g.png");
        if(unlockLabel == null)
        {
            // The label is built once, placed a quarter of the height plus half the first image
            // down, and is six lines of the primary font tall.
            int labelY = GameMain.screenHeight / 4 + modeImage.getHeight() / 2;
            unlockLabel = new TextBlock(false, 0, labelY, GameMain.screenWidth, GameMain.primaryFont.getHeight() * 6);
        }
        String entry1Text = "";
        String entry2Text = "";
        // Modes two, three and four take their score thresholds from bonusStepsA, B and C
        // respectively; indices 1 and 2 feed the hints for entries 1 and 2.
        if(GameController.isModeTwo())
        {
            entry1Text = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK") + GameMain.primaryFont.formatNumber(": " + CareerData.bonusStepsA[1]);
            entry2Text = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK") + GameMain.primaryFont.formatNumber(": " + CareerData.bonusStepsA[2]);
        } else
        if(GameController.isModeThree())
        {
            entry1Text = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK") + GameMain.primaryFont.formatNumber(": " + CareerData.bonusStepsB[1]);
            entry2Text = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK") + GameMain.primaryFont.formatNumber(": " + CareerData.bonusStepsB[2]);
        } else
        if(GameController.isModeFour())
        {
            entry1Text = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK") + GameMain.primaryFont.formatNumber(": " + CareerData.bonusStepsC[1]);
            entry2Text = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK") + GameMain.primaryFont.formatNumber(": " + CareerData.bonusStepsC[2]);
        }
        // Entry 0 sets no hint, so the label keeps whatever text it last had.
        if(modeIndex == 1)
            unlockLabel.setText(entry1Text);
        else
        if(modeIndex == 2)
            unlockLabel.setText(entry2Text);
        getItem(Screen.leftKeyId).setVisible(unlocked);
    }

    public final void advance(float dt)
    {
        super.advance(dt);
    }

    public final void updateState()
    {
        // The image top is held at least 2 pixels below the top bar, as on the level screen.
        int imageY = GameMain.screenHeight / 4 - modeImage.getHeight() / 2;
        if(imageY < ImageAssets.topBar.getHeight() + 2)
            imageY = ImageAssets.topBar.getHeight() + 2;
        GraphicsHelper.drawImage(modeImage, GameMain.screenWidth / 2, imageY, 17);
        String modeTitle = "";
        // Any other mode leaves the title empty before the entry number is added.
        switch(GameController.mode)
        {
        case 2:
            modeTitle = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SURVIVAL");
            break;

        case 3:
            modeTitle = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SURVIVAL");
            break;

        case 4:
            modeTitle = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ZEN");
            break;
        }
        // The entry number is shown 1-based, so entry 0 appears as 1.
        modeTitle += GameMain.primaryFont.formatNumber(" " + (modeIndex + 1));
        TextWrapper.drawText(modeTitle, GameMain.screenWidth / 2, imageY, 33, 0);
        if(unlocked)
        {
            if(GameController.mode == 2)
            {
                // The stat lines sit two and four font heights below the image bottom; with a
                // 12-pixel font that is 24 and 48 pixels.
                TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEST_SCORE_SURVIVE") + GameMain.primaryFont.formatNumber(" " + CareerData.statsPrimary[modeIndex][0]), GameMain.screenWidth / 2, imageY + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 1), 17, 0);
                // The stored time is divided by 1000 using integer division, so 65432 shows as 65.
                TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LONGEST_TIME_SURVIVE") + GameMain.primaryFont.formatNumber(" " + (CareerData.statsPrimary[modeIndex][1] / 1000)), GameMain.screenWidth / 2, imageY + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 2), 17, 0);
            } else
            if(GameController.mode == 3)
                TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEST_SCORE_SURVIVE") + GameMain.primaryFont.formatNumber(" " + CareerData.statsSecondary[modeIndex][0]), GameMain.screenWidth / 2, imageY + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 1), 17, 0);
            else
            if(GameController.mode == 4)
            {
                TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEST_SCORE_SURVIVE") + GameMain.primaryFont.formatNumber(" " + CareerData.statsTertiary[modeIndex][0]), GameMain.screenWidth / 2, imageY + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 1), 17, 0);
                TextWrapper.drawText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LONGEST_TIME_SURVIVE") + GameMain.primaryFont.formatNumber(" " + (CareerData.statsTertiary[modeIndex][1] / 1000)), GameMain.screenWidth / 2, imageY + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 2), 17, 0);
            }
        } else
        {
            unlockLabel.paint();
        }
    }

    public final boolean onSelectKey()
    {
        ImageCache.removeImage(modeImage);
        Screen.setCurrent(new MainMenu());
        return true;
    }

    public final boolean onRightKey()
    {
        if(unlocked)
        {
            // A campaignIndex of 0 to 2 makes LoadingScreen load /map_1_1.lrs to /map_1_3.lrs
            // instead of the galaxy and sub-level path.
            GameController.campaignIndex = modeIndex;
            ImageCache.removeImage(modeImage);
            Screen.setCurrent(new LoadingScreen());
        }
        return true;
    }

    public final boolean onEndKey()
    {
        // Wraps from 2 to 0; onHomeKey wraps from 0 to 2.
        modeIndex++;
        if(modeIndex >= 3)
            modeIndex = 0;
        refresh();
        return true;
    }

    public final boolean onHomeKey()
    {
        modeIndex--;
        if(modeIndex < 0)
            modeIndex = 2;
        refresh();
        return true;
    }

    public final boolean onAltKey()
    {
        return onRightKey();
    }

    public final boolean onUpKey()
    {
        Button button = getItem(100);
        if(button != null)
        {
            button.setSelected(true);
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean onDownKey()
    {
        Button button = getItem(101);
        if(button != null)
        {
            button.setSelected(true);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * A release on arrow 100 or 101 turns the entry once the base class has passed on the id; the
     * up and down keys only highlight those arrows.
     */
    public final boolean setItemSelected(int id, boolean selected)
    {
        if(super.setItemSelected(id, selected))
            return true;
        if(!selected)
        {
            deselectAll();
            if(id == 100)
            {
                onHomeKey();
                return true;
            }
            if(id == 101)
            {
                onEndKey();
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so the chosen entry stays the same when the screen is rebuilt, and refresh and
     * updateState read it before any paging.
     */
    private static int modeIndex = 0;
    private boolean unlocked;
    private SpriteImage modeImage;
    private TextBlock unlockLabel;

}

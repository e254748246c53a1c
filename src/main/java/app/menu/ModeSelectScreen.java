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

/**
 * Page for the bonus modes; GameController.mode picks the kind and modeIndex picks one of three
 * entries in it.
 */
public final class ModeSelectScreen extends HeaderScreen
{

    public ModeSelectScreen(int i)
    {
        unlocked = true;
        modeImage = null;
        GameController.mode = i;
        showBackground = false;
        showText = false;
        title = "";
        unlocked = true;
        // This image is loaded only to size the arrow layout; refresh() replaces it with the
        // galaxy image straight away.
        modeImage = ImageCache.getImage("/menu/level_locked.png");
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        int j = 9 * GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2;
        int k = GameMain.screenHeight / 4;
        if(k < ImageAssets.topBar.getHeight() + modeImage.getHeight() / 2 + 2)
            k = ImageAssets.topBar.getHeight() + modeImage.getHeight() / 2 + 2;
        k -= ImageAssets.arrowRight.getHeight() / 2;
        SlidingButton slidingbutton = new SlidingButton(j, k, ImageAssets.arrowRight, ImageAssets.arrowRightSelected, 101);
        slidingbutton.setScreen(this);
        slidingbutton.setAmplitude(1.0F);
        addItem(slidingbutton);
        j = GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2;
        slidingbutton = new SlidingButton(j, k, ImageAssets.arrowLeft, ImageAssets.arrowLeftSelected, 100);
        slidingbutton.setScreen(this);
        slidingbutton.setAmplitude(-1F);
        addItem(slidingbutton);
        refresh();
    }

    public final void onLeave()
    {
        maxItems = 0;
        padding = height;
    }

    private void refresh()
    {
        // Credits of 15 unlock entry 1 of each of the three mode rows, and 30 unlock entry 2; this
        // rewrites CareerData each time the page turns.
        for(int j = 0; j < 3; j++)
        {
            if(CareerData.getCredits() >= 15)
                CareerData.unlocked[j][1] = true;
            if(CareerData.getCredits() >= 30)
                CareerData.unlocked[j][2] = true;
        }

        // unlocked is forced to true here, so on this page the grey image and unlockLabel branches
        // never run.
        unlocked = true;
        if(unlocked)
            modeImage = ImageCache.getImage((new StringBuffer()).append("/menu/galaxy_").append(modeIndex + 1).append(".png").toString());
        else
            modeImage = ImageCache.getImage((new StringBuffer()).append("/menu/galaxy_").append(modeIndex + 1).append("_g.png").toString());
        if(unlockLabel == null)
        {
            int k = GameMain.screenHeight / 4 + modeImage.getHeight() / 2;
            unlockLabel = new TextBlock(false, 0, k, GameMain.screenWidth, GameMain.primaryFont.getHeight() * 6);
        }
        String s = "";
        String s1 = "";
        // The unlock texts are built from the score thresholds at index 1 and 2 of the chosen
        // mode's table; index 0 has no text.
        if(GameController.isModeTwo())
        {
            s = (new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(": ").append(CareerData.bonusStepsA[1]).toString())).toString();
            s1 = (new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(": ").append(CareerData.bonusStepsA[2]).toString())).toString();
        } else
        if(GameController.isModeThree())
        {
            s = (new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(": ").append(CareerData.bonusStepsB[1]).toString())).toString();
            s1 = (new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(": ").append(CareerData.bonusStepsB[2]).toString())).toString();
        } else
        if(GameController.isModeFour())
        {
            s = (new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(": ").append(CareerData.bonusStepsC[1]).toString())).toString();
            s1 = (new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SCORE_TO_UNLOCK")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(": ").append(CareerData.bonusStepsC[2]).toString())).toString();
        }
        // Entry 0 leaves the label text as it was.
        if(modeIndex == 1)
            unlockLabel.setText(s);
        else
        if(modeIndex == 2)
            unlockLabel.setText(s1);
        getItem(Screen.leftKeyId).setVisible(unlocked);
    }

    public final void advance(float f)
    {
        super.advance(f);
    }

    public final void updateState()
    {
        int i = GameMain.screenHeight / 4 - modeImage.getHeight() / 2;
        if(i < ImageAssets.topBar.getHeight() + 2)
            i = ImageAssets.topBar.getHeight() + 2;
        GraphicsHelper.drawImage(modeImage, GameMain.screenWidth / 2, i, 17);
        String s = "";
        // Modes 2 and 3 share the survival title; any other mode adds only the number to an empty
        // title.
        switch(GameController.mode)
        {
        case 2:
            s = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SURVIVAL");
            break;

        case 3:
            s = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_SURVIVAL");
            break;

        case 4:
            s = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ZEN");
            break;
        }
        s += GameMain.primaryFont.formatNumber((new StringBuffer()).append(" ").append(modeIndex + 1).toString());
        TextWrapper.drawText(s, GameMain.screenWidth / 2, i, 33, 0);
        if(unlocked)
        {
            if(GameController.mode == 2)
            {
                TextWrapper.drawText((new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEST_SCORE_SURVIVE")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(" ").append(CareerData.statsPrimary[modeIndex][0]).toString())).toString(), GameMain.screenWidth / 2, i + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 1), 17, 0);
                // The stored time is in milliseconds and is shown in whole seconds, for example
                // 125400 is shown as 125.
                TextWrapper.drawText((new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LONGEST_TIME_SURVIVE")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(" ").append(CareerData.statsPrimary[modeIndex][1] / 1000).toString())).toString(), GameMain.screenWidth / 2, i + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 2), 17, 0);
            } else
            if(GameController.mode == 3)
                TextWrapper.drawText((new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEST_SCORE_SURVIVE")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(" ").append(CareerData.statsSecondary[modeIndex][0]).toString())).toString(), GameMain.screenWidth / 2, i + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 1), 17, 0);
            else
            if(GameController.mode == 4)
            {
                TextWrapper.drawText((new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_BEST_SCORE_SURVIVE")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(" ").append(CareerData.statsTertiary[modeIndex][0]).toString())).toString(), GameMain.screenWidth / 2, i + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 1), 17, 0);
                TextWrapper.drawText((new StringBuffer()).append(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_LONGEST_TIME_SURVIVE")).append(GameMain.primaryFont.formatNumber((new StringBuffer()).append(" ").append(CareerData.statsTertiary[modeIndex][1] / 1000).toString())).toString(), GameMain.screenWidth / 2, i + modeImage.getHeight() + (GameMain.primaryFont.getHeight() << 2), 17, 0);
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
            // A campaignIndex of 0 or more makes LoadingScreen load map "/map_1_<index+1>.lrs"
            // rather than the level map.
            GameController.campaignIndex = modeIndex;
            ImageCache.removeImage(modeImage);
            Screen.setCurrent(new LoadingScreen());
        }
        return true;
    }

    public final boolean onEndKey()
    {
        modeIndex++;
        // The three entries wrap both ways, like the galaxy page.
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

    public final boolean setItemSelected(int i, boolean flag)
    {
        if(super.setItemSelected(i, flag))
            return true;
        if(!flag)
        {
            deselectAll();
            if(i == 100)
            {
                onHomeKey();
                return true;
            }
            if(i == 101)
            {
                onEndKey();
                return true;
            }
        }
        return false;
    }

    private static int modeIndex = 0;
    private boolean unlocked;
    private SpriteImage modeImage;
    private TextBlock unlockLabel;

}

/*
 * Lets the player page through three galaxies with two sliding arrow buttons or the home and end
 * keys. Each galaxy shows its picture and numbered name, and a locked galaxy also shows a grey
 * image and an unlock hint. refresh recomputes the lock state, image and hint after every page
 * turn. Confirming an unlocked galaxy stores it in GameController.level as a 1-based number, then
 * opens LevelSelectScreen for it. The selected galaxy is kept in a static field, so reopening the
 * screen returns to the last galaxy shown.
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

public final class GalaxySelectScreen extends HeaderScreen
{

    public GalaxySelectScreen()
    {
        galaxyNames = (new String[] {
            "TID_GALAXY_NAME_0", "TID_GALAXY_NAME_1", "TID_GALAXY_NAME_2"
        });
        unlocked = true;
        galaxyImage = null;
        GameController.mode = 1;
        showBackground = true;
        showText = true;
        title = "";
        unlocked = true;
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, ImageAssets.backButton, ImageAssets.backButtonSelected);
        // The right arrow is centered at nine tenths of the width and the vertical middle: with a
        // width of 240 and a 20-pixel arrow, x is 216 - 10 = 206. Id 101 is the id that
        // setItemSelected and onDownKey look it up by.
        SlidingButton arrow = new SlidingButton(9 * GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2, GameMain.screenHeight / 2 - ImageAssets.arrowRight.getHeight() / 2, ImageAssets.arrowRight, ImageAssets.arrowRightSelected, 101);
        arrow.setScreen(this);
        arrow.setAmplitude(1.0F);
        addItem(arrow);
        // The left arrow is placed using the right arrow's size, at one tenth of the width, with
        // id 100.
        arrow = new SlidingButton(GameMain.screenWidth / 10 - ImageAssets.arrowRight.getWidth() / 2, GameMain.screenHeight / 2 - ImageAssets.arrowRight.getHeight() / 2, ImageAssets.arrowLeft, ImageAssets.arrowLeftSelected, 100);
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
        // hasRank decides the lock, and the result picks between the plain and the _g image. It
        // also controls both the unlock hint and the visibility of the item under
        // Screen.leftKeyId.
        unlocked = CareerData.hasRank(galaxyIndex);
        if(unlocked)
            galaxyImage = ImageCache.getImage("/menu/galaxy_" + (galaxyIndex + 1) + ".png");
        else
            galaxyImage = ImageCache.getImage("/menu/galaxy_" + (galaxyIndex + 1) + "_g.png");
        // The label is made once per screen, so its y comes from the height of the first galaxy
        // image loaded, not the current one.
        if(unlockLabel == null)
        {
            int labelY = GameMain.screenHeight / 2 + galaxyImage.getHeight() / 2;
            unlockLabel = new TextBlock(false, 0, labelY, GameMain.screenWidth, GameMain.screenHeight / 4);
        }
        // The hint is the total star count followed by this galaxy's own unlock text.
        String unlockText = GameMain.primaryFont.formatNumber("" + CareerData.getTotalStars());
        unlockText += GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_UNLOCK_MAP_" + galaxyIndex);
        unlockLabel.setText(unlockText);
        getItem(Screen.leftKeyId).setVisible(unlocked);
    }

    public final void advance(float dt)
    {
        super.advance(dt);
    }

    public final void updateState()
    {
        GraphicsHelper.drawImage(galaxyImage, GameMain.screenWidth / 2, GameMain.screenHeight / 2, 3);
        String galaxyTitle = GameMain.primaryFont.formatNumber((galaxyIndex + 1) + ". ");
        galaxyTitle += GameMain.textTable.getText(OptionsScreen.languageIndex, galaxyNames[galaxyIndex]);
        // As on the intro card, y is (screenHeight - imageHeight) >> 1, the top edge of the
        // centered image.
        TextWrapper.drawText(galaxyTitle, GameMain.screenWidth >> 1, GameMain.screenHeight - galaxyImage.getHeight() >> 1, 33, 0);
        if(!unlocked)
            unlockLabel.paint();
    }

    public final boolean onSelectKey()
    {
        // Each exit path removes the current galaxy image from ImageCache before switching
        // screens.
        ImageCache.removeImage(galaxyImage);
        Screen.setCurrent(new MainMenu());
        return true;
    }

    public final boolean onRightKey()
    {
        // A locked galaxy does nothing here but still returns true, so the key counts as handled.
        if(unlocked)
        {
            GameController.level = galaxyIndex + 1;
            ImageCache.removeImage(galaxyImage);
            Screen.setCurrent(new LevelSelectScreen(galaxyIndex));
        }
        return true;
    }

    public final boolean onEndKey()
    {
        // Steps 0 to 1 to 2 and back to 0; onHomeKey wraps the other way, from 0 to 2.
        galaxyIndex++;
        if(galaxyIndex >= 3)
            galaxyIndex = 0;
        refresh();
        return true;
    }

    public final boolean onHomeKey()
    {
        galaxyIndex--;
        if(galaxyIndex < 0)
            galaxyIndex = 2;
        refresh();
        return true;
    }

    public final boolean onAltKey()
    {
        return onRightKey();
    }

    public final boolean onUpKey()
    {
        // Up and down only highlight the left (100) and right (101) arrows; the page turn itself
        // happens in setItemSelected when it is told that id is no longer selected.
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

    public final boolean setItemSelected(int id, boolean selected)
    {
        // A release (selected false) on arrow 100 or 101 turns the page, after the base class has had
        // first chance to handle the item.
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
     * Static, so it survives between instances; onEndKey and onHomeKey keep it within 0 to 2.
     */
    private static int galaxyIndex = 0;
    private String galaxyNames[];
    private boolean unlocked;
    private SpriteImage galaxyImage;
    private TextBlock unlockLabel;
}

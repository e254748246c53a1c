/*
 * Shows one world's picture, name and unlock text as an intro card with only an OK button.
 * Confirming moves GameController to its next sub-level and opens LevelSelectScreen on it. The
 * world index given to the constructor picks the image file, the name key and the unlock key, so
 * it must be 0 to 2 to match the three name keys.
 */
package app.menu;

import app.engine.GameMain;
import app.engine.TextWrapper;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.ImageAssets;
import app.midlet.OptionsScreen;
import app.scenario.GameController;
import app.screen.Screen;
import app.screen.TextBlock;

public final class AdventureIntroScreen extends HeaderScreen
{

    public AdventureIntroScreen(int world)
    {
        worldNames = (new String[] {
            "TID_GALAXY_NAME_0", "TID_GALAXY_NAME_1", "TID_GALAXY_NAME_2"
        });
        worldImage = null;
        worldIndex = world;
        // Resets the unlocked world index each time this screen is built.
        Difficulty.unlockedWorldIndex = 0;
        showBackground = true;
        showText = true;
        title = GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_ADVENTURE");
        setButtons(ImageAssets.okButton, ImageAssets.okButtonSelected, null, null);
        worldImage = ImageCache.getImage("/menu/galaxy_" + (worldIndex + 1) + ".png");
        // unlockLabel is a new instance field at this point, so this branch always runs; the label
        // starts just below the vertically centered image and is a quarter of the screen tall.
        if(unlockLabel == null)
        {
            int labelY = GameMain.screenHeight / 2 + worldImage.getHeight() / 2;
            unlockLabel = new TextBlock(false, 0, labelY, GameMain.screenWidth, GameMain.screenHeight / 4);
        }
        unlockLabel.setText(GameMain.textTable.getText(OptionsScreen.languageIndex, "TID_UNLOCK_WORLD_" + worldIndex));
    }

    public final void onLeave()
    {
        maxItems = 0;
        padding = height;
    }

    public final void advance(float dt)
    {
        super.advance(dt);
    }

    public final void updateState()
    {
        GraphicsHelper.drawImage(worldImage, GameMain.screenWidth / 2, GameMain.screenHeight / 2, 3);
        String worldName = GameMain.textTable.getText(OptionsScreen.languageIndex, worldNames[worldIndex]);
        // The shift applies to the whole difference, so y is (screenHeight - imageHeight) / 2, the
        // image's top edge: a height of 320 and an image of 200 give 60.
        TextWrapper.drawText(worldName, GameMain.screenWidth >> 1, GameMain.screenHeight - worldImage.getHeight() >> 1, 33, 0);
        unlockLabel.paint();
    }

    public final boolean onSelectKey()
    {
        // With no back button set, the select key does nothing and reports false.
        return false;
    }

    public final boolean onRightKey()
    {
        // GameController.level and subLevel are 1-based, so after the advance they are turned into
        // the 0-based galaxy and level that the two-argument LevelSelectScreen constructor takes.
        GameController.advanceSubLevel();
        Screen.setCurrent(new LevelSelectScreen(GameController.level - 1, GameController.subLevel - 1));
        return true;
    }

    public final boolean onAltKey()
    {
        return onRightKey();
    }

    public final boolean setItemSelected(int id, boolean selected)
    {
        if(super.setItemSelected(id, selected))
            return true;
        return false;
    }

    private String worldNames[];
    private SpriteImage worldImage;
    private TextBlock unlockLabel;
    private int worldIndex;
}

/*
 * Builds the top-level menu list, whose entries vary with the demo and upsell flags, and routes a
 * chosen entry to the screen it opens. The constructor records each entry's position in an index
 * field as it adds items. onItemSelected, activateItem and the left soft key all resolve a choice
 * by comparing it against those fields.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import app.model.GameApp;

public final class MainMenuScreen
extends TiledScreen
{
    /**
     * -1 marks an entry that was not added.
     */
    private int aboutIndex = -1;
    private int upsellIndex = -1;
    private int survivalIndex = 0;
    private int adventureIndex = 1;
    private int shopIndex = 2;
    private int achievementsIndex = 3;
    private int settingsIndex = 4;
    private int quitIndex = 5;

    public MainMenuScreen()
    {
        super();
        // The demo adds an entry at 0 and shifts the other indices.
        if ( GameApp.demoEnabled )
        {
            addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"ID_DEMO_VERSION"));
            aboutIndex = 0;
            survivalIndex++;
            adventureIndex++;
            shopIndex++;
            settingsIndex++;
            achievementsIndex++;
            quitIndex++;
        }
        
        // With demo on, this entry shows the trial info header but is still matched by
        // survivalIndex.
        addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,GameApp.demoEnabled ? "ID_TRIAL_INFO_HEADER" : "TID_SURVIVAL"));
        if( GameApp.upsellEnabled )
        {
            addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"ID_UPSELL_GAME"), true);
            // The upsell item follows survival and pushes the later entries down by one. With both
            // flags on, the order is about 0, survival 1, upsell 2, adventure 3, shop 4,
            // achievements 5, settings 6, quit 7. With neither flag on, it runs from survival 0 to
            // quit 5.
            upsellIndex = survivalIndex + 1;
            adventureIndex++;
            shopIndex++;
            settingsIndex++;
            achievementsIndex++;
            quitIndex++;
        }
        addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"TID_ADVENTURE"));
        addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"TID_SHOP"));
        addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"TID_ACHIEVEMENTS"));
        addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"TID_SETTINGS"));
        addItem(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"TID_QUIT"));

        setSoftKeys(MenuImages.okButton,MenuImages.okButtonSelected, null, null);
    }

    public final void onBlur()
    {
        super.onBlur();
        // Resets the highlight to the first entry.
        this.selectedIndex = 0;

    }
    
    /**
     * Each entry has its own index; unused entries stay at -1 and never match.
     */
    public final void onItemSelected(int i)
    {
        if (i == survivalIndex)
            Screen.setCurrent(new SurvivalMenu());
        if (i == adventureIndex)
        {
            // In demo mode, adventure leads to a trial notice instead of the galaxy menu.
            if ( GameApp.demoEnabled )
            {
                Screen.setCurrent(new TrialNoticeScreen(false , 2 , false, this ));
            }
            else
                Screen.setCurrent(new GalaxyMenu());
        }
        
        if (i == settingsIndex)
            Screen.setCurrent(new OptionsMenu());
        if (i == achievementsIndex)
            Screen.setCurrent(new AchievementsScreen());
        if (i == shopIndex)
            Screen.setCurrent(new PowerUpScreen());
        if (i == quitIndex)
            Screen.setCurrent(new QuitDialog());
        if (i == aboutIndex)
            Screen.setCurrent(new AboutScreen());
        if (i == upsellIndex)
            Screen.setCurrent(new UpsellGameDialog());
    }

    public final boolean activateItem(int id , boolean pressed)
    {
        // Presses go to the base class; list choices are acted on only at release.
        if( pressed)
            return super.activateItem(id, pressed);
        
        // ids from 1000 on stand for list items
        if ( id >= 1000 )
        {
            // For example, id 1003 on release opens achievements when neither flag is set.
            onItemSelected(id - 1000);

            return true;
        }
        else
            return super.activateItem(id, pressed);
    }

    /**
     * The left soft key shows OK: it picks the highlighted entry.
     */
    public final boolean onLeftKey() {
        onItemSelected(selectedIndex);
        return true;
    }
}

/*
 * Shop screen for spending gems on twelve slots: slots 0 to 8 are levelled upgrades and slots 9 to
 * 11 are bonuses bought by count. The constructor loads the icon sprites, adds two arrow widgets
 * and calls refreshSelection, which sets the soft keys, canActivate and the description for the
 * current slot. render reads CareerData each frame to draw the icon, level, value and price. The
 * arrow widgets move the selection on release through activateItem, the left soft key buys through
 * onSelect, and the right key releases the sprites and opens the main menu.
 */
package app.menu2;

import app.menu3.Screen;
import app.menu3.SelectorItem;
import app.menu3.MenuItem;
import app.model.GameApp;
import app.model.TextUtil;
import app.midlet2.MenuImages;
import app.midlet2.OptionsMenu;
import bubbles.CareerData;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

public final class PowerUpScreen
extends BackgroundScreen
{
    /**
     * Localized short description of the current slot, refreshed by refreshSelection.
     */
    private String description;
    /**
     * Indexed by slot with 12 entries. Both arrays are filled by the constructor or by onBlur,
     * whichever first finds them null.
     */
    private Sprite[] icons = null;
    private Sprite[] inactiveIcons = null;
    /**
     * Static, so it is shared across instances, but each constructor resets it to 0.
     */
    private static int selectedPowerUp = 0;
    
    /**
     * Set by refreshSelection for the current slot; onSelect buys only while it is true.
     */
    private boolean canActivate = false;
    
    public final void onBlur()
    {
        super.onBlur();
        // Loads the same paths as the constructor; the null checks keep a later call from loading
        // them again.
        if ( icons == null )
        {
            icons = new Sprite[12];

            icons[0] = SpriteCache.getSprite("/menu/p_freeze.png");
            icons[1] = SpriteCache.getSprite("/menu/p_reverse.png");
            icons[2] = SpriteCache.getSprite("/menu/p_bomb.png");
            icons[3] = SpriteCache.getSprite("/menu/p_laser.png");
            icons[4] = SpriteCache.getSprite("/menu/p_swap.png");
            icons[5] = SpriteCache.getSprite("/menu/p_laser.png");
            icons[6] = SpriteCache.getSprite("/menu/p_uniball.png");
            icons[7] = SpriteCache.getSprite("/menu/shop_upgrade_empty.png");
            
            icons[8] = SpriteCache.getSprite("/menu/p_multi.png");
            icons[9] = SpriteCache.getSprite("/menu/p_ka.png");
            icons[10] = SpriteCache.getSprite("/menu/p_sd.png");
            icons[11] = SpriteCache.getSprite("/menu/p_tw.png");

        }
        
        if ( inactiveIcons == null )
        {
            inactiveIcons = new Sprite[12];

            inactiveIcons[0] = SpriteCache.getSprite("/menu/p_freeze_i.png");
            inactiveIcons[1] = SpriteCache.getSprite("/menu/p_reverse_i.png");
            inactiveIcons[2] = SpriteCache.getSprite("/menu/p_bomb_i.png");
            inactiveIcons[3] = SpriteCache.getSprite("/menu/p_laser_i.png");
            inactiveIcons[4] = SpriteCache.getSprite("/menu/p_swap_i.png");
            inactiveIcons[5] = SpriteCache.getSprite("/menu/p_laser_i.png");
            inactiveIcons[6] = SpriteCache.getSprite("/menu/p_uniball_i.png");
            inactiveIcons[7] = SpriteCache.getSprite("/menu/shop_upgrade_empty.png");
            
            inactiveIcons[8] = SpriteCache.getSprite("/menu/p_multi_i.png");
            inactiveIcons[9] = SpriteCache.getSprite("/menu/p_ka_i.png");
            inactiveIcons[10] = SpriteCache.getSprite("/menu/p_sd_i.png");
            inactiveIcons[11] = SpriteCache.getSprite("/menu/p_tw_i.png");
            
        }
    }
    
    public PowerUpScreen()
    {
        selectedPowerUp = 0;
        showScore = true;
        showHeader = true;
        
        setTitle(GameApp.gameTexts.getText(OptionsMenu.languageIndex,"TID_SHOP"));
        
        // Starts with only the back key; refreshSelection adds the buy key when a purchase is
        // possible.
        setSoftKeys(null,null,MenuImages.backButton,MenuImages.backButtonSelected);

        if ( icons == null )
        {
            icons = new Sprite[12];

            icons[0] = SpriteCache.getSprite("/menu/p_freeze.png");
            icons[1] = SpriteCache.getSprite("/menu/p_reverse.png");
            icons[2] = SpriteCache.getSprite("/menu/p_bomb.png");
            icons[3] = SpriteCache.getSprite("/menu/p_laser.png");
            icons[4] = SpriteCache.getSprite("/menu/p_swap.png");
            icons[5] = SpriteCache.getSprite("/menu/p_laser.png");
            icons[6] = SpriteCache.getSprite("/menu/p_uniball.png");
            icons[7] = SpriteCache.getSprite("/menu/shop_upgrade_empty.png");
            
            icons[8] = SpriteCache.getSprite("/menu/p_multi.png");
            icons[9] = SpriteCache.getSprite("/menu/p_ka.png");
            icons[10] = SpriteCache.getSprite("/menu/p_sd.png");
            icons[11] = SpriteCache.getSprite("/menu/p_tw.png");

        }
        
        if ( inactiveIcons == null )
        {
            inactiveIcons = new Sprite[12];

            inactiveIcons[0] = SpriteCache.getSprite("/menu/p_freeze_i.png");
            inactiveIcons[1] = SpriteCache.getSprite("/menu/p_reverse_i.png");
            inactiveIcons[2] = SpriteCache.getSprite("/menu/p_bomb_i.png");
            inactiveIcons[3] = SpriteCache.getSprite("/menu/p_laser_i.png");
            inactiveIcons[4] = SpriteCache.getSprite("/menu/p_swap_i.png");
            inactiveIcons[5] = SpriteCache.getSprite("/menu/p_laser_i.png");
            inactiveIcons[6] = SpriteCache.getSprite("/menu/p_uniball_i.png");
            inactiveIcons[7] = SpriteCache.getSprite("/menu/shop_upgrade_empty.png");
            
            inactiveIcons[8] = SpriteCache.getSprite("/menu/p_multi_i.png");
            inactiveIcons[9] = SpriteCache.getSprite("/menu/p_ka_i.png");
            inactiveIcons[10] = SpriteCache.getSprite("/menu/p_sd_i.png");
            inactiveIcons[11] = SpriteCache.getSprite("/menu/p_tw_i.png");
        }

        
        // The positions below assume every icon has the same size as slot 0.
        int iconWidth = icons[0].getWidth();
        
        // The icon's bottom edge sits at the screen's vertical middle.
        int yPos = (GameApp.screenHeight/2) - icons[0].getHeight();
        // Centers each arrow vertically on the icon.
        int arrowYPos = yPos + icons[0].getHeight()/2 - MenuImages.arrowLeft.getHeight()/2;
        
        
        
        // The icon is drawn centered at half the screen width, so each arrow sits half an icon
        // width outside the icon's edge. For example, on a 240-wide screen with 40-pixel icons and
        // 16-pixel arrows, the icon spans 100 to 140, the left arrow spans 64 to 80 and the right
        // arrow starts at 160.
        int leftX = (GameApp.screenWidth/2) - icons[0].getWidth() -  MenuImages.arrowLeft.getWidth();
        int rightX = (GameApp.screenWidth/2) + icons[0].getWidth();
        
        SelectorItem selector;
        // activateItem matches ids 100 and 101 on release to move the selection.
        selector = new SelectorItem( rightX , arrowYPos , MenuImages.arrowRight , MenuImages.arrowRightSelected , 101);
        selector.setOwner( this);
        selector.setWobbleScale(1.0f);
        addWidget( selector);
        
        selector = new SelectorItem( leftX , arrowYPos , MenuImages.arrowLeft , MenuImages.arrowLeftSelected, 100);
        selector.setOwner( this);
        selector.setWobbleScale(-1.0f);
        addWidget( selector);        
        
        
        int okHeight = MenuImages.okButton.getHeight();
        // Sets the soft keys, canActivate and description for slot 0.
        refreshSelection();       
    }
    
        
    private void refreshSelection()
    {
        String s = GameApp.primaryFont.formatText( "" + (selectedPowerUp + 1) + " / " + 12 );
     
        // The key is the slot number appended to a prefix; for example,
        // TID_POWERUP_SHORT_DESCRIPTION_9 is the first bonus.
        String textId = "TID_POWERUP_SHORT_DESCRIPTION_" + selectedPowerUp;
        description = GameApp.gameTexts.getText(OptionsMenu.languageIndex, textId);
        // the first 9 slots are upgradeable power-ups, the rest are bonuses bought by count
        if ( selectedPowerUp < 9)
        {
            // Buying an upgrade needs a level from 0 to 3 and enough gems for the next level. A
            // negative level, or a level of 4 or more, leaves only the back key. For example,
            // level 2 with 150 gems and a next cost of 200 hides the buy key.
            if( CareerData.getUpgradeLevel(selectedPowerUp) >= 0 && CareerData.getUpgradeLevel(selectedPowerUp) < 4 && CareerData.getGems() >= CareerData.getNextUpgradeCost(selectedPowerUp) )
            {
                // The buy key and canActivate are set together, which keeps the visible key and
                // onSelect in step.
                setSoftKeys(MenuImages.eShopButton,MenuImages.eShopButtonSelected,MenuImages.backButton,MenuImages.backButtonSelected);
                canActivate = true;
            }
            else
            {
                setSoftKeys(null,null,MenuImages.backButton,MenuImages.backButtonSelected);
                canActivate = false;
            }
            
        }
        else
        {
            // Bonus slots 9 to 11 map to bonusPrices and inventory entries 0 to 2.
            int i = selectedPowerUp - 9;
            // Bonuses have no level, so only the price is checked.
            if(  CareerData.getGems() >= CareerData.bonusPrices[i])
            {
                setSoftKeys(MenuImages.eShopButton,MenuImages.eShopButtonSelected,MenuImages.backButton,MenuImages.backButtonSelected);
                canActivate = true;
            }
            else
            {
                setSoftKeys(null,null,MenuImages.backButton,MenuImages.backButtonSelected);
                canActivate = false;
            }
            
        }
        
        
    }
    
    public final void onShow()
    {       
    }

    public final void render() 
    {
 
        
        // Same layout as the constructor: the icon's left edge is half an icon width left of
        // center, and its bottom is at the vertical middle.
        int yPos = (GameApp.screenHeight/2) - icons[0].getHeight();
        int xPos = (GameApp.screenWidth/2) - icons[0].getWidth()/2;
        
        if ( selectedPowerUp < 9)
        {
            // A negative upgrade level draws the inactive icon and skips all the level, value and
            // price text below.
            if( CareerData.getUpgradeLevel(selectedPowerUp) >= 0 )
                Renderer.drawImage(icons[selectedPowerUp] , xPos , yPos , Renderer.TOP | Renderer.LEFT);
            else
                Renderer.drawImage(inactiveIcons[selectedPowerUp] , xPos , yPos , Renderer.TOP | Renderer.LEFT);

            // Leaves one blank font line under the icon; the block below adds another line before
            // the level text.
            yPos += icons[0].getHeight() + GameApp.getFont(0).getHeight();
            
            if( CareerData.getUpgradeLevel(selectedPowerUp) >= 0)
            {
                yPos += GameApp.getFont(0).getHeight();

                String level = GameApp.gameTexts.getText( OptionsMenu.languageIndex , "TID_POWERUP_LEVEL") + GameApp.primaryFont.formatText( ": " + CareerData.getUpgradeLevel(selectedPowerUp));
                        TextUtil.drawText(level , GameApp.screenWidth>>1 , yPos , Renderer.TOP | Renderer.HCENTER , 0);

                
                yPos += GameApp.getFont(0).getHeight();
                String valueText;
                
                if ( CareerData.getUpgradeLevel(selectedPowerUp) < 4)
                {
                    
                    // Slots 2 and 4 show a range. The other slots show a duration stored in
                    // milliseconds and displayed in whole seconds.
                    if ( selectedPowerUp == 2 || selectedPowerUp == 4)
                    {
                        valueText = GameApp.gameTexts.getText( OptionsMenu.languageIndex , "TID_POWERUP_RANGE") + GameApp.primaryFont.formatText( ": " + ( CareerData.getCurrentValue(selectedPowerUp)) + " [+" + ( CareerData.getNextValue(selectedPowerUp) - CareerData.getCurrentValue(selectedPowerUp) ) + "]");
                    }
                    else
                    {
                        // Each value is divided by 1000 before subtracting, so a current value of
                        // 5500 and a next value of 7000 show as 5s [+2].
                        valueText = GameApp.gameTexts.getText( OptionsMenu.languageIndex , "TID_POWERUP_DURATION") + GameApp.primaryFont.formatText( ": " + (( CareerData.getCurrentValue(selectedPowerUp)/1000)) + "s [+" + (( CareerData.getNextValue(selectedPowerUp)/1000) - (CareerData.getCurrentValue(selectedPowerUp)/1000) ) + "]");
                    }
                    
                    TextUtil.drawText(valueText, GameApp.screenWidth>>1, yPos, Renderer.TOP | Renderer.HCENTER, 0);
                    yPos += GameApp.getFont(0).getHeight();
                    
                    int y = yPos;
                    int xStart = GameApp.screenWidth>>1;
                    
                    // The star is right-anchored and the cost left-anchored at the same x, so the
                    // pair meets at the screen center; the cost is vertically centered on the
                    // star.
                    Renderer.drawImage( MenuImages.levelStar , xStart , y , Renderer.TOP | Renderer.RIGHT);
                    TextUtil.drawText( GameApp.primaryFont.formatText(" " + CareerData.getNextUpgradeCost(selectedPowerUp)) , xStart, y + MenuImages.levelStar.getHeight() / 2 , Renderer.VCENTER | Renderer.LEFT , 0);

                }
                else
                {
                    // At level 4 and above, only the current value is shown, with no increment and
                    // no price.
                    if ( selectedPowerUp == 2 || selectedPowerUp == 4)
                    {
                        
                        // The label text is built inline here rather than read from gameTexts.
                        valueText = "Range " + CareerData.getCurrentValue(selectedPowerUp);
                    }
                    else
                    {
                        valueText = "Duration " + (CareerData.getCurrentValue(selectedPowerUp)/1000) + "s";
                    }
                    TextUtil.drawText( GameApp.primaryFont.formatText(valueText) , GameApp.screenWidth>>1 , yPos , Renderer.TOP | Renderer.HCENTER , 0);
                }
            }
            
        }
        else
        {
            // Bonus slots always use the active icon.
            Renderer.drawImage(icons[selectedPowerUp] , xPos , yPos , Renderer.TOP | Renderer.LEFT);

            yPos += icons[0].getHeight() + GameApp.getFont(0).getHeight();
            
            // Shows the owned count, for example x3.
            TextUtil.drawText( GameApp.primaryFont.formatText("x" + CareerData.getInventory(selectedPowerUp-9)) , GameApp.screenWidth>>1 , yPos , Renderer.TOP | Renderer.HCENTER , 0);
            
            yPos += GameApp.getFont(0).getHeight();
                    
                    int y = yPos;
                    int xStart = GameApp.screenWidth>>1;
                    
                    Renderer.drawImage( MenuImages.levelStar , xStart , y , Renderer.TOP | Renderer.RIGHT);
                    TextUtil.drawText( GameApp.primaryFont.formatText(" " + CareerData.bonusPrices[selectedPowerUp-9]) , xStart, y + MenuImages.levelStar.getHeight() / 2 , Renderer.VCENTER | Renderer.LEFT , 0);

        }
 
        // The description is bottom-anchored a quarter font height above the icon's top edge,
        // whichever kind of slot is shown.
        TextUtil.drawText( description , GameApp.screenWidth>>1 , yPos = (GameApp.screenHeight/2) - icons[0].getHeight() - GameApp.getFont(0).getHeight() / 4 , Renderer.BOTTOM | Renderer.HCENTER , 0);
        
  }
    
    /**
     * The right soft key shows back: leaving the shop releases every cached sprite and nulls the
     * entries. icons itself stays non-null, so a later onBlur on this instance will not reload it.
     */
    public final boolean onRightKey()
    {
        int i;
        // Expects both arrays to be filled; each of the 12 entries is released through SpriteCache
        // and then cleared.
        for ( i = 0 ; i < 12 ; i++)
        {
            SpriteCache.releaseSprite( this.icons[i] );
            this.icons[i] = null;
            
            SpriteCache.releaseSprite( this.inactiveIcons[i] );
            this.inactiveIcons[i] = null;
        }
        this.inactiveIcons = null;
        
        // Creates a new main menu instance rather than returning to an earlier one.
        Screen.setCurrent(new MainMenuScreen());
        return true;
    }

    public final boolean onSelect()
    {
        // canActivate reflects the gem count at the last refreshSelection call.
        if ( canActivate )
        {
            if ( selectedPowerUp < 9)
            {
                // The cost is read before upgradePowerup, so the price paid is for the level being
                // bought.
                CareerData.spendGems(CareerData.getNextUpgradeCost(selectedPowerUp));
                CareerData.upgradePowerup(selectedPowerUp);
            }
            else
            {
                CareerData.spendGems(CareerData.bonusPrices[selectedPowerUp - 9]);
                CareerData.addInventory(selectedPowerUp - 9 , 1);
            }

            // Recomputes canActivate and the soft keys after gems and level have changed; the
            // remaining gems may no longer cover the next cost.
            refreshSelection();
            return true;
        }
        return false;
    }
    
    public final boolean onArrowLeft()
    {
        // Id 100 is the left arrow and id 101 the right; the key press handlers only highlight the
        // arrow.
        MenuItem arrow = this.findWidget(100);
        if ( arrow != null)
        {
            arrow.setSelected(true);
            return true;
        }
        return false;
    }
    
    public final boolean onArrowRight()
    {
        MenuItem arrow = this.findWidget(101);
        if ( arrow != null)
        {
            arrow.setSelected(true);
            return true;
        }
        return false;
    }

    public final boolean onMoveRight()
    {
        // Moving right wraps 11 to 0. From 2 it steps to 3 and on to 4, and from 6 it steps to 7
        // and on to 8.
        selectedPowerUp++;
        // slots 3 and 7 are never offered
        if ( selectedPowerUp == 3)
            selectedPowerUp++;
        
        if ( selectedPowerUp == 7)
            selectedPowerUp++;
        
        if(selectedPowerUp >= 12)
            selectedPowerUp = 0;

        refreshSelection();
        return true;
    }
    
    public final boolean onMoveLeft()
    {
        // Mirrors onMoveRight: 0 goes to 11, 4 goes through 3 to 2, and 8 goes through 7 to 6.
        // Slots 3 and 7 are never adjacent, so one check for each is enough.
        selectedPowerUp--;
        if ( selectedPowerUp == 3)
            selectedPowerUp--;
        
        if ( selectedPowerUp == 7)
            selectedPowerUp--;
        
        if(selectedPowerUp < 0)
            selectedPowerUp = 11;
        
        refreshSelection();
        return true;
    }
    
    /**
     * The left soft key shows the shop image: it buys.
     */
    public final boolean onLeftKey()
    {
        return onSelect();
    }
    
    public final boolean activateItem(int id , boolean pressed )
    {
        // The base class handles the id first, and this screen acts only on ids for which the base
        // class returns false.
        if ( super.activateItem(id , pressed) )
            return true;
        
        if ( !pressed )
        {
            // On release, clears any arrow highlight set by onArrowLeft or onArrowRight before
            // moving.
            deselectAll();
            if ( id == 100 )
            {
                onMoveLeft();
                return true;
            }
            if ( id == 101 )
            {
                onMoveRight();
                return true;
            }

        }
        return false;
    }
    

}

/*
 * Holds the menu's theme sprites as shared static fields that screens read directly. For example,
 * OptionsMenu passes the ok and back pairs to setSoftKeys. loadImages fills every field except
 * spareImage from a fixed path under /menu/ through SpriteCache. It has to run before any screen
 * reads these fields, because they stay null until then. Most graphics come as a plain sprite and
 * a matching selected sprite, so a control can be drawn in both states.
 */
package app.midlet2;

import sprite.Sprite;
import sprite.SpriteCache;

/**
 * Theme images used in UI.
 */
public final class MenuImages {

    /* Backgrounds */
    public static Sprite topBar = null;
    public static Sprite menuButtonGray = null;
    public static Sprite menuButtonSelect = null;
  
    
    /* Arrows */
    public static Sprite arrowLeft = null;
    /**
     * Each direction has a plain and a selected sprite, and loadImages fills all eight.
     */
    public static Sprite arrowRight = null;
    public static Sprite arrowLeftSelected = null;
    public static Sprite arrowRightSelected = null;
    public static Sprite arrowUp = null;
    public static Sprite arrowDown = null;
    public static Sprite arrowUpSelected = null;
    public static Sprite arrowDownSelected = null;
    
    
    /* Stars */    
    public static Sprite levelStarEmpty = null;
    public static Sprite levelStar = null;

    
    /* Locks */
    public static Sprite lockIcon = null;
    
    /* Background */
    public static Sprite menuBackground = null;
    
    /* Logos */
    public static Sprite gameLogo = null;
    
    /* Buttons */
    public static Sprite backButton = null;
    /**
     * Soft-key and button icons. Each one pairs with the selected sprite of the same name below,
     * and the two are passed together.
     */
    public static Sprite okButton = null;
    public static Sprite cancelButton = null;
    public static Sprite pauseButton = null;    
    public static Sprite eShopButton = null;    
    
    /**
     * Selected counterparts of the buttons above, shown when the matching control is highlighted.
     */
    public static Sprite backButtonSelected = null;
    public static Sprite okButtonSelected = null;
    public static Sprite cancelButtonSelected = null;
    public static Sprite pauseButtonSelected = null;    
    public static Sprite eShopButtonSelected = null;
    
	public static Sprite spareImage = null;
    
    /**
     * Load icons used in menu. 
     * 
     * @return false when a resource loading error occurs; true otherwise
     */
    public static boolean loadImages() {
        // One try block covers every load, so the first getSprite that throws stops the rest.
        // Fields assigned before it hold their new sprites, while later fields keep their previous
        // values, which are null on a first call.
        try {

            topBar = SpriteCache.getSprite("/menu/top_bar.png");
            menuButtonGray = SpriteCache.getSprite("/menu/menu_button_gray.png");
            menuButtonSelect = SpriteCache.getSprite("/menu/menu_button_select.png");

            arrowLeft = SpriteCache.getSprite("/menu/arrow_l.png");
            arrowRight = SpriteCache.getSprite("/menu/arrow_r.png");
            arrowLeftSelected = SpriteCache.getSprite("/menu/arrow_l_s.png");
            arrowRightSelected = SpriteCache.getSprite("/menu/arrow_r_s.png");
            
            arrowUp = SpriteCache.getSprite("/menu/arrow_u.png");
            arrowDown = SpriteCache.getSprite("/menu/arrow_d.png");
            arrowUpSelected = SpriteCache.getSprite("/menu/arrow_u_s.png");
            arrowDownSelected = SpriteCache.getSprite("/menu/arrow_d_s.png");
            
            menuBackground = SpriteCache.getSprite("/menu/a_menu_bg.png");
            
            gameLogo = SpriteCache.getSprite("/menu/game_logo.png");

           levelStarEmpty = SpriteCache.getSprite("/menu/level_star_empty.png");
           levelStar = SpriteCache.getSprite("/menu/level_star.png");
            
            lockIcon = SpriteCache.getSprite("/menu/lock.png");
            
            backButton = SpriteCache.getSprite("/menu/back.png");
            okButton = SpriteCache.getSprite("/menu/ok.png");
            cancelButton = SpriteCache.getSprite("/menu/cancel.png");
            pauseButton = SpriteCache.getSprite("/menu/pause.png");
            eShopButton = SpriteCache.getSprite("/menu/e_shop.png");
            
            backButtonSelected = SpriteCache.getSprite("/menu/back_s.png");
            
            okButtonSelected = SpriteCache.getSprite("/menu/ok_s.png");
            cancelButtonSelected = SpriteCache.getSprite("/menu/cancel_s.png");
            pauseButtonSelected = SpriteCache.getSprite("/menu/pause_s.png");
            eShopButtonSelected = SpriteCache.getSprite("/menu/e_shop_s.png");

            // Reached only when no getSprite call threw. A call that returns instead of throwing
            // counts as success, whatever it returned.
            return true;

        } catch (Exception ex) {
            // Only Exception is caught here, so an Error such as running out of memory still
            // propagates to the caller.
            return false;
        }

    }
}

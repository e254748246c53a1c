/*
 * Fills the screen with the tiled menu background and, depending on protected flags that
 * subclasses set, overlays a top bar showing the gem count, with the screen title at the bar's
 * right edge. All of the drawing happens in tick, and render is empty.
 */
package app.menu2;

import app.menu3.Screen;
import app.midlet2.MenuImages;
import app.model.GameApp;
import app.model.TextUtil;
import bubbles.CareerData;
import sprite.Renderer;

public class BackgroundScreen
extends Screen
{
    protected boolean showScore = true;
    protected boolean showTitle = true;
    protected boolean showHeader = true;
    
    public BackgroundScreen()
    {
        super();
       
    }
    
    public void tick()
    
    {
        int width = MenuImages.menuBackground.getWidth();
        int height = MenuImages.menuBackground.getHeight();
        int colCount = GameApp.screenWidth / width;
        int rowCount = GameApp.screenHeight / height;
        int x , y;

        // Both loops run to colCount and rowCount inclusive so that a partial tile covers any
        // remainder. For example, a 240-pixel-wide screen with 64-pixel tiles gives colCount 3,
        // which draws four columns reaching 256.
        for (x = 0; x <= colCount; x++)
        {
            for (y = 0; y <= rowCount; y++)
            {
                Renderer.drawImage(MenuImages.menuBackground , x * width, y * height, Renderer.TOP | Renderer.LEFT);
            }
        }
        
        if(showScore)
        {
            Renderer.drawImage(MenuImages.topBar, GameApp.screenWidth >> 1, 0, Renderer.TOP | Renderer.HCENTER);
            
            // Half the bar height, so the star and the gem count sit on the bar's vertical
            // midline.
            y = MenuImages.topBar.getHeight() / 2;
            Renderer.drawImage( MenuImages.levelStar , 0 , y , Renderer.LEFT | Renderer.VCENTER);
            
            String gemText = CareerData.getGems()+"";
            gemText = GameApp.primaryFont.formatText(gemText);
            // The count starts 1.1 star widths in, which is 22 pixels for a 20-pixel star, leaving
            // a small gap after the star.
            TextUtil.drawText( gemText , 11 * MenuImages.levelStar.getWidth() / 10 , y, Renderer.VCENTER | Renderer.LEFT , 0);
        }
        if ( showHeader )
        {
            y = (MenuImages.topBar.getHeight() / 2);
            // Uses the same bar midline and is right-aligned against the screen edge.
            TextUtil.drawText(title, GameApp.screenWidth, y, Renderer.VCENTER | Renderer.RIGHT, 0);
        }
    }

    public void render() {
    }


}

/*
 * List-menu base class that paints a tiled background with the game logo at the top-left, and
 * gives subclasses an empty onItemSelected to override.
 */
package app.menu2;

import app.menu3.ListMenu;
import app.midlet2.MenuImages;
import app.model.GameApp;
import sprite.Renderer;

public class TiledScreen
extends ListMenu
{
    protected boolean showBackground = true;
    private boolean scrolling  = true;
    protected boolean showHeader = true;
    
    public TiledScreen()
    {
        super();
       
    }
    
    public final void tick()
    
    {
        scrolling = false;
        int width = MenuImages.menuBackground.getWidth();
        int height = MenuImages.menuBackground.getHeight();
        int colCount = GameApp.screenWidth / width;
        int rowCount = GameApp.screenHeight / height;
        int x , y;

        // The inclusive bounds draw one extra row and one extra column, so partial tiles cover the
        // right and bottom edges.
        for (x = 0; x <= colCount; x++)
        {
            for (y = 0; y <= rowCount; y++)
            {
                Renderer.drawImage(MenuImages.menuBackground , x * width, y * height, Renderer.TOP | Renderer.LEFT);
            }
        }
        // The logo is optional and is drawn only when it is loaded.
        if ( MenuImages.gameLogo !=null )
            Renderer.drawImage( MenuImages.gameLogo, 0 , 0 , Renderer.TOP | Renderer.LEFT);

    }

    public void onItemSelected(int index) {
    }


}

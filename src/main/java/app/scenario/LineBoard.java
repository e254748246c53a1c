/*
 * Draws an animated strip of line tiles across the screen. addTime accumulates elapsed time into a
 * frame index, and setRow picks one of four tile rows or hides them. drawLines loads the images on
 * first use and then tiles the chosen row at the given y.
 */
package app.scenario;

import app.engine.GameMain;
import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;

public final class LineBoard 
{
	/**
	 * Grows without reset, and the frame changes every 250 units over five frames; e.g. 1300 gives
	 * 1300 / 250 = 5, and 5 % 5 = frame 0.
	 */
	private int ticks = 0;
	/**
	 * Starts at 0, so the first row is drawn until setRow is called.
	 */
	private int row;
    private int frame;

    private SpriteImage[][] lineImages = null;
    
    public final void addTime(int time) 
    {
        ticks += time;
        frame = ((ticks / 250) % 5);
    }

    /**
     * row must be -1, which hides the tiles, or 0..3.
     */
    public final void setRow(int row) 
    {
        this.row = row;
    }

    public final void drawLines(int y) 
    {
        if(lineImages == null) 
        {
            // Frames 3 and 4 reuse each row's third and second images, so the animation plays
            // images 1, 2, 3, 3, 2 and then repeats.
            lineImages = new SpriteImage[4][5];
            lineImages[0][0] = ImageCache.getImage("/gameplay/line1_1.png");
            lineImages[0][1] = ImageCache.getImage("/gameplay/line1_2.png");
            lineImages[0][2] = ImageCache.getImage("/gameplay/line1_3.png");
            lineImages[0][3] = lineImages[0][2];
            lineImages[0][4] = lineImages[0][1];
            lineImages[1][0] = ImageCache.getImage("/gameplay/line2_1.png");
            lineImages[1][1] = ImageCache.getImage("/gameplay/line2_2.png");
            lineImages[1][2] = ImageCache.getImage("/gameplay/line2_3.png");
            lineImages[1][3] = lineImages[1][2];
            lineImages[1][4] = lineImages[1][1];
            lineImages[2][0] = ImageCache.getImage("/gameplay/line3_1.png");
            lineImages[2][1] = ImageCache.getImage("/gameplay/line3_2.png");
            lineImages[2][2] = ImageCache.getImage("/gameplay/line3_3.png");
            lineImages[2][3] = lineImages[2][2];
            lineImages[2][4] = lineImages[2][1];
            lineImages[3][0] = ImageCache.getImage("/gameplay/line4_1.png");
            lineImages[3][1] = ImageCache.getImage("/gameplay/line4_2.png");
            lineImages[3][2] = ImageCache.getImage("/gameplay/line4_3.png");
            lineImages[3][3] = lineImages[3][2];
            lineImages[3][4] = lineImages[3][1];
        }
        
        if(row == -1) 
        {
            return;
        }
        // tiles are spaced at twice the image width across the screen
        int step = this.lineImages[this.row][0].getWidth() << 1;
        // For a 20-wide tile on a 240-wide screen, step is 40 and six tiles are drawn at x 0 to
        // 200; a remainder narrower than step stays empty.
        int count = GameMain.screenWidth / step;
        for(int i = 0; i < count; i++)
        {
            GraphicsHelper.drawImage(lineImages[ row ][this.frame], i * step, y, 0);
        }
    }
}

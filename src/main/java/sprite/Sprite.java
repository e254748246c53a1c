/*
 * Holds one image loaded from a resource path, or instead its raw pixels or a set of scaled
 * frames, chosen by the flags passed to load. load runs TriggerManager.triggerCheck on the path,
 * maps it through BundleManager.rewriteResource2, then creates the image. It returns 1 on success
 * and 0 when no image could be made. The frame count is a static value set by resetLimits and is
 * shared by every Sprite.
 */
package sprite;

import ads.trigger.TriggerManager;

import javax.microedition.lcdui.Image;

import unnamed.BundleManager;

public final class Sprite {

    public String path;
    
    public Image image = null;
    
    private int[] pixels = null;
    private int width;
    private int height;
    private Image[] frames;
    
    /**
     * frameCount sizes the frames array of every Sprite; frameLimit is only stored by resetLimits.
     */
    private static int frameCount = 10;
    private static int frameLimit = 10;

    public static void resetLimits(int count, int limit) {
        frameCount = count;
        frameLimit = limit;
    }

    public Sprite() {
        path = new String("");
        image = null;
        frames = null;
        pixels = null;
    }

    // A positive keepPixels flag keeps the raw pixels, a positive makeFrames flag builds scaled
    // frames, otherwise the image itself is kept.
    public final int load(String path, int keepPixels, int makeFrames, int[] widths, int[] heights) {
        Image img = null;
        
        // Any exception from triggerCheck or createImage is swallowed and reported as a 0 result.
        try {
            TriggerManager.triggerCheck(path);
            img = Image.createImage(BundleManager.rewriteResource2(path));
        } catch (Exception e) {
        }
        
        if (img == null) {
            return 0;
        }
        
        this.width = img.getWidth();
        
        this.height = img.getHeight();
        
        // Each branch fills its storage only once, so a later load keeps the earlier pixels or
        // frames. getWidth and getHeight read image, which only the last branch sets.
        if (keepPixels > 0) {
            if (pixels == null) {
                pixels = new int[this.width * this.height];
                img.getRGB(pixels, 0, this.width, 0, 0, this.width, this.height);
            }
            
        } else if (makeFrames > 0) {
            if (frames == null) {
                frames = new Image[frameCount];
                for (int i = 0; i < frameCount; i++) {
                    // widths and heights need at least frameCount entries; sizes of 0 or less are
                    // raised to 1 inside the caller's arrays.
                    if (widths[i] <= 0) {
                        widths[i] = 1;
                    }
                    
                    if (heights[i] <= 0) {
                        heights[i] = 1;
                    }
                    
                    // May store null when the source pixels cannot be read, or the source itself
                    // when the size already matches.
                    frames[i] = Renderer.scaleImage(img, widths[i], heights[i], true);
                }
            }
            
        } else {
            image = img;
        }
        
        return 1;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }
}

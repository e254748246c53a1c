/*
 * Static drawing front-end over one MIDP Graphics that callers must install with setGraphics
 * before any draw call, because every draw method uses it directly. Clip changes are also kept in
 * fields so callers can read them back. Shapes and sprite images are forwarded to Graphics, and
 * flushDisplay pushes the canvas buffer. scaleImage is a standalone bilinear resizer that returns
 * a new RGB image with alpha.
 */
package sprite;

import app.midlet2.BaseMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {

    /**
     * Aliases of the Graphics anchor constants for callers of drawImage.
     */
    public static final int TOP = Graphics.TOP, LEFT = Graphics.LEFT, RIGHT = Graphics.RIGHT, BOTTOM = Graphics.BOTTOM,
            HCENTER = Graphics.HCENTER, VCENTER = Graphics.VCENTER;

    private static Graphics graphics = null;
    
    /**
     * Hold the last rectangle passed to setClip or intersectClip; after intersectClip they hold
     * that argument, not the intersection Graphics applies.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public static void flushDisplay() {
        BaseMidlet.canvas.flushBuffer();
    }

    public static void setColor(int color) {
        graphics.setColor(color);
    }
    
    public static void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        graphics.setClip(x, y, width, height);
    }

    public static void intersectClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        // Narrows the current clip to its intersection with the rectangle.
        graphics.clipRect(x, y, width, height);
    }

    public static int getClipX() {
        return clipX;
    }

    public static int getClipY() {
        return clipY;
    }

    public static int getClipWidth() {
        return clipWidth;
    }

    public static int getClipHeight() {
        return clipHeight;
    }

    public static void drawImageCentered(Sprite sprite, int x, int y) {
        // Anchor 0 means top-left in MIDP, so a 40×20 image at (100, 50) is drawn from (80, 40).
        graphics.drawImage(sprite.image, x - sprite.image.getWidth() / 2, y - sprite.image.getHeight() / 2, 0);
    }

    // transform 4 mirrors the image and rotates it by 270 degrees
    public static void drawFrame(Sprite sprite, int x, int y) {
        // The whole image is centered on (x, y); after the 270-degree turn its on-screen width is
        // the source height.
        graphics.drawRegion(sprite.image, 0, 0, sprite.image.getWidth(), sprite.image.getHeight(), 4, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void drawImage(Sprite sprite, int x, int y, int anchor) {
        graphics.drawImage(sprite.image, x, y, anchor);
    }

    public static void drawImageRegion(Sprite sprite, int srcX, int srcY, int width, int height, int direction, int destX, int destY, int anchor) {
        // The region is always centered on (destX, destY).
        graphics.drawRegion(sprite.image, srcX, srcY, width, height, direction, destX, destY, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Bilinear resize; the alpha of each pixel is taken from the top-left source sample.
    public static Image scaleImage(Image source, int destWidth, int destHeight, boolean greyscale) {
        int[] out = new int[destWidth * destHeight];
        int[] in = new int[source.getWidth() * source.getHeight()];
        
        // Same size returns the source itself, not a copy; both buffers are already allocated by
        // then.
        if (source.getWidth() == destWidth && source.getHeight() == destHeight) {
            return source;
        }
        
        try {
            // Fills in with packed ARGB ints; if that fails the method returns null, so callers
            // must handle null.
            source.getRGB(in, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        } catch (Exception e) {
            return null;
        }
        
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        
        // Example: 100 source pixels to 50 gives scaleX 2.0, so destination column 3 samples
        // source x 6.0.
        float scaleX = (float) srcWidth / destWidth;
        float scaleY = (float) srcHeight / destHeight;
        
        for (int x = 0; x < destWidth; x++) {
            for (int y = 0; y < destHeight; y++) {
                float srcX = x * scaleX;
                float srcY = y * scaleY;
                
                int x0 = (int) srcX;
                int y0 = (int) srcY;
                
                // The fractional parts are blend weights: dx 0.25 takes 75% of the left sample and
                // 25% of the right.
                float dx = srcX - x0;
                float dy = srcY - y0;
                
                float oneMinusDx = 1.0f - dx;
                float oneMinusDy = 1.0f - dy;
                
                // On the last source row or column the neighbour is clamped to the edge pixel, so
                // indexes stay inside in.
                int x1 = (x0 + 1 >= srcWidth) ? x0 : x0 + 1;
                int y1 = (y0 + 1 >= srcHeight) ? y0 : y0 + 1;
                
                float c00B = (float) (in[x0 + y0 * srcWidth] & 0xFF);
                float c00G = (float) ((in[x0 + y0 * srcWidth] >> 8) & 0xFF);
                float c00R = (float) ((in[x0 + y0 * srcWidth] >> 16) & 0xFF);
                // The signed shift keeps only the top byte, and shifting it back left by 24
                // restores the same alpha bits.
                float c00A = (float) (in[x0 + y0 * srcWidth] >> 24);
                
                float c10B = (float) (in[x1 + y0 * srcWidth] & 0xFF);
                float c10G = (float) ((in[x1 + y0 * srcWidth] >> 8) & 0xFF);
                float c10R = (float) ((in[x1 + y0 * srcWidth] >> 16) & 0xFF);
                
                float c11B = (float) (in[x1 + y1 * srcWidth] & 0xFF);
                float c11G = (float) ((in[x1 + y1 * srcWidth] >> 8) & 0xFF);
                float c11R = (float) ((in[x1 + y1 * srcWidth] >> 16) & 0xFF);
                
                // Each channel is blended along x on rows y0 and y1, then along y; the bottom-left
                // sample is read inline.
                int newB = (int) ((c00B * oneMinusDx + c10B * dx) * oneMinusDy + ((in[x0 + y1 * srcWidth] & 0xFF) * oneMinusDx + c11B * dx) * dy);
                int newG = (int) ((c00G * oneMinusDx + c10G * dx) * oneMinusDy + ((in[x0 + y1 * srcWidth] >> 8 & 0xFF) * oneMinusDx + c11G * dx) * dy);
                int newR = (int) ((c00R * oneMinusDx + c10R * dx) * oneMinusDy + ((in[x0 + y1 * srcWidth] >> 16 & 0xFF) * oneMinusDx + c11R * dx) * dy);
                
                // Every blended channel is a weighted average of bytes, so it stays within 0..255
                // and the additions do not overlap.
                out[x + y * destWidth] = newB + (newG << 8) + (newR << 16) + ((int) c00A << 24);
            }
        }
        
        return Image.createRGBImage(out, destWidth, destHeight, true);
    }
}

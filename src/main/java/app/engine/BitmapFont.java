package app.engine;

import app.image.GraphicsHelper;
import app.image.ImageCache;
import app.image.SpriteImage;
import app.midlet.ResourceLoader;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Bitmap font made of a square grid of glyph cells in one image. Strings are drawn from glyph
 * indices, not from characters; the converters turn plain text into such strings.
 */
public final class BitmapFont {
    private SpriteImage glyphImage;
    private int cellWidth;
    private int cellHeight;
    private int columnCount;
    private short[] glyphCodes;
    private int[] glyphWidth;
    private int spacing;

    /**
     * Format: an int-length image name, then a source width used for scaling, a grid side N, and
     * N*N records of (short code, int x, int y, int width). A read error leaves the font empty.
     */
    public final void load(String path) {
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.openResource(path));
            readGlyphs(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readGlyphs(DataInputStream dis) throws IOException {
        byte[] bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        glyphImage = ImageCache.getImage("/" + new String(bytes));
        int imageWidth = glyphImage.getWidth();
        // Glyph widths are scaled to the loaded image, as 0.5 for a 256 px image of 512 px data.
        float scale = (float) imageWidth / (float) dis.readInt();
        columnCount = dis.readInt();
        cellWidth = cellHeight = imageWidth / columnCount;
        int numGlyphs = columnCount * columnCount;
        glyphCodes = new short[numGlyphs];
        glyphWidth = new int[numGlyphs];
        for (int i = 0; i < numGlyphs; i++) {
            glyphCodes[i] = dis.readShort();
            dis.readInt();
            dis.readInt();
            glyphWidth[i] = (int) ((float) dis.readInt() * scale);
        }
    }

    public final int findGlyphIndex(short charCode) {
        for (int i = 0; i < glyphCodes.length; i++) {
            if (charCode == glyphCodes[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each char becomes the index of its glyph, and a missing glyph becomes (char)-1.
     */
    public final String convertText(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) findGlyphIndex((short) text.charAt(i)));
        }
        return sb.toString();
    }

    public final String formatNumber(String text) {
        return convertText(text);
    }

    public final String localize(String text) {
        return convertText(text);
    }

    public final String prepare(String text) {
        return convertText(text);
    }

    public final String stringWidth(String text) {
        return convertText(text);
    }

    public final int getHeight() {
        return cellHeight;
    }

    public final int getLineHeight() {
        return cellHeight;
    }

    public final int getLeading() {
        return spacing;
    }

    public final int getLineSpacing() {
        return spacing;
    }

    /**
     * Indices beyond the table, such as the (char)-1 of a missing glyph, measure 0 wide.
     */
    private int measureChar(char c) {
        return c < glyphWidth.length ? glyphWidth[c] : 0;
    }

    public final int getTextWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += measureChar(s.charAt(i));
        }
        return width;
    }

    /**
     * Anchors as in Graphics: 8 right-aligns, 1 centres, 2 centres vertically and 32 aligns the
     * bottom; otherwise x and y are the top left.
     */
    public final void drawText(String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        if ((anchor & 8) != 0) {
            x -= getTextWidth(s);
        } else if ((anchor & 1) != 0) {
            x -= getTextWidth(s) / 2;
        }
        if ((anchor & 2) != 0) {
            y -= cellHeight / 2;
        } else if ((anchor & 32) != 0) {
            y -= cellHeight;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < glyphWidth.length) {
                int row = c / columnCount;
                int col = c - row * columnCount;
                GraphicsHelper.drawImageRegion(glyphImage, col * cellWidth, row * cellHeight,
                        cellWidth, cellHeight, 0, x, y, 20);
            }
            x += measureChar(c);
        }
    }
}

/*
 * Renders text from a square grid of glyph cells held in one sprite image. load reads a font
 * description stream that names the sprite and gives, for each grid slot, a character code and a
 * glyph width. toGlyphString maps text to glyph-slot indices, and measureString and drawString
 * then work on those index strings, so plain text must be converted first. Drawing clips to one
 * cell and shifts the whole image so the wanted cell lands at the pen position.
 */
package app.model;

import app.midlet2.ResourceLoader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import sprite.Renderer;
import sprite.Sprite;
import sprite.SpriteCache;

public final class BitmapFont
{
    private Sprite glyphImage;

    private int cellWidth;

    private int cellHeight;

    private int rowCount;

    private int columnCount;

    private short[] glyphCodes;

    private int[] glyphX;

    private int[] glyphY;

    private int[] glyphWidth;
    private int spacing;
    public int topOffset;
    public int bottomOffset;
    public int vcenterOffset;

    public final int getCellHeight()
    {
        return cellHeight;
    }

    public final int getHeight()
    {
        return cellHeight;
    }

    public static BitmapFont load(String path, String spritePath)
    {
        BitmapFont font = new BitmapFont();

        try
        {
            InputStream in = ResourceLoader.getResource(path);
            DataInputStream dis = new DataInputStream(in);
            // readGlyphs is given null, so the sprite is looked up under "/" plus the name stored
            // in the stream; any read or lookup exception makes load return null.
            font.readGlyphs(dis, null);
            dis.close();
            return font;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    private BitmapFont readGlyphs(DataInputStream dis, String spritePath)
        throws IOException
    {
        byte bytes[] = new byte[dis.readInt()];
        dis.readFully(bytes, 0, bytes.length);
        String spriteName = new String(bytes);
        if (spritePath != null && spritePath.length() > 0)
            glyphImage = SpriteCache.getSprite(spritePath);
        else
            glyphImage = SpriteCache.getSprite("/" + spriteName);
        int imageWidth = glyphImage.getWidth();
        // Positions and widths in the stream are in a reference width, and scale maps them to the
        // loaded image: a 256-pixel image with a stored 512 gives 0.5, so a stored width of 20
        // becomes 10.
        float scale = (float)imageWidth / dis.readInt();
        columnCount = rowCount = dis.readInt();
        // The grid is square (rows equal columns), so cells are square too: a 256-pixel image with
        // 16 rows gives 16x16 cells.
        cellWidth = cellHeight = imageWidth / rowCount;
        int numGlyphs = columnCount * rowCount;
        glyphCodes = new short[numGlyphs];
        glyphX = new int[numGlyphs];
        glyphY = new int[numGlyphs];
        glyphWidth = new int[numGlyphs];
        for (int i = 0; i < numGlyphs; i++)
        {
            glyphCodes[i] = dis.readShort();
            glyphX[i] = (int)(dis.readInt() * scale);
            glyphY[i] = (int)(dis.readInt() * scale);
            glyphWidth[i] = (int)(dis.readInt() * scale);
            if (glyphCodes[i] > 0)
                System.out.println("Letter,x,y,w: " + glyphCodes[i] + "," + glyphX[i] + "," + glyphY[i] + "," + glyphWidth[i]);
        }

        return null;
    }

    public final String toGlyphString(String srcString)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < srcString.length(); i++)
        {
            short charCode = (short)srcString.charAt(i);
            int index = findGlyphIndex(charCode);
            // A character missing from the font gets index -1, which the char cast turns into
            // 0xFFFF.
            sb.append((char)index);
        }

        return sb.toString();
    }

    public final String toDisplayText(String srcString)
    {
        return toGlyphString(srcString);
    }

    public final String formatText(String srcString)
    {
        return toGlyphString(srcString);
    }

    public final int findGlyphIndex(short charCode)
    {
        for (int i = 0; i < glyphCodes.length; i++)
            if (charCode == glyphCodes[i])
                return i;

        return -1;
    }

    private int measureSubstring(String s, int start, int count)
    {
        int width = 0;
        for (int i = start; i < start + count; i++)
        {
            char c = s.charAt(i);
            width += measureChar(c);
        }

        return width;
    }

    private int measureChar(char c)
    {
        // The argument is a glyph index, not a character code; indices at or past the glyph count,
        // including the 0xFFFF of an unknown character, measure 0.
        if (c >= glyphWidth.length)
            return 0;
        else
            return glyphWidth[c];
    }

    public final int measureString(String s)
    {
        return measureSubstring(s, 0, s.length());
    }

    public final void drawString(String s, int x, int y, int anchor)
    {
        int stringLength = s.length();
        int offset = 0;
        int xPos = x;
        int yPos = y;
        // The TOP, BOTTOM and VCENTER flags add topOffset, bottomOffset and vcenterOffset to y.
        // RIGHT right-aligns, and HCENTER centres when RIGHT is not set.
        if ((anchor & Graphics.TOP) != 0)
            yPos += topOffset;
        if ((anchor & Graphics.BOTTOM) != 0)
            yPos += bottomOffset;
        if ((anchor & Graphics.VCENTER) != 0)
            yPos += vcenterOffset;
        if ((anchor & Graphics.RIGHT) != 0)
            xPos -= measureSubstring(s, offset, stringLength);
        else
        if ((anchor & Graphics.HCENTER) != 0)
            xPos -= measureSubstring(s, offset, stringLength) / 2;
        // The pen advances by each glyph's own width rather than the cell width, giving
        // proportional spacing.
        for (int currentPos = offset; currentPos < offset + stringLength; currentPos++)
        {
            char currentChar = s.charAt(currentPos);
            drawChar(currentChar, xPos, yPos);
            xPos += measureChar(currentChar);
        }

    }

    private final void drawChar(char currentChar, int x, int y)
    {
        int savedX = Renderer.getClipX();
        int savedY = Renderer.getClipY();
        int savedWidth = Renderer.getClipWidth();
        int savedHeight = Renderer.getClipHeight();
        // Turns a slot index into a grid cell: with 16 columns, index 35 gives row 2 and column
        // offset 3, so the image is drawn 3 cells left of x and 2 cells above y.
        int row = currentChar / columnCount;
        int col = (currentChar - row * columnCount) + 1;
        // The clip is narrowed to the target cell within the caller's clip, then restored so later
        // draws are unaffected; anchor 20 is Graphics.TOP | Graphics.LEFT.
        Renderer.setClip(x, y, cellWidth, cellHeight);
        Renderer.intersectClip(savedX, savedY, savedWidth, savedHeight);
        Renderer.drawImage(glyphImage, x - (col - 1) * cellWidth, y - row * cellHeight, 20);
        Renderer.setClip(savedX, savedY, savedWidth, savedHeight);
    }
}

/*
 * Loads one language's strings from a packed text resource and looks them up by key. readTable
 * walks every language in the stream but keeps only the requested one. It converts those strings
 * to BitmapFont glyph indices through GameApp.primaryFont, so that font must be loaded first and
 * the returned strings go straight to drawString. Decoding uses static buffers, so loads must not
 * overlap.
 */
package app.model;

import app.midlet2.ResourceLoader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class TextTable
{
    private int stringCount;
    private int[] keyIds;
    private int[] keyFlags;
    private int languageCount;
    private String[] languageNames;
    private Vector values;
    private Vector extraValues;
    private Vector keys;
    public static int loadedLanguage = -1;
    private static char charBuffer [];
    private static byte byteBuffer [];
    private static byte wordBuffer [];

    static 
    {
        // The buffers cap every string at 1536 characters; a longer one throws, and load then
        // returns null.
        charBuffer = new char[1536];
        byteBuffer = new byte[1536];
        wordBuffer = new byte[1536 * 2];
    }

    public final int getLanguageCount()
    {
        return languageCount;
    }

    public static TextTable load(String path, int language)
    {
        TextTable table = new TextTable();
        try
        {
            InputStream in = ResourceLoader.getResource(path);
            DataInputStream dis = new DataInputStream(in);
            table.readTable(dis, language);
            dis.close();
            // loadedLanguage is updated only after a full successful read.
            loadedLanguage = language;
            return table;
        }
        catch (Exception e) {
            table = null;
        } 
        return table;
    }

    public final String getText(int languageIndex, String key)
    {
        return lookup(languageIndex, key);
    }

    public final String lookup(int languageIndex, String key)
    {
        try
        {
          // Linear search by exact key; a missing key, or a table whose keys were never read,
          // yields the literal NO_STRING_FOUND.
          for (int i = 0; i < keys.size(); i++) {
            String string = (String)keys.elementAt(i);
            if (string.compareTo(key) == 0) {
              return (String)this.values.elementAt(i);
            }
          } } catch (Exception e) {
            return "NO_STRING_FOUND";
        }
        return "NO_STRING_FOUND";
    }

    private void readTable(DataInputStream dis, int language)
        throws IOException
    {
        // Stream layout: a string count, then per string an int id, a length-prefixed key and an
        // int flag word, followed by the language blocks.
        stringCount = dis.readInt();
        keyIds = new int[stringCount];
        keys = new Vector();
        keyFlags = new int[stringCount];
        for (int i = 0; i < stringCount; i++)
        {
            keyIds[i] = dis.readInt();
            keys.addElement(readAsciiString(dis));
            keyFlags[i] = dis.readInt();
        }

        languageCount = dis.readInt();
        languageNames = new String[languageCount];
        values = null;
        extraValues = null;
        for (int i = 0; i < languageCount; i++)
        {
            // Each language block holds a name, stringCount two-byte strings, then a count of
            // extra one-byte strings. Skipped languages advance by length*2 and length bytes
            // respectively to stay aligned.
            languageNames[i] = readLowByteString(dis);
            if (language == i)
                values = new Vector();
            for (int j = 0; j < stringCount; j++)
                if (language == i)
                {
                    String value = readGlyphString(dis);
                    values.addElement(value);
                }
                else
                {
                    int length = dis.readInt();
                    dis.skipBytes(length << 1);
                }

            int extraStringCount = dis.readInt();
            if (language == i)
                extraValues = new Vector();
            for (int j = 0; j < extraStringCount; j++)
                if (language == i)
                {
                    String value = readAsciiString(dis);
                    extraValues.addElement(value);
                }
                else
                {
                    int length = dis.readInt();
                    dis.skipBytes(length);
                }

        }

    }

    private static String readAsciiString(DataInputStream dis)
        throws IOException
    {
        int bytesToRead = dis.readInt();
        dis.readFully(byteBuffer, 0, bytesToRead);
        String newString = new String(byteBuffer, 0, bytesToRead);
        return newString;
    }

    private static String readLowByteString(DataInputStream dis)
        throws IOException
    {
        int bytesToRead = dis.readInt();
        // Names are two bytes per character, and only the second, low byte of each pair is kept: a
        // 3-character name reads 6 bytes and keeps bytes 1, 3 and 5.
        dis.readFully(wordBuffer, 0, bytesToRead << 1);
        for (int i = 0; i < bytesToRead; i++)
            byteBuffer[i] = wordBuffer[(i << 1) + 1];

        String newString = new String(byteBuffer, 0, bytesToRead);
        return newString;
    }

    private static String readGlyphString(DataInputStream dis)
        throws IOException
    {
        int bytesToRead = dis.readInt();
        for (int i = 0; i < bytesToRead; i++)
        {
            short currentChar = dis.readShort();
            // Each 16-bit code becomes its glyph slot index, or 0xFFFF when the font lacks it.
            charBuffer[i] = (char)GameApp.primaryFont.findGlyphIndex(currentChar);
        }

        String newString = new String(charBuffer, 0, bytesToRead);
        return newString;
    }
}

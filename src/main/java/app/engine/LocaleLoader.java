package app.engine;

import app.midlet.ResourceLoader;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Localised string table. Keys are kept for all languages, but values only for the language that
 * was loaded; values are glyph strings of the primary font, which must be loaded first.
 */
public final class LocaleLoader {
    private int languageCount;
    private Vector values;
    private Vector keys;
    public static int loadedLanguage = -1;

    public final int getLanguageCount() {
        return languageCount;
    }

    /**
     * Returns null on any read error. loadedLanguage is updated only on success.
     */
    public static LocaleLoader load(String path, int language) {
        LocaleLoader table = new LocaleLoader();
        try {
            DataInputStream dis = new DataInputStream(ResourceLoader.openResource(path));
            table.readTable(dis, language);
            dis.close();
            loadedLanguage = language;
            return table;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The languageIndex argument is not used: the loaded language's value is returned. A missing
     * key, or a language the file does not hold, yields "NO_STRING_FOUND".
     */
    public final String getText(int languageIndex, String key) {
        try {
            for (int i = 0; i < keys.size(); i++) {
                if (((String) keys.elementAt(i)).compareTo(key) == 0) {
                    return (String) values.elementAt(i);
                }
            }
        } catch (Exception e) {
        }
        return "NO_STRING_FOUND";
    }

    /**
     * An int count of (int id, ASCII key, int flags), then an int language count; per language a
     * name of 2-byte units, count values of UTF-16 units and an int count of ASCII extras.
     */
    private void readTable(DataInputStream dis, int language) throws IOException {
        int stringCount = dis.readInt();
        keys = new Vector();
        for (int i = 0; i < stringCount; i++) {
            dis.readInt();
            keys.addElement(readAsciiString(dis));
            dis.readInt();
        }
        languageCount = dis.readInt();
        for (int i = 0; i < languageCount; i++) {
            dis.readFully(new byte[dis.readInt() << 1]);
            if (language == i) {
                values = new Vector();
            }
            for (int j = 0; j < stringCount; j++) {
                int length = dis.readInt();
                if (language == i) {
                    char[] chars = new char[length];
                    for (int k = 0; k < length; k++) {
                        chars[k] = (char) GameMain.primaryFont.findGlyphIndex(dis.readShort());
                    }
                    values.addElement(new String(chars));
                } else {
                    dis.readFully(new byte[length << 1]);
                }
            }
            int extraCount = dis.readInt();
            for (int j = 0; j < extraCount; j++) {
                dis.readFully(new byte[dis.readInt()]);
            }
        }
    }

    private static String readAsciiString(DataInputStream dis) throws IOException {
        byte[] bytes = new byte[dis.readInt()];
        dis.readFully(bytes);
        return new String(bytes);
    }
}

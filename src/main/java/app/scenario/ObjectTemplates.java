/*
 * Static table of object templates, where a template's ID is its position in load order.
 * loadTemplates appends to the table, getTemplate reads it and clearTemplates empties it;
 * LevelLoader clears it before and after each level so IDs start at 0.
 */
package app.scenario;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ObjectTemplates {
    private static Vector templates = new Vector();

    static void clearTemplates() {
        ObjectTemplates.templates.removeAllElements();
    }

    /**
     * Out-of-range IDs, including negative ones, give null rather than throwing.
     */
    static ObjectTemplate getTemplate(int id) {
        if (id >= 0 && id < ObjectTemplates.templates.size()) {
            return (ObjectTemplate)ObjectTemplates.templates.elementAt(id);
        }
        return null;
    }

    /**
     * Stream layout per template: name length and bytes, alt name length and bytes, then width,
     * height, a type byte, frameCount, columns, rows, frameDuration, frameOffset, randomStart, a
     * float speed, triggerFrame, loopFlag and loopCount. New templates are appended, so IDs
     * continue after any existing entries.
     */
    public static int loadTemplates(DataInputStream it) throws IOException {
        int n = 0;
        int count = it.readInt();
        System.out.println("TmpObjects = " + count);
        for (int i = 0; i < count; ++i) {
            int altNameLength;
            int nameLength;
            String name;
            // A length of zero or less gives an empty name and reads no bytes.
            if ((nameLength = it.readInt()) > 0) {
                char[] chars = new char[nameLength];
                for (n = 0; n < nameLength; ++n) {
                    // Each byte maps to one char with sign extension, so bytes 0x80 and above
                    // become chars from 0xFF80 up rather than Latin-1 letters.
                    chars[n] = (char)it.readByte();
                }
                name = new String(chars);
            } else {
                name = new String("");
            }
            String altName;
            if ((altNameLength = it.readInt()) > 0) {
                char[] chars = new char[altNameLength];
                for (n = 0; n < altNameLength; ++n) {
                    chars[n] = (char)it.readByte();
                }
                altName = new String(chars);
            } else {
                altName = new String("");
            }
            ObjectTemplate objectTemplate = new ObjectTemplate();
            objectTemplate.imageName = new String(name);
            objectTemplate.imageAltName = new String(altName);
            objectTemplate.width = it.readInt();
            objectTemplate.height = it.readInt();
            objectTemplate.animationType = it.readByte();
            objectTemplate.frameCount = it.readInt();
            objectTemplate.columns = it.readInt();
            objectTemplate.rows = it.readInt();
            objectTemplate.frameDuration = it.readInt();
            objectTemplate.frameOffset = it.readInt();
            objectTemplate.randomStart = it.readInt();
            objectTemplate.speed = it.readFloat();
            objectTemplate.triggerFrame = it.readInt();
            objectTemplate.loopFlag = it.readInt();
            objectTemplate.loopCount = it.readInt();
            ObjectTemplates.templates.addElement(objectTemplate);
        }
        return 1;
    }
}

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
     * Out-of-range IDs, including negative bytes, return null.
     */
    static ObjectTemplate getTemplate(int n) {
        if (n >= 0 && n < ObjectTemplates.templates.size()) {
            return (ObjectTemplate)ObjectTemplates.templates.elementAt(n);
        }
        return null;
    }

    /**
     * Per template: a name length and bytes, an alt-name length and bytes, then fixed ints with
     * one byte for animationType and one float for speed; the field order must match the writer.
     */
    public static int loadTemplates(DataInputStream it) throws IOException {
        int n = 0;
        int n2 = it.readInt();
        System.out.println(new StringBuffer().append("TmpObjects = ").append(n2).toString());
        for (int i = 0; i < n2; ++i) {
            int n3;
            int n4;
            String string;
            // A length of 0 or less reads no bytes and gives an empty name.
            if ((n4 = it.readInt()) > 0) {
                char[] arrc = new char[n4];
                for (n = 0; n < n4; ++n) {
                    // Each byte becomes one char, so only single-byte text survives the round
                    // trip.
                    arrc[n] = (char)it.readByte();
                }
                string = new String(arrc);
            } else {
                string = new String("");
            }
            String string2;
            if ((n3 = it.readInt()) > 0) {
                char[] arrc = new char[n3];
                for (n = 0; n < n3; ++n) {
                    arrc[n] = (char)it.readByte();
                }
                string2 = new String(arrc);
            } else {
                string2 = new String("");
            }
            ObjectTemplate objectTemplate = new ObjectTemplate();
            objectTemplate.imageName = new String(string);
            objectTemplate.imageAltName = new String(string2);
            objectTemplate.height = it.readInt();
            objectTemplate.width = it.readInt();
            objectTemplate.animationType = it.readByte();
            objectTemplate.columns = it.readInt();
            objectTemplate.rows = it.readInt();
            objectTemplate.layerIndex = it.readInt();
            objectTemplate.frameDuration = it.readInt();
            objectTemplate.frameStart = it.readInt();
            objectTemplate.hasAnimation = it.readInt();
            objectTemplate.speed = it.readFloat();
            objectTemplate.triggerFrame = it.readInt();
            objectTemplate.loopFlag = it.readInt();
            objectTemplate.loopCount = it.readInt();
            ObjectTemplates.templates.addElement(objectTemplate);
        }
        return 1;
    }
}

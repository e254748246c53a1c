/*
 * Writes tagged debug messages. The facility value picks a prefix and decides whether the message
 * goes to the console, to the in-memory entries list, or both.
 */
package app.model;

import java.util.Vector;

public final class Log
{

    public static void log(int facilities, String msg)
    {
        String prefix;
        switch (facilities)
        {
        case 4:
            prefix = "Error: ";
            break;

        case 8:
            prefix = "Warning: ";
            break;

        case 16:
            prefix = "Info: ";
            break;

        case 32:
            prefix = "Game data: ";
            break;

        case 64:
            prefix = "BT: ";
            break;

        case 128:
            prefix = "Screen: ";
            break;

        default:
            prefix = "";
            break;
        }
        // Mask 0x5c covers 4, 8, 16 and 64, and 0x80 covers 128, so value 32 is neither printed
        // nor stored; combined values such as 132 get an empty prefix but go to both.
        if ((facilities & 0x5c) != 0)
            System.out.println(prefix + (System.currentTimeMillis() & 0xffffL) + ": " + msg);
        if ((facilities & 0x80) != 0)
            entries.insertElementAt(prefix + (System.currentTimeMillis() & 0xfffffL) + ": " + msg, 0);
    }

    private static Vector entries;

    static
    {
        entries = new Vector();
    }
}
